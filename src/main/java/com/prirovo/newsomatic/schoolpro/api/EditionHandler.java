/*
 * Parses the edition reply into an Edition held in an EditionResponse. The Edition holds the
 * edition id, ten draw slots, feature and poll flags, the edition date, timestamp and background,
 * and one summary per article. Parsing also writes the app-active flag, and when the app is off
 * the app URL, into PrefrenceUtils. The keys edition, edition_info (with timestamp and background)
 * and articles_info (with mainimage, background and timestamp per entry) are required. A missing
 * one raises APIHandlingException.
 */
package com.prirovo.newsomatic.schoolpro.api;

import android.content.ContentProviderOperation;
import android.content.Context;

import com.prirovo.newsomatic.schoolpro.model.Article;
import com.prirovo.newsomatic.schoolpro.model.Draw;
import com.prirovo.newsomatic.schoolpro.model.Edition;
import com.prirovo.newsomatic.schoolpro.utils.DateUtils;
import com.prirovo.newsomatic.schoolpro.utils.PrefrenceUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EditionHandler extends JSONHandler {

	public EditionHandler(Context c, APIConstants.NewsApiTypes types) {
		super(c, types);
	}

	@Override
	public ArrayList<ContentProviderOperation> parse(String json) throws APIHandlingException {
		return null;
	}

	@Override
	public APIResponse parseAndReturn(String json) throws APIHandlingException {
		try {
			EditionResponse editionResponse = new EditionResponse();
			// drop the "edition 357" marker so the rest parses as a JSON array
			String json_microseconds = json.replace("edition 357", "");
			JSONArray jArr = new JSONArray(json_microseconds);
			if (jArr.length() > 0) {
				JSONObject obj = (JSONObject) jArr.get(0);
				Edition editions = new Edition();

				editions.editionID = obj.getString("edition");
				// editionSequence comes from the same "edition" key as editionID, so the two
				// always hold equal values.
				editions.editionSequence = obj.getString("edition");
				// Exactly ten draws are always added, from draw1/draw_winner1 through
				// draw10/draw_winner10. Missing keys give empty strings, so a reply with three
				// draws still yields ten entries.
				for (int i = 1; i <= 10; i++) {
					Draw draw = new Draw();
					draw.draw = obj.optString("draw" + i);
					draw.drawUrl = obj.optString("draw_winner" + i);
					editions.addDraw(draw);
				}
				editions.isNewsBiteAvail = obj.optString("presencenb", null);
				editions.isAppActive = obj.optString("appactive", null);
				editions.poll_url = obj.optString("poll_url", null);
				editions.poll_activated = obj.optString("poll_activated", "false");
				editions.editiondate = obj.optString("editiondate_ext", "");
				// The app counts as active when appactive is absent or equals "OUI" in any case.
				// Only "NON" turns it off and stores urlapp_android, which is null if absent. Any
				// other value leaves the preferences untouched.
				if ((editions.isAppActive != null && editions.isAppActive.equalsIgnoreCase("OUI"))
						|| editions.isAppActive == null) {
					PrefrenceUtils.setIsAppActive(true);
				} else {
					if (editions.isAppActive != null && editions.isAppActive.equalsIgnoreCase("NON")) {
						PrefrenceUtils.setIsAppActive(false);
						PrefrenceUtils.setAppUrl(obj.optString("urlapp_android", null));
					}
				}
				// The preferences above are already written, so a failure from here on still
				// leaves them updated even though the call throws.
				JSONObject edition_info = obj.getJSONObject("edition_info");
				JSONArray news_byte = obj.optJSONArray("news_byte");
				if (news_byte != null) {
					editions.newsBitesStr = news_byte.toString();
				}
				// The raw timestamp string is handed to DateUtils.parseEditionDate, and the
				// Edition stores whatever that returns.
				editions.timestamp = DateUtils.parseEditionDate(edition_info.getString("timestamp"));
				editions.imageUrl = edition_info.getString("background");

				JSONArray aticleInfo = obj.getJSONArray("articles_info");
				for (int i = 0; i < aticleInfo.length(); i++) {
					JSONObject articleObj = (JSONObject) aticleInfo.get(i);
					Article articles = new Article();
					// Article ids are 1-based positions in articles_info: the third entry gets id
					// 3.
					articles.articleId = i + 1;

					articles.articleImageUrl = articleObj.getString("mainimage");
					articles.articleBackgImageUrl = articleObj.getString("background");
					articles.timestamp = articleObj.getString("timestamp");

					editions.addArticle(articles);
				}

				editionResponse.setEdition(editions);
			}
			return editionResponse;

		} catch (JSONException e) {
			throw new APIHandlingException("Error in parsing json ", e);
		}
	}

}
