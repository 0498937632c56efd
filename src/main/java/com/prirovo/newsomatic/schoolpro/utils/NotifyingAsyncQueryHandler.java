package com.prirovo.newsomatic.schoolpro.utils;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import java.lang.ref.WeakReference;

/**
 * Runs provider calls off the main thread and hands each query's cursor to a listener on the main
 * thread. The listener is held weakly, so a closed screen is not kept alive by a pending query.
 */
public class NotifyingAsyncQueryHandler extends AsyncQueryHandler {
    private WeakReference<AsyncQueryListener> mListener;

    public interface AsyncQueryListener {
        void onQueryComplete(int token, Object cookie, Cursor cursor);
    }

    public NotifyingAsyncQueryHandler(ContentResolver resolver, AsyncQueryListener listener) {
        super(resolver);
        mListener = new WeakReference<AsyncQueryListener>(listener);
    }

    public void startUpdate(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        startUpdate(-1, null, uri, values, selection, selectionArgs);
    }

    /**
     * Without a listener the cursor is closed here.
     */
    @Override
    protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
        final AsyncQueryListener listener = mListener.get();
        if (listener != null) {
            listener.onQueryComplete(token, cookie, cursor);
        } else if (cursor != null) {
            cursor.close();
        }
    }
}
