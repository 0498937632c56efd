package com.prirovo.newsomatic.schoolpro;

/**
 Interface for the Java side of callbacks from the javascript TextSelectionJavascriptInterface
 object.  Instances of this interface needed to be registered with the
 TextSelectionJavascriptInterface instance before it can be used in the Webview.

 */
public interface TextSelectionJavascriptInterfaceListener {
    /**
     Callback from Javascript for new text selections

     @param selectedText String representing the selected text
     @param startOffset String representing the left edge of the selection
     @param endOffset String representing the right edge of the selection
     @param selectionID String representing the range ID of the selection
     */
    void tsjiSelectionChanged(String selectedText, String startOffset, String endOffset,
                                 String selectionID);

    /**
     Callback from Javascript for content width information

     @param width Float representing the content width
     */
    void tsjiSetContentWidth(float width);

    /**
     Callback from javascript for error messages

     @param jsMessage String representing the javascript error message
     */
    void tsjiJSError (String jsMessage);

    /**
     Callback from javascript to exit selection mode
     */
    void tsjiEndSelectionMode ();

    /**
     Callback from javascript when any text is touched on the webpage and selection mode is NOT
     active.
     */
    void tsjiStartSelectionMode ();

}
