/*
 * A text view that sets the Montserrat Bold font from the app's assets as its typeface when it is
 * built. Its one constructor takes layout attributes, for inflation from XML.
 */
package com.melralor.au.torrens.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A text view in Montserrat Bold.
 */
public class CustomMontserratBold extends AppCompatTextView {

    public CustomMontserratBold(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/Montserrat-Bold.ttf"));
    }
}
