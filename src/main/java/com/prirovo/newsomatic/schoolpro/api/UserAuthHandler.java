package com.prirovo.newsomatic.schoolpro.api;

import android.content.ContentProviderOperation;
import android.content.Context;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the account values from the first element of user.php's array. Every key is optional: the
 * answer to an unknown token has none, and must not fail the login that asked for it.
 */
public class UserAuthHandler extends JSONHandler {

	public UserAuthHandler(Context c, APIConstants.NewsApiTypes types) {
		super(c, types);
	}

	@Override
	public ArrayList<ContentProviderOperation> parse(String json)
			throws APIHandlingException {
		return null;
	}

	@Override
	public APIResponse parseAndReturn(String json)
			throws APIHandlingException {
		try {
			UserResponse userResponse = new UserResponse();
			JSONArray jArr = new JSONArray(json);
			if (jArr.length() > 0) {
				JSONObject userObject = (JSONObject) jArr.get(0);
				User user = new User();
				user.name = userObject.optString("name", null);
				user.role = userObject.optString("role", null);
				user.chatroom = userObject.optString("chatroom", null);
				user.level = userObject.optString("level", null);
				userResponse.setUserValues(user);
			}
			return userResponse;

		} catch (JSONException e) {
			throw new APIHandlingException("Error in parsing json ", e);
		}
	}

}
