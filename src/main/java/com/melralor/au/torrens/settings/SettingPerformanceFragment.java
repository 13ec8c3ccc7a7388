/*
 * Edits a stored numeric setting held as text under "numMaxList" in the package-named shared
 * preferences. onCreateView loads the value (default "40") into an EditText guarded by
 * InputFilterMinMax(1, 99). onKey swallows the back key while the field is empty or outside 1 to
 * 99. onDestroy writes the field's text back under the same key. The static activity field is set
 * in onCreateView and cleared in onDestroy only if it still points at this fragment's activity.
 */
package com.melralor.au.torrens.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.melralor.appcore.core.FragmentMelralor;
import com.melralor.au.torrens.R;

public class SettingPerformanceFragment extends FragmentMelralor  implements View.OnKeyListener {

    private static final String SCREEN_NAME = "SETTINGS PERFORMANCE";
    public static SettingsActivity activity;
    private SharedPreferences sp;
    private EditText settings_performance_edit_text;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.settings_performance_view_normal_p_style1, container, false);
        view.setBackgroundColor(getResources().getColor(android.R.color.white));
        activity = ((SettingsActivity) getActivity());
        activity.setTitle(getString(R.string.settings_performance_title_text_view));

        // The preferences file is named after the package and opened in private mode. onDestroy
        // reuses this sp instance, so it relies on onCreateView having run first.
        sp = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
        String numMaxList = sp.getString("numMaxList", "40");

        settings_performance_edit_text = (EditText) view.findViewById(R.id.settings_performance_edit_text);
        settings_performance_edit_text.setText(numMaxList);
        // Bounds are passed as strings and parsed by the String constructor; keystrokes that would
        // make the whole text fall outside 1..99 are refused.
        settings_performance_edit_text.setFilters(new InputFilter[]{new InputFilterMinMax("1", "99")});
        // The listener is set on the EditText and also on the root view. The root is made
        // focusable and given focus so the back key reaches onKey even when the field has no
        // focus.
        settings_performance_edit_text.setOnKeyListener(this);

        view.setFocusableInTouchMode(true);
        view.setOnKeyListener(this);
        view.requestFocus();

        return view;
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        // screenName is assigned before super.onCreate so the value is already set while the base
        // class's onCreate runs.
        screenName = SCREEN_NAME;
        super.onCreate(savedInstanceState);
    }



    @Override
    public void onDestroy() {
        super.onDestroy();

        // The field's text is saved exactly as it is, including an empty string or "0". commit
        // writes synchronously before onDestroy returns.
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("numMaxList", settings_performance_edit_text.getText().toString());
        editor.commit();

        if (activity == getActivity()) {
            activity = null;
        }

    }



    @Override
    public boolean onKey(View view, int paramInt, KeyEvent event) {
        boolean b = false;

        // Returning true consumes the key. An empty field, or a value like "0", yields true, so
        // back does nothing. A value like "40" yields false, so back proceeds normally.
        if (paramInt == KeyEvent.KEYCODE_BACK) {

            if(settings_performance_edit_text.getText().toString().length() > 0){
                int num = Integer.parseInt(settings_performance_edit_text.getText().toString());

                if(num > 0 && num < 100){
                    b = false;
                } else {
                    b = true;
                }

            } else {
                b = true;
            }

        }

        return b;
    }



    /**
     * This class sets a filter to the EditView, so that the numbers inside the text field
     * is between ranges
     */
    public class InputFilterMinMax implements InputFilter {

        private int min, max;

        public InputFilterMinMax(int min, int max) {
            this.min = min;
            this.max = max;
        }

        /**
         * A non-numeric bound string makes Integer.parseInt throw NumberFormatException here.
         */
        public InputFilterMinMax(String min, String max) {
            this.min = Integer.parseInt(min);
            this.max = Integer.parseInt(max);
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            try {

                // Builds the text the field would hold after the edit by joining dest before
                // dstart, the inserted source characters, and dest after dend. For example, dest
                // "4" with source "5" at position 1 gives "45", which is in range, so returning
                // null keeps the edit. "450" is out of range, so "" drops the insertion.
                String newVal = dest.subSequence(0, dstart).toString()
                        + source.subSequence(start, end).toString()
                        + dest.subSequence(dend, dest.length()).toString();
                int input = Integer.parseInt(newVal);
                if (isInRange(min, max, input))
                    return null;

            } catch (NumberFormatException nfe) { }
            // For a deletion the source is already empty, so returning "" still lets the deletion
            // through. Clearing the field, or turning "10" into "0", is therefore never blocked
            // here.
            return "";
        }

        private boolean isInRange(int min, int max, int input) {
            // Both bounds are inclusive and may be given in either order: (1, 99) and (99, 1)
            // accept the same values.
            return max > min ? input >= min && input <= max : input >= max && input <= min;
        }

    }

}
