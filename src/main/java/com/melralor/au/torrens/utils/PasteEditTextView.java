/*
 * EditTextView that notifies registered PasteEditTextLister callbacks after the user pastes
 * through the text context menu; cut and copy go to hooks that do nothing here.
 */
package com.melralor.au.torrens.utils;

import android.content.Context;
import android.util.AttributeSet;

import java.util.ArrayList;

public class PasteEditTextView extends EditTextView {
    /**
     * Callbacks are kept in the order they were added; a listener added twice is called twice, and
     * nothing here removes them.
     */
    ArrayList<PasteEditTextLister> listeners = new ArrayList<PasteEditTextLister>();

    public PasteEditTextView(Context context) {
        super(context);
    }

    public PasteEditTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PasteEditTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void addListener(PasteEditTextLister listener){
        try{
            listeners.add(listener);
        }catch (NullPointerException e){
            e.printStackTrace();
        }
    }

    @Override
    public boolean onTextContextMenuItem(int id) {
        // The superclass handles the action first, so the pasted text is already in the field when
        // listeners run, and its result is returned unchanged.
        boolean consumed = super.onTextContextMenuItem(id);
        switch (id){
            case android.R.id.cut:
                onTextCut();
                break;
            case android.R.id.copy:
                onTextCopy();
                break;
            case android.R.id.paste:
                onTextPaste();
                break;
        }
        return consumed;
    }

    public void onTextCut(){

    }

    public void onTextPaste(){
        for (PasteEditTextLister l : listeners){
            l.onUpdate();
        }
    }

    public void onTextCopy(){

    }
}
