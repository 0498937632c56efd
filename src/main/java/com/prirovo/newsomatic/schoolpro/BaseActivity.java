/*
 * Shared base for the app's screens. It keeps the latest created or resumed activity in a static
 * field and applies slide transitions to every startActivity and finish. It also manages a
 * draggable profile avatar: a drop is turned into margins and gravity, saved in preferences as a
 * coordinate string, and replayed on layout and on resume. While resumed it swallows a local push
 * broadcast, refreshes the user's chat flag and grade from the server, and shows at most one error
 * dialog at a time. Avatar changes arrive through a local broadcast that redraws the profile
 * image.
 */
package com.prirovo.newsomatic.schoolpro;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.DragEvent;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.prirovo.newsomatic.schoolpro.api.APIConstants;
import com.prirovo.newsomatic.schoolpro.api.APIExecutor;
import com.prirovo.newsomatic.schoolpro.api.APIHandlingException;
import com.prirovo.newsomatic.schoolpro.api.User;
import com.prirovo.newsomatic.schoolpro.api.UserAuthHandler;
import com.prirovo.newsomatic.schoolpro.api.UserResponse;
import com.prirovo.newsomatic.schoolpro.model.Login;
import com.prirovo.newsomatic.schoolpro.provider.NewsOMeticContract;
import com.prirovo.newsomatic.schoolpro.utils.PrefrenceUtils;
import com.prirovo.newsomatic.schoolpro.views.ProfileView;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.StringTokenizer;

public class BaseActivity extends FragmentActivity implements
		View.OnDragListener, ProfileView.OnProfileClickListener,
		APIConstants {

	private static final String TAG = "Proflie";
	protected static final int AVATAR_RQUEST_CODE = 5;
	/**
	 * Subclasses set this to skip the slide transitions in startActivity and finish.
	 */
	protected boolean mIsAnimDisabled;
	/**
	 * Static and overwritten in onCreate and onResume, so it refers to whichever subclass instance
	 * ran last; toasts and the local broadcast registration use it as their context.
	 */
	protected static FragmentActivity sActivityInstance;
	private Dialog mDialog;
	private ProfileView mProfileView;
	/**
	 * Last coordinate string applied to the profile view; it is compared with the saved string so
	 * repeated layout passes don't reapply the same margins.
	 */
	private String mPositionCoords;
	/**
	 * True only from the end of onResume until onPause; the error dialogs are shown only while it
	 * is set.
	 */
	private boolean mIsActivityResume;
	private AvatarUpdateReceiver mAvatarUpdateReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sActivityInstance = this;

	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// get a handle to drag zone
		View drag_zone_view = findViewById(R.id.profileParent);
		// if view not null then set drag listenter otherwise ignore
		if (drag_zone_view != null) {
			drag_zone_view.setOnDragListener(this);
			mProfileView = (ProfileView) findViewById(R.id.profileView);
			// Draws the current avatar before the first layout pass.
			onAvatarUpdated();
			// add on golbal layout listener to position the
			// profile view
			mProfileView.getViewTreeObserver().addOnGlobalLayoutListener(
					new ViewTreeObserver.OnGlobalLayoutListener() {

						@Override
						public void onGlobalLayout() {

							// Runs on every layout pass; positionProfileView returns early when
							// the saved string matches the one already applied.
							positionProfileView();

						}
					});

			mProfileView.setOnProfileClickListener(this);

		}

		// Registered here and removed in onDestroy, so avatar updates are received even while the
		// activity is paused.
		IntentFilter filter = new IntentFilter ("com.prirovo.newsometic.avatar_updated");
		mAvatarUpdateReceiver = new AvatarUpdateReceiver(this);
		LocalBroadcastManager.getInstance(sActivityInstance).registerReceiver(mAvatarUpdateReceiver, filter);
	}

	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
		// overridePendingTransition has to follow the start or finish call to affect that
		// transition.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.DONUT && !mIsAnimDisabled) {
			overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		}
	}

	@Override
	public void finish() {
		super.finish();
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.DONUT && !mIsAnimDisabled) {
			overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		LocalBroadcastManager.getInstance(sActivityInstance).unregisterReceiver(mAvatarUpdateReceiver);
	}

	/**
	 * Reads the "right||bottom||left||top" string written by onDrag and rebuilds the same layout
	 * params. StringTokenizer treats each '|' as a delimiter and skips empty runs, so
	 * "300||750||100||50" yields four tokens in that order; any token past the fourth is ignored.
	 */
	private void positionProfileView() {
		// check if existing position coords saved or not, if found
		// position view based
		// on these coords
		String coords = PrefrenceUtils.getProfileViewPosition();
		if (coords != null && !coords.equals(mPositionCoords)) {

			FrameLayout.LayoutParams params = (android.widget.FrameLayout.LayoutParams) mProfileView
					.getLayoutParams();

			StringTokenizer tokenizer = new StringTokenizer(
					PrefrenceUtils.getProfileViewPosition(), "||");
			int counter = 0;
			int rightMargin = 0;
			int bottomMargin = 0;
			int leftMargin = 0;
			int topMargin = 0;

			while (tokenizer.hasMoreElements()) {
				String token = (String) tokenizer.nextElement();
				if (counter == 0) {
					rightMargin = Integer.parseInt(token);
				} else if (counter == 1) {
					bottomMargin = Integer.parseInt(token);
				} else if (counter == 2) {
					leftMargin = Integer.parseInt(token);
				} else if (counter == 3) {
					topMargin = Integer.parseInt(token);
				}

				counter++;
			}

			int width = mProfileView.getWidth();
			int height = mProfileView.getHeight();

			int gravity = Gravity.LEFT;

			// Same rule as the drop: a point closer to the right edge than the view's width
			// anchors right, otherwise left; likewise bottom against height. It uses the view's
			// current size, which the layout listener makes available.
			if (rightMargin < width) {
				gravity = Gravity.RIGHT;
				params.rightMargin = rightMargin - (width / 2);
			} else {
				params.leftMargin = leftMargin - (width / 2);
			}

			if (bottomMargin < height) {
				gravity = gravity | Gravity.BOTTOM;
				params.bottomMargin = bottomMargin - (height / 2);
			} else {
				gravity = gravity | Gravity.TOP;
				params.topMargin = topMargin - (height / 2);
			}
			params.gravity = gravity;
			mProfileView.setLayoutParams(params);
			// Remembered so the next layout pass with the same saved string is skipped.
			mPositionCoords = coords;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		mIsActivityResume = false;
		// Paired with the registration in onResume, so the push receiver is active only while this
		// activity is in front.
		unregisterReceiver(mLocalParsePushReceiver);
	}

	@Override
	protected void onResume() {
		super.onResume();
		sActivityInstance = this;
		onAvatarUpdated();

		IntentFilter filter = new IntentFilter(
				"com.prirovo.newsometic.localurbanairship");
		// Priority 200 puts this receiver ahead of lower-priority receivers of the ordered
		// broadcast, so it can abort the broadcast before they see it.
		filter.setPriority(200);
		registerReceiver(mLocalParsePushReceiver, filter);
		mIsActivityResume = true;
		// Reapplies a position only once one has been applied in this instance; a string saved
		// meanwhile by another activity differs from mPositionCoords and is picked up here.
		if (mProfileView != null && mPositionCoords != null) {
			positionProfileView();
		}
		// refresh user info to pick up lexile level changes
		if (PrefrenceUtils.getLoginToken() != null)
			new lexileLevelChangeAsync().execute();

	}

	@Override
	public boolean onDrag(View v, DragEvent event) {
		int action = event.getAction();

		switch (action) {

		case DragEvent.ACTION_DRAG_STARTED:
			// Hides the resting avatar while its drag shadow moves; ACTION_DRAG_ENDED shows it
			// again whether or not the drop landed here.
			mProfileView.setVisibility(View.INVISIBLE);
			break;
		case DragEvent.ACTION_DRAG_EXITED:

			break;
		case DragEvent.ACTION_DRAG_ENDED:
			Log.v(TAG, "on drag ended");
			mProfileView.setVisibility(View.VISIBLE);
			break;
		case DragEvent.ACTION_DRAG_ENTERED:
			break;

		case DragEvent.ACTION_DRAG_LOCATION:

			break;
		case DragEvent.ACTION_DROP:
			// get a handle of profile view
			View view = (View) event.getLocalState();
			// get its parmas and its width and height
			FrameLayout.LayoutParams lp = (android.widget.FrameLayout.LayoutParams) view
					.getLayoutParams();
			int width = view.getWidth();
			int height = view.getHeight();
			int parentWidh = ((ViewGroup) view.getParent()).getWidth();
			int parentHeight = ((ViewGroup) view.getParent()).getHeight();
			// Distances from the drop point to the right and bottom edges. Example: an 80x80 view
			// dropped at (100, 50) in a 400x800 parent gives rightMargin 300 and bottomMargin 750;
			// both exceed the view size, so gravity is LEFT|TOP with leftMargin 60 and topMargin
			// 10, centring the view on the point. Dropped at x=380, rightMargin 20 is under 80,
			// which gives RIGHT gravity and a right margin of -20.
			int rightMargin = (int) (parentWidh - event.getX());
			int bottomMargin = (int) (parentHeight - event.getY());
			int gravity = Gravity.LEFT;
			
			if (rightMargin < width) {
				gravity = Gravity.RIGHT;
				lp.rightMargin = rightMargin - (width / 2);
			} else {
				lp.leftMargin = (int) event.getX() - (width / 2);
			}

			if (bottomMargin < height) {
				gravity = gravity | Gravity.BOTTOM;
				lp.bottomMargin = bottomMargin - (height / 2);
			} else {
				gravity = gravity | Gravity.TOP;
				lp.topMargin = (int) event.getY() - (height / 2);
			}
			lp.gravity = gravity;

			view.setLayoutParams(lp);
			// Saved as right||bottom||x||y, the four tokens that positionProfileView reads back as
			// right, bottom, left and top.
			mPositionCoords = rightMargin + "||" + bottomMargin + "||"
					+ (int) event.getX() + "||" + (int) event.getY();
			PrefrenceUtils.saveProfileViewPosition(mPositionCoords);
			mProfileView.setVisibility(View.VISIBLE);
			Log.v(TAG, "on drop");
			break;

		default:
			break;

		}
		// Returning true for every event, including DRAG_STARTED, keeps this listener receiving
		// the rest of the drag, the drop among it.
		return true;
	}

	/**
	 * Receives the ordered local push broadcast while this activity is resumed and aborts it, so
	 * lower-priority receivers don't get it.
	 */
	private BroadcastReceiver mLocalParsePushReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.v(TAG, "aborting urban airship push");

			abortBroadcast();

		}
	};

	@Override
	public void onProfileClick(View view) {
		// A tap on the profile avatar opens the user screen.
		startActivity(new Intent(sActivityInstance, UserActivity.class));
	}

	// ****************lexi leve changing****************************
	private class lexileLevelChangeAsync extends
			AsyncTask<Login, Void, Boolean> {

		/**
		 * 1 marks a response-handling error and 2 an I/O error; onPostExecute picks the dialog
		 * from this value.
		 */
		int exception = 0;
		UserResponse userResponse;
		User uservaluesResponse = new User();

		@Override
		protected Boolean doInBackground(final Login... params) {

			Boolean isSuccess = false;
			APIExecutor executor = new APIExecutor(
					NewsOMeticApplication.getInstance());
			try {
				Map<String, String> userparamsMap = new LinkedHashMap<String, String>();
				userparamsMap.put("token", PrefrenceUtils.getLoginToken());
				// GETs the user info with the saved login token; onResume starts this task only
				// when a token exists.
				userResponse = (UserResponse) executor.executeAndGet(
						NewsApiTypes.USER_INFO.url, userparamsMap,
						new UserAuthHandler(NewsOMeticApplication.getInstance(),
								NewsApiTypes.USER_INFO), APIExecutor.RequestType.GET);

				// Copies name, role, chat room and level; only chatroom and level are used
				// afterwards.
				uservaluesResponse.name = userResponse.getUserValues().name;
				uservaluesResponse.role = userResponse.getUserValues().role;
                uservaluesResponse.chatroom = userResponse.getUserValues().chatroom;
                uservaluesResponse.level = userResponse.getUserValues().level;
				isSuccess = true;

			} catch (APIHandlingException e) {
				e.printStackTrace();
				exception = 1;
			} catch (IOException e) {
				e.printStackTrace();
				exception = 2;
			} finally {
				executor.release();
			}
			return isSuccess;
		}

		@Override
		protected void onPostExecute(final Boolean result) {
			super.onPostExecute(result);
			if (result != null && result) {
				if (uservaluesResponse != null) {
					if( uservaluesResponse.chatroom != null && uservaluesResponse.chatroom.length()>0 )
						PrefrenceUtils.setChatAvailable(uservaluesResponse.chatroom);
					// A level that is empty or the literal text "null" leaves the stored grade
					// untouched.
					if( uservaluesResponse.level != null && uservaluesResponse.level.length()>0 &&
                        !uservaluesResponse.level.equalsIgnoreCase("null")) {
						// Maps "1-2" to "12", "3-4" to "34", and "5-6" or "5+" to "56"; any other
						// level leaves grade empty, and that empty value is still stored below.
						String grade = "";
						if( uservaluesResponse.level.equals("1-2") )
							grade = "12";
						else if( uservaluesResponse.level.equals("3-4") )
							grade = "34";
						else if( uservaluesResponse.level.equals("5-6") || uservaluesResponse.level.equals("5+") )
							grade = "56";


						// When the server level maps to a different grade, every article row is
						// marked as having no questions and a zero timestamp, so its questions are
						// fetched again, and the new grade is saved.
						if( PrefrenceUtils.getGrade() != null && !PrefrenceUtils.getGrade().equals(grade )) {
                            // clean question-available so questions will get updated next time
                            ContentValues valuesArt = new ContentValues();
                            valuesArt.put("questions_available", "0");
                            valuesArt.put("update_timestamp", "0");
                            NewsOMeticApplication.getInstance().getContentResolver().update(
                                    NewsOMeticContract.Articles.CONTENT_URI, valuesArt, null, null);
                        }
						// Saved even when it is unchanged or when no grade was stored before.
						PrefrenceUtils.setGrade(grade);
					}
				}
			} else {
				switch (exception) {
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

	/**
	 * Prefers a bundled drawable when a resource id is stored and the profile is marked as
	 * resource-based; otherwise Picasso loads the saved URL with the default avatar as
	 * placeholder. Does nothing until onPostCreate has found a profile view.
	 */
	public void onAvatarUpdated() {
		if (mProfileView != null) {
			mProfileView.setBorderColor(getResources().getColor(R.color.color_2551a5));
			if (PrefrenceUtils.getUserPicId() != -1 && PrefrenceUtils.isCurrentProfileViewFromRes()) {
				mProfileView.setImageDrawable(getResources().getDrawable((PrefrenceUtils.getUserPicId())));
			} else {
				Picasso.with(this).load(PrefrenceUtils.getUserPicUrl())
						.placeholder(R.drawable.default_avtar).into(mProfileView);

			}
		}

	}

	/**
	 * Show the Error Alerts
	 * 
	 * @param title
	 *            Title of alert
	 * @param msg
	 *            message of alert
	 */
	public void ExceptionAlert(final String title, final String msg) {

		// At most one dialog shows at a time and none while paused; an error raised while a dialog
		// is up, or after onPause, is dropped.
		if (mDialog == null || !mDialog.isShowing()) {
			if (mIsActivityResume) {

				mDialog = new AlertDialog.Builder(this).setTitle(title)
						.setMessage(msg)
						.setPositiveButton("OK", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								return;
							}
						}).show();
				// Centres the message text; it is looked up after show() because the dialog's
				// views exist only from then on.
				TextView messageText = (TextView) mDialog
						.findViewById(android.R.id.message);
				messageText.setGravity(Gravity.CENTER);
			}
		}
	}

	/**
	 * Same guards; the caller's listener handles the OK button.
	 */
	public void ExceptionAlert(final String title, final String msg, DialogInterface.OnClickListener listener) {

		if (mDialog == null || !mDialog.isShowing()) {
			if (mIsActivityResume) {

				mDialog = new AlertDialog.Builder(this).setTitle(title)
						.setMessage(msg)
						.setPositiveButton("OK", listener).show();
			}
		}
	}
	/**
	 * Both buttons share one listener, which tells them apart by its button argument; cancelable
	 * controls whether back or an outside tap dismisses the dialog.
	 */
	public void ExceptionAlert(final String title, final String msg,int positiveButtonResId, int negativeButtonResId,
							   DialogInterface.OnClickListener listener, boolean cancelable ) {

		if (mDialog == null || !mDialog.isShowing()) {
			if (mIsActivityResume) {

				mDialog = new AlertDialog.Builder(this).setTitle(title)
						.setMessage(msg)
						.setPositiveButton(positiveButtonResId, listener)
						.setNegativeButton(negativeButtonResId, listener)
						.setCancelable(cancelable)
						.show();
			}
		}
	}
	public void ExceptionAlert(final String title, final String msg,int positiveButtonResId,
							   DialogInterface.OnClickListener listener, boolean cancelable ) {

		if (mDialog == null || !mDialog.isShowing()) {
			if (mIsActivityResume) {

				mDialog = new AlertDialog.Builder(this).setTitle(title)
						.setMessage(msg)
						.setPositiveButton(positiveButtonResId, listener)
						.setCancelable(cancelable)
						.show();
			}
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// On OK for a request made with AVATAR_RQUEST_CODE, opens DrawingActivity with the article
		// index (-1 if absent) and the edition id from the result data. AvatarActivity returns its
		// own launch intent, so these extras come from whoever launched it.
		if( requestCode == AVATAR_RQUEST_CODE ) {
			if( resultCode == RESULT_OK ) {
				Intent i = new Intent(this, DrawingActivity.class);
				i.putExtra("article_index", data.getIntExtra("article_index", -1));
				i.putExtra("edition_id", data.getStringExtra("edition_id"));
				startActivity(i);
			}
		}
	}

	private static class AvatarUpdateReceiver extends BroadcastReceiver {

		/**
		 * Weak so the registration doesn't keep a destroyed activity reachable; once the reference
		 * is cleared, onReceive does nothing.
		 */
		private WeakReference<BaseActivity> activityRef;

		public AvatarUpdateReceiver(BaseActivity activity) {
			this.activityRef = new WeakReference<BaseActivity>(activity);
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			if (activityRef.get() != null) {
				activityRef.get().onAvatarUpdated();
			}
		}
	}


	/**
	 * Builds a notification with the default sound whose tap and both actions open SplashActivity;
	 * the fixed id 0 makes each call replace the previous notification.
	 */
	public void showNotification(String value) {
		Uri notificationSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

				PendingIntent pendingnotificationIntent = PendingIntent.getActivity(this, 0, new Intent(this, SplashActivity.class), 0);

				Notification n  = new Notification.Builder(this)
						.setContentTitle(getResources().getString(R.string.app_name))
						.setContentText(value)
						.setSmallIcon(R.drawable.ic_launcher)
						.setContentIntent(pendingnotificationIntent)
						.setSound(notificationSound)
						.addAction(R.drawable.ic_launcher, "View", pendingnotificationIntent)
						.addAction(0, "Remind", pendingnotificationIntent).build();

				NotificationManager notificationManager =
						(NotificationManager) getSystemService(NOTIFICATION_SERVICE);

				notificationManager.notify(0, n);

			}

}
