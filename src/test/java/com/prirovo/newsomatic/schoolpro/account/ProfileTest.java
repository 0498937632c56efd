/*
 * Exercises the user hub and the profile parts of other screens against the stub server. Tests put
 * the app in a state through PrefrenceUtils, content rows and files, open a screen with the
 * Screens helpers, tap views and then check stored preferences, the calls the server answered and
 * the activities started. Covered are logging out and what it erases, saving a name and avatar and
 * getting them back from the server, the name prompt before drawing, the dragged position of the
 * profile badge carried to other screens, and the chat and grade refresh that runs when a screen
 * resumes.
 */
package com.prirovo.newsomatic.schoolpro.account;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.support.v4.app.FragmentTabHost;
import android.view.DragEvent;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.EditText;

import com.prirovo.newsomatic.schoolpro.AppTestRunner;
import com.prirovo.newsomatic.schoolpro.AvatarActivity;
import com.prirovo.newsomatic.schoolpro.BaseActivity;
import com.prirovo.newsomatic.schoolpro.ForgotPasswordActivity;
import com.prirovo.newsomatic.schoolpro.GameActivity;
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
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.Date;

import static com.prirovo.newsomatic.schoolpro.TestSetup.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
@Config(shadows = ShadowSyncManager.class)
public class ProfileTest extends Screens {

    /**
     * Opens UserActivity on the tab given by the currentTab extra; tab 2 is the name and avatar
     * tab and tab 1 holds the log button.
     */
    private static UserActivity hub(int tab) {
        return open(UserActivity.class, new Intent(RuntimeEnvironment.getApplication(), UserActivity.class)
                .putExtra("currentTab", tab));
    }

    /** Types the name, taps the avatar (0: none) and "Let's go". */
    private static void letsGo(Activity screen, String name, int avatar) {
        ((EditText) screen.findViewById(R.id.edit_name)).setText(name);
        // 0 skips the avatar tap, so whatever avatar is already stored is kept.
        if (avatar != 0) {
            screen.findViewById(avatar).performClick();
        }
        screen.findViewById(R.id.btn_letsGo).performClick();
    }

    @Test
    public void theHubOpensOnTheAskedTabAndItsLoginTabLogsOutOrGoesToLogin() throws Exception {
        // The first hub is opened with nobody logged in, only to check the tab the extra selects.
        assertEquals("ChangeInfo", ((FragmentTabHost) hub(2).findViewById(android.R.id.tabhost)).getCurrentTabTag());
        // A logged-in user with a name, a drawing file, a thumbnail and a saved article row that
        // points at the thumbnail gives logout something to erase.
        PrefrenceUtils.saveLoginToken(TestSetup.token("student", "blue-kite"));
        PrefrenceUtils.saveUserInfo("Kim", 1L);
        File drawing = new File(FileStorage.LOCATION, "d1.jpg");
        File thumb = new File(FileStorage.LOCATION, "thumb.png");
        // The folder may not exist yet, and createNewFile fails without it.
        drawing.getParentFile().mkdirs();
        // createNewFile returns false for a file that already exists, so both files are new here.
        assertTrue(drawing.createNewFile() && thumb.createNewFile());
        ContentValues saved = new ContentValues();
        saved.put("_id", 3);
        saved.put("Edition_Id", "118");
        saved.put("thumb_image_url", thumb.getPath());
        RuntimeEnvironment.getApplication().getContentResolver().insert(NewsOMeticContract.SavedArticles.CONTENT_URI, saved);

        UserActivity hub = hub(1);
        hub.findViewById(R.id.log).performClick();

        // Logout drops the token and name, empties the saved articles and deletes both files.
        assertNull(PrefrenceUtils.getLoginToken());
        assertNull(PrefrenceUtils.getUserName());
        assertEquals(0, hub.getContentResolver().query(NewsOMeticContract.SavedArticles.CONTENT_URI,
                null, null, null, null).getCount());
        assertFalse(drawing.exists() || thumb.exists());
        // Logging out starts login with NEW_TASK and CLEAR_TASK, leaving nothing behind it.
        started(hub, "LoginActivity", Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        // with nobody logged in, the tab goes to login
        hub = hub(1);
        hub.findViewById(R.id.log).performClick();
        // With no token the same button only opens login with CLEAR_TOP.
        started(hub, "LoginActivity", Intent.FLAG_ACTIVITY_CLEAR_TOP);
    }

    @Test
    public void aChosenNameAndAvatarAreSavedSentAndComeBackWithTheNextRefresh() throws Exception {
        PrefrenceUtils.saveLoginToken(TestSetup.token("pupil", "green-leaf"));
        UserActivity hub = hub(2);
        record();
        letsGo(hub, "Sam", R.id.btn_cat_picture);
        // The chosen avatar is stored on the device at once, before any upload finishes.
        assertEquals(R.drawable.kitten, PrefrenceUtils.getUserPicId());

        // the device forgets once the uploads are done; the next refresh brings them back
        waitFor(() -> calls.contains("send_avatar.php"));
        // Name, birth date and picture are reset so the values checked below can only come back
        // from the server.
        PrefrenceUtils.saveUserInfo(null, 0L);
        PrefrenceUtils.saveUserProfilePicId(R.drawable.default_avtar);
        new RetrieveUser(hub).execute();
        waitFor(() -> PrefrenceUtils.getUserName() != null);
        assertEquals("Sam", PrefrenceUtils.getUserName());
        assertEquals(R.drawable.kitten, PrefrenceUtils.getUserPicId());
        // Date.getYear counts from 1900, so 100 means the stored birth date falls in 2000.
        assertEquals(100, new Date(PrefrenceUtils.getUserDOB()).getYear());
    }

    @Test
    public void aReturningUserWithAPhotoOrAStaleAvatarSavesWithoutACrash() throws Exception {
        PrefrenceUtils.saveLoginToken(TestSetup.token("student", "blue-kite"));
        PrefrenceUtils.saveUserInfo("Kim", 1L);
        // A photo path and an avatar id of -1 describe a returning user with no avatar from this
        // screen.
        PrefrenceUtils.saveUserProfilePicPath("https://media.example/avatars/kim.png");
        PrefrenceUtils.saveUserProfilePicId(-1);
        record();
        letsGo(hub(2), "Kimi", 0);
        assertEquals("Kimi", PrefrenceUtils.getUserName());
        // About 1.25 s of looper time lets the uploads finish before the recorded calls are
        // checked.
        settle(25);
        // The birth date is sent, but with no avatar chosen no avatar upload is made.
        assertTrue(calls.contains("send_dob.php") && !calls.contains("send_avatar.php"));

        // a stored avatar whose view this screen lacks asks for a choice
        PrefrenceUtils.saveUserProfilePicId(R.drawable.kitten);
        // Together with the kitten id this marks the stored picture as one from resources, which
        // the save must find on this screen.
        PrefrenceUtils.setCurrentProfileViewFromRes(true);
        letsGo(hub(2), "Kim", 0);
        // The screen refuses to save and asks for an avatar choice by toast.
        assertEquals(text(R.string.toast_error_select_image), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aNamelessUserAskedToDrawNamesHimselfAndTheDrawingScreenOpens() throws Exception {
        // Sound is turned off so opening the screens plays no music.
        PrefrenceUtils.setSoundOn(false);
        PrefrenceUtils.saveLoginToken(TestSetup.token("pupil", "green-leaf"));
        NewsRoomActivity newsroom = open(NewsRoomActivity.class, withEdition(NewsRoomActivity.class));
        // Lets the screen's startup work finish before the draw button is tapped.
        settle(25);
        newsroom.findViewById(R.id.draw_img).performClick();
        // Accepting the dialog sends the user without a name to the avatar screen.
        ShadowAlertDialog.getLatestAlertDialog().getButton(Dialog.BUTTON_POSITIVE).performClick();
        settle(5);
        ShadowActivity.IntentForResult asked = shadowOf(newsroom).getNextStartedActivityForResult();
        // Request code 5 is how the newsroom recognises the avatar screen's result.
        assertEquals(5, asked.requestCode);
        assertEquals("AvatarActivity", name(asked.intent));

        // The avatar screen is built from the very intent the newsroom asked for.
        Activity avatar = open(AvatarActivity.class, asked.intent);
        letsGo(avatar, "Ann", R.id.btn_frog_pic);
        // Closes the dialog the avatar screen shows after saving, which lets it set its result.
        ShadowDialog.getLatestDialog().findViewById(R.id.img_close).performClick();
        // Hands the avatar screen's result code and intent back to the newsroom, as the platform
        // would when it finishes.
        shadowOf(newsroom).receiveResult(asked.intent, shadowOf(avatar).getResultCode(), shadowOf(avatar).getResultIntent());

        // The drawing screen receives the edition id the newsroom was opened with.
        assertEquals("Edition 357", started(newsroom, "DrawingActivity", 0).getStringExtra("edition_id"));
    }

    /**
     * Gives the screen edition -1, the edition id "Edition 357" and position 0, so every screen
     * opened with it shows the same edition.
     */
    private static Intent withEdition(Class<?> screen) {
        return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("edition", -1)
                .putExtra("edition_id", "Edition 357").putExtra("pos", 0);
    }

    @Test
    public void theBadgeOpensTheProfileAndEveryScreenPutsItWhereItWasDropped() throws Exception {
        PrefrenceUtils.setSoundOn(false);
        GameActivity games = open(GameActivity.class, withEdition(GameActivity.class));
        settle(25);
        View badge = games.findViewById(R.id.profileView);
        badge.performClick();
        // Tapping the badge opens the user hub with no flags.
        started(games, "UserActivity", 0);

        View parent = games.findViewById(R.id.profileParent);
        // Builds a drop event by setting its private fields, with the badge as the dragged view in
        // its local state.
        DragEvent drop = ReflectionHelpers.callConstructor(DragEvent.class);
        ReflectionHelpers.setField(drop, "mAction", DragEvent.ACTION_DROP);
        // The drop point is 30 px left of the parent's right edge and 100 px below its top.
        ReflectionHelpers.setField(drop, "mX", parent.getWidth() - 30f);
        ReflectionHelpers.setField(drop, "mY", 100f);
        ReflectionHelpers.setField(drop, "mLocalState", badge);
        ((BaseActivity) games).onDrag(parent, drop);

        // A different screen opened afterwards must place the badge where it was dropped.
        NewsRoomActivity newsroom = open(NewsRoomActivity.class, withEdition(NewsRoomActivity.class));
        settle(25);
        FrameLayout.LayoutParams there = (FrameLayout.LayoutParams) newsroom.findViewById(R.id.profileView).getLayoutParams();
        assertEquals(Gravity.RIGHT | Gravity.TOP, there.gravity);
        // The margins put the badge's centre on the drop point: e.g. a badge 40 px wide gives a
        // right margin of 30 - 20 = 10.
        assertEquals(30 - badge.getWidth() / 2, there.rightMargin);
        assertEquals(100 - badge.getHeight() / 2, there.topMargin);
    }

    @Test
    public void everyResumeStoresTheChatRoomAndGradeTheServerHoldsForAKnownToken() throws Exception {
        PrefrenceUtils.saveLoginToken(TestSetup.token("student", "blue-kite"));
        PrefrenceUtils.setChatAvailable("1");
        PrefrenceUtils.setGrade("12");
        // The screen is opened only for the refresh that runs when it resumes.
        open(ForgotPasswordActivity.class);
        // The server holds grade 34 and chat 0 for this token, and both replace the values set
        // above.
        waitFor(() -> "34".equals(PrefrenceUtils.getGrade()));
        assertEquals("0", PrefrenceUtils.getChatAvailable());

        // an unknown token changes nothing; a server error shows its alert
        PrefrenceUtils.saveLoginToken("a-token-the-server-never-issued");
        PrefrenceUtils.setChatAvailable("1");
        PrefrenceUtils.setGrade("12");
        record();
        open(ForgotPasswordActivity.class);
        // Waits until the profile call was answered, then settles so any late update would have
        // landed.
        waitFor(() -> calls.contains("user.php"));
        settle(25);
        // An unknown token produces neither an alert nor a change in the stored values.
        assertNull(alert());
        assertEquals("1", PrefrenceUtils.getChatAvailable());
        assertEquals("12", PrefrenceUtils.getGrade());

        // With every answer failing the refresh shows the parsing-error alert and still leaves the
        // grade as it was.
        failing();
        open(ForgotPasswordActivity.class);
        waitFor(() -> alert() != null);
        assertEquals(text(R.string.parsing_error), alert());
        assertEquals("12", PrefrenceUtils.getGrade());
    }
}
