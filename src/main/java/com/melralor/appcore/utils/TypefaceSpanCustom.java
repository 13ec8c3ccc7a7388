/*
 * Applies a font loaded from the assets fonts folder, together with a fixed text color and
 * subpixel rendering, to a span of text. Loaded typefaces are kept in a static LRU cache of 12
 * entries keyed by file name and shared by all spans, so repeated spans with the same font skip
 * the asset load.
 */
package com.melralor.appcore.utils;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

import androidx.collection.LruCache;

public class TypefaceSpanCustom extends MetricAffectingSpan
{
    private Typeface mTypeface;
    private static LruCache<String, Typeface> sTypefaceCache = new LruCache<String, Typeface>(12);
    private int textColor;


    private Context context;

    public TypefaceSpanCustom(Context context, String typefaceName, int color)
    {
        mTypeface = sTypefaceCache.get(typefaceName);
		this.context = context;
        this.textColor      = color;

		if (mTypeface == null)
        {
			// A cache miss reads the asset at "fonts/" plus the given name, for example
			// "fonts/x.ttf" for "x.ttf", then caches it under that name.
			mTypeface = Typeface.createFromAsset(context.getApplicationContext().getAssets(), String.format("fonts/%s", typefaceName));
			sTypefaceCache.put(typefaceName, mTypeface);
        }
    }

    @Override
    public void updateMeasureState(TextPaint paint)
    {
    	// Measuring and drawing apply the same settings, so measured widths match what is drawn.
    	paint.setTypeface(mTypeface);
    	paint.setColor(textColor);
        paint.setFlags(paint.getFlags() | Paint.SUBPIXEL_TEXT_FLAG);
    }

    @Override
    public void updateDrawState(TextPaint tp)
    {
    	tp.setTypeface(mTypeface);
    	tp.setColor(textColor);
        tp.setFlags(tp.getFlags() | Paint.SUBPIXEL_TEXT_FLAG);

    }
}
