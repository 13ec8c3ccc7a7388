/*
 * EditText that applies the Montserrat Medium font from the app's assets in every constructor and
 * opts out of autofill.
 */
package com.melralor.au.torrens.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

public class EditTextView extends AppCompatEditText {


    public EditTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The typeface is read from the asset file on every construction, and a missing file makes
        // createFromAsset throw, so the view fails to build.
        Typeface myTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/Montserrat-Medium.ttf");
        setTypeface(myTypeface);
    }

    public EditTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        Typeface myTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/Montserrat-Medium.ttf");
        setTypeface(myTypeface);
    }

    public EditTextView(Context context) {
        super(context);
        Typeface myTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/Montserrat-Medium.ttf");
        setTypeface(myTypeface);
    }

    @Override
    public int getAutofillType() {
        // Returning 0, the value of View.AUTOFILL_TYPE_NONE, tells the autofill framework that
        // this field provides no autofill value.
        return 0;
    }
}
