/*
 * Shows the news-room screen for one edition. On a fresh start with sound on it plays an asset,
 * then sets the layout and lets a Handler run 75 ms later to wire views, load a remote message
 * board into a WebView when online, and start an async content-provider query for the edition's
 * Draw row. onQueryComplete receives that row, sets the caption and fetches the picture through
 * the shared ImageLoader. onClick either finishes the activity or starts other screens with the
 * edition, edition_id and pos extras from the launching Intent, and two actions first need a
 * connection and a stored user name.
 */
package com.prirovo.newsomatic.schoolpro;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.prirovo.newsomatic.schoolpro.api.APIConstants;
import com.prirovo.newsomatic.schoolpro.model.Draw;
import com.prirovo.newsomatic.schoolpro.provider.NewsOMeticContract;
import com.prirovo.newsomatic.schoolpro.utils.NotifyingAsyncQueryHandler;
import com.prirovo.newsomatic.schoolpro.utils.PrefrenceUtils;
import com.prirovo.newsomatic.schoolpro.utils.Utils;

import java.io.IOException;

public class NewsRoomActivity extends BaseActivity implements View.OnClickListener, APIConstants,
        NotifyingAsyncQueryHandler.AsyncQueryListener {
    private ImageView mBack;
    private ImageView mTapRuss;
    private ImageView mHome;
    private ImageView mTapDraw;
    private RelativeLayout picofDay;
    private WebView mMessageBoard;
    /**
     * Edition number from the "edition" extra, -1 when absent; it is forwarded unchanged to
     * MessageBoardActivity and PicOfDayActivity.
     */
    private int edition;
    /**
     * Taken from the "pos" extra, defaulting to 0, and passed on as "pos".
     */
    private int position;
    /**
     * Built in the handler before loadPicofDay runs, so it exists by the time onQueryComplete
     * hands it to the image loader.
     */
    private DisplayImageOptions mOptionsImage;
    private Button tapButton;
    /**
     * Created with the activity and released in onDestroy whether or not any sound was played.
     */
    private MediaPlayer mp = new MediaPlayer();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A recreated activity has a non-null bundle, so the sound plays only on the first
        // creation and not again after a rotation.
        if(savedInstanceState==null && PrefrenceUtils.isSoundOn()) {
            AssetFileDescriptor descriptor = null;
            try {
                descriptor = getAssets().openFd("newsroom.mp3");
                // reset puts the player into its idle state, the only state in which setDataSource
                // is accepted.
                mp.reset();
                // The start offset and length limit playback to this asset's span within the
                // descriptor rather than the whole file behind it.
                mp.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
                // Closed right after setDataSource; prepare and start below do not use the
                // descriptor.
                descriptor.close();
                // prepare is synchronous, so start only runs once the player is ready.
                mp.prepare();
                mp.start();
            } catch (IOException e) {
                // A failed load is only logged; the layout is still set and the screen works
                // without sound.
                e.printStackTrace();
            }
        }
		setContentView(R.layout.activity_newsroom);
        // set up the views shortly after the layout is shown
        handler.sendEmptyMessageDelayed(0,75);
    }

    /**
     * Runs on the main thread after onCreate. Click listeners are attached here, so taps do
     * nothing until it runs, and the Draw query is started last so mOptionsImage is ready for its
     * result.
     */
    Handler handler = new Handler(){
        public void handleMessage(Message msg){
            mOptionsImage = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true).build();
            //populate edition
            edition = getIntent().getIntExtra("edition", -1);
            position = getIntent().getIntExtra("pos", 0);

            //load views and on click
            mBack = (ImageView) findViewById(R.id.close_btn);
            mBack.setOnClickListener(NewsRoomActivity.this);

            mTapRuss = (ImageView) findViewById(R.id.tap_russ);
            mTapRuss.setOnClickListener(NewsRoomActivity.this);

            mTapDraw = (ImageView) findViewById(R.id.draw_img);
            mTapDraw.setOnClickListener(NewsRoomActivity.this);

            picofDay = (RelativeLayout) findViewById(R.id.picturerel);
            picofDay.setOnClickListener(NewsRoomActivity.this);

            tapButton = (Button) findViewById(R.id.TapButton);
            tapButton.setOnClickListener(NewsRoomActivity.this);
            // The same font asset is loaded again in onQueryComplete for the caption.
            Typeface typeface = Typeface.createFromAsset(getApplicationContext().getAssets(), "fonts/montserrat_bold.ttf");
            tapButton.setTypeface(typeface);
            mMessageBoard = (WebView) findViewById(R.id.message);
            mMessageBoard.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            mHome = (ImageView)findViewById(R.id.home);
            mHome.setOnClickListener(NewsRoomActivity.this);

            //Check internet connection.
            if (Utils.isConnectingToInternet(NewsRoomActivity.this)) {
                //Load text board
                mMessageBoard.setBackgroundColor(Color.TRANSPARENT);
                // The grade goes into the query string only when stored and non-empty; otherwise
                // only the device value is sent.
                if (PrefrenceUtils.getGrade() != null && PrefrenceUtils.getGrade().length() > 0)
                    mMessageBoard.loadUrl("https://api.schoolpaper.example/dynamicv2/content/files/askruss.php?device=" + getResources().getString(R.string.txt_device_value) + "&grade=" + PrefrenceUtils.getGrade());
                else
                    mMessageBoard.loadUrl("https://api.schoolpaper.example/dynamicv2/content/files/askruss.php?device=" + getResources().getString(R.string.txt_device_value));
                // Any load error on this page opens a network error dialog through
                // onReceivedError.
                mMessageBoard.setWebViewClient(new WebViewClient() {
                    @Override
                    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                        ExceptionAlert(getString(R.string.network_error), getString(R.string.low_network_error));
                    }
                });
            } else {
                // Offline, only the dialog is shown and the message board stays empty.
                alert();
            }
            // Runs whether or not there is a connection, since it reads the content provider.
            loadPicofDay();
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // After release the player must not be used again.
        mp.release();
    }

    private void loadPicofDay() {
        NotifyingAsyncQueryHandler handler = new NotifyingAsyncQueryHandler(getContentResolver(), this);
        // Token 103 is what onQueryComplete matches on. The selection picks the row whose
        // Edition_Id equals the edition_id extra and whose _id is 1; appending "" turns a missing
        // extra into the string "null".
        handler.startQuery(103, null, NewsOMeticContract.Draw.CONTENT_URI, null,
                "Edition_Id=? AND _id = ? ",
                new String[]{getIntent().getStringExtra("edition_id") + "", "1"}, null);
    }

    private void alert() {
        // The OK button's listener is empty, so pressing it only dismisses the dialog.
        AlertDialog.Builder alert = new AlertDialog.Builder(NewsRoomActivity.this);
        alert.setTitle("Network Error!")
                .setMessage("No connection, please connect to network!")
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).show();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Both the close and the home image simply end this activity.
            case R.id.close_btn:
            case R.id.home:
                finish();
                break;

            case R.id.TapButton:
                // Passes the edition, edition_id and position read at startup on to the message
                // board screen.
                Intent tapIntent = new Intent(this, MessageBoardActivity.class);
                tapIntent.putExtra("edition", edition);
                tapIntent.putExtra("edition_id", getIntent().getStringExtra("edition_id"));
                tapIntent.putExtra("pos", position);
                startActivity(tapIntent);
                break;

            case R.id.tap_russ:
                if (Utils.isConnectingToInternet(NewsRoomActivity.this)) {
                    // A null and an empty user name are treated alike; without one the user is
                    // offered the register screen instead of WriteToRussActivity.
                    if (PrefrenceUtils.getUserName() == null || PrefrenceUtils.getUserName().length() <= 0) {
                        ExceptionAlert(getString(R.string.error_title_oops), "We don't know your name! Go to Register page now?", R.string.btn_register, android.R.string.cancel, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Only the positive button acts; cancel just closes the dialog.
                                if (which == DialogInterface.BUTTON_POSITIVE) {
                                    Intent intent = new Intent(sActivityInstance, UserActivity.class);
                                    // Tab index 2 is handed to UserActivity as "currentTab".
                                    intent.putExtra("currentTab", 2);
                                    startActivity(intent);
                                }
                            }
                        }, true);
                    } else {
                        //open tap russ Activity
                        Intent activityIntent = new Intent(this, WriteToRussActivity.class);
                        startActivity(activityIntent);
                        // push_up_in animates the new screen in while this one stays in place.
                        overridePendingTransition(R.anim.push_up_in, R.anim.stay);
                    }
                } else alert();
                break;


            case R.id.draw_img:
                if (Utils.isConnectingToInternet(NewsRoomActivity.this)) {
                    // Same name check as for tap_russ, but registration here goes through
                    // AvatarActivity.
                    if (PrefrenceUtils.getUserName() == null || PrefrenceUtils.getUserName().length() <= 0) {
                        ExceptionAlert(getString(R.string.error_title_oops), getString(R.string.error_message_register), R.string.btn_register, android.R.string.cancel, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (which == DialogInterface.BUTTON_POSITIVE) {
                                    Intent intent = new Intent(sActivityInstance, AvatarActivity.class);
                                    intent.putExtra("edition_id", getIntent().getStringExtra("edition_id"));
                                    intent.putExtra("currentTab", 2);
                                    // Started for a result under AVATAR_RQUEST_CODE, carrying the
                                    // edition_id so the same edition can be used there.
                                    startActivityForResult(intent, AVATAR_RQUEST_CODE);
                                }
                            }
                        }, true);
                    } else {
                        //open drawing Activity
                        Intent activityIntent = new Intent(this, DrawingActivity.class);
                        activityIntent.putExtra("edition_id", getIntent().getStringExtra("edition_id"));
                        startActivity(activityIntent);
                    }
                } else {
                    alert();
                }
                break;
            case R.id.picturerel:
                // Opens the picture screen with the same extras as TapButton, without a connection
                // or name check.
                Intent intent = new Intent(this, PicOfDayActivity.class);
                intent.putExtra("edition", edition);
                intent.putExtra("edition_id", getIntent().getStringExtra("edition_id"));
                intent.putExtra("pos", position);
                startActivity(intent);
                break;
        }
    }

    @Override
    public void onQueryComplete(int token, Object cookie, Cursor cursor) {
        Draw pic = null;
        // Results for any other token are ignored, and their cursor is not closed here.
        if (token == 103) {
            pic = new Draw();
            // Requires at least one row; only the first row is read.
            if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                // Columns are looked up by name, so "Draw" and "DrawUrl" must match the provider's
                // column names.
                pic.draw = cursor.getString(cursor.getColumnIndex("Draw"));
                pic.drawUrl = cursor.getString(cursor.getColumnIndex("DrawUrl"));
                if (pic.drawUrl != null && pic.drawUrl.contains("http")) {
                    // Loads asynchronously with memory and disk caching; the bitmap is set on
                    // R.id.image only in onLoadingComplete, and failure or cancellation changes
                    // nothing.
                    ImageLoader.getInstance().loadImage(pic.drawUrl, mOptionsImage, new ImageLoadingListener() {

                        @Override
                        public void onLoadingStarted(String imageUri, View view) {

                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            ImageView ivPicture = (ImageView) findViewById(R.id.image);
                            ivPicture.setImageBitmap(loadedImage);
                        }

                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {

                        }
                    });
                }
                TextView text = (TextView) findViewById(R.id.txt_pic);
                Typeface typeface = Typeface.createFromAsset(getApplicationContext().getAssets(), "fonts/montserrat_bold.ttf");
                text.setTypeface(typeface);
                // The caption keeps its layout text when the Draw column is null.
                if (pic.draw != null) {
                    text.setText("" + pic.draw);
                }
            } else {
                alert();
            }
            // Closed after both branches, once all values have been read from it.
            if (cursor != null)
                cursor.close();
        }
    }
}
