/*
 * Shows a two-page welcome pager with dot indicators and sends the user onward: the sign-in text
 * opens TermsActivity, and the next arrow opens PublicInfoActivity. The arrow is visible only on
 * the second page. onCreate wires the views and listeners, builds the pager from two fragments,
 * and shows a one-time dialog when a stored flag asks for it. The page-change listener keeps the
 * arrow's visibility and the indicator images in step with the selected page. A static reference
 * to the live instance lets other code close this screen through finishActivity, and onDestroy
 * clears that reference.
 */
package com.melralor.au.torrens.publicinfo;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.melralor.appcore.core.ActivityMelralor;
import com.melralor.appcore.core.Constants;
import com.melralor.au.torrens.R;

import java.util.ArrayList;
import java.util.List;

public class WelcomeActivity extends ActivityMelralor {

    ImageView welcomeNext;
    TextView mSignIn;
    private ViewPager mPager;
    /**
     * Holds the most recently created instance so the static finishActivity can reach it. It is
     * set in onCreate and cleared in onDestroy only when it still points to the instance being
     * destroyed.
     */
    private static Context context;
    private ImageView[] indicatorImgs;
    private int position = 0;
    /**
     * Index of the page last reported by the pager listener; it starts at 0 to match
     * setCurrentItem(0).
     */
    private int currentSelectedPage = 0;

    private boolean hasActiveSurface = false;
    private MediaPlayer mMediaPlayer;
    private SurfaceView surfaceView;
    private SurfaceHolder mActiveSurface;
    private RelativeLayout mVideoBg;

    private View.OnClickListener loadTerms = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(WelcomeActivity.this, TermsActivity.class);
            WelcomeActivity.this.startActivity(intent);
        }
    };

    private View.OnClickListener loadMiniDash = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(WelcomeActivity.this, PublicInfoActivity.class);
            WelcomeActivity.this.startActivity(intent);
        }
    };

    /**
     * Dims the touched view to half opacity on press and restores it on release. Returning false
     * leaves the event unconsumed, so the click listener on the same view still fires.
     */
    private View.OnTouchListener onTouch = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                v.setAlpha(0.5f);
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                v.setAlpha(1f);
            }
            return false;
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.welcome_activity);
        this.context = this;

        getSupportActionBar().hide();
        mSignIn = (TextView)findViewById(R.id.sign_in);
        mSignIn.setOnClickListener(loadTerms);
        welcomeNext = (ImageView)findViewById(R.id.welcome_next);
        welcomeNext.setOnClickListener(loadMiniDash);
        // The list order is the page order: index 0 is WelcomeFragment1 and index 1 is
        // WelcomeFragment2. The page listener below relies on exactly these two indices.
        List fragments = new ArrayList<Fragment>();
        fragments.add(new WelcomeFragment1());
        fragments.add(new WelcomeFragment2());

        SlidePagerAdapter adapter = new SlidePagerAdapter(getSupportFragmentManager(), fragments);
        mPager = (ViewPager) findViewById(R.id.viewpager);
        mPager.setAdapter(adapter);
        mPager.setCurrentItem(0);

        ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int page, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int page) {
                // The indicators are cleared first and then both set again. Page 0 hides the arrow
                // and highlights the first dot; any other index is treated as the second page,
                // which shows the arrow and highlights the second dot.
                currentSelectedPage = page;
                resetIndicatorImgs();
                if (page == 0) {
                    welcomeNext.setVisibility(View.GONE);
                    setIndicatorImgs(R.drawable.round_cell_orange, R.drawable.round_cell_grey);
                } else {
                    welcomeNext.setVisibility(View.VISIBLE);
                    setIndicatorImgs(R.drawable.round_cell_grey, R.drawable.round_cell_orange);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        };

        mPager.setOnPageChangeListener(pageChangeListener);
        // The listener is attached after setCurrentItem(0), so it never saw that selection. The
        // first-page state (arrow hidden, first dot highlighted) is therefore applied by hand here
        // and below.
        welcomeNext.setVisibility(View.GONE);

        // The array size and the two lookups must match setIndicatorImgs, which writes indices 0
        // and 1 directly.
        this.indicatorImgs = new ImageView[2];
        this.indicatorImgs[0] = (ImageView) findViewById(R.id.btn1);
        this.indicatorImgs[1] = (ImageView) findViewById(R.id.btn2);

        setIndicatorImgs(R.drawable.round_cell_orange, R.drawable.round_cell_grey);

        // The press-dimming listener is attached only when Constants.API is above 10; otherwise
        // the arrow gets no touch feedback.
        if (Constants.API > 10) {
            welcomeNext.setOnTouchListener(onTouch);
        }

        SharedPreferences sharedPref = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sharedPref.edit();
        // The flag defaults to false, so the dialog appears only after some other code has stored
        // true in this package-named preferences file. The dialog cannot be cancelled, and its OK
        // button has no handler, so OK only dismisses it.
        boolean showAlertDaily = sharedPref.getBoolean("showAlertDaily", false);
        if (showAlertDaily) {
            AlertDialog.Builder al = new AlertDialog.Builder(this);
            al.setPositiveButton(getString(R.string.ok), null);
            al.setCancelable(false);
            al.setMessage(getString(R.string.daily_login_message));
            al.show();
            // The flag is reset to false right after the dialog is shown, so each stored true
            // yields one dialog. commit writes synchronously, so the flag is already false if the
            // activity is recreated at once.
            edit.putBoolean("showAlertDaily", false);
            edit.commit();
        }
    }

    private void resetIndicatorImgs() {
        for (ImageView indicator : this.indicatorImgs) {
            indicator.setImageResource(R.drawable.circle_transparent);
        }
    }

    /**
     * Finishes the registered instance. It does nothing when no instance was created or after
     * onDestroy has cleared the reference.
     */
    public static void finishActivity() {
        if (WelcomeActivity.context == null) {
            return;
        }
        ((WelcomeActivity) WelcomeActivity.context).finish();
    }

    /**
     * Sets the drawables of the first and second indicator; callers pass the highlighted drawable
     * in the slot of the selected page.
     */
    private void setIndicatorImgs(int id1, int id2) {
        this.indicatorImgs[0].setImageResource(id1);
        this.indicatorImgs[1].setImageResource(id2);
    }


    @Override
    public void setKeyModule() {

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onDestroy() {
        // Clears the static reference only if it still points here. Destroying an older instance
        // after a newer one has registered therefore keeps the newer one reachable.
        if (WelcomeActivity.context == this) {
            WelcomeActivity.context = null;
        }
        super.onDestroy();
    }

    @Override
    public void removeModel() {

    }
}
