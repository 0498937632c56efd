package com.prirovo.newsomatic.schoolpro.reader;

import android.Manifest;
import android.app.Dialog;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Environment;
import android.webkit.WebView;
import android.widget.TextView;

import com.prirovo.newsomatic.schoolpro.AppTestRunner;
import com.prirovo.newsomatic.schoolpro.DetailActivity;
import com.prirovo.newsomatic.schoolpro.R;
import com.prirovo.newsomatic.schoolpro.ShadowSyncManager;
import com.prirovo.newsomatic.schoolpro.TestSetup;
import com.prirovo.newsomatic.schoolpro.provider.NewsOMeticContract;
import com.prirovo.newsomatic.schoolpro.utils.PrefrenceUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.concurrent.Callable;

import stubserver.StubServer;

import static com.prirovo.newsomatic.schoolpro.reader.Reader.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
@Config(shadows = ShadowSyncManager.class)
public class SaveAndPrintTest {
    private String print;

    @Before
    public void paid() throws Exception {
        TestSetup.paidSync();
        PrefrenceUtils.setSoundOn(false);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        StubServer.setRewriter(new StubServer.Rewriter() {
            @Override
            public String rewrite(String path, String answer) {
                if (answer.contains("\"body\"")) {
                    print = answer;
                }
                return answer;
            }
        });
    }

    @After
    public void plain() {
        StubServer.setRewriter(null);
    }

    private static int saved() {
        Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(NewsOMeticContract.SavedArticles.CONTENT_URI,
                new String[] {"_id"}, null, null, null);
        try {
            return c.getCount();
        } finally {
            c.close();
        }
    }

    @Test
    public void withLoginSkippedTheArticleIsSavedOnTheDevice() throws Exception {
        PrefrenceUtils.setSkip(true);
        DetailActivity reader = loaded(1);
        click(reader, R.id.btn_save);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return saved() == 1;
            }
        });
        Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(NewsOMeticContract.SavedArticles.CONTENT_URI,
                new String[] {"Titre1", "Article_Text", "thumb_image_url"}, "Edition_Id=? AND _id = ? ", new String[] {"Edition 357", "2"}, null);
        c.moveToFirst();
        assertEquals("Shoes that charge phones", c.getString(0));
        assertTrue(c.getString(1).contains("New shoes make electricity"));
        assertTrue(new File(c.getString(2)).getName().equals("357_2.png"));
        c.close();
        assertTrue(new File(Environment.getExternalStorageDirectory(), "Android/data/"
                + reader.getPackageName() + "/Newsomatic/author_357.png").isFile());
    }

    @Test
    public void theDeviceKeepsAtMostFifteenArticles() throws Exception {
        PrefrenceUtils.setSkip(true);
        for (int i = 1; i <= 14; i++) {
            ContentValues row = new ContentValues();
            row.put("_id", 1 + i % 5);
            row.put("Edition_Id", "Edition " + (340 + i / 5));
            row.put("Edition_Index", i);
            RuntimeEnvironment.getApplication().getContentResolver().insert(NewsOMeticContract.SavedArticles.CONTENT_URI, row);
        }
        DetailActivity reader = loaded(0);
        click(reader, R.id.btn_save);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return saved() == 15;
            }
        });
        idle();

        reader = loaded(2);
        click(reader, R.id.btn_save);
        Dialog limit = ShadowDialog.getLatestDialog();
        assertEquals(reader.getString(R.string.save_limit_msg),
                ((TextView) limit.findViewById(R.id.saved_limit_text)).getText().toString());
        assertEquals(15, saved());
    }

    @Test
    public void printSendsTheServersPrintFormToThePrintService() throws Exception {
        final DetailActivity reader = loaded(1);
        click(reader, R.id.btn_language);
        click(reader, R.id.btn_second_language);
        click(reader, R.id.btn_print);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ReflectionHelpers.getField(reader, "mWebView") != null;
            }
        });
        assertTrue(print, print.contains("\"body\":\"Noticias: Shoes that charge phones\""));
        WebView page = ReflectionHelpers.getField(reader, "mWebView");
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("Noticias: Shoes that charge phones"));
        // the page has loaded, as a WebView would say: the print job is made from it
        shadowOf(page).getWebViewClient().onPageFinished(page, "about:blank");
        assertNull(ReflectionHelpers.getField(reader, "mWebView"));
    }
}
