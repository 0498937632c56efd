package com.prirovo.newsomatic.schoolpro.account;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.support.v4.app.FragmentTabHost;
import android.widget.EditText;
import android.widget.TextView;

import com.prirovo.newsomatic.schoolpro.AppTestRunner;
import com.prirovo.newsomatic.schoolpro.AvatarActivity;
import com.prirovo.newsomatic.schoolpro.NewsRoomActivity;
import com.prirovo.newsomatic.schoolpro.R;
import com.prirovo.newsomatic.schoolpro.ShadowSyncManager;
import com.prirovo.newsomatic.schoolpro.TestSetup;
import com.prirovo.newsomatic.schoolpro.UserActivity;
import com.prirovo.newsomatic.schoolpro.api.RetrieveUser;
import com.prirovo.newsomatic.schoolpro.provider.NewsOMeticContract;
import com.prirovo.newsomatic.schoolpro.utils.FileStorage;
import com.prirovo.newsomatic.schoolpro.utils.PrefrenceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
@Config(shadows = ShadowSyncManager.class)
public class ProfileTest extends Screens {

    private static UserActivity hub(int tab) {
        return open(UserActivity.class, new Intent(RuntimeEnvironment.getApplication(), UserActivity.class)
                .putExtra("currentTab", tab));
    }

    /** Types the name, taps the avatar and "Let's go" on the name tab. */
    private static void letsGo(Activity screen, String name, int avatar) {
        ((EditText) screen.findViewById(R.id.edit_name)).setText(name);
        if (avatar != 0) {
            screen.findViewById(avatar).performClick();
        }
        screen.findViewById(R.id.btn_letsGo).performClick();
    }

    @Test
    public void theHubOpensOnTheAskedTabAndItsLoginTabLogsOut() throws Exception {
        assertEquals("ChangeInfo", ((FragmentTabHost) hub(2).findViewById(android.R.id.tabhost)).getCurrentTabTag());
        PrefrenceUtils.saveLoginToken(TestSetup.token("student", "blue-kite"));
        PrefrenceUtils.saveUserInfo("Kim", 1L);
        File drawing = new File(FileStorage.LOCATION, "d1.jpg");
        File thumb = new File(FileStorage.LOCATION, "thumb.png");
        drawing.getParentFile().mkdirs();
        assertTrue(drawing.createNewFile() && thumb.createNewFile());
        ContentValues saved = new ContentValues();
        saved.put("_id", 3);
        saved.put("Edition_Id", "118");
        saved.put("Edition_Index", 0);
        saved.put("thumb_image_url", thumb.getPath());
        RuntimeEnvironment.getApplication().getContentResolver().insert(NewsOMeticContract.SavedArticles.CONTENT_URI, saved);

        UserActivity hub = hub(1);
        assertEquals("Login", ((FragmentTabHost) hub.findViewById(android.R.id.tabhost)).getCurrentTabTag());
        hub.findViewById(R.id.log).performClick();

        assertNull(PrefrenceUtils.getLoginToken());
        assertNull(PrefrenceUtils.getUserName());
        assertEquals(R.drawable.default_avtar, PrefrenceUtils.getUserPicId());
        Cursor rows = hub.getContentResolver().query(NewsOMeticContract.SavedArticles.CONTENT_URI, null, null, null, null);
        assertEquals(0, rows.getCount());
        assertFalse(drawing.exists() || thumb.exists());
        Intent login = next(hub);
        assertEquals("LoginActivity", name(login));
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, login.getFlags());
    }

    @Test
    public void withNobodyLoggedInTheLoginTabGoesToLogin() {
        PrefrenceUtils.setSkip(true);
        UserActivity hub = hub(1);
        assertEquals("Tap to Login", ((TextView) hub.findViewById(R.id.log)).getText().toString().trim());
        hub.findViewById(R.id.log).performClick();
        Intent login = next(hub);
        assertEquals("LoginActivity", name(login));
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, login.getFlags());
        assertFalse(PrefrenceUtils.isSkipped());
    }

    @Test
    public void aChosenNameAndAvatarAreSavedSentAndComeBackWithTheNextRefresh() throws Exception {
        PrefrenceUtils.saveLoginToken(TestSetup.token("pupil", "green-leaf"));
        UserActivity hub = hub(2);
        record();
        letsGo(hub, "Sam", R.id.btn_cat_picture);

        assertEquals("Sam", PrefrenceUtils.getUserName());
        assertEquals(R.drawable.kitten, PrefrenceUtils.getUserPicId());
        assertEquals(R.id.btn_cat_picture, PrefrenceUtils.getUserPicViewId());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // the device forgets once the uploads are done; the next refresh brings them back
        until(() -> calls.contains("send_avatar.php"));
        PrefrenceUtils.saveUserInfo(null, 0L);
        PrefrenceUtils.saveUserProfilePicId(R.drawable.default_avtar);
        new RetrieveUser(hub).execute();
        until(() -> PrefrenceUtils.getUserName() != null);
        assertEquals("Sam", PrefrenceUtils.getUserName());
        assertEquals(R.drawable.kitten, PrefrenceUtils.getUserPicId());
        Calendar dob = Calendar.getInstance();
        dob.setTimeInMillis(PrefrenceUtils.getUserDOB());
        assertEquals(2000, dob.get(Calendar.YEAR));
        assertEquals(Calendar.FEBRUARY, dob.get(Calendar.MONTH));
    }

    @Test
    public void aReturningUserWithAPhotoOrAStaleAvatarSavesWithoutACrash() throws Exception {
        PrefrenceUtils.saveLoginToken(TestSetup.token("student", "blue-kite"));
        PrefrenceUtils.saveUserInfo("Kim", 1L);
        PrefrenceUtils.saveUserProfilePicPath("https://media.example/avatars/kim.png");
        PrefrenceUtils.saveUserProfilePicId(-1);
        PrefrenceUtils.setCurrentProfileViewFromRes(false);
        record();
        letsGo(hub(2), "Kimi", 0);
        assertEquals("Kimi", PrefrenceUtils.getUserName());
        assertEquals("https://media.example/avatars/kim.png", PrefrenceUtils.getUserPicUrl());
        settle();
        assertTrue(calls.contains("send_dob.php") && calls.contains("send_screen_name.php"));
        assertFalse(calls.contains("send_avatar.php"));

        // a stored avatar whose view this screen lacks asks for a choice
        PrefrenceUtils.saveUserProfilePicId(R.drawable.kitten);
        PrefrenceUtils.setCurrentProfileViewFromRes(true);
        PrefrenceUtils.saveUserProfilePicViewId(-1);
        letsGo(hub(2), "Kim", 0);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.toast_error_select_image),
                ShadowToast.getTextOfLatestToast());
        assertEquals("Kimi", PrefrenceUtils.getUserName());
    }

    @Test
    public void aNamelessUserAskedToDrawNamesHimselfAndTheDrawingScreenOpens() throws Exception {
        PrefrenceUtils.setSoundOn(false);
        PrefrenceUtils.saveLoginToken(TestSetup.token("pupil", "green-leaf"));
        NewsRoomActivity newsroom = open(NewsRoomActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                NewsRoomActivity.class).putExtra("edition", -1).putExtra("edition_id", "Edition 357"));
        settle();
        newsroom.findViewById(R.id.draw_img).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(Dialog.BUTTON_POSITIVE).performClick();
        settle();
        ShadowActivity.IntentForResult asked = shadowOf(newsroom).getNextStartedActivityForResult();
        assertEquals(5, asked.requestCode);
        assertEquals("AvatarActivity", name(asked.intent));

        AvatarActivity avatar = open(AvatarActivity.class, asked.intent);
        letsGo(avatar, "Ann", R.id.btn_frog_pic);
        ShadowDialog.getLatestDialog().findViewById(R.id.img_close).performClick();
        assertTrue(avatar.isFinishing());
        shadowOf(newsroom).receiveResult(asked.intent, shadowOf(avatar).getResultCode(), shadowOf(avatar).getResultIntent());

        Intent drawing = next(newsroom);
        assertEquals("DrawingActivity", name(drawing));
        assertEquals("Edition 357", drawing.getStringExtra("edition_id"));
    }
}
