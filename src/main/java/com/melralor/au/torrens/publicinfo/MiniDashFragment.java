/*
 * Shows the public dashboard: a sign-in tile, two contact tiles and two website tiles. One click
 * listener dispatches on the clicked view's id. Sign-in opens TermsActivity, a contact tile opens
 * ContactUsActivity with a code ending in "public", and a website tile looks up a URL in stored
 * preferences and opens it in MelralorWebView.
 */
package com.melralor.au.torrens.publicinfo;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.melralor.appcore.core.FragmentMelralor;
import com.melralor.appcore.utils.MelralorWebView;
import com.melralor.au.torrens.R;
import com.melralor.au.torrens.contactus.ContactUsActivity;
import com.melralor.au.torrens.utils.CustomMonstserratSemiBold;

import org.json.JSONException;
import org.json.JSONObject;

public class MiniDashFragment extends FragmentMelralor {
    private static final String SCREEN_NAME = "PUBLIC DASHBOARD";
    String url;
    SharedPreferences user;

    CustomMonstserratSemiBold mSignIn;
    RelativeLayout mContactLeft;
    RelativeLayout mContactRight;
    RelativeLayout mWebsiteLeft;
    RelativeLayout mWebsiteRight;
    Intent intent;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.mini_dash_board_new, container, false);
        // Hides the separator in the host activity's layout, so this fragment must be attached to
        // an activity whose window contains main_separator.
        getActivity().getWindow().getDecorView().findViewById(R.id.main_separator).setVisibility(View.GONE);
        mSignIn = (CustomMonstserratSemiBold)v.findViewById(R.id.sign_in);
        mContactLeft = (RelativeLayout)v.findViewById(R.id.contact_left);
        mContactRight = (RelativeLayout)v.findViewById(R.id.contact_right);
        mWebsiteLeft = (RelativeLayout)v.findViewById(R.id.website_left);
        mWebsiteRight = (RelativeLayout)v.findViewById(R.id.website_right);
        // All five tiles share the same listener, which tells them apart by view id.
        mContactLeft.setOnClickListener(load);
        mContactRight.setOnClickListener(load);
        mWebsiteLeft.setOnClickListener(load);
        mWebsiteRight.setOnClickListener(load);
        mSignIn.setOnClickListener(load);


        return v;
    }

    private View.OnClickListener load =  new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.sign_in:
                    Intent i = new Intent(getActivity(), TermsActivity.class);

                    startActivity(i);
                    break;
                case R.id.contact_left:
                    // Left and right tiles differ only in the code passed on, e.g. "TUA" becomes
                    // the key "TUApublic".
                    loadContact("TUA");
                    break;
                case R.id.contact_right:
                    loadContact("THINK");
                    break;
                case R.id.website_left:
                    loadWebsite("portalTorrens");
                    break;
                case R.id.website_right:
                    loadWebsite("portalThink");
                    break;
                default:
                    break;
            }

        }
    };

    /**
     * Builds the contact key by appending "public" to the code and stores the intent in the shared
     * field before starting it.
     */
    void loadContact(String code){
        intent = new Intent(getActivity(), ContactUsActivity.class);
        intent.putExtra("com.melralor.key", code + "public");
        startActivity(intent);
    }

    /**
     * Resolves the site URL from the "urls" JSON stored in preferences, using the tile code as the
     * property name.
     */
    void loadWebsite(String code){
        user = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
        // Fallback address, kept whenever the lookup below fails.
        url = "https://www.campus.example/";
        try {
            // If "urls" was never stored, the empty string fails to parse; if the code is not a
            // key in it, getString throws. Either way the JSONException is caught and the fallback
            // URL is opened, e.g. a missing "portalThink" still opens the default site.
            JSONObject jsonObject = new JSONObject(user.getString("urls", ""));
            url = jsonObject.getString(code);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        intent = new Intent(getActivity(), MelralorWebView.class);

        intent.putExtra("melralor.KEY_URL", url);
        intent.putExtra("melralor.KEY_TITLE", getString(R.string.mini_website));
        intent.putExtra("melralor.KEY_SCREEN_NAME", "WEBSITE");
        startActivity(intent);
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Screen name is set before super.onCreate runs, so it is already in place when the base
        // class's onCreate executes.
        screenName = SCREEN_NAME;
        super.onCreate(savedInstanceState);
    }
}
