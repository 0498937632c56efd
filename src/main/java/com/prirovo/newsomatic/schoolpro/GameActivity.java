/*
 * Game menu: plays a background track while shown and opens one of three games, passing on the
 * edition context it was started with. The edition and position extras are read once in onCreate
 * and forwarded. The date and mystery-word games also get edition_id, read again from the
 * launching intent, while the puzzle chooser gets only the edition. The MediaPlayer lives as long
 * as the activity: onCreate starts it when sound is on, onPause stops it and onDestroy releases
 * it.
 */
package com.prirovo.newsomatic.schoolpro;

import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.prirovo.newsomatic.schoolpro.puzzle.PuzzleSelectActivity;
import com.prirovo.newsomatic.schoolpro.utils.PrefrenceUtils;

import java.io.IOException;

public class GameActivity extends BaseActivity implements View.OnClickListener {

    private ImageView mDateGame,mPuzzleGame,mMysteryGame, mBack;
    /**
     * Created with the activity even when sound is off, so onPause and onDestroy can call it
     * without a null check.
     */
    private MediaPlayer mp = new MediaPlayer();
    private int position;
    /**
     * -1 means no edition extra was passed; the value is forwarded to each game unchanged.
     */
    private int edition = -1;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game);

        edition = getIntent().getIntExtra("edition",-1);
        position = getIntent().getIntExtra("pos",0);

        mDateGame = (ImageView) findViewById(R.id.dategame_image);
        mDateGame.setOnClickListener(this);

        mMysteryGame = (ImageView) findViewById(R.id.mystery_image);
        mMysteryGame.setOnClickListener(this);

        mPuzzleGame = (ImageView) findViewById(R.id.puzzle_image);
        mPuzzleGame.setOnClickListener(this);

        mBack = (ImageView) findViewById(R.id.close_btn);
        mBack.setOnClickListener(this);

        if (PrefrenceUtils.isSoundOn()) {
            try {
                AssetFileDescriptor descriptor = getAssets().openFd("games.mp3");

                // reset puts the player back in its idle state so setDataSource is allowed; the
                // offset and length pick the track's slice out of the packed asset file.
                mp.reset();
                mp.setDataSource(descriptor.getFileDescriptor(),
                        descriptor.getStartOffset(), descriptor.getLength());
                // The descriptor can be closed once setDataSource returns, because the player
                // keeps its own reference.
                descriptor.close();
                // prepare runs synchronously on the main thread; an IOException from any step
                // above leaves the menu silent.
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
        // The player is stopped only while it is playing, and nothing in this class restarts it,
        // so the music does not resume after the user returns.
        if (mp.isPlaying())
            mp.stop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mp.release();
    }

    public void onClick(View view) {

        Intent mIntent;

        switch (view.getId()) {

            case R.id.dategame_image:

                mIntent = new Intent(GameActivity.this, OnThisDateActivity.class);
                mIntent.putExtra("edition",edition);
                mIntent.putExtra("edition_id", getIntent().getStringExtra("edition_id"));
                mIntent.putExtra("pos",position);
                startActivity(mIntent);

                break;

            case R.id.mystery_image:
                mIntent = new Intent(GameActivity.this, MystoryWordActivity.class);
                mIntent.putExtra("edition",edition);
                mIntent.putExtra("edition_id", getIntent().getStringExtra("edition_id"));
                mIntent.putExtra("pos",position);
                startActivity(mIntent);
                break;
            case R.id.puzzle_image:
                mIntent = new Intent(GameActivity.this, PuzzleSelectActivity.class);
                mIntent.putExtra("edition",edition);
                startActivity(mIntent);
                break;

            case R.id.close_btn:
                finish();
                break;
        }
    }
}
