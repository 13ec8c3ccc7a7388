/*
 * An AppCompat image view with just the two standard constructors, for building in code or from
 * layout; it adds no behaviour of its own.
 */
package com.melralor.au.torrens.utils;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * The image view of a classroom's plan.
 */
public class TouchImageView extends AppCompatImageView {

    public TouchImageView(Context context) {
        super(context);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
