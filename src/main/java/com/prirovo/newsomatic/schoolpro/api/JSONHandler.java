/*
 * Base for the response parsers, each built with a Context and an API type. A subclass supplies
 * two parsers. parse produces content-provider operations, which parseAndApply submits as one
 * batch to a fixed authority. parseAndReturn builds an APIResponse, which parseAndGetResponse
 * returns unchanged. Batch failures are rethrown as APIHandlingException.
 */
package com.prirovo.newsomatic.schoolpro.api;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.OperationApplicationException;
import android.os.RemoteException;

import java.util.ArrayList;

public abstract class JSONHandler {

    /**
     * The field is static, so each new handler overwrites the context shared by every handler
     * instance, and parseAndApply uses whichever context was set last.
     */
    protected static Context mContext;
    protected APIConstants.NewsApiTypes apiTypes;

    public JSONHandler(Context c, APIConstants.NewsApiTypes type) {
        mContext = c;
        apiTypes = type;
    }

    public final void parseAndApply(String json) throws APIHandlingException {
        try {
            mContext.getContentResolver().applyBatch(
                    "com.prirovo.newsometics.schoolpro.app.content", parse(json));
        } catch (RemoteException e) {
            throw new APIHandlingException("Problem applying batch operation", e);
        } catch (OperationApplicationException e) {
            throw new APIHandlingException("Problem applying batch operation", e);
        }
    }

    public final APIResponse parseAndGetResponse(String json) throws APIHandlingException {
        return parseAndReturn(json);
    }

    public abstract ArrayList<ContentProviderOperation> parse(String json)
            throws APIHandlingException;

    public abstract APIResponse parseAndReturn(String json)
            throws APIHandlingException;

}
