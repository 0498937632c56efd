package com.prirovo.newsomatic.schoolpro.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.content.LocalBroadcastManager;

import com.prirovo.newsomatic.schoolpro.NewsOMeticApplication;
import com.prirovo.newsomatic.schoolpro.R;
import com.prirovo.newsomatic.schoolpro.utils.DateUtils;
import com.prirovo.newsomatic.schoolpro.utils.PrefrenceUtils;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Fetches the logged-in user's profile from user.php and stores it in the preferences; a failed
 * fetch leaves them as they are.
 */
public class RetrieveUser extends AsyncTask<Void, Void, User2> {

	private final Context mContext;

	public RetrieveUser(Activity activity) {
		mContext = activity.getApplicationContext();
	}

	@Override
	protected User2 doInBackground(Void... params) {
		APIExecutor apiExecutor = new APIExecutor(NewsOMeticApplication.getInstance());
		try {
			Map<String, String> userParams = new LinkedHashMap<String, String>();
			userParams.put("token", PrefrenceUtils.getLoginToken());
			UserTokenResponse userResponse = (UserTokenResponse) apiExecutor.executeAndGet(
					APIConstants.NewsApiTypes.USER_INFO.url, userParams,
					new User2Handler(NewsOMeticApplication.getInstance(), APIConstants.NewsApiTypes.USER_INFO),
					APIExecutor.RequestType.GET);
			return userResponse.getUserValues();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			apiExecutor.release();
		}
	}

	@Override
	protected void onPostExecute(User2 user) {
		setUser(mContext, user);
	}

	/**
	 * Stores the role, chat room, grade, screen name, birth date and avatar the server holds for
	 * the user, and tells the screens that the avatar changed. A null user changes nothing.
	 */
	public static void setUser(Context context, User2 user) {
		if (user == null) {
			return;
		}
		if (user.role != null && user.role.length() > 0) {
			PrefrenceUtils.setTeacher(user.role.equals("teacher"));
		}
		if (user.chatroom != null && user.chatroom.length() > 0) {
			PrefrenceUtils.setChatAvailable(user.chatroom);
		}
		if ("1-2".equals(user.level)) {
			PrefrenceUtils.setGrade("12");
		} else if ("3-4".equals(user.level)) {
			PrefrenceUtils.setGrade("34");
		} else if ("5-6".equals(user.level) || "5+".equals(user.level)) {
			PrefrenceUtils.setGrade("56");
		}
		if (user.screen_name != null && user.screen_name.length() > 0) {
			PrefrenceUtils.saveUserInfo(user.screen_name, DateUtils.parseEditionDate(user.dob));
		}
		// The same avatars as the profile screen offers: 1 kitten, 2 dog, 3 monkey, 4 frog, 5 llama.
		int[][] avatars = {
				{R.drawable.kitten, R.id.btn_cat_picture},
				{R.drawable.dog, R.id.btn_dog_pic},
				{R.drawable.monkey, R.id.btn_monkey_pic},
				{R.drawable.frog, R.id.btn_frog_pic},
				{R.drawable.llama_picture, R.id.btn_llama_pic}};
		int type = 0;
		try {
			type = Integer.parseInt(user.avatar_type);
		} catch (NumberFormatException e) {
			type = 0;
		}
		if (type >= 1 && type <= avatars.length) {
			PrefrenceUtils.saveUserProfilePicId(avatars[type - 1][0]);
			PrefrenceUtils.saveUserProfilePicViewId(avatars[type - 1][1]);
			PrefrenceUtils.setCurrentProfileViewFromRes(true);
		} else if (user.avatar != null && user.avatar.length() > 0) {
			PrefrenceUtils.saveUserProfilePicPath(user.avatar);
			PrefrenceUtils.saveUserProfilePicId(-1);
			PrefrenceUtils.setCurrentProfileViewFromRes(false);
		}
		LocalBroadcastManager.getInstance(context).sendBroadcast(
				new Intent("com.prirovo.newsometic.avatar_updated"));
	}
}
