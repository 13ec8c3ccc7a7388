package net.dankito.richtexteditor.callback;

/**
 * Stand-in for the rich-text editor's callback (the editor is not served here): receives the
 * editor's content as HTML.
 */
public interface GetCurrentHtmlCallback {
    void htmlRetrieved(String html);
}
