/*
 * Base activity for app screens. It applies the app locale and installs a custom action bar. It
 * styles the header, separator line, status bar and titles from per-module colours, which an
 * activity's colorsMap can override. It keeps a static list of every activity class it has
 * created: loaded from SharedPreferences in the static initialiser, grown in onCreate, saved in
 * onSaveInstanceState, and walked by reflection to call removeModel or onAppUpdated on fresh
 * instances. onCreate also handles a one-shot "app-updated" flag and syncs notifications, onResume
 * records the current activity in static fields, and onStop sets the launcher badge count.
 */
package com.melralor.appcore.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;

import com.melralor.appcore.R;
import com.melralor.appcore.notification.NotificationCore;
import com.melralor.appcore.notification.RegisterUser;
import com.melralor.appcore.notification.model.NotificationCoreModel;
import com.melralor.appcore.utils.ObjectSerializer;
import com.melralor.appcore.utils.ReflectionMelralor;
import com.melralor.appcore.utils.StyleMelralor;
import com.melralor.appcore.utils.TypefaceSpanCustom;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import me.leolin.shortcutbadger.ShortcutBadger;

public abstract class ActivityMelralor extends AppCompatActivity {
    private static final String TAG = ActivityMelralor.class.getSimpleName();
    /**
     * Name of the preferences file holding the serialized activities list, built from the
     * package's string form plus the simple class name.
     */
    private static final String KEY_PREF = ActivityMelralor.class.getPackage() + ActivityMelralor.class.getSimpleName();
    /**
     * Read once when the class loads, so later changes to the module setting are not seen by this
     * flag.
     */
    private static boolean hasAppBadge = ModulesModel.getInstance().hasAppBadge();
    /**
     * Shared by all subclasses and persisted across process restarts; it holds each activity class
     * at most once.
     */
    public static ArrayList<Class<?>> activities = new ArrayList<>();
    /**
     * Package-named preferences that hold the app-updated flag, the user profile and the unread
     * counters used for the badge.
     */
    private static SharedPreferences user = Constants.CONTEXT.getSharedPreferences(Constants.CONTEXT.getPackageName(), Context.MODE_PRIVATE);

    /**
     * Static, so it shows whether the last lifecycle event of any subclass instance was a resume
     * (true) or a pause (false).
     */
    public static boolean isVisible;//to check activity cycle
    public String keyModule;
    protected String screenName;
    /**
     * Keys such as "header_title_color" map to colour strings for Color.parseColor; entries
     * override the module defaults in getColor, and "header_background_image" overrides the header
     * image name.
     */
    public HashMap<String, String> colorsMap;
    TextView mActionBarTitle;
    TextView mActionBarSubTitle;

    LinearLayout topLinear;
    AppCompatTextView textView;

    /**
     * Holds the most recently resumed activity; onDestroy clears it only if it still points at the
     * instance being destroyed.
     */
    public static Context mContext;

    static {
        // The field initialiser has already run, so the list is empty here; if nothing is stored,
        // a null result becomes an empty list, and an IOException leaves the empty list in place.
        if (activities.size() == 0) {
            SharedPreferences settings = Constants.CONTEXT.getSharedPreferences(KEY_PREF, Context.MODE_PRIVATE);
            try {
                activities = (ArrayList<Class<?>>) ObjectSerializer.deserialize(settings.getString("activities", null));
                if (activities == null) {
                    activities = new ArrayList<>();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        // Wrapping must happen here, before any resources are read, so that strings and layouts
        // resolve with the app locale.
        super.attachBaseContext(ContextWrapper.wrap(base, MelralorApplication.getAppLocale()));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each class is added once, so the list grows only when a new activity type is created.
        if(!activities.contains(this.getClass())) activities.add(this.getClass());

        // The standard title is replaced by the custom R.layout.actionbar view, which is why the
        // title views are looked up only after this call.
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.actionbar);

        // Ids are resolved by resource name in the running app's package rather than through R
        // constants.
        int idTitle = this.getResources().getIdentifier("action_bar_sub_title", "id", this.getPackageName());
        mActionBarSubTitle = (TextView) this.findViewById(idTitle);

        int idTitle2 = this.getResources().getIdentifier("action_bar_title", "id", this.getPackageName());
        mActionBarTitle = (TextView) this.findViewById(idTitle2);


        // The flag is reset and committed synchronously before the sync and updatedApp run, so the
        // update work happens once each time the flag is set.
        if (user.getBoolean("com.melralor.app-updated", false)) {
            SharedPreferences.Editor editor = user.edit();
            editor.putBoolean("com.melralor.app-updated", false);
            editor.commit();

            DeviceConfig deviceConfig = new DeviceConfig();
            // Here the config sync is called with true; onResume calls it with false on every
            // resume.
            deviceConfig.syncDeviceConfig(true, this);

            updatedApp();
        }

        // Called at the end of onCreate so that keyModule is set before onStart reads it for all
        // header styling.
        setKeyModule();
        RegisterUser.registerDeviceForPN();
        NotificationCore.syncNotifications(false);
    }

    /**
     * Builds the class configured for "app"/"dailyLogin" through its constructor that takes an
     * ActivityMelralor, passing this activity; any failure, such as a missing class or
     * constructor, is only printed.
     */
    private void callDailyLogin() {
        Class<?> dailyLogin = ReflectionMelralor.getClass(ModulesModel.getInstance().getClass("app", "dailyLogin"));

        try {
            DailyLoginListener daily = (DailyLoginListener) dailyLogin.getConstructor(ActivityMelralor.class).newInstance(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Tracking happens only if the subclass set screenName before onStart.
        if (screenName != null) MelralorApplication.getInstance().sendTracker(this, screenName);
        // The background colour is applied first; if a header image resolves, it then replaces
        // that drawable, and if it fails, the colour stays.
        setHeaderBgColor();
        setHeaderLineColor();
        setHeaderBgImage();
        setStatusBarColor();
    }

    @Override
    protected void onResume() {
        super.onResume();
        //Set Context
        mContext = this;
        isVisible = true;

        DeviceConfig deviceConfig = new DeviceConfig();
        deviceConfig.syncDeviceConfig(false, this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        isVisible = false;
    }

    @Override
    protected void onDestroy() {
        if (mContext == this) mContext = null;
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Badge total is module unread for the stored profile (default "public") plus the email
        // and message counters; for example 3 + 2 + 1 gives a badge of 6.
        if (hasAppBadge) {
            /** Set app number when the user leave the App*/
            String profile = user.getString("profile", "public");
            int emailCount = user.getInt("EMAIL_UNREAD_COUNT", 0);
            int p2pCount = user.getInt("MESSAGE_UNREAD_COUNT", 0);
            int countModule = NotificationCoreModel.getInstance().getTotalUnread(profile);
            int countAll = countModule + emailCount + p2pCount;
            ShortcutBadger.applyCount(getApplicationContext(), countAll);
        }

    }

    /**
     * Serializes the whole class list into the KEY_PREF file under "activities" and commits
     * synchronously, so the static initialiser can reload it after the process restarts.
     */
    private void saveActivitiesOnModel() {
        SharedPreferences settings = this.getSharedPreferences(KEY_PREF, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();

        try {
            editor.putString("activities", ObjectSerializer.serialize(activities));
            editor.commit();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saving on every state save keeps the stored list in step with the classes created so
        // far.
        saveActivitiesOnModel();
    }

    public abstract void removeModel();

    public abstract void setKeyModule();

    /**
     * For each recorded class, creates an instance through its public no-arg constructor and
     * invokes its public removeModel. A class that fails either step is logged and skipped. The
     * list and its stored copy are then wiped; if the list is empty, nothing, including the
     * preferences, is touched.
     */
    public void removeAllModels() {
        if (activities.size() > 0) {
            for (Class<?> activity : activities) {
                Object obj = null;
                try {
                    Constructor<?> ctor = activity.getConstructor();
                    // getConstructor throws instead of returning null, so a class without a public
                    // no-arg constructor ends up in the catch.
                    if (ctor != null) obj = ctor.newInstance();

                    Method method = activity.getMethod("removeModel");
                    method.invoke(obj);
                } catch (Exception e) {
                    Log.i(TAG, "The " + activity.getSimpleName() + " class doesn't implement removeModel");
                }


            }
            // Both the in-memory list and the stored copy are cleared, so the classes do not
            // reappear on the next process start.
            activities.clear();
            SharedPreferences settings = Constants.CONTEXT.getSharedPreferences(KEY_PREF, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.clear().commit();
        }
    }

    /**
     * Same reflective walk as removeAllModels but calls onAppUpdated; each class is handled on its
     * own instance, and failures are logged with a stack trace without stopping the loop.
     */
    private void updatedApp() {
        Log.d(TAG, "Notify to activities that app was updated. Total activities: " + activities.size());
        if (activities.size() > 0) {
            for (Class<?> activity : activities) {
                Object obj = null;
                try {
                    Constructor<?> ctor = activity.getConstructor();
                    if (ctor != null) obj = ctor.newInstance();

                    Method method = activity.getMethod("onAppUpdated");
                    method.invoke(obj);
                } catch (Exception e) {
                    Log.i(TAG, "The " + activity.getSimpleName() + " class doesn't implement onAppUpdated");
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Colours the whole title with the module colour (or its colorsMap override) in a custom font
     * span; any exception, such as an unparsable override or null text, hides the title instead.
     */
    public void setTitle(String text) {
        try {
            int color = getColor(keyModule, "header_title_color");

            Spannable spanTitle = new SpannableString(text);
            spanTitle.setSpan(new TypefaceSpanCustom(this, "Montserrat-Medium.ttf", color), 0, text.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

            mActionBarTitle.setVisibility(View.VISIBLE);
            mActionBarTitle.setText(spanTitle);

        } catch (Exception e) {
            Log.d(TAG, "Cannot set the header_title_color for: " + keyModule);
            mActionBarTitle.setVisibility(View.GONE);
        }

    }

    /**
     * Same as setTitle, but it also replaces the title's layout params with MATCH_PARENT ones that
     * have a left margin of the _50sdp dimension.
     */
    public void setTitleWithoutMenu(String text) {
        try {
            int color = getColor(keyModule, "header_title_color");

            Spannable spanTitle = new SpannableString(text);
            spanTitle.setSpan(new TypefaceSpanCustom(this, "Montserrat-Medium.ttf", color), 0, text.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            params.setMargins((int) getResources().getDimension(R.dimen._50sdp), 0, 0, 0);
            mActionBarTitle.setLayoutParams(params);
            mActionBarTitle.setVisibility(View.VISIBLE);
            mActionBarTitle.setText(spanTitle);

        } catch (Exception e) {
            Log.d(TAG, "Cannot set the header_title_color for: " + keyModule);
            mActionBarTitle.setVisibility(View.GONE);
        }

    }

    /**
     * Subtitle version of setTitleWithoutMenu using "header_subtitle_color"; on failure the
     * subtitle is hidden without a log entry.
     */
    public void setSubtitleWithoutMenu(String text) {
        try {
            int color = getColor(keyModule, "header_subtitle_color");
            Spannable spanTitle = new SpannableString(text);
            spanTitle.setSpan(new TypefaceSpanCustom(this, "Montserrat-Medium.ttf", color), 0, text.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            int marginPx = (int) getResources().getDimension(R.dimen._50sdp);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);
            params.setMargins(marginPx, 0, 0, 0);

            mActionBarSubTitle.setLayoutParams(params);
            mActionBarSubTitle.setVisibility(View.VISIBLE);
            mActionBarSubTitle.setText(spanTitle);
        } catch (Exception e) {
            mActionBarSubTitle.setVisibility(View.GONE);
        }
    }

    /**
     * Uses "header_subtitle_color" and keeps the current layout params; on failure the subtitle is
     * hidden.
     */
    public void setSubtitle(String text) {
        try {
            int color = getColor(keyModule, "header_subtitle_color");
            Spannable spanTitle = new SpannableString(text);
            spanTitle.setSpan(new TypefaceSpanCustom(this, "Montserrat-Medium.ttf", color), 0, text.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            mActionBarSubTitle.setVisibility(View.VISIBLE);
            mActionBarSubTitle.setText(spanTitle);
        } catch (Exception e) {
            mActionBarSubTitle.setVisibility(View.GONE);
        }
    }

    public void setHeaderBgColor() {
        try {
            int color = getColor(keyModule, "header_background_color");
            ActionBar actionBar = getSupportActionBar();
            actionBar.setBackgroundDrawable(new ColorDrawable(color));
        } catch (Exception e) {
            Log.d(TAG, "Cannot set the bg color for: " + keyModule);
        }
    }

    public void setHeaderLineColor() {
        try {
            // The separator is searched in the whole decor view; if the layout has none, nothing
            // is changed.
            View view = getWindow().getDecorView().findViewById(R.id.main_separator);
            if (view != null) {
                int colorLine = getColor(keyModule, "header_bottom_line_color");
                view.setBackgroundColor(colorLine);
            }
        } catch (Exception e) {
            Log.d(TAG, "Cannot set header line color for: " + keyModule);
        }
    }

    public void setHeaderBgImage() {
        try {
            // The image name comes from the module default unless colorsMap supplies
            // "header_background_image"; StyleMelralor turns the name into a drawable id, and any
            // failure leaves the earlier background in place.
            String name = ModulesModel.getInstance().getHeaderBgImage(keyModule);
            int image;
            if (this.colorsMap != null && this.colorsMap.containsKey("header_background_image"))
                name = this.colorsMap.get("header_background_image");
            image = StyleMelralor.getImage(this, name);
            ActionBar actionBar = getSupportActionBar();
            actionBar.setBackgroundDrawable(this.getResources().getDrawable(image));
        } catch (Exception e) {
            Log.d(TAG, "Cannot set the headerBackgroundImage for: " + keyModule);
        }
    }

    public void setStatusBarColor() {
        try {
            // Window.setStatusBarColor exists from API 21, and FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS
            // is needed for the window to paint the status bar.
            if (Build.VERSION.SDK_INT >= 21) {
                int color = getColor(keyModule, "status_bar_color");
                Window window = getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(color);
            }
        } catch (Exception e) {
            Log.d(TAG, "Cannot set the status bar color for: " + keyModule);
        }
    }

    /**
     * Starts from the module's custom colour for the key and returns the colorsMap value instead
     * when one exists; for example, {"status_bar_color": "#FF0000"} yields 0xFFFF0000 whatever the
     * module default. Color.parseColor throws on a bad string, and each caller catches it.
     */
    private int getColor(String key, String color) {
        int defaultColor = ModulesModel.getInstance().getCustomColor(key, color);

        int colorF = defaultColor;
        if (this.colorsMap != null && this.colorsMap.containsKey(color)) {
            String colorHex = colorsMap.get(color);
            colorF = Color.parseColor(colorHex);
        }

        return colorF;
    }

    /**
     * Justifies text after layout by rebuilding it line by line, turning each space in a non-final
     * line into a transparent span. Each span is (available width − width of the line without
     * spaces) / space count wide; for example, 300 px available, 240 px of glyphs and 3 spaces
     * give 20 px per space. The text is rebuilt from toString, so existing spans are dropped.
     */
    public static void justify(final TextView textView) {
        final AtomicBoolean isJustify = new AtomicBoolean(false);

        final String textString = textView.getText().toString();
        final TextPaint textPaint = textView.getPaint();

        final SpannableStringBuilder builder = new SpannableStringBuilder();

        // Posting delays the work until after layout, when getLineCount, getWidth and getLayout
        // return real values.
        textView.post(new Runnable() {
            @Override
            public void run() {
                if (!isJustify.get()) {

                    final int lineCount = textView.getLineCount();
                    // Compound paddings are subtracted so the spaces fill only the text area.
                    final int textViewWidth = textView.getWidth() - textView.getCompoundPaddingLeft() - textView.getCompoundPaddingRight();

                    for (int i = 0; i < lineCount; i++) {

                        int lineStart = textView.getLayout().getLineStart(i);
                        int lineEnd = textView.getLayout().getLineEnd(i);
                        String lineString = textString.substring(lineStart, lineEnd);

                        // The last line is appended unchanged, so it stays left-aligned.
                        if (i == lineCount - 1) {
                            builder.append(new SpannableString(lineString));
                            break;
                        }

                        String trimSpaceText = lineString.trim();
                        String removeSpaceText = lineString.replaceAll(" ", "");

                        float removeSpaceWidth = textPaint.measureText(removeSpaceText);
                        // A line with no inner spaces gives a count of zero and an infinite or NaN
                        // width, but the loop below then sets no span, so the value goes unused.
                        float spaceCount = trimSpaceText.length() - removeSpaceText.length();
                        float eachSpaceWidth = (textViewWidth - removeSpaceWidth) / spaceCount;

                        SpannableString spannableString = new SpannableString(lineString);
                        for (int j = 0; j < trimSpaceText.length(); j++) {
                            char c = trimSpaceText.charAt(j);
                            if (c == ' ') {
                                // Fully transparent, so only the bounds width takes effect and the
                                // gap shows the background.
                                Drawable drawable = new ColorDrawable(0x00ffffff);
                                drawable.setBounds(0, 0, (int) eachSpaceWidth, 0);
                                ImageSpan span = new ImageSpan(drawable);
                                spannableString.setSpan(span, j, j + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            }
                        }

                        builder.append(spannableString);
                    }

                    textView.setText(builder);
                    isJustify.set(true);
                }
            }
        });
    }
}
