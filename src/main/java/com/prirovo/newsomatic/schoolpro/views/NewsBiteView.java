/*
 * Turns a JSON array of news items into one ticker line for the scrolling text view, putting each
 * item's "byte" text followed by twelve tabs as a gap.
 */
package com.prirovo.newsomatic.schoolpro.views;

import android.content.Context;
import android.util.AttributeSet;

import org.json.JSONArray;
import org.json.JSONException;

public class NewsBiteView extends ScrollTextView {

    private String newsListArr = "";

    public NewsBiteView(Context context) {
        super(context);
    }

    public NewsBiteView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NewsBiteView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setNewsListArr(String newsListArr) {
        try {
            JSONArray jsonArr = new JSONArray(newsListArr);
            for (int i = 0; i < jsonArr.length(); i++) {
                // Text is appended to what earlier calls left, so repeated calls make the line
                // longer; on a parse error, whatever was gathered before it is still shown.
                this.newsListArr += jsonArr.getJSONObject(i).getString("byte") + "\t\t\t\t\t" +
                        "\t\t\t\t\t" +
                        "\t\t";
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        setText(this.newsListArr);
    }

}
