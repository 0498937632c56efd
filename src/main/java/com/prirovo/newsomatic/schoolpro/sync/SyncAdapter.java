/*
 * Downloads the current edition and up to ten older editions from the news API, writes them into
 * the content provider, and reports the outcome by local broadcast. onPerformSync reads the stored
 * current-edition row, fetches the current edition, and inserts it, updates it, or both. It then
 * calls syncEdition for indices 0 to 9 in order and stops at the first failure. syncEdition
 * repeats the same read, fetch and insert-or-update steps for one older index. insertEditionInDB
 * writes an edition with its articles and draws in one applyBatch call, while updateEditionInDB
 * issues separate update calls keyed on the edition ID.
 */
package com.prirovo.newsomatic.schoolpro.sync;

import android.accounts.Account;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.content.SyncResult;
import android.database.Cursor;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.prirovo.newsomatic.schoolpro.NewsOMeticApplication;
import com.prirovo.newsomatic.schoolpro.api.APIConstants;
import com.prirovo.newsomatic.schoolpro.api.APIExecutor;
import com.prirovo.newsomatic.schoolpro.api.APIHandlingException;
import com.prirovo.newsomatic.schoolpro.api.EditionHandler;
import com.prirovo.newsomatic.schoolpro.api.EditionResponse;
import com.prirovo.newsomatic.schoolpro.model.Article;
import com.prirovo.newsomatic.schoolpro.model.Draw;
import com.prirovo.newsomatic.schoolpro.model.Edition;
import com.prirovo.newsomatic.schoolpro.provider.NewsOMeticContract;
import com.prirovo.newsomatic.schoolpro.utils.DateUtils;
import com.prirovo.newsomatic.schoolpro.utils.PrefrenceUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Sync adapter that downloads the current edition and the older editions into the content provider.
 */
public class SyncAdapter extends AbstractThreadedSyncAdapter implements APIConstants {
    public static final String TAG = "SyncAdapter";

    /**
     * Reset to false at the start of each sync. Afterwards it holds the result of the last
     * syncEdition call, is forced false by any exception caught in onPerformSync, and is set true
     * without downloading anything when PrefrenceUtils.isAppActive() returns false.
     */
    private boolean isSyncSuccesfull;

    public SyncAdapter(Context context, boolean autoInitialize) {
        super(context, autoInitialize);

    }

    public SyncAdapter(Context context, boolean autoInitialize, boolean allowParallelSyncs) {
        super(context, autoInitialize, allowParallelSyncs);

    }

    @Override
    public void onPerformSync(Account account, Bundle extras, String authority,
                              ContentProviderClient provider, SyncResult syncResult) {
        Log.i(TAG, "Beginning news synchronization");

        LocalBroadcastManager localBroadcastMng = LocalBroadcastManager.getInstance(getContext());
        final Intent syncIntent = new Intent("com.prirovo.newsometic.onsyncfinished");
        // Sent once per older edition stored; its "edition_id" extra is the index 0..9, not the
        // edition's ID. Each is sent as a copy, because delivery comes later on the main thread.
        final Intent editionintent = new Intent("com.prirovo.newsometic.ondownloadeditionfinished");
        // One executor serves every API call in this sync, including those made inside
        // syncEdition, and the finally block releases it even when a call throws.
        final APIExecutor exec = new APIExecutor(getContext());
        isSyncSuccesfull = false;

        // Declared outside the try so the final broadcast can test it: it stays null when the
        // current-edition request throws, and then no status is saved or broadcast.
        Edition currentEdition = null;

        try {
            try {

                // index_pos -1 marks the current edition
                Cursor cursor = getContext().getContentResolver().query(
                        NewsOMeticContract.Editions.CONTENT_URI,
                        new String[]{"_id", "editionTimestamp"},
                        "index_pos=?",
                        new String[]{"-1"}, null);


                // Both stay null when no current-edition row exists: a null ID forces the insert
                // path, and a null timestamp skips the update path.
                String currentEditionId = null;
                String currentEditionDate = null;
                if (cursor.moveToFirst()) {
                    currentEditionId = cursor.getString
                            (cursor.getColumnIndex("_id"));
                    currentEditionDate = cursor.getString
                            (cursor.getColumnIndex("editionTimestamp"));
                }
                cursor.close();


                // The same map is passed to every syncEdition call, which puts an "edition" key
                // into it; each later index overwrites the previous value.
                Map<String, String> params = new LinkedHashMap<String, String>();
                params.put("device", "android_tablet");
                currentEdition = ((EditionResponse) exec.executeAndGet(APIConstants.NewsApiTypes.CURRENT_EDITION.url,
                        params, new EditionHandler(getContext(), APIConstants.NewsApiTypes.CURRENT_EDITION),
                        APIExecutor.RequestType.GET)).getEdition();
                // Index -1 makes both DB writers store this edition, its articles and its draws
                // under the current-edition position.
                currentEdition.editionIndex = -1;
                if (PrefrenceUtils.isAppActive()) {
                    if (currentEditionId == null || !(currentEditionId.equals(currentEdition.editionID))) {

                        insertEditionInDB(currentEdition);
                        // Older editions are synced in index order. For example, a failure at
                        // index 3 leaves indices 0 to 2 synced and broadcast, sets the status to
                        // false, and skips indices 4 to 9.
                        for (int i = 0; i < 10; i++) {
                            if (syncEdition(params, exec, syncResult, i)) {
                                isSyncSuccesfull = true;
                                editionintent.putExtra("edition_id", i);
                                localBroadcastMng.sendBroadcast(new Intent(editionintent));
                            } else {
                                isSyncSuccesfull = false;
                                break;
                            }
                        }
                        ImageLoader.getInstance().clearDiscCache();

                    }
                    // Taken whenever the stored row had a timestamp. So when a row existed with a
                    // different ID, both the insert path and this path run, and the ten-index pass
                    // runs twice.
                    if (currentEditionDate != null) {
                        long editiontimestamp = Long.parseLong(currentEditionDate);
                        // Worked example: a stored "1700" against a fetched 1800 differs, so
                        // setEditionIdForUpdate(-1) flags the current edition. A stored value that
                        // Long.parseLong rejects throws and lands in the catch below.
                        if (editiontimestamp != currentEdition.timestamp) {
                            PrefrenceUtils.setEditionIdForUpdate(currentEdition.editionIndex);
                        }
                        updateEditionInDB(currentEdition);
                        for (int i = 0; i < 10; i++) {
                            if (syncEdition(params, exec, syncResult, i)) {
                                isSyncSuccesfull = true;
                                editionintent.putExtra("edition_id", i);
                                localBroadcastMng.sendBroadcast(new Intent(editionintent));
                            } else {
                                isSyncSuccesfull = false;
                                break;
                            }
                        }
                    }
                } else {
                    // Nothing is fetched or written for older editions here, yet the sync still
                    // counts as successful.
                    isSyncSuccesfull = true;
                }
                Log.i(TAG, "Gen synchronization successfull");

            } catch (Exception e) {

                // Any exception from the query, the request, parsing or the writes ends up here.
                // It is counted in syncResult as an I/O error, which the sync framework treats as
                // a soft error.
                e.printStackTrace();
                syncResult.stats.numIoExceptions++;
                isSyncSuccesfull = false;
            }
        } finally {
            exec.release();
        }

        // If a step after the fetch threw, this still broadcasts, but with sync_status false.
        if (currentEdition != null) {

            PrefrenceUtils.setSyncStatus(isSyncSuccesfull);
            syncIntent.putExtra("sync_status", isSyncSuccesfull);
            syncIntent.putExtra("image_url", currentEdition.imageUrl);
            localBroadcastMng.sendBroadcast(syncIntent);
        }

        Log.i(TAG, "Network synchronization complete");
    }

    /**
     * Reads the stored row for this index, fetches the edition with "edition" set to the index,
     * then inserts it or updates it by the same rules as onPerformSync. Returns false on API, I/O
     * or database errors, and only API and I/O errors are counted. Other exceptions, such as a
     * failed parse, propagate to onPerformSync.
     */
    private boolean syncEdition(Map<String, String> params, APIExecutor exec, SyncResult
            syncResult, int index) {

        try {

            Cursor cursor = getContext().getContentResolver().query(
                    NewsOMeticContract.Editions.CONTENT_URI,
                    new String[]{"_id", "editionTimestamp"},
                    "index_pos=?",
                    new String[]{index + ""}, null);

            System.out.println("cursor count :::::::::::::::" + cursor.getCount());

            String storedEditionId = null;
            String storedEditionTimeStamp = null;
            if (cursor.moveToFirst()) {
                storedEditionId = cursor.getString
                        (cursor.getColumnIndex("_id"));
                storedEditionTimeStamp = cursor.getString
                        (cursor.getColumnIndex("editionTimestamp"));
            }
            cursor.close();
            params.put("edition", Integer.toString(index));
            Edition olderEdition = ((EditionResponse) exec.executeAndGet(APIConstants.NewsApiTypes.OLD_EDITION.url, params,
                    new EditionHandler(getContext(), APIConstants.NewsApiTypes.OLD_EDITION), APIExecutor.RequestType.GET))
                    .getEdition();
            olderEdition.editionIndex = index;
            // A row that already holds this edition ID is not re-inserted. If the index held a
            // different edition, the edition is inserted and the update below also runs for the
            // new ID.
            if (!(storedEditionId != null && storedEditionId.equals(olderEdition.editionID))) {
                insertEditionInDB(olderEdition);
            } else {
                Log.v(TAG, "ignoring sync data already updated");
            }
            // Unlike onPerformSync, this path updates the row before checking the timestamp.
            if (storedEditionTimeStamp != null) {
                updateEditionInDB(olderEdition);
                long editiontimestamp = Long.parseLong(storedEditionTimeStamp);
                if (editiontimestamp != olderEdition.timestamp) {
                    PrefrenceUtils.setEditionIdForUpdate(olderEdition.editionIndex);
                }
            }
            return true;
        } catch (APIHandlingException e) {
            e.printStackTrace();
            syncResult.stats.numIoExceptions++;
        } catch (IOException e) {
            e.printStackTrace();
            syncResult.stats.numIoExceptions++;
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (OperationApplicationException e) {
            e.printStackTrace();
        }
        return false;

    }

    /**
     * Updates the edition row matched by its ID, then each article matched by edition ID and
     * article ID, then each draw matched by edition ID and position. Each write is a separate
     * update call, so an exception part way through leaves the earlier rows already changed.
     */
    private void updateEditionInDB(Edition currentEdition) throws RemoteException,
            OperationApplicationException {
        ContentValues inserter;
        inserter = new ContentValues();
        inserter.put("_id",
                currentEdition.editionID);

        inserter.put("index_pos",
                currentEdition.editionIndex);
        inserter.put("editionTimestamp",
                currentEdition.timestamp);
        inserter.put("thumb_url",
                currentEdition.imageUrl);
        inserter.put("isNewsBiteAvail",
                currentEdition.isNewsBiteAvail);
        inserter.put("newsBiteStr",
                currentEdition.newsBitesStr);

        inserter.put("edition_sequence",
                currentEdition.editionSequence);

        inserter.put("poll_activated",
                currentEdition.poll_activated);

        inserter.put("poll_url",
                currentEdition.poll_url);
        inserter.put("editiondate",
                currentEdition.editiondate);

        NewsOMeticApplication.getInstance().getContentResolver().update(NewsOMeticContract
                        .Editions.CONTENT_URI, inserter, "_id=? ",
                new String[]{currentEdition.editionID});
        for (Article article : currentEdition.articleList) {
            inserter = new ContentValues();
            inserter.put("_id", article.articleId);

            inserter.put("Edition_Index",
                    currentEdition.editionIndex);
            inserter.put("Edition_Id",
                    currentEdition.editionID);
            inserter.put("Article_Image_Url",
                    article.articleImageUrl);
            inserter.put("Article_Image_Backg_Url",
                    article.articleBackgImageUrl);
            inserter.put("timestamp",
                    DateUtils.parseEditionDate(article.timestamp));

            NewsOMeticApplication.getInstance().getContentResolver().update(NewsOMeticContract
                            .Articles.CONTENT_URI, inserter, "Edition_Id=? AND _id = ? ",
                    new String[]{currentEdition.editionID, article.articleId + ""});

        }

        // Draws carry no ID of their own, so they are matched by position: draws [A, B, C] update
        // rows 1, 2 and 3 of this edition, the same numbering that insertEditionInDB uses.
        int i = 1;
        for (Draw drawItem : currentEdition.drawList) {
            inserter = new ContentValues();
            inserter.put("_id", i);
            inserter.put("Edition_Id", currentEdition.editionID);

            inserter.put("Edition_Index", currentEdition
                    .editionIndex);
            inserter.put("Draw",
                    drawItem.draw);
            inserter.put("DrawUrl",
                    drawItem.drawUrl);
            NewsOMeticApplication.getInstance().getContentResolver().update(NewsOMeticContract
                            .Draw.CONTENT_URI, inserter, "Edition_Id=? AND _id = ? ",
                    new String[]{currentEdition.editionID, i + ""});
            i++;
        }
    }

    /**
     * Builds every insert for one edition into one list, in this order: the edition row, one
     * article row per article, one EditionRead row per article, then the draws numbered from 1.
     * The list is applied in a single applyBatch call, and its exceptions go to the caller.
     */
    private void insertEditionInDB(Edition currentEdition) throws RemoteException,
            OperationApplicationException {

        ArrayList<ContentProviderOperation> cpo = new ArrayList<ContentProviderOperation>();

        ContentProviderOperation.Builder builder;
        builder = ContentProviderOperation.newInsert(NewsOMeticContract.Editions.CONTENT_URI);
        builder.withValue("_id",
                currentEdition.editionID);

        builder.withValue("index_pos",
                currentEdition.editionIndex);
        builder.withValue("editionTimestamp",
                currentEdition.timestamp);
        builder.withValue("thumb_url",
                currentEdition.imageUrl);
        builder.withValue("isNewsBiteAvail",
                currentEdition.isNewsBiteAvail);
        builder.withValue("newsBiteStr",
                currentEdition.newsBitesStr);
        builder.withValue("edition_sequence",
                currentEdition.editionSequence);
        builder.withValue("poll_activated",
                currentEdition.poll_activated);
        builder.withValue("poll_url",
                currentEdition.poll_url);

        builder.withValue("editiondate",
                currentEdition.editiondate);

        cpo.add(builder.build());


        for (Article article : currentEdition.articleList) {

            builder = ContentProviderOperation.newInsert(NewsOMeticContract.Articles.CONTENT_URI);
            builder.withValue("_id", article.articleId);

            builder.withValue("Edition_Index",
                    currentEdition.editionIndex);
            builder.withValue("Edition_Id",
                    currentEdition.editionID);
            builder.withValue("Article_Image_Url",
                    article.articleImageUrl);
            builder.withValue("Article_Image_Backg_Url",
                    article.articleBackgImageUrl);
            builder.withValue("timestamp", DateUtils
                    .parseEditionDate(article.timestamp));
            cpo.add(builder.build());
        }
        // Each EditionRead insert carries only the edition ID as _id. An edition with no articles
        // gets none.
        for (Article article : currentEdition.articleList) {

            builder = ContentProviderOperation.newInsert
                    (NewsOMeticContract.EditionRead.CONTENT_URI);
            builder.withValue("_id",
                    currentEdition.editionID);
            cpo.add(builder.build());
        }

        int i = 1;
        for (Draw drawItem : currentEdition.drawList) {
            builder = ContentProviderOperation.newInsert(NewsOMeticContract.Draw.CONTENT_URI);
            builder.withValue("_id", i);
            builder.withValue("Edition_Id", currentEdition
                    .editionID);
            builder.withValue("Edition_Index", currentEdition
                    .editionIndex);

            builder.withValue("Draw",
                    drawItem.draw);
            builder.withValue("DrawUrl",
                    drawItem.drawUrl);
            cpo.add(builder.build());
            i++;
        }
        getContext().getContentResolver().applyBatch("com.prirovo.newsometics.schoolpro.app.content", cpo);

    }

}
