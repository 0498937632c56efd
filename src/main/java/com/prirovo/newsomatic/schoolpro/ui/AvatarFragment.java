/*
 * Collects a screen name and an avatar choice, which is one of five built-in pictures or a
 * previously stored picture path, and saves both through PrefrenceUtils. onActivityCreated wires
 * the buttons and restores earlier choices. The avatar buttons track the pick in mAvatarPicId,
 * mAvatarPicUrl and the highlighted view mCurrentImage. The go button validates, saves, sends a
 * local broadcast and, unless the user skipped, starts background posts of the name, a fixed birth
 * date and the drawn avatar. Those tasks read the saved preferences rather than the fields, so the
 * saves must run before the tasks execute.
 */
package com.prirovo.newsomatic.schoolpro.ui;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.prirovo.newsomatic.schoolpro.R;
import com.prirovo.newsomatic.schoolpro.api.APIConstants;
import com.prirovo.newsomatic.schoolpro.api.APIExecutor;
import com.prirovo.newsomatic.schoolpro.api.UserTokenResponse;
import com.prirovo.newsomatic.schoolpro.utils.PrefrenceUtils;
import com.prirovo.newsomatic.schoolpro.views.CircularImageView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

@SuppressWarnings("deprecation")
public class AvatarFragment extends BaseFragment implements View.OnClickListener {

	public static final String TAG = "AvatarFragment";

	public static AvatarFragment getInstance(Bundle args) {
		AvatarFragment fragment = new AvatarFragment();
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Copies of the values written to preferences by the go button, kept after the save.
	 */
	private String mUserName = null;
	private long mDateofBirth = 0;

	private EditText mEditUserName = null;

	private ImageView mTitle;

	/**
	 * The avatar view now shown with the highlight border; null means no built-in picture is
	 * selected.
	 */
	private CircularImageView mCurrentImage = null;

	private DatePickerDialog mDialog = null;

	/**
	 * Drawable id of the chosen built-in picture; -1 means none has been picked.
	 */
	private int mAvatarPicId = -1;

	private static final int REQUEST_IMAGE_CAPTURE = 36;
	private Bitmap icon;
	private RadioGroup mRadioGroup;
	/**
	 * Stored picture path of a returning user; non-null means that picture is used instead of a
	 * built-in one.
	 */
	private String mAvatarPicUrl;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_avatar2, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		mEditUserName = (EditText) getView().findViewById(R.id.edit_name);

		mTitle = (ImageView) getView().findViewById(R.id.title);

		getView().findViewById(R.id.btn_llama_pic).setOnClickListener(this);
		getView().findViewById(R.id.btn_monkey_pic).setOnClickListener(this);
		getView().findViewById(R.id.btn_dog_pic).setOnClickListener(this);
		getView().findViewById(R.id.btn_cat_picture).setOnClickListener(this);
		getView().findViewById(R.id.btn_frog_pic).setOnClickListener(this);

		getView().findViewById(R.id.btn_letsGo).setOnClickListener(this);

		// A saved user name marks a returning user: the title changes and the old name is filled
		// in, with the cursor at its end.
		if (PrefrenceUtils.getUserName() != null) {
			mTitle.setImageResource(R.drawable.change_your_info);
			mEditUserName.setText(PrefrenceUtils.getUserName());
			mEditUserName.setSelection(mEditUserName.getText().length());

			// Only a picture that came from resources has a view to re-highlight, found through
			// its saved view id. If that lookup returns null, highlightSelectAvatar leaves nothing
			// selected.
			if (PrefrenceUtils.getUserPicId() != -1
					&& PrefrenceUtils.isCurrentProfileViewFromRes()) {

				mAvatarPicId = PrefrenceUtils.getUserPicId();
				highlightSelectAvatar(getView().findViewById(
						PrefrenceUtils.getUserPicViewId()));

			} else {
				// Keeping the stored path lets the go button pass its image check without a new
				// tap.
				mAvatarPicUrl = PrefrenceUtils.getUserPicUrl();
			}

		} else {
			mTitle.setImageResource(R.drawable.who_r_u_text);
		}

	}

	/**
	 * Shows the saved grade in the radio group and writes the grade back on every change. A
	 * missing grade is first saved as "34", and an unknown grade also checks the middle button.
	 */
	private void setRadioGroup() {

		mRadioGroup = (RadioGroup) getView()
				.findViewById(R.id.grade_radio_group);

		if (PrefrenceUtils.getGrade() == null) {
			PrefrenceUtils.setGrade("34");
		}

		String grade = PrefrenceUtils.getGrade();

		switch (grade) {
		case "12":
			mRadioGroup.check(R.id.grade1);
			break;
		case "34":
			mRadioGroup.check(R.id.grade2);
			break;
		case "56":
			mRadioGroup.check(R.id.grade3);
			break;
		default:
			mRadioGroup.check(R.id.grade2);
			break;
		}

		mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {

				switch (checkedId) {
				case R.id.grade1:
					PrefrenceUtils.setGrade("12");
					break;
				case R.id.grade2:
					PrefrenceUtils.setGrade("34");
					break;
				case R.id.grade3:
					PrefrenceUtils.setGrade("56");
					break;
				}

			}
		});

	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Moves the highlight: the old view goes back to a white border and the new one gets the
	 * highlight color. A null view clears the selection.
	 */
	private void highlightSelectAvatar(final View view) {
		if (null != mCurrentImage) {
			mCurrentImage.setBorderColor(getResources().getColor(
					android.R.color.white));
		}
		mCurrentImage = (CircularImageView) view;
		if (null != mCurrentImage) {
			mCurrentImage.setBorderColor(getResources()
					.getColor(R.color.color_ffde00));
		}
	}

	@Override
	public void onClick(final View v) {
		switch (v.getId()) {
		
		// Each avatar case clears mAvatarPicUrl, so a tapped built-in picture wins over a stored
		// path when saving.
		case R.id.btn_llama_pic:
			mAvatarPicId = R.drawable.llama_picture;
			mAvatarPicUrl = null;
			highlightSelectAvatar(v);
			break;

		case R.id.btn_monkey_pic:
			mAvatarPicId = R.drawable.monkey;
			mAvatarPicUrl = null;
			highlightSelectAvatar(v);
			break;

		case R.id.btn_dog_pic:
			mAvatarPicId = R.drawable.dog;
			mAvatarPicUrl = null;
			highlightSelectAvatar(v);
			break;

		case R.id.btn_cat_picture:
			mAvatarPicId = R.drawable.kitten;
			mAvatarPicUrl = null;
			highlightSelectAvatar(v);
			break;

		case R.id.btn_frog_pic:
			mAvatarPicId = R.drawable.frog;
			mAvatarPicUrl = null;
			highlightSelectAvatar(v);
			break;

		case R.id.btn_letsGo:
			if (TextUtils.isEmpty(mEditUserName.getText())) {
				Toast.makeText(sActivityInstance,
						R.string.toast_error_enter_username, Toast.LENGTH_SHORT)
						.show();
				return;
			}

			// Either a URL or a highlighted avatar is enough, so a returning user with a restored photo
			// passes without tapping an avatar.
			if (mAvatarPicUrl == null && mCurrentImage == null) {
				Toast.makeText(sActivityInstance,
						R.string.toast_error_select_image, Toast.LENGTH_SHORT)
						.show();
				return;
			}

			// The path branch stores picture id -1. CommitAvatar later maps that id to avatar_type
			// "5".
			if (null != mAvatarPicUrl) {
				PrefrenceUtils.saveUserProfilePicPath(mAvatarPicUrl);
				PrefrenceUtils.saveUserProfilePicId(-1);
				PrefrenceUtils.setCurrentProfileViewFromRes(false);

			} else {
				PrefrenceUtils.saveUserProfilePicId(mAvatarPicId);
				PrefrenceUtils.setCurrentProfileViewFromRes(true);
			}

			// The view id is saved so a later visit can find and re-highlight the same button.
			PrefrenceUtils.saveUserProfilePicViewId(mCurrentImage != null ? mCurrentImage.getId() : -1);

			final Calendar calendar  = Calendar.getInstance();
			// Calendar months start at 0, so this is 1 February 2000. The hour, minute and second
			// are kept from getInstance, so the stored millis depend on when the button was
			// tapped.
			calendar.set(2000, 1, 1);
			PrefrenceUtils.saveUserInfo(mEditUserName.getText().toString(),
					calendar.getTimeInMillis());

			mUserName = mEditUserName.getText().toString();
			mDateofBirth = calendar.getTimeInMillis();

			// Sent through LocalBroadcastManager, so only receivers registered in this app process
			// get it.
			final Intent intent = new Intent(
					"com.prirovo.newsometic.avatar_updated");
			LocalBroadcastManager.getInstance(sActivityInstance)
					.sendBroadcast(intent);

			if(!PrefrenceUtils.isSkipped())
			{
				// The three tasks run on their own and their results are not awaited. The dialog
				// appears at once, whether the posts succeed or fail.
				new CommitUserName(mUserName).execute();
				new CommitUserBirthDate().execute();
				// A built-in avatar is sent as drawn; a stored photo shows in no view here and
				// stays on the server as it is.
				if (mCurrentImage != null) {
					// The avatar is sent as the bitmap the view currently draws, not loaded again
					// from resources.
					icon = drawableToBitmap(mCurrentImage.getDrawable());
					new CommitAvatar(icon).execute();
				}
			}

			saveDailog();


			break;
		}
	}

	/**
	 * Shows the confirmation popup. Only its close image finishes the host activity. Because the
	 * dialog is cancelable, back dismisses it and leaves the activity open.
	 */
	private void saveDailog() {

		final Dialog dialog = new Dialog(sActivityInstance,
				R.style.fullHeightDialog);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.e_change_info_popup);
		dialog.setCancelable(true);
		final TextView infoLabel = ((TextView) dialog
				.findViewById(R.id.info_label));
		final Typeface type = Typeface.createFromAsset(getActivity().getAssets(), "fonts/montserrat_black.ttf");
		infoLabel.setTypeface(type);
		
		(dialog.findViewById(R.id.img_close))
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
						sActivityInstance.finish();
					}
				});
		dialog.show();

	}

	/**
	 * Posts the current avatar as base64 PNG text with the login token and an avatar_type code.
	 */
	private class CommitAvatar extends AsyncTask<Void, Void, Boolean> implements APIConstants {

		private final Bitmap mIcon;
		int exception = 0;
		private String resp;
		UserTokenResponse userResponse = new UserTokenResponse();

		public CommitAvatar(Bitmap iconn) {
			this.mIcon = iconn;
		}

		@Override
		protected Boolean doInBackground(Void... arg0) {

			final Map<String, String> params = new LinkedHashMap<String, String>();

			// The code comes from the picture id saved by onClick: kitten 1, dog 2, monkey 3, frog
			// 4. Llama, any other id and -1 all give "5".
			String type =null;
			if(PrefrenceUtils.getUserPicId() != -1) {
				switch(PrefrenceUtils.getUserPicId()) {
				case R.drawable.kitten :
					type = "1";
					break;
				case R.drawable.dog :
					type = "2";
					break;
				case R.drawable.monkey :
					type = "3";
					break;
				case R.drawable.frog :
					type = "4";
					break;
				default :
					type = "5";
				}
			} else {
				type = "5";
			}

			params.put("token", PrefrenceUtils.getLoginToken());
			params.put("avatar", encodeTobase64(mIcon));
			boolean result = true;
			try {
				HttpClient httpclient = new DefaultHttpClient();
				HttpPost httppost = new HttpPost("https://api.kidsnews.example/dynamicv2/content/files/send_avatar.php");
				// Each part is a plain string part, so the image travels as base64 text, not as a
				// file part.
				MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);

				entity.addPart("token", new StringBody(PrefrenceUtils.getLoginToken()));
				entity.addPart("avatar", new StringBody(encodeTobase64(mIcon)));
				entity.addPart("avatar_type", new StringBody(type));

				httppost.setEntity(entity);
				HttpResponse response = httpclient.execute(httppost);
				HttpEntity resEntity = response.getEntity();
				String resp = EntityUtils.toString(resEntity);
				Log.e("String", resp);
			} catch (IOException e) {
				e.printStackTrace();
				exception = 2;
				result = false;
			}
			return result;
		}

		@Override
		protected void onPostExecute(Boolean result) {

		}
	}

	/**
	 * PNG is lossless, so the quality value 100 has no effect. Base64.DEFAULT
	 * breaks lines every 76 characters.
	 */
	public static String encodeTobase64(Bitmap image) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// The whole PNG is held in memory before encoding. Encoding turns every 3 bytes into 4
		// characters, so 3000 bytes become 4000 characters plus a line break after each 76.
		image.compress(Bitmap.CompressFormat.PNG, 100, baos);
		byte[] b = baos.toByteArray();
		return Base64.encodeToString(b, Base64.DEFAULT);
	}



	/**
	 * Posts a level string chosen from the saved grade, together with the login token.
	 */
	private class CommitGrade extends AsyncTask<Void, Void, Boolean> implements APIConstants {

		int exception = 0;
		private String resp;
		UserTokenResponse userResponse = new UserTokenResponse();

		@Override
		protected Boolean doInBackground(Void... arg0) {
			String level = null;
			// "12" maps to the lowest range and "56" to the highest. "34" and any other value get
			// the middle range "600L - 750L".
			switch (PrefrenceUtils.getGrade()) {
			case "12":
				level = "400L - 600L";
				break;
			case "34":
				level = "600L - 750L";
				break;
			case "56":
				level = "750L - 1050L";
				break;
			default:
				level = "600L - 750L";
				break;
			}

			boolean result = true;
			try {

				HttpClient httpclient = new DefaultHttpClient();
				HttpPost httppost = new HttpPost("https://api.kidsnews.example/dynamicv2/content/files/send_level.php");
				MultipartEntity entity = new MultipartEntity(
						HttpMultipartMode.BROWSER_COMPATIBLE);

				entity.addPart(
						"token",
						new StringBody(
								PrefrenceUtils.getLoginToken()));
				entity.addPart("level", new StringBody(level));
				
				httppost.setEntity(entity);
				HttpResponse response = httpclient.execute(httppost);
				HttpEntity resEntity = response.getEntity();
				resp = EntityUtils.toString(resEntity);
				Log.e("String", resp);
			} catch (IOException e) {
				e.printStackTrace();
				exception = 2;
				result = false;
			}
			return result;
		}

		@Override
		protected void onPostExecute(Boolean result) {

		}
	}
	
	/**
	 * Posts the given screen name with the login token. The name is passed in at construction, not
	 * read from preferences.
	 */
	private class CommitUserName extends AsyncTask<Void, Void, Boolean>
			implements APIConstants {

		APIExecutor apiExecutor;
		int exception = 0;
		private String resp;
		private final String username;

		UserTokenResponse userResponse = new UserTokenResponse();

		public CommitUserName(String username) {
			this.username = username;
		}

		@Override
		protected Boolean doInBackground(Void... arg0) {
			// Created on the background thread from getActivity(); the finally block releases it
			// whether the post succeeds or throws.
			apiExecutor = new APIExecutor(getActivity());

			boolean result = true;
			try {

				HttpClient httpclient = new DefaultHttpClient();
				HttpPost httppost = new HttpPost("https://api.kidsnews.example/dynamicv2/content/files/send_screen_name.php");
				MultipartEntity entity = new MultipartEntity(
						HttpMultipartMode.BROWSER_COMPATIBLE);

				entity.addPart(
						"token",
						new StringBody(
								PrefrenceUtils.getLoginToken()));
				entity.addPart("screen_name", new StringBody(username));
				
				httppost.setEntity(entity);
				HttpResponse response = httpclient.execute(httppost);
				HttpEntity resEntity = response.getEntity();
				resp = EntityUtils.toString(resEntity);
				Log.e("String", resp);
			} catch (IOException e) {
				e.printStackTrace();
				exception = 2;
				result = false;
			} finally {
				apiExecutor.release();
			}
			return result;
		}

		@Override
		protected void onPostExecute(Boolean result) {

		}
	}
	
	/**
	 * Posts the saved birth date with the login token, formatted as text.
	 */
	private class CommitUserBirthDate extends AsyncTask<Void, Void, Boolean>
			implements APIConstants {

		APIExecutor apiExecutor;
		int exception = 0;
		private String resp;

		UserTokenResponse userResponse = new UserTokenResponse();

		@Override
		protected Boolean doInBackground(Void... arg0) {
			apiExecutor = new APIExecutor(getActivity());

			final Map<String, String> params = new LinkedHashMap<String, String>();

			// Uses the device's default time zone. A stored value of 1 Feb 2000 at 14:05:09 local
			// time is sent as "2000-02-01 14:05:09".
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date resultdate = new Date(PrefrenceUtils.getUserDOB());
			boolean result = true;
			try {

				HttpClient httpclient = new DefaultHttpClient();
				HttpPost httppost = new HttpPost("https://api.kidsnews.example/dynamicv2/content/files/send_dob.php");
				MultipartEntity entity = new MultipartEntity(
						HttpMultipartMode.BROWSER_COMPATIBLE);

				entity.addPart(
						"token",
						new StringBody(
								PrefrenceUtils.getLoginToken()));
				entity.addPart("dob", new StringBody(sdf.format(resultdate)));
				
				httppost.setEntity(entity);
				HttpResponse response = httpclient.execute(httppost);
				HttpEntity resEntity = response.getEntity();
				resp = EntityUtils.toString(resEntity);
				Log.e("String", resp);
			} catch (IOException e) {
				e.printStackTrace();
				exception = 2;
				result = false;
			} finally {
				apiExecutor.release();
			}
			return result;
		}

		@Override
		protected void onPostExecute(Boolean result) {

		}
	}


	/**
	 * Renders any drawable into a bitmap so it can be PNG-encoded.
	 */
	public static Bitmap drawableToBitmap(Drawable drawable) {
		Bitmap bitmap = null;
		
		// A BitmapDrawable gives back its own backing bitmap without drawing or copying.
		if(drawable instanceof BitmapDrawable) {
			BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
			
			if(bitmapDrawable.getBitmap() !=null) {
				return bitmapDrawable.getBitmap();
			}
		}
		
		// Drawables with no intrinsic size report zero or negative values; a 1x1 bitmap keeps
		// createBitmap from failing on them.
		if(drawable.getIntrinsicWidth() <=0 || drawable.getIntrinsicHeight() <=0) {
			bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
		} else {
			bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
		}
		
		Canvas canvas = new Canvas(bitmap);
		// The drawable is stretched to fill the whole bitmap. This sets the bounds on the passed
		// drawable itself.
		drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
		drawable.draw(canvas);
		return bitmap;
		
	}
	
}
