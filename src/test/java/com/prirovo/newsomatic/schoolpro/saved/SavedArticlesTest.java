package com.prirovo.newsomatic.schoolpro.saved;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.prirovo.newsomatic.schoolpro.AppTestRunner;
import com.prirovo.newsomatic.schoolpro.DetailActivity;
import com.prirovo.newsomatic.schoolpro.R;
import com.prirovo.newsomatic.schoolpro.SavedArticleActivity;
import com.prirovo.newsomatic.schoolpro.ShadowSyncManager;
import com.prirovo.newsomatic.schoolpro.TestSetup;
import com.prirovo.newsomatic.schoolpro.UserActivity;
import com.prirovo.newsomatic.schoolpro.api.APIExecutor;
import com.prirovo.newsomatic.schoolpro.provider.NewsOMeticContract;
import com.prirovo.newsomatic.schoolpro.ui.SavedThumbImageFragment;
import com.prirovo.newsomatic.schoolpro.utils.PrefrenceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The saved articles tab: the user's saved articles from the server or the device, their titles
 * and dates, a tap that opens one and a long press that deletes one.
 */
@RunWith(AppTestRunner.class)
@Config(shadows = ShadowSyncManager.class)
public class SavedArticlesTest {
    UserActivity user;
    ListView list;

    /** The saved articles tab, once its progress is gone. */
    void openTab() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserActivity.class).putExtra("currentTab", 3);
        user = Robolectric.buildActivity(UserActivity.class, intent).setup().get();
        list = (ListView) user.findViewById(R.id.listview);
        Waits.until("the list has loaded", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return user.findViewById(R.id.progress).getVisibility() == View.GONE;
            }
        });
    }

    /** Row i as the list shows it, once its title has arrived when it comes from the server. */
    String[] row(int i) throws Exception {
        final View row = list.getAdapter().getView(i, null, list);
        Waits.until("the title arrives", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !text(row, R.id.edition_heading).startsWith("Article ");
            }
        });
        return new String[] {text(row, R.id.edition_heading), text(row, R.id.edition_no)};
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** A tap on row i; the screen the app starts. */
    Intent tap(int i) throws Exception {
        list.performItemClick(null, i, i);
        Waits.until("the saved article opens", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(user).peekNextStartedActivity() != null;
            }
        });
        Intent started = shadowOf(user).getNextStartedActivity();
        assertEquals(SavedArticleActivity.class.getName(), started.getComponent().getClassName());
        return started;
    }

    void longPressAndConfirm(int i) {
        list.getOnItemLongClickListener().onItemLongClick(list, null, i, i);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** What the server keeps when the reader's save button sends an article (test data here). */
    static void saveOnServer(String token, int edition, int article) throws Exception {
        Map<String, String> params = new LinkedHashMap<String, String>();
        params.put("token", token);
        params.put("edition", "" + edition);
        params.put("article", "" + article);
        new APIExecutor(RuntimeEnvironment.getApplication()).execute("/files/send_saved_article.php", params);
    }

    /**
     * A row and files as the reader's save leaves them when login was skipped, under the given
     * external storage; returns the files.
     */
    static File[] saveOnDevice(File storage, int edition, int article, int index) throws Exception {
        File folder = new File(storage, "Android/data/" + RuntimeEnvironment.getApplication().getPackageName() + "/Newsomatic");
        String name = "e" + edition + "a" + article;
        File[] files = {new File(folder, edition + "_" + article + ".png"), new File(folder, "images/" + name + "_main.png"),
                new File(folder, "images/" + name + "_back.png"), new File(folder, "images/" + name + "_author.png")};
        for (File f : files) {
            f.getParentFile().mkdirs();
            new FileOutputStream(f).close();
        }
        ContentValues v = new ContentValues();
        v.put("_id", article);
        v.put("Edition_Index", index);
        v.put("Edition_Id", "Edition " + edition);
        v.put("Titre1", "Saved story " + name);
        v.put("Soustitre1", "Its subtitle");
        v.put("Caption11", "Its caption");
        v.put("Header1", "kids.png");
        v.put("Article_Text", "<html><head></head><body><p>Saved text of " + name + "</p></body></html>");
        v.put("article_fact", "<p>A saved fact</p>");
        v.put("article_act", "<p>A saved act</p>");
        v.put("Citation", "A saved citation");
        v.put("Bio1", "A saved bio");
        v.put("author_info", "images/" + name + "_author.png");
        v.put("poll_activated", "true");
        v.put("poll_url", "https://api.dailypaper.example/dynamicv2/content/files/poll.php?edition=" + edition);
        v.put("Article_Image_Url", "images/" + name + "_main.png");
        v.put("Article_Image_Backg_Url", "images/" + name + "_back.png");
        v.put("thumb_image_url", files[0].getAbsolutePath());
        v.put("timestamp", "1502949600000");
        v.put("questions_available", "0");
        v.put("editiondate", "Aug " + (edition - 340) + ", 2017");
        RuntimeEnvironment.getApplication().getContentResolver().insert(NewsOMeticContract.SavedArticles.CONTENT_URI, v);
        return files;
    }

    @Test
    public void theReadersSaveKeepsTheArticleOnTheServerAndTheListShowsItsTitleAndDateAndOpensIt() throws Exception {
        TestSetup.paidSync();
        PrefrenceUtils.setSoundOn(false);
        PrefrenceUtils.saveLoginToken(TestSetup.token("teacher", "apple-tree"));
        PrefrenceUtils.setEditionLast(357);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent read = new Intent(RuntimeEnvironment.getApplication(), DetailActivity.class).putExtra("article_index", 1)
                .putExtra("edition_index", -1).putExtra("edition_id", "Edition 357").putExtra("edition_date_text", "Aug 17, 2017");
        final DetailActivity reader = Robolectric.buildActivity(DetailActivity.class, read).setup().get();
        Waits.until("the article is shown", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return reader.findViewById(R.id.nom_loading_layout).getVisibility() == View.GONE;
            }
        });
        reader.findViewById(R.id.btn_save).performClick();
        final Dialog saving = ShadowDialog.getLatestDialog();
        Waits.until("the save is done", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !saving.isShowing();
            }
        });

        openTab();
        assertEquals(1, list.getAdapter().getCount());
        String[] shown = row(0);
        assertEquals("Shoes that charge phones", shown[0]);
        assertEquals("Aug 17, 2017", shown[1]);
        Intent opens = tap(0);
        assertEquals(1, opens.getIntExtra("article_index", 0));
        assertEquals(-1, opens.getIntExtra("edition_index", 0));
        assertEquals("Edition 357", opens.getStringExtra("edition_id"));
        assertEquals("images/article2_back.png", opens.getStringExtra("image_1"));
        assertEquals("images/article2_main.png", opens.getStringExtra("image_2"));
    }

    /** The newest edition opens as the current one, an older one by its place before the newest. */
    @Test
    public void aSavedArticleOpensFromItsEditionsPlaceCountedFromTheNewest() throws Exception {
        String token = TestSetup.token("student", "blue-kite");
        PrefrenceUtils.saveLoginToken(token);
        PrefrenceUtils.setEditionLast(357);
        saveOnServer(token, 357, 5);
        saveOnServer(token, 356, 1);
        saveOnServer(token, 355, 4);
        openTab();

        int[] indexes = {-1, 0, 1};
        Intent opens = null;
        for (int i = 0; i < 3; i++) {
            opens = tap(i);
            assertEquals(indexes[i], opens.getIntExtra("edition_index", 9));
        }
        assertEquals(3, opens.getIntExtra("article_index", 0));
        assertEquals("Edition 355", opens.getStringExtra("edition_id"));
    }

    /**
     * A confirmed long press makes the server forget that article and only it; an empty list, or
     * one that can't be had, offers retry, which asks again.
     */
    @Test
    public void aLongPressDeletesOnTheServerAndAnEmptyOrFailedListOffersRetry() throws Exception {
        String token = TestSetup.token("student", "blue-kite");
        PrefrenceUtils.saveLoginToken(token);
        saveOnServer(token, 357, 5);
        saveOnServer(token, 356, 1);
        saveOnServer(token, 355, 4);
        openTab();
        longPressAndConfirm(1);
        assertEquals(2, list.getAdapter().getCount());
        Thread.sleep(300);

        openTab();
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Backpack with a fridge", row(0)[0]);
        assertEquals("Robot cleans the ocean", row(1)[0]);
        longPressAndConfirm(0);
        longPressAndConfirm(0);
        Thread.sleep(300);

        openTab();
        assertEquals(View.VISIBLE, user.findViewById(R.id.retry_layout).getVisibility());
        saveOnServer(token, 356, 2);
        user.findViewById(R.id.retry_button).performClick();
        Waits.until("the retry shows the list", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter() != null && list.getAdapter().getCount() == 1;
            }
        });
        assertEquals(View.GONE, user.findViewById(R.id.retry_layout).getVisibility());

        PrefrenceUtils.saveLoginToken("a-token-the-server-never-issued");
        openTab();
        assertEquals(View.VISIBLE, user.findViewById(R.id.retry_layout).getVisibility());
    }

    /**
     * Login skipped: the device's saved articles with their titles and dates; a tap opens one by
     * its row; a confirmed long press deletes its row and its files, and nothing of the others.
     */
    @Test
    public void withLoginSkippedTheDevicesRowsShowOpenAndDeleteWithTheirFiles() throws Exception {
        PrefrenceUtils.setSkip(true);
        // the list keeps the storage it found first (a static field), as the app does per process
        File storage = ReflectionHelpers.getStaticField(SavedThumbImageFragment.class, "FilePath");
        File[] first = saveOnDevice(storage, 357, 2, -1);
        File[] second = saveOnDevice(storage, 355, 4, 1);
        openTab();
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Saved story e357a2", row(0)[0]);
        assertEquals("Aug 17, 2017", row(0)[1]);
        Intent opens = tap(1);
        assertEquals(4, opens.getIntExtra("article_index", 0));
        assertEquals(1, opens.getIntExtra("edition_index", 0));
        assertEquals("Edition 355", opens.getStringExtra("edition_id"));

        longPressAndConfirm(0);
        assertEquals(1, list.getAdapter().getCount());
        Cursor rows = user.getContentResolver().query(NewsOMeticContract.SavedArticles.CONTENT_URI, null, null, null, null);
        assertEquals(1, rows.getCount());
        rows.moveToFirst();
        assertEquals("Edition 355", rows.getString(rows.getColumnIndex("Edition_Id")));
        rows.close();
        for (int i = 0; i < 4; i++) {
            assertFalse(first[i].getName(), first[i].exists());
            assertTrue(second[i].getName(), second[i].exists());
        }
    }
}
