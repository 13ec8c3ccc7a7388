package net.dankito.richtexteditor.android;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatEditText;

import net.dankito.richtexteditor.callback.GetCurrentHtmlCallback;

/**
 * Stand-in for the rich-text editor (not served here, and it needs a browser engine this host
 * lacks): a text box that holds the text set or typed and hands it back as HTML.
 */
public class RichTextEditor extends AppCompatEditText {

    public RichTextEditor(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setHtml(String html) {
        setText(html == null ? "" : Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY));
    }

    /**
     * An empty editor gives a paragraph holding a zero-width space, as the editor's page does.
     */
    public void getCurrentHtmlAsync(GetCurrentHtmlCallback callback) {
        callback.htmlRetrieved(getText().length() == 0 ? "<p>\u200B</p>" : Html.toHtml(getText(), Html.TO_HTML_PARAGRAPH_LINES_CONSECUTIVE));
    }

    public void setEditorFontSize(int size) {
        setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
    }

    public void setPadding(int padding) {
        setPadding(padding, padding, padding, padding);
    }
}
