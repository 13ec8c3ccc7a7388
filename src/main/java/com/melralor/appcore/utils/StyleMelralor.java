/*
 * Static helpers for UI styling: a touch listener that dims pressed views, lookups of drawables
 * and strings by resource name, a configured SwipeRefreshLayout, and help text chosen by role. It
 * also builds color arrays that merge ModulesModel defaults with a per-screen override map. String
 * lookups honor the app locale from MelralorApplication when one is set, and getHelpFromResource
 * builds its resource names and reads them through getStringFromResource.
 */
package com.melralor.appcore.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.melralor.appcore.core.ModulesModel;
import com.melralor.appcore.core.MelralorApplication;

import java.util.HashMap;

import org.json.JSONArray;

public class StyleMelralor
{
    private static final String TAG = StyleMelralor.class.getSimpleName();

    /**
     * Shared listener that halves a view's alpha on press and restores it on release or cancel;
     * returning false leaves the event to the view's own click handling.
     */
    public static View.OnTouchListener onTouch = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {

            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                v.setAlpha((float) .5);
            } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                v.setAlpha(1);
            }
            return false;
        }
    };


    public static int getImage(Context context, String resource)
    {
        try
        {
            // getIdentifier returns 0 when no drawable has that name, so 0 rather than -1 signals
            // a missing image; -1 only comes from an exception.
            return context.getResources().getIdentifier(resource, "drawable", context.getPackageName());
        }
        catch(Exception e)
        {
            Log.e(TAG, "Cannot get the image " + resource + " from resources. Error: " + e.getMessage());
            return -1;
        }
    }

    public static SwipeRefreshLayout createSwipeRefresh(View view, int viewId, SwipeRefreshLayout.OnRefreshListener refreshListener){
        SwipeRefreshLayout mSwipeRefreshLayout = view.findViewById(viewId);
        mSwipeRefreshLayout.setOnRefreshListener(refreshListener);
        mSwipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_purple);
        int origin = 24;
        // The spinner's end position is 24 dp converted to pixels, for example 48 px on a screen
        // with density 2.0.
        mSwipeRefreshLayout.setProgressViewOffset(false, 0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, origin, view.getResources().getDisplayMetrics()));

        return mSwipeRefreshLayout;
    }

    public static int[] getColors(String key, String[] type_colors, HashMap<String, String> colorsMap)
    {
        int[] colors = new int[type_colors.length];

        // Starting from the model's colors gives every slot a value before any override.
        for(int i=0; i < type_colors.length; i++)
            colors[i] = ModulesModel.getInstance().getCustomColor(key, type_colors[i]);

        // One try covers the whole loop, so a null map or an unparsable color string stops all
        // later overrides. For example, with type_colors {"a","b"} and a bad value for "a", both
        // slots keep the model colors.
        try
        {
            for(int j=0; j< type_colors.length; j++)
            {
                if(colorsMap.containsKey(type_colors[j]))
                    colors[j] = Color.parseColor(colorsMap.get(type_colors[j]));
            }
        }
        catch (Exception e)
        {
            Log.w(TAG, "Colors map is null, returning colors from model");
        }

        return colors;
    }

    public static String getStringFromResource(Context context, String resource)
    {
        String text = "";
        Resources resources;
        Configuration conf;

        conf = new Configuration(context.getResources().getConfiguration());

        // With an app locale set, a copied configuration carrying that locale builds a separate
        // Resources, so the text comes back in that language whatever the device locale is.
        if (MelralorApplication.getAppLocale() != null) {
            conf.locale = MelralorApplication.getAppLocale();
            DisplayMetrics metrics = new DisplayMetrics();
            resources = new Resources(context.getAssets(), metrics, conf);
        } else
            resources = context.getResources();
        // The id is looked up in the context's own resources, which share ids with the localized
        // copy. A name with no string resource gives id 0, and getString then throws
        // Resources.NotFoundException to the caller.
        text = resources.getString(context.getResources().getIdentifier(resource, "string", context.getPackageName()));

        return text;
    }

    public static HashMap<String, String> getHelpFromResource(Context context, String key, String moduleKey, String role)
    {
        HashMap<String, String> helpResources = new HashMap<>();
        JSONArray array = ModulesModel.getInstance().getJSONArrayConfig(key, "roles");
        // For moduleKey "grades" and role "student" this prefix is "grades_help_student_", to
        // which "title" and "detail" are appended.
        StringBuilder keyResource = new StringBuilder().append(moduleKey).append("_").append("help").append("_").append(role).append("_");

        for (int i=0; i < array.length(); i++)
        {
            try
            {
                // Only the first roles entry with a matching role is used. An exception on one
                // entry is logged and the loop moves on; because all three values are read before
                // any put, a failed entry adds nothing. With no match the map is returned empty.
                if (array.getJSONObject(i).getString("role").equals(role))
                {
                    String title   = getStringFromResource(context, keyResource.toString()+"title");
                    String detail  = getStringFromResource(context, keyResource.toString()+"detail");
                    String helpIcon= array.getJSONObject(i).getString("help_icon");

                    helpResources.put("title", title);
                    helpResources.put("detail", detail);
                    helpResources.put("icon", helpIcon);

                    break;
                }
            } catch (Exception e){
                Log.e(TAG, "Cannot get the help resources for " + key + " and profile " + role + e.getMessage());
            }
        }
        return helpResources;
    }

}
