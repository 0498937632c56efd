/*
 * Response handler whose parsers both return null: parseAndReturn logs the raw reply and produces
 * no response object.
 */
package com.prirovo.newsomatic.schoolpro.api;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.util.Log;

import java.util.ArrayList;

public class QuesHandler extends JSONHandler {

    public QuesHandler(Context c, APIConstants.NewsApiTypes types) {
        super(c, types);
    }

    @Override
    public ArrayList<ContentProviderOperation> parse(String json)
            throws APIHandlingException {
        return null;
    }

    @Override
    public APIResponse parseAndReturn(String json)
            throws APIHandlingException {
        Log.e("JSON", "....." + json);
        // Callers of parseAndGetResponse always receive null from this handler.
        return null;
    }

}
