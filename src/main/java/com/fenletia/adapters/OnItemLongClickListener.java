package com.fenletia.adapters;

import android.view.View;

public interface OnItemLongClickListener {

    void onItemLongClick(View view, int position);
}
