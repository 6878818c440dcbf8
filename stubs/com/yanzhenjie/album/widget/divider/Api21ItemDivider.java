/*
 * Stand-in for Album's grid divider: Album is served only on the old support library, and the
 * androidx RecyclerView of RecentActivity cannot take its divider. It keeps dividerWidth and
 * dividerHeight between items and paints the gaps in the given colour.
 */
package com.yanzhenjie.album.widget.divider;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class Api21ItemDivider extends RecyclerView.ItemDecoration {

    private final Paint paint = new Paint();
    private final int halfWidth;
    private final int halfHeight;

    public Api21ItemDivider(int color, int dividerWidth, int dividerHeight) {
        paint.setColor(color);
        halfWidth = dividerWidth / 2;
        halfHeight = dividerHeight / 2;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(halfWidth, halfHeight, halfWidth, halfHeight);
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            canvas.drawRect(child.getLeft() - halfWidth, child.getTop() - halfHeight,
                    child.getRight() + halfWidth, child.getBottom() + halfHeight, paint);
        }
    }
}
