/*
 * Callback that PasteEditTextView calls after a paste from its context menu.
 */
package com.melralor.au.torrens.utils;

public interface PasteEditTextLister {
    void onUpdate();
}
