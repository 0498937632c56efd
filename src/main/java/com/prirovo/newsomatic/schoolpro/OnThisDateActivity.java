/*
 * Runs a guess-the-year quiz for one timeline entry: it shows the entry's text, image and day and
 * month, and puts three candidate years on shuffled buzz buttons. onCreate either fetches the
 * entry from the API in a background task, which also replaces the stored row for this edition
 * index through the content provider, or, when offline, queries the provider by edition id and
 * builds the entry in onQueryComplete. Both paths end in setData. A buzz click compares that
 * button's label with the correct year; a match reveals the year digits. A miss leaves the buttons
 * disabled until the fail sound completes, a one-second handler message fires (sound off) or
 * onPause resets them. The isfail flag, shared by playSound, the handler, the completion listener
 * and onPause, tells them whether a miss is waiting to be reset.
 */
package com.prirovo.newsomatic.schoolpro;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.prirovo.newsomatic.schoolpro.api.APIConstants;
import com.prirovo.newsomatic.schoolpro.api.APIExecutor;
import com.prirovo.newsomatic.schoolpro.api.APIHandlingException;
import com.prirovo.newsomatic.schoolpro.api.TimeLineHandler;
import com.prirovo.newsomatic.schoolpro.api.TimeLineResponse;
import com.prirovo.newsomatic.schoolpro.model.TimeLine;
import com.prirovo.newsomatic.schoolpro.provider.NewsOMeticContract;
import com.prirovo.newsomatic.schoolpro.utils.NotifyingAsyncQueryHandler;
import com.prirovo.newsomatic.schoolpro.utils.PrefrenceUtils;
import com.prirovo.newsomatic.schoolpro.utils.Utils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class OnThisDateActivity extends BaseActivity implements
		View.OnClickListener, APIConstants, NotifyingAsyncQueryHandler.AsyncQueryListener {

	/**
	 * mMonth, mDate1 and mDate2 show the entry's month and two day digits as images; mYear1 to
	 * mYear4 show the four year digits, and they are filled only after a correct answer.
	 */
	private ImageView mBack, mBuzz1, mBuzz2, mBuzz3, mQuesImg, mMonth, mDate1,
	mDate2, mHome, mYear1, mYear2, mYear3, mYear4;
	private TextView mYearTxt1, mYearTxt2, mYearTxt3, mDescTxt;

	/**
	 * Stays null until the network task or the offline query sets it; while it is null the buzz
	 * clicks do nothing.
	 */
	private TimeLine timeLine;
	private DisplayImageOptions mOptionsImage;
	/**
	 * Position 0 selects the current-timeline endpoint; any other position selects the past
	 * endpoint with edition as a parameter. Edition is also the index used to replace the cached
	 * row.
	 */
	private int edition, position;

	/**
	 * A single player is reused for every sound, reset before each use and released in onDestroy.
	 */
	private MediaPlayer mp = new MediaPlayer();
	private boolean isfail = false;
	/**
	 * Receives the delayed message that playSound posts when sound is off, and resets only if
	 * isfail is still set, so it does nothing once onPause has already restored the buttons.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (isfail) {
				enableButtons();
				mBack.setEnabled(true);
				mBuzz1.setImageResource(R.drawable.btn_neutral_selector);
				mBuzz2.setImageResource(R.drawable.btn_neutral_selector);
				mBuzz3.setImageResource(R.drawable.btn_neutral_selector);
				isfail = false;
			}

			super.handleMessage(msg);
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_onthisdate);
		// Defaults to -1 when the extra is missing; that value is then used as the edition index
		// for the delete and insert.
		edition = getIntent().getIntExtra("edition", -1);
		position = getIntent().getIntExtra("pos", 0);
		init();
		mOptionsImage = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisc(true).build();

		// Connectivity decides between a fresh API fetch and the cached row. Only the API path
		// writes the cache.
		if (Utils.isConnectingToInternet(this))
			new AsyncTaskRunner().execute();
		else {
			NotifyingAsyncQueryHandler handler = new NotifyingAsyncQueryHandler(
					getContentResolver(), this);
			// Token 103 is the value onQueryComplete checks for. The selection matches the same
			// edition_id extra that insertTimeLineInDB stores in Edition_Id.
			handler.startQuery(103, null,
					NewsOMeticContract.TimeLines.CONTENT_URI, null,
					"Edition_Id=?",
					new String[] { "" + getIntent().getStringExtra("edition_id") },
					null);
		}

	}
	/**
	 * Called when the offline query returns no row; the OK button only dismisses the dialog, so
	 * the screen stays empty with its buttons enabled.
	 */
	private void alert(){
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		alertDialogBuilder
				.setMessage("Unable to load timeline");
		alertDialogBuilder.setPositiveButton("OK",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				});

		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}
	private void init() {
		mBack = (ImageView) findViewById(R.id.close_btn);
		mBack.setOnClickListener(this);
		mHome = (ImageView) findViewById(R.id.home);
		mHome.setOnClickListener(this);

		mYearTxt1 = (TextView) findViewById(R.id.ans1);
		mYearTxt2 = (TextView) findViewById(R.id.ans2);
		mYearTxt3 = (TextView) findViewById(R.id.ans3);

		mDescTxt = (TextView) findViewById(R.id.ques_text);
		mBuzz1 = (ImageView) findViewById(R.id.buzz1);
		mBuzz2 = (ImageView) findViewById(R.id.buzz2);
		mBuzz3 = (ImageView) findViewById(R.id.buzz3);

		mBuzz1.setOnClickListener(this);
		mBuzz2.setOnClickListener(this);
		mBuzz3.setOnClickListener(this);

		mQuesImg = (ImageView) findViewById(R.id.ques_image);
		mMonth = (ImageView) findViewById(R.id.month);
		mDate1 = (ImageView) findViewById(R.id.date1);
		mDate2 = (ImageView) findViewById(R.id.date2);
		mYear1 = (ImageView) findViewById(R.id.year1);
		mYear2 = (ImageView) findViewById(R.id.year2);
		mYear3 = (ImageView) findViewById(R.id.year3);
		mYear4 = (ImageView) findViewById(R.id.year4);

		Typeface tf = Typeface.createFromAsset(getApplicationContext()
				.getAssets(), "fonts/montserrat_regular.ttf");
		mDescTxt.setTypeface(tf);

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.close_btn:
			finish();
			break;
		case R.id.home:
			Intent i = new Intent(OnThisDateActivity.this,
					HomeActivity.class);
			// CLEAR_TOP brings back an existing HomeActivity and removes the activities above it,
			// then this screen finishes.
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
			finish();
			break;
		case R.id.buzz1:

			// Compares the label string exactly with getYear; the labels come from the same
			// strings, so only the button that holds the real year matches. After a correct answer
			// the buttons stay disabled because nothing re-enables them; after a wrong one,
			// playSound, the handler or onPause restores them.
			if (timeLine != null) {
				if (mYearTxt1.getText().toString()
						.equals(timeLine.getYear())) {
					mBuzz1.setImageResource(R.drawable.btn_down_correct);
					playSound("win.mp3");
					// The year must be a plain number, because setYear splits it into digits.
					setYear(Integer.parseInt(timeLine.getYear()));
				} else {
					mBuzz1.setImageResource(R.drawable.btn_down_wrong);
					playSound("fail.mp3");
					showToast();
				}
				disableButtons();
			}
			break;
		case R.id.buzz2:
			// Same check as buzz1, applied to the second button's label.
			if (timeLine != null) {
				if (mYearTxt2.getText().toString()
						.equals(timeLine.getYear())) {
					mBuzz2.setImageResource(R.drawable.btn_down_correct);
					playSound("win.mp3");
					setYear(Integer.parseInt(timeLine.getYear()));
				} else {
					mBuzz2.setImageResource(R.drawable.btn_down_wrong);
					playSound("fail.mp3");
					showToast();
				}

				disableButtons();
			}
			break;
		case R.id.buzz3:
			// Same check as buzz1, applied to the third button's label.
			if (timeLine != null) {
				if (mYearTxt3.getText().toString()
						.equals(timeLine.getYear())) {
					mBuzz3.setImageResource(R.drawable.btn_down_correct);
					playSound("win.mp3");
					setYear(Integer.parseInt(timeLine.getYear()));
				} else {
					mBuzz3.setImageResource(R.drawable.btn_down_wrong);
					playSound("fail.mp3");
					showToast();
				}
				disableButtons();
			}
			break;

		}
	}

	/**
	 * Method to show toast
	 */
	private void showToast() {
		// Back stays disabled while a miss is pending and is re-enabled by the same reset paths
		// that restore the buzz buttons.
		mBack.setEnabled(false);
		Toast t = Toast.makeText(this, "Oops Try Again", Toast.LENGTH_SHORT);
		t.setGravity(Gravity.CENTER, 0, 0);
		t.show();

	}

	/**
	 * Method to set data
	 */

	private void setData() {


		// An entry with empty text counts as not loaded, so nothing is shown and the buttons are
		// disabled.
		if (timeLine != null && timeLine.getText().length() > 0) {
			List<String> yearList = new ArrayList<String>();
			yearList.add(timeLine.getYear());
			yearList.add(timeLine.getYear1());
			yearList.add(timeLine.getYear2());
			// Shuffling puts the correct year on a random button. For example, [1969, 1972, 1965]
			// may become [1972, 1965, 1969], so buzz3 holds the answer.
			Collections.shuffle(yearList);
			// Index i goes to button i + 1. The list always has three items, so all three labels
			// are set.
			for (int i = 0; i < yearList.size(); i++) {

				switch (i) {
				case 0:
					mYearTxt1.setText(yearList.get(i));
					break;
				case 1:
					mYearTxt2.setText(yearList.get(i));
					break;
				case 2:
					mYearTxt3.setText(yearList.get(i));
					break;

				}
			}
			mDescTxt.setText(timeLine.getText());
			// The image name is appended to a fixed content path. mOptionsImage keeps the loaded
			// image in both the memory and the disk cache.
			ImageLoader.getInstance().displayImage(
					"https://content.example/dynamicv2/content" + File.separator
							+ timeLine.getImageName(), mQuesImg,
					mOptionsImage);
			// The day string must parse as an int; setDate splits it into two digits.
			setDate(Integer.parseInt(timeLine.getDay()),
					timeLine.getMonth());
		} else
			disableButtons();


	}

	private void disableButtons() {

		mBuzz1.setEnabled(false);
		mBuzz2.setEnabled(false);
		mBuzz3.setEnabled(false);
	}

	private void enableButtons() {
		mBuzz1.setEnabled(true);
		mBuzz2.setEnabled(true);
		mBuzz3.setEnabled(true);
	}

	/**
	 * With sound on, the asset is played, and a fail sound's completion restores the buttons. With
	 * sound off, a fail instead posts a handler message after 1000 ms. A win sound never schedules
	 * a reset.
	 */
	private void playSound(final String songName) {


		if (PrefrenceUtils.isSoundOn()) {
			// Set before playback so that onPause can tell a miss is still pending.
			if (songName.equals("fail.mp3"))
				isfail = true;
			try {

				AssetFileDescriptor assetFileDescriptor = getAssets().openFd(
						songName);

				// Reset returns the player to its idle state, which setDataSource requires after
				// an earlier sound has been loaded.
				mp.reset();

				mp.setDataSource(assetFileDescriptor.getFileDescriptor(),
						assetFileDescriptor.getStartOffset(),
						assetFileDescriptor.getLength());
				assetFileDescriptor.close();
				// prepare is synchronous, so start can follow immediately.
				mp.prepare();
				mp.start();
				mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

					@Override
					public void onCompletion(MediaPlayer mp) {

						// Only the fail sound restores the buttons; after a win they stay disabled
						// and the year remains revealed.
						if (songName.equals("fail.mp3")) {
							isfail = false;
							enableButtons();

							mBack.setEnabled(true);
							mBuzz1.setImageResource(R.drawable.btn_neutral_selector);
							mBuzz2.setImageResource(R.drawable.btn_neutral_selector);
							mBuzz3.setImageResource(R.drawable.btn_neutral_selector);
						}
					}
				});

			} catch (IOException e) {

				// If the asset cannot be opened, isfail stays true, and the buttons remain
				// disabled until onPause resets them.
				e.printStackTrace();
			}
		} else {
			if (songName.equals("fail.mp3")) {

				isfail = true;
				// Without sound, reset the buttons after a short delay instead
				handler.sendEmptyMessageDelayed(0, 1000);
			}
		}

	}

	/**
	 * Method to set date
	 * 
	 * @param date
	 * @param month
	 */
	private void setDate(int date, String month) {

		// Splits the day into tens and units: 7 gives num_0 and num_7, and 25 gives num_2 and
		// num_5. The month must equal a full English month name exactly; any other value leaves
		// the month image unchanged.
		String resPath = "";
		int resId = 0;
		int date1 = date / 10;
		int date2 = date % 10;

		if (month.equals("January")) {
			mMonth.setImageResource(R.drawable.jan);
		} else if (month.equals("February")) {
			mMonth.setImageResource(R.drawable.feb);
		} else if (month.equals("March")) {
			mMonth.setImageResource(R.drawable.march);
		} else if (month.equals("April")) {
			mMonth.setImageResource(R.drawable.april);
		} else if (month.equals("May")) {
			mMonth.setImageResource(R.drawable.may);
		} else if (month.equals("June")) {
			mMonth.setImageResource(R.drawable.jun);
		} else if (month.equals("July")) {
			mMonth.setImageResource(R.drawable.jul);
		} else if (month.equals("August")) {
			mMonth.setImageResource(R.drawable.aug);
		} else if (month.equals("September")) {
			mMonth.setImageResource(R.drawable.sep);
		} else if (month.equals("October")) {
			mMonth.setImageResource(R.drawable.oct);
		} else if (month.equals("November")) {
			mMonth.setImageResource(R.drawable.nov);
		} else if (month.equals("December")) {
			mMonth.setImageResource(R.drawable.dec);
		}

		resPath = "drawable/" + "num_" + date1;
		// The drawable id is looked up by name at runtime, so num_0 to num_9 must exist as
		// drawables.
		resId = getResources().getIdentifier(resPath, null, getPackageName());
		mDate1.setImageResource(resId);

		resPath = "drawable/" + "num_" + date2;
		resId = getResources().getIdentifier(resPath, null, getPackageName());
		mDate2.setImageResource(resId);

	}

	/**
	 * Method to set Year..
	 * 
	 * @param year
	 */
	private void setYear(int year) {

		String resPath = "";
		int resId = 0;

		// Splits the year into four digits: 1969 gives 1969/1000 = 1, 969/100 = 9, 69/10 = 6 and
		// 9.
		int year1 = year / 1000;
		int year2 = (year % 1000)/ 100;
		int year3 = (year % 100)/ 10;
		int year4 =  year % 10;

		resPath = "drawable/" + "num_" + year1;
		resId = getResources().getIdentifier(resPath, null, getPackageName());
		mYear1.setImageResource(resId);

		resPath = "drawable/" + "num_" + year2;
		resId = getResources().getIdentifier(resPath, null, getPackageName());
		mYear2.setImageResource(resId);

		resPath = "drawable/" + "num_" + year3;
		resId = getResources().getIdentifier(resPath, null, getPackageName());
		mYear3.setImageResource(resId);

		resPath = "drawable/" + "num_" + year4;
		resId = getResources().getIdentifier(resPath, null, getPackageName());
		mYear4.setImageResource(resId);

	}

	@Override
	public void onQueryComplete(int token, Object cookie, Cursor cursor) {
		// Only the timeline query started in onCreate is handled here.
		if (token == 103) {
			// Only the first row is read. A null or empty cursor shows the alert instead.
			if (cursor != null && cursor.getCount() > 0&& cursor.moveToFirst()) {
				timeLine = new TimeLine();
				timeLine.setText(cursor.getString(cursor
						.getColumnIndex("TimeLine_Text")));
				timeLine.setDay(cursor.getString(cursor
						.getColumnIndex("TimeLine_Day")));
				timeLine.setMonth(cursor.getString(cursor
						.getColumnIndex("TimeLine_Month")));
				timeLine.setImageName(cursor.getString(cursor
						.getColumnIndex("TimeLine_Image_Url")));
				timeLine.setYear(cursor.getString(cursor
						.getColumnIndex("TimeLine_Year")));
				timeLine.setYear1(cursor.getString(cursor
						.getColumnIndex("TimeLine_Year1")));
				timeLine.setYear2(cursor.getString(cursor
						.getColumnIndex("TimeLine_Year2")));
				setData();
			}else{
				alert();
			}
			// The cursor is closed whether or not a row was found.
			if (cursor != null)
				cursor.close();
		}

	}

	/**
	 * Method to insert time line in database
	 * @param timeLine
	 */
	private void insertTimeLineInDB(TimeLine timeLine) {
		// Deleting by edition index before inserting keeps at most one cached row per edition
		// index. This runs on the background thread of AsyncTaskRunner.
		getContentResolver().delete(NewsOMeticContract.TimeLines.CONTENT_URI,"Edition_Index=?", new String[]{""+edition});
		ContentValues values = new ContentValues();
		values.put("Edition_Index", Integer.valueOf(edition));
		// Edition_Id is the column the offline query filters on, so later offline visits find this
		// row only through the same edition_id extra.
		values.put("Edition_Id",getIntent().getStringExtra("edition_id"));
		values.put("TimeLine_Text", timeLine.getText());
		values.put("TimeLine_Day", timeLine.getDay());
		values.put("TimeLine_Month", timeLine.getMonth());
		values.put("TimeLine_Image_Url", timeLine.getImageName());
		values.put("TimeLine_Year",timeLine.getYear());
		values.put("TimeLine_Year1",timeLine.getYear1());
		values.put("TimeLine_Year2",timeLine.getYear2());
		getContentResolver().insert(NewsOMeticContract.TimeLines.CONTENT_URI,values);
	}

	/**
	 * Stopping the player means a playing fail sound never reaches completion, so a pending miss
	 * is reset here instead. Clearing isfail also makes the delayed handler message do nothing.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		if (mp != null && mp.isPlaying())
			mp.stop();
		if (isfail) {
			enableButtons();

			mBack.setEnabled(true);
			mBuzz1.setImageResource(R.drawable.btn_neutral_selector);
			mBuzz2.setImageResource(R.drawable.btn_neutral_selector);
			mBuzz3.setImageResource(R.drawable.btn_neutral_selector);
			isfail = false;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mp.release();
	}

	/**
	 * Fetches the timeline off the main thread. The String result is always null; the outcome
	 * travels in timeLineRes and errorCode, which onPostExecute reads on the main thread.
	 */
	private class AsyncTaskRunner extends AsyncTask<String, String, String> {

		private String resp;
		TimeLineResponse timeLineRes;
		APIExecutor apiExecutor;
		/**
		 * 0 means no error, 1 means the response could not be handled and 2 means an I/O failure.
		 */
		int errorCode = 0;

		@Override
		protected String doInBackground(String... params) {
			apiExecutor = new APIExecutor(OnThisDateActivity.this);
			Map<String, String> urlParams = new LinkedHashMap<String, String>();
			urlParams.put("device", "android_tablet");
			try {
				if (position == 0) {
					timeLineRes = (TimeLineResponse) apiExecutor.executeAndGet(
							APIConstants.NewsApiTypes.CURRENT_TIMELINE.url, urlParams,
							new TimeLineHandler(OnThisDateActivity.this, APIConstants.NewsApiTypes.CURRENT_TIMELINE),
							APIExecutor.RequestType.GET);

				} else {
					urlParams.put("edition", ""+ edition);
					timeLineRes = (TimeLineResponse) apiExecutor.executeAndGet(
							APIConstants.NewsApiTypes.PAST_TIMELINE.url, urlParams,
							new TimeLineHandler(OnThisDateActivity.this, APIConstants.NewsApiTypes.PAST_TIMELINE),
							APIExecutor.RequestType.GET);

				}
				// The fetched entry is cached before the UI uses it, so a later offline visit can
				// show it.
				insertTimeLineInDB(timeLineRes.getTimeLine());

			} catch (APIHandlingException ae) {
				errorCode = 1;
				ae.printStackTrace();

			} catch (IOException e1) {
				errorCode = 2;
				e1.printStackTrace();
			}

			return resp;
		}

		@Override
		protected void onPostExecute(String result) {
			// A non-null response means success. If the response is null and errorCode is 0, no
			// alert is shown.
			if (timeLineRes != null) {
				timeLine = timeLineRes.getTimeLine();
				setData();
			}else{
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

		@Override
		protected void onPreExecute() {


		}
	}
}
