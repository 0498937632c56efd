/*
 * Turns the JSON text of user.php into a UserTokenResponse holding a User2. parseAndReturn reads
 * the first array element's strings with optString and its four lists through optArray, so absent
 * keys give null strings or empty lists. Malformed JSON becomes an APIHandlingException. parse
 * builds no provider operations and returns null.
 */
package com.prirovo.newsomatic.schoolpro.api;

import android.content.ContentProviderOperation;
import android.content.Context;

import com.prirovo.newsomatic.schoolpro.model.Article;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the whole profile from the first element of user.php's array. Missing keys give null
 * values and empty lists, as for an unknown token.
 */
public class User2Handler extends JSONHandler {

	public User2Handler(Context c, APIConstants.NewsApiTypes types) {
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
			UserTokenResponse userResponse = new UserTokenResponse();
			JSONArray jArr = new JSONArray(json);
			// An empty array leaves the response without a user, so getUserValues returns null,
			// which RetrieveUser.setUser treats as nothing to store.
			if (jArr.length() > 0) {
				JSONObject userObject = (JSONObject) jArr.get(0);
				User2 user = new User2();
				user.role = userObject.optString("role", null);
				user.chatroom = userObject.optString("chatroom", null);
				user.level = userObject.optString("level", null);
				user.screen_name = userObject.optString("screen_name", null);
				user.dob = userObject.optString("dob", null);
				user.avatar = userObject.optString("avatar", null);
				user.avatar_type = userObject.optString("avatar_type", null);

				user.saved_articles = new ArrayList<Article>();
				JSONArray saved = optArray(userObject, "saved_articles");
				for (int i = 0; i < saved.length(); i++) {
					JSONObject savedObj = saved.getJSONObject(i);
					Article article = new Article();
					// Within each saved entry both keys are required: a missing article or
					// edition, or an article that is not a number, throws JSONException and fails
					// the whole parse.
					article.articleId = savedObj.getInt("article");
					article.editionId = savedObj.getString("edition");
					user.saved_articles.add(article);
				}
				user.valid_articles = new ArrayList<Integer>();
				JSONArray validArticles = optArray(userObject, "valid_articles");
				for (int i = 0; i < validArticles.length(); i++) {
					user.valid_articles.add(validArticles.getInt(i));
				}
				user.drawings = new ArrayList<String>();
				JSONArray drawings = optArray(userObject, "drawings");
				for (int i = 0; i < drawings.length(); i++) {
					user.drawings.add(drawings.getString(i));
				}
				user.valid_drawing = new ArrayList<Integer>();
				JSONArray validDrawing = optArray(userObject, "valid_drawing");
				for (int i = 0; i < validDrawing.length(); i++) {
					user.valid_drawing.add(validDrawing.getInt(i));
				}
				userResponse.setUserValues(user);
			}
			return userResponse;

		} catch (JSONException e) {
			throw new APIHandlingException("Error in parsing json ", e);
		}
	}

	/**
	 * Gives the array under key, or a new empty array when the key is absent or holds no array, so
	 * the loops above simply run zero times.
	 */
	private static JSONArray optArray(JSONObject obj, String key) {
		JSONArray arr = obj.optJSONArray(key);
		return arr != null ? arr : new JSONArray();
	}

}
