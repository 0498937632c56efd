/*
 * Parses an email authentication reply into an EmailResponse. The reply is a JSON array whose
 * first object must carry a status string. An empty array leaves the email status null. Malformed
 * JSON or a missing status key becomes an APIHandlingException. parse returns null, so only
 * parseAndGetResponse gives a result.
 */
package com.prirovo.newsomatic.schoolpro.api;

import android.content.ContentProviderOperation;
import android.content.Context;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EmailAuthHandler extends JSONHandler {

	public EmailAuthHandler(Context c, APIConstants.NewsApiTypes types) {
		super(c, types);
	}

	@Override
	public ArrayList<ContentProviderOperation> parse(String json) throws APIHandlingException {
		return null;
	}

	@Override
	public APIResponse parseAndReturn(String json) throws APIHandlingException {
		try {
			EmailResponse emailResponse = new EmailResponse();
			JSONArray jArr = new JSONArray(json);
			if (jArr.length() > 0) {

				JSONObject emailResponseObject = (JSONObject) jArr.get(0);
				Email emailAuth = new Email();
				emailAuth.status = emailResponseObject.getString("status");
				emailResponse.setEmailStatus(emailAuth);
			}
			return emailResponse;
		} catch (JSONException e) {
			throw new APIHandlingException("Error in parsing json ", e);
		}

	}

}
