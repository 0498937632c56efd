/*
 * Parses the printable-article reply into an Article held in an ArticleResponse, filling only the
 * print fields: body, cover, citation, heading, subheading, captions and the Spanish text. As with
 * the article-detail handler, a body containing "invalid token" becomes a 401 APIHandlingException
 * before parsing. Only the first element of the JSON array is read.
 */
package com.prirovo.newsomatic.schoolpro.api;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.util.Log;

import com.prirovo.newsomatic.schoolpro.model.Article;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PrintValuesHandler extends JSONHandler {
    public PrintValuesHandler(Context c, APIConstants.NewsApiTypes types) {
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
        Log.e("PARSE", ".........." + json);
        try {
            // This check precedes the JSON parse so that an expired login reports status 401
            // instead of a parse error. It is not caught by the JSONException handler below.
            if (json != null && json.contains("invalid token")) {
                throw new APIHandlingException("API Error status code 401")
                        .setStatusCode(401).setStatusMessage(
                                "Login Required.");
            }
            ArticleResponse articleResponse = new ArticleResponse();
            JSONArray jArr = new JSONArray(json);
            if (jArr.length() > 0) {
                JSONObject article = (JSONObject) jArr.get(0);
                Article articles = new Article();
                // Every key here is required, so one missing key fails the whole parse. The
                // heading and subheading come from titre1 and soustitre1.
                articles.printbody = article.getString("body");
                articles.printcover = article.getString("cover");
                articles.printcitation = article.getString("citation");
                articles.printheader = article.getString("titre1");
                articles.printsubheader = article.getString("soustitre1");
                articles.printcaption11 = article.getString("caption11");
                articles.printcaption11_spanish = article.getString("caption11_spanish");
                articles.printspanish = article.getString("spanish");
                articles.printcaption12 = article.getString("caption12");
                // The Article is set only when the array has an element, so an empty array returns
                // a response with null article values.
                articleResponse.setArticleValues(articles);
            }
            return articleResponse;
        } catch (JSONException e) {
            throw new APIHandlingException("Error in parsing json ", e);
        }

    }

}
