/*
 * Parses a login reply into a Login held in a LoginResponse. The reply is a JSON array whose first
 * object holds the authentication data. Only the first element is read. An empty array returns a
 * response whose login values are null.
 */
package com.prirovo.newsomatic.schoolpro.api;

import android.content.ContentProviderOperation;
import android.content.Context;

import com.prirovo.newsomatic.schoolpro.model.Login;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginAuthHandler extends JSONHandler {

	public LoginAuthHandler(Context c, APIConstants.NewsApiTypes types) {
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
			LoginResponse loginResponse = new LoginResponse();
			JSONArray jArr = new JSONArray(json);
			if (jArr.length() > 0) {
				JSONObject loginResponseObject = (JSONObject) jArr.get(0);
				Login loginAuth = new Login();
				// The authenticated and token keys are required, so a missing one raises
				// APIHandlingException. The username defaults to an empty string and the role to
				// null.
				loginAuth.authentication = loginResponseObject.getString("authenticated");
				loginAuth.token = loginResponseObject.getString("token");
				loginAuth.username = loginResponseObject.optString("username", "");
				loginAuth.role = loginResponseObject.optString("role", null);
				loginResponse.setLoginValues(loginAuth);
			}
			return loginResponse;

		} catch (JSONException e) {
			throw new APIHandlingException("Error in parsing json ", e);
		}

	}

}
