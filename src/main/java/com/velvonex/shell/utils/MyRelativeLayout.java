/*
 * Adds no behavior; layout inflation from XML calls the (Context, AttributeSet) constructor.
 */
package com.velvonex.shell.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * The game screen's root.
 */
public class MyRelativeLayout extends RelativeLayout {

    public MyRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
