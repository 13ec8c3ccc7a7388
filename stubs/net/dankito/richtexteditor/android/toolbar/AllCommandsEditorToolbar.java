package net.dankito.richtexteditor.android.toolbar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import net.dankito.richtexteditor.android.RichTextEditor;

/**
 * Stand-in for the rich-text editor's toolbar (not served here): it only knows its editor.
 */
public class AllCommandsEditorToolbar extends LinearLayout {
    private RichTextEditor editor;

    public AllCommandsEditorToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setEditor(RichTextEditor editor) {
        this.editor = editor;
    }
}
