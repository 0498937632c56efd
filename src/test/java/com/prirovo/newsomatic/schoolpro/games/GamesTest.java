/*
 * Drives the games reached from the games screen against the stub server, and checks the shake
 * listener and puzzle mat directly. Before each test a paid sync stores editions and sound is
 * turned off, so every screen has edition data and plays no music unless a test turns it back on.
 * A game is opened by clicking its button on the games screen, through NewsroomTest's helpers, and
 * building the activity from the intent that click starts. Tests then tap, send sensor or touch
 * events, advance the main looper and wait for text, images or alerts.
 */
package com.prirovo.newsomatic.schoolpro.games;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prirovo.newsomatic.schoolpro.AppTestRunner;
import com.prirovo.newsomatic.schoolpro.GameActivity;
import com.prirovo.newsomatic.schoolpro.MystoryWordActivity;
import com.prirovo.newsomatic.schoolpro.OnThisDateActivity;
import com.prirovo.newsomatic.schoolpro.R;
import com.prirovo.newsomatic.schoolpro.ShadowSyncManager;
import com.prirovo.newsomatic.schoolpro.TestSetup;
import com.prirovo.newsomatic.schoolpro.puzzle.MatView;
import com.prirovo.newsomatic.schoolpro.puzzle.PuzzleMat;
import com.prirovo.newsomatic.schoolpro.puzzle.PuzzleSelectActivity;
import com.prirovo.newsomatic.schoolpro.puzzle.ShakeEventListener;
import com.prirovo.newsomatic.schoolpro.utils.PrefrenceUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import stubserver.StubServer;

import static com.prirovo.newsomatic.schoolpro.games.NewsroomTest.click;
import static com.prirovo.newsomatic.schoolpro.games.NewsroomTest.fromHome;
import static com.prirovo.newsomatic.schoolpro.games.NewsroomTest.open;
import static com.prirovo.newsomatic.schoolpro.TestSetup.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
@Config(shadows = ShadowSyncManager.class)
public class GamesTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void paidEditions() throws Exception {
        // Runs before every test so the editions the games read are stored as paid.
        TestSetup.paidSync();
        PrefrenceUtils.setSoundOn(false);
    }

    /**
     * Looks an id up by its resource name, so letter keys and word slots can be reached in loops.
     */
    private int id(String name) {
        return context.getResources().getIdentifier(name, "id", context.getPackageName());
    }

    /**
     * The resource the image view's drawable was created from, used to read which digit or month
     * picture is shown.
     */
    private static int shownResource(Activity activity, int view) {
        return shadowOf(((ImageView) activity.findViewById(view)).getDrawable()).getCreatedFromResId();
    }

    private static void waitForText(final Activity activity, final int view, final String start) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ((TextView) activity.findViewById(view)).getText().toString().startsWith(start);
            }
        });
    }

    /**
     * Opens the games screen as home would and returns the intent its button starts.
     */
    private Intent game(int button) throws Exception {
        return click(open(GameActivity.class, fromHome(R.id.home_games_img)), button);
    }

    @Test
    public void theGamesMusicStopsWhenTheScreenIsLeft() throws Exception {
        PrefrenceUtils.setSoundOn(true);
        // Gives every media source a 60 s length and no preparing delay, so the screen's player
        // can start at once.
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource dataSource) {
                return new ShadowMediaPlayer.MediaInfo(60000, 0);
            }
        });
        ActivityController<GameActivity> games = Robolectric.buildActivity(GameActivity.class,
                fromHome(R.id.home_games_img)).setup();
        // The player is read from the screen's private mp field to watch its state.
        Field field = GameActivity.class.getDeclaredField("mp");
        field.setAccessible(true);
        MediaPlayer music = (MediaPlayer) field.get(games.get());
        assertTrue(music.isPlaying());
        games.get().findViewById(R.id.close_btn).performClick();
        assertTrue(games.get().isFinishing());
        // Pausing the finishing screen stops the music before it is destroyed.
        games.pause();
        assertFalse(music.isPlaying());
        games.stop().destroy();
        // END after destroy shows the player was released.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(music).getState());
    }

    @Test
    public void onThisDateShowsTheYearForTheRightAnswerAndSaysTryAgainForAWrongOne() throws Exception {
        final OnThisDateActivity quiz = open(OnThisDateActivity.class, game(R.id.dategame_image));
        waitForText(quiz, R.id.ques_text, "Robert Fulton");
        // the edition's date, 17 August
        assertEquals(R.drawable.aug, shownResource(quiz, R.id.month));
        assertEquals(R.drawable.num_1, shownResource(quiz, R.id.date1));
        assertEquals(R.drawable.num_7, shownResource(quiz, R.id.date2));

        int[] buzz = {R.id.buzz1, R.id.buzz2, R.id.buzz3};
        int[] answer = {R.id.ans1, R.id.ans2, R.id.ans3};
        // Finds which of the three answers reads 1807, the year shown as digits once the right
        // buzzer is pressed.
        int right = -1;
        for (int i = 0; i < 3; i++) {
            if (((TextView) quiz.findViewById(answer[i])).getText().toString().equals("1807")) {
                right = i;
            }
        }
        // Picks a different answer: e.g. right 2 gives wrong 0.
        int wrong = (right + 1) % 3;
        quiz.findViewById(buzz[wrong]).performClick();
        assertEquals("Oops Try Again", ShadowToast.getTextOfLatestToast());
        // A wrong press disables the buzzers for a short while.
        assertFalse(quiz.findViewById(buzz[right]).isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        // After one second of looper time the buzzers work again.
        assertTrue(quiz.findViewById(buzz[right]).isEnabled());

        quiz.findViewById(buzz[right]).performClick();
        assertEquals(R.drawable.num_1, shownResource(quiz, R.id.year1));
        assertEquals(R.drawable.num_8, shownResource(quiz, R.id.year2));
        assertEquals(R.drawable.num_0, shownResource(quiz, R.id.year3));
        assertEquals(R.drawable.num_7, shownResource(quiz, R.id.year4));
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        // After the right answer, one second later the other buzzers stay disabled.
        assertFalse(quiz.findViewById(buzz[wrong]).isEnabled());
    }

    @Test
    public void offlineTheQuizComesFromTheTimelineKeptForTheEdition() throws Exception {
        Intent intent = game(R.id.dategame_image);
        final OnThisDateActivity online = open(OnThisDateActivity.class, intent);
        waitForText(online, R.id.ques_text, "Robert Fulton");
        // Removes every network so the second screen cannot reach the server.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).clearAllNetworks();
        // The same intent opens the quiz again, now from what the first, online screen kept.
        final OnThisDateActivity offline = open(OnThisDateActivity.class, intent);
        waitForText(offline, R.id.ques_text, "Robert Fulton");
    }

    /**
     * Taps the key for each letter, e.g. "Q" taps alpha_q.
     */
    private void press(Activity activity, String letters) {
        for (char c : letters.toCharArray()) {
            activity.findViewById(id("alpha_" + Character.toLowerCase(c))).performClick();
        }
    }

    private String shownWord(Activity activity) {
        StringBuilder word = new StringBuilder();
        // Only visible slots count, so the word's length sets how many are read; an empty slot
        // shows as an underscore.
        for (int i = 1; i <= 10; i++) {
            TextView slot = (TextView) activity.findViewById(id("rep" + i));
            if (slot.getVisibility() == View.VISIBLE) {
                word.append(slot.getText().length() == 0 ? "_" : slot.getText());
            }
        }
        return word.toString();
    }

    @Test
    public void theMysteryWordIsSolvedLetterByLetterOrTriedAgainWhenTheBatteryRunsOut() throws Exception {
        final MystoryWordActivity mystery = open(MystoryWordActivity.class, game(R.id.mystery_image));
        waitForText(mystery, R.id.clueTxt, "Edison made a long-lasting one.");
        LinearLayout battery = (LinearLayout) mystery.findViewById(R.id.batteryLin);
        assertEquals("_____ ____", shownWord(mystery));
        press(mystery, "LIGQ");
        assertEquals("LIG__ __L_", shownWord(mystery));
        // Four cells remain after one wrong letter, out of the five a round starts with.
        assertEquals(4, battery.getChildCount());
        press(mystery, "HTBU");
        assertEquals("LIGHT BULB", shownWord(mystery));
        assertEquals(View.VISIBLE, mystery.findViewById(R.id.tryagain).getVisibility());
        // Once the word is complete the keys are disabled and only try-again remains.
        assertFalse(mystery.findViewById(R.id.alpha_z).isEnabled());

        mystery.findViewById(R.id.tryagain).performClick();
        assertEquals("_____ ____", shownWord(mystery));
        // Try-again clears the word and refills all five cells.
        assertEquals(5, battery.getChildCount());
        // Five wrong letters use up all five cells, which ends the round the same way.
        press(mystery, "QZXWV");
        assertEquals(0, battery.getChildCount());
        assertEquals(View.VISIBLE, mystery.findViewById(R.id.tryagain).getVisibility());
        assertFalse(mystery.findViewById(R.id.alpha_l).isEnabled());
    }

    /**
     * An accelerometer event with the given x, y and z.
     */
    private static SensorEvent move(float x, float y, float z) {
        return SensorEventBuilder.newBuilder().setSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER))
                .setValues(new float[] {x, y, z}).build();
    }

    /**
     * Sends a single touch at a point of the view and recycles the event afterwards.
     */
    private static void touch(View view, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void aShakeBuildsTheJigsawOfTheEditionsImageAndPuttingEveryPieceInPlaceShowsItWhole() throws Exception {
        SensorManager sensors = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        // The screen needs an accelerometer to register its shake listener.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        final PuzzleSelectActivity puzzle = open(PuzzleSelectActivity.class, game(R.id.puzzle_image));
        final ImageView image = (ImageView) puzzle.findViewById(R.id.zigsaw_image);
        // Waits until the edition image has loaded as a bitmap.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return image.getDrawable() instanceof BitmapDrawable;
            }
        });
        final String first = PrefrenceUtils.getPuzzleImage1();
        assertTrue(first, first.matches("https://content\\.example/dynamicv2/content/article\\d_main\\.png"));

        ViewGroup board = (ViewGroup) puzzle.findViewById(R.id.puzzleView_layout);
        // Three strong moves in a row make a shake, which builds the jigsaw.
        for (int i = 0; i < 3; i++) {
            shadowOf(sensors).sendSensorEventToListeners(move(0, 0, 30));
        }
        shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
        assertEquals(1, board.getChildCount());
        MatView mat = (MatView) board.getChildAt(0);
        PuzzleMat pieces = PuzzleMat.getCurrentMat();
        // 20 slots: 5 columns by 4 rows, as the sizes below use.
        assertEquals(20, pieces.getSlotCount());
        assertFalse(pieces.isSolved());
        // The whole image is hidden while the jigsaw is on the board.
        assertEquals(View.GONE, image.getVisibility());

        // the board is the image fitted into the view, centred; each slot's middle is dragged onto
        float scale = Math.min((float) mat.getWidth() / pieces.getImage().getWidth(),
                (float) mat.getHeight() / pieces.getImage().getHeight());
        // E.g. a 500 by 400 mat and a 1000 by 1000 image give scale 0.4, cells 80 by 100, left 50
        // and top 0.
        float w = pieces.getImage().getWidth() * scale / 5, h = pieces.getImage().getHeight() * scale / 4;
        float left = (mat.getWidth() - 5 * w) / 2, top = (mat.getHeight() - 4 * h) / 2;
        for (int slot = 0; slot < 20; slot++) {
            int from = slot;
            // Slots before this one already hold their own pieces, so the search starts at the
            // slot itself.
            while (pieces.getPieceAt(from) != slot) {
                from++;
            }
            if (from != slot) {
                // The centre of a cell: column from % 5, row from / 5, e.g. slot 7 is column 2,
                // row 1; dragging there and dropping on the slot swaps their pieces.
                touch(mat, MotionEvent.ACTION_DOWN, left + (from % 5 + 0.5f) * w, top + (from / 5 + 0.5f) * h);
                touch(mat, MotionEvent.ACTION_UP, left + (slot % 5 + 0.5f) * w, top + (slot / 5 + 0.5f) * h);
            }
        }
        assertTrue(pieces.isSolved());
        shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
        // A solved jigsaw is replaced by the whole image and the board is emptied.
        assertEquals(View.VISIBLE, image.getVisibility());
        assertEquals(0, board.getChildCount());

        puzzle.findViewById(R.id.next_puzzle).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The next puzzle has a different image, and it has loaded.
                return !first.equals(PrefrenceUtils.getPuzzleImage1()) && image.getDrawable() instanceof BitmapDrawable;
            }
        });
    }

    @Test
    public void withoutAnAnswerFromTheServerThePuzzleScreenShowsTheNetworkError() throws Exception {
        Intent intent = game(R.id.puzzle_image);
        // Stopped only after the games screen started the puzzle, so only the puzzle screen's own
        // fetch fails.
        StubServer.stop();
        try {
            open(PuzzleSelectActivity.class, intent);
            waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
                    return alert != null && alert.isShowing() && context.getString(R.string.low_network_error)
                            .equals(shadowOf(alert).getMessage().toString());
                }
            });
        } finally {
            // Restarted in finally so later tests have a server even if the wait fails.
            StubServer.start();
        }
    }

    @Test
    public void aShakeNeedsThreeStrongMovesWithinItsTime() throws Exception {
        // An array lets the anonymous listener count shakes.
        final int[] shakes = {0};
        ShakeEventListener listener = new ShakeEventListener();
        listener.setOnShakeListener(new ShakeEventListener.OnShakeListener() {
            @Override
            public void onShake() {
                shakes[0]++;
            }
        });
        // gravity alone, and moves just under the threshold, are no shake
        for (int i = 0; i < 5; i++) {
            // Gravity alone, and gravity plus 7.9, count as no strong move.
            listener.onSensorChanged(move(0, 0, SensorManager.GRAVITY_EARTH));
            listener.onSensorChanged(move(0, 0, SensorManager.GRAVITY_EARTH + 7.9f));
        }
        assertEquals(0, shakes[0]);
        // two strong moves, then one too late: the series starts again
        listener.onSensorChanged(move(20, 0, 0));
        listener.onSensorChanged(move(-20, 0, 0));
        // Both the looper and real time move on by 0.9 s, so the listener sees the delay whichever
        // clock it reads.
        shadowOf(Looper.getMainLooper()).idleFor(900, TimeUnit.MILLISECONDS);
        Thread.sleep(900);
        // Too late to join the two earlier moves, so it begins a new series of one.
        listener.onSensorChanged(move(20, 0, 0));
        assertEquals(0, shakes[0]);
        listener.onSensorChanged(move(-20, 0, 0));
        listener.onSensorChanged(move(0, 20, 0));
        // Two more moves complete the new series of three, which makes one shake.
        assertEquals(1, shakes[0]);
    }

    @Test
    public void thePuzzleIsSolvedOnlyWithEveryPieceInItsOwnSlot() {
        // A blank 50 by 40 bitmap is enough to build a mat.
        Bitmap image = Bitmap.createBitmap(50, 40, Bitmap.Config.ARGB_8888);
        for (int i = 0; i < 20; i++) {
            // a new puzzle is never handed out solved, though two pieces often shuffle into place
            assertFalse(PuzzleMat.newMatFromImage(2, 1, "", "Test", image).isSolved());
        }
        // Three pieces in one row, ordered 1, 0, 2; building it also makes it the current mat.
        PuzzleMat mat = PuzzleMat.newMatFromImage(3, 1, "1,0,2", "Test", image);
        assertEquals(mat, PuzzleMat.getCurrentMat());
        assertFalse(mat.isSolved());
        assertTrue(mat.isInPlace(2));
        // Moving slot 0's piece to slot 1 swaps the first two pieces and solves the mat.
        mat.movePiece(0, 1);
        assertEquals(0, mat.getPieceAt(0));
        assertTrue(mat.isSolved());
    }
}
