/*
 * A text view that replaces its typeface with Montserrat SemiBold, read from the app's assets when
 * it is built. Its only constructor takes layout attributes, so it is inflated from XML.
 */
package com.melralor.au.torrens.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A text view in Montserrat SemiBold.
 */
public class CustomMonstserratSemiBold extends AppCompatTextView {

    public CustomMonstserratSemiBold(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/Montserrat-SemiBold.ttf"));
    }
}
