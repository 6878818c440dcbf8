/*
 * Stand-in for the animated loading view of com.app.aimatedprogresslib, which no registry serves:
 * a plain indeterminate progress view that layouts can use.
 */
package com.app.aimatedprogresslib;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class AnimatedLoadingIndicator extends ProgressBar {

    public AnimatedLoadingIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
