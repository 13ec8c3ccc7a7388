package android.support.v4.app;

import android.app.Activity;

/**
 * Stand-in for the old support library's FragmentActivity, which Glide 3 names in its overloads
 * and type checks. The app is on AndroidX, so no activity is ever of this type.
 */
public class FragmentActivity extends Activity {
}
