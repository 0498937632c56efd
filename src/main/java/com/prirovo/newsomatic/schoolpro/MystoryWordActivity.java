/*
 * Runs the mystery word game around one MysteryWord and the fields mWord, mFound and mTriesLeft.
 * Online, AsyncTaskRunner fetches the word and caches it; offline, a content query answered in
 * onQueryComplete loads the cached row. Both paths end in setData, which normalises the word and
 * calls startGame to reset the slots, keys, battery and robot. Each key tap calls guess, which
 * updates mFound or mTriesLeft, redraws, and calls endGame when the word is complete or no tries
 * are left. Try Again calls startGame again on the same mWord.
 */
package com.prirovo.newsomatic.schoolpro;

import android.content.ContentValues;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prirovo.newsomatic.schoolpro.api.APIConstants;
import com.prirovo.newsomatic.schoolpro.api.APIExecutor;
import com.prirovo.newsomatic.schoolpro.api.APIHandlingException;
import com.prirovo.newsomatic.schoolpro.api.MysteryWordHandler;
import com.prirovo.newsomatic.schoolpro.api.MysteryWordResponse;
import com.prirovo.newsomatic.schoolpro.model.MysteryWord;
import com.prirovo.newsomatic.schoolpro.provider.NewsOMeticContract;
import com.prirovo.newsomatic.schoolpro.utils.NotifyingAsyncQueryHandler;
import com.prirovo.newsomatic.schoolpro.utils.PrefrenceUtils;
import com.prirovo.newsomatic.schoolpro.utils.Utils;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The mystery word game: the clue is shown and the child guesses the word letter by letter. Every
 * letter found fills up the robot; every wrong letter takes a light off the battery. The word comes
 * from the API when online, and otherwise from the row cached in the content provider, as for the
 * "On this date" game.
 */
public class MystoryWordActivity extends BaseActivity implements
        View.OnClickListener, APIConstants, NotifyingAsyncQueryHandler.AsyncQueryListener {

    /** Wrong letters allowed: one battery light each. */
    private static final int TRIES = 5;

    /** Battery light colour by the number of tries left, from one to TRIES. */
    private static final int[] BATTERY_COLORS = {R.drawable.mys_wrd_battery_color_r,
            R.drawable.mys_wrd_battery_color_o, R.drawable.mys_wrd_battery_color_dy,
            R.drawable.mys_wrd_battery_color_ly, R.drawable.mys_wrd_battery_color_g};

    /**
     * LETTER_SLOTS and SPACE_SLOTS are parallel: index i is the letter and the underline for
     * character i of mWord. Their ten entries cap the playable word length at ten.
     */
    private static final int[] LETTER_SLOTS = {R.id.rep1, R.id.rep2, R.id.rep3, R.id.rep4,
            R.id.rep5, R.id.rep6, R.id.rep7, R.id.rep8, R.id.rep9, R.id.rep10};
    private static final int[] SPACE_SLOTS = {R.id.space1, R.id.space2, R.id.space3, R.id.space4,
            R.id.space5, R.id.space6, R.id.space7, R.id.space8, R.id.space9, R.id.space10};
    /**
     * Kept in alphabetical order, because onClick turns index k into 'A' + k; for example, alpha_c
     * at index 2 gives 'C'.
     */
    private static final int[] KEYS = {R.id.alpha_a, R.id.alpha_b, R.id.alpha_c, R.id.alpha_d,
            R.id.alpha_e, R.id.alpha_f, R.id.alpha_g, R.id.alpha_h, R.id.alpha_i, R.id.alpha_j,
            R.id.alpha_k, R.id.alpha_l, R.id.alpha_m, R.id.alpha_n, R.id.alpha_o, R.id.alpha_p,
            R.id.alpha_q, R.id.alpha_r, R.id.alpha_s, R.id.alpha_t, R.id.alpha_u, R.id.alpha_v,
            R.id.alpha_w, R.id.alpha_x, R.id.alpha_y, R.id.alpha_z};

    private ImageView mBack, mHome, mRobot, mTryAgain;
    private TextView mClue;
    private LinearLayout mBattery;

    private MysteryWord mysteryWord;
    /** The word in capitals, at most as long as there are slots. */
    private String mWord;
    /**
     * Same length as mWord; entry i is true once character i is shown.
     */
    private boolean[] mFound;
    private int mTriesLeft;
    private int edition, position;

    /**
     * One player is reused for every sound through reset, and released in onDestroy.
     */
    private MediaPlayer mp = new MediaPlayer();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mystory_word);
        // As in the other games: "pos" 0 is the current edition's word, any other value the word
        // of the past edition "edition".
        edition = getIntent().getIntExtra("edition", -1);
        // A position of 0 makes AsyncTaskRunner ask for the current word; any other value sends
        // edition as the past edition's index. edition is also stored as Edition_Index when
        // caching.
        position = getIntent().getIntExtra("pos", 0);
        init();

        if (Utils.isConnectingToInternet(this)) {
            new AsyncTaskRunner().execute();
        } else {
            NotifyingAsyncQueryHandler handler = new NotifyingAsyncQueryHandler(
                    getContentResolver(), this);
            // Token 104 is matched in onQueryComplete. The offline lookup goes by the "edition_id"
            // string extra, not by the edition index.
            handler.startQuery(104, null,
                    NewsOMeticContract.MysteryWords.CONTENT_URI, null,
                    "Edition_Id=?",
                    new String[]{"" + getIntent().getStringExtra("edition_id")},
                    null);
        }
    }

    private void init() {
        mBack = (ImageView) findViewById(R.id.close_btn);
        mBack.setOnClickListener(this);
        mHome = (ImageView) findViewById(R.id.home);
        mHome.setOnClickListener(this);
        mTryAgain = (ImageView) findViewById(R.id.tryagain);
        mTryAgain.setOnClickListener(this);
        mRobot = (ImageView) findViewById(R.id.roboimg);
        mClue = (TextView) findViewById(R.id.clueTxt);
        mBattery = (LinearLayout) findViewById(R.id.batteryLin);
        for (int key : KEYS) {
            View keyView = findViewById(key);
            keyView.setOnClickListener(this);
            // The keys stay disabled until a word arrives, so a missing word leaves the game
            // unplayable rather than breaking guess, which needs mWord.
            keyView.setEnabled(false);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close_btn:
                finish();
                break;
            case R.id.home:
                Intent i = new Intent(MystoryWordActivity.this, HomeActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
                finish();
                break;
            case R.id.tryagain:
                startGame();
                break;
            default:
                // The pressed key is disabled, so each letter can be tried only once per game.
                for (int k = 0; k < KEYS.length; k++) {
                    if (KEYS[k] == v.getId()) {
                        v.setEnabled(false);
                        guess((char) ('A' + k));
                    }
                }
                break;
        }
    }

    /**
     * Shows the clue and the empty slots; without a word the keys stay disabled.
     */
    private void setData() {
        if (mysteryWord != null && mysteryWord.getWord() != null
                && mysteryWord.getWord().trim().length() > 0) {
            // Capitals let guesses compare with 'A' to 'Z'. For example, " Volcanoes erupt "
            // becomes "VOLCANOES ERUPT", 15 characters, which is cut to "VOLCANOES " so it fits
            // ten slots.
            mWord = mysteryWord.getWord().trim().toUpperCase();
            if (mWord.length() > LETTER_SLOTS.length) {
                mWord = mWord.substring(0, LETTER_SLOTS.length);
            }
            mClue.setText(mysteryWord.getClue());
            // startGame is reached only here or through Try Again, which appears only after
            // endGame, so mWord is never null there.
            startGame();
        }
    }

    private void startGame() {
        mTriesLeft = TRIES;
        mFound = new boolean[mWord.length()];
        for (int i = 0; i < LETTER_SLOTS.length; i++) {
            TextView letter = (TextView) findViewById(LETTER_SLOTS[i]);
            View space = findViewById(SPACE_SLOTS[i]);
            if (i < mWord.length()) {
                char c = mWord.charAt(i);
                // Anything that is not a letter (a space, a dash) is shown from the start.
                mFound[i] = c < 'A' || c > 'Z';
                letter.setText(mFound[i] ? String.valueOf(c) : "");
                letter.setVisibility(View.VISIBLE);
                // A space shows no underline, which leaves a visible gap between words.
                space.setVisibility(c == ' ' ? View.INVISIBLE : View.VISIBLE);
            } else {
                letter.setVisibility(View.GONE);
                space.setVisibility(View.GONE);
            }
        }
        for (int key : KEYS) {
            findViewById(key).setEnabled(true);
        }
        mTryAgain.setVisibility(View.GONE);
        updateBattery();
        updateRobot();
    }

    private void guess(char c) {
        boolean hit = false;
        // Every occurrence is revealed by one guess; 'E' in "EAGLE" fills slots 0 and 4 at once.
        for (int i = 0; i < mWord.length(); i++) {
            if (mWord.charAt(i) == c) {
                mFound[i] = true;
                ((TextView) findViewById(LETTER_SLOTS[i])).setText(String.valueOf(c));
                hit = true;
            }
        }
        if (hit) {
            updateRobot();
            if (isWordFound()) {
                endGame("win.mp3");
            }
        } else {
            // Only wrong letters cost a try, and since keys are disabled after use, the same wrong
            // letter cannot cost twice.
            mTriesLeft--;
            updateBattery();
            // At zero the battery is empty and the game ends as a loss.
            if (mTriesLeft == 0) {
                endGame("fail.mp3");
            }
        }
    }

    private boolean isWordFound() {
        for (boolean found : mFound) {
            if (!found) {
                return false;
            }
        }
        return true;
    }

    /**
     * Disabling every key stops further guesses; only Try Again restarts the game.
     */
    private void endGame(String sound) {
        for (int key : KEYS) {
            findViewById(key).setEnabled(false);
        }
        mTryAgain.setVisibility(View.VISIBLE);
        playSound(sound);
    }

    /** One light per try left, all in the colour of that level. */
    private void updateBattery() {
        // The lights are rebuilt each time. With 5 tries left, BATTERY_COLORS[4] is used; with 1,
        // index 0. At zero the loop never runs, so index -1 is never read.
        mBattery.removeAllViews();
        for (int i = 0; i < mTriesLeft; i++) {
            View light = getLayoutInflater().inflate(R.layout.e_mystery_lights, mBattery, false);
            ((ImageView) light.findViewById(R.id.light)).setImageResource(BATTERY_COLORS[mTriesLeft - 1]);
            mBattery.addView(light);
        }
    }

    /** The robot is filled in the share of the word found so far. */
    private void updateRobot() {
        int found = 0;
        for (boolean f : mFound) {
            if (f) {
                found++;
            }
        }
        // Image levels run from 0 to 10000. For example, 3 of 7 found gives 30000 / 7 = 4285.
        // mFound is never empty here, because setData rejects a blank word.
        mRobot.setImageLevel(10000 * found / mFound.length);
    }

    private void playSound(String songName) {
        if (PrefrenceUtils.isSoundOn()) {
            try {
                // reset clears any earlier sound so the same player can load a new asset. The
                // descriptor is closed once the player has its data source.
                AssetFileDescriptor descriptor = getAssets().openFd(songName);
                mp.reset();
                mp.setDataSource(descriptor.getFileDescriptor(),
                        descriptor.getStartOffset(), descriptor.getLength());
                descriptor.close();
                mp.prepare();
                mp.start();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // mp is set when the activity is created and only released in onDestroy, so it is present
        // here.
        if (mp != null && mp.isPlaying())
            mp.stop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mp.release();
    }

    @Override
    public void onQueryComplete(int token, Object cookie, Cursor cursor) {
        // Only the token sent by the offline query is handled.
        if (token == 104) {
            // Only the first matching row is used.
            if (cursor != null && cursor.moveToFirst()) {
                mysteryWord = new MysteryWord();
                mysteryWord.setWord(cursor.getString(cursor.getColumnIndex("Mystery_Word")));
                mysteryWord.setClue(cursor.getString(cursor.getColumnIndex("Mystery_Clue")));
                setData();
            } else {
                // With no cached row the keys stay disabled and the network alert explains why.
                ExceptionAlert(getString(R.string.network_error),
                        getString(R.string.low_network_error));
            }
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Keeps the word for offline play. The table holds one row per edition index.
     */
    private void insertMysteryWordInDB(MysteryWord word) {
        ContentValues values = new ContentValues();
        // Each online fetch inserts the word under both the edition index and the "edition_id"
        // extra, and the offline query looks it up by the latter.
        values.put("Edition_Index", Integer.valueOf(edition));
        values.put("Edition_Id", getIntent().getStringExtra("edition_id"));
        values.put("Mystery_Word", word.getWord());
        values.put("Mystery_Clue", word.getClue());
        getContentResolver().insert(NewsOMeticContract.MysteryWords.CONTENT_URI, values);
    }

    /**
     * Fetches the word off the main thread and caches it. Error code: 0 none, 1 the response could
     * not be handled, 2 an I/O failure.
     */
    private class AsyncTaskRunner extends AsyncTask<String, String, String> {

        MysteryWordResponse mysteryWordRes;
        APIExecutor apiExecutor;
        int errorCode = 0;

        @Override
        protected String doInBackground(String... params) {
            apiExecutor = new APIExecutor(MystoryWordActivity.this);
            Map<String, String> urlParams = new LinkedHashMap<String, String>();
            urlParams.put("device", "android_tablet");
            try {
                NewsApiTypes type = NewsApiTypes.CURRENT_MYSTERY_WORD;
                // Position 0 asks for the current word without an edition parameter; any other
                // position asks for the past word of edition.
                if (position != 0) {
                    type = NewsApiTypes.PAST_MYSTERY_WORD;
                    urlParams.put("edition", "" + edition);
                }
                mysteryWordRes = (MysteryWordResponse) apiExecutor.executeAndGet(type.url, urlParams,
                        new MysteryWordHandler(MystoryWordActivity.this, type), APIExecutor.RequestType.GET);
                // The row is written on the background thread, before onPostExecute shows the
                // word.
                if (mysteryWordRes != null && mysteryWordRes.getMysteryWord() != null) {
                    insertMysteryWordInDB(mysteryWordRes.getMysteryWord());
                }
            } catch (APIHandlingException ae) {
                errorCode = 1;
                ae.printStackTrace();
            } catch (IOException e1) {
                errorCode = 2;
                e1.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // apiExecutor is assigned at the start of doInBackground, so it is set by the time
            // this runs.
            apiExecutor.release();
            // A response whose word is null reaches setData, which ignores it, so the keys stay
            // disabled and no alert is shown.
            if (mysteryWordRes != null) {
                mysteryWord = mysteryWordRes.getMysteryWord();
                setData();
            } else {
                // Error code 0 with no response shows no alert.
                switch (errorCode) {
                    case 1:
                        ExceptionAlert(getString(R.string.error),
                                getString(R.string.parsing_error));
                        break;
                    case 2:
                        ExceptionAlert(getString(R.string.network_error),
                                getString(R.string.low_network_error));
                        break;
                }
            }
        }
    }
}
