/* Stand-in for Album's item click callback (Album is served only on the old support library). */
package com.yanzhenjie.album.impl;

import android.view.View;

public interface OnItemClickListener {

    void onItemClick(View view, int position);
}
