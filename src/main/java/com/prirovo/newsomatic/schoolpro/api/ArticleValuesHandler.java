/*
 * Parses the article-detail reply into an Article held in an ArticleResponse. The reply is a JSON
 * array whose first object carries one article's text, captions, translations, author, media flags
 * and poll settings. A body containing "invalid token" becomes a 401 error before any parsing.
 * Most keys are required, and any missing one aborts the parse. Poll settings and the question
 * list are optional. Each question's options become Answer objects attached to the question, and
 * each question with an id is attached to the article.
 */
package com.prirovo.newsomatic.schoolpro.api;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.util.Log;

import com.prirovo.newsomatic.schoolpro.model.Answer;
import com.prirovo.newsomatic.schoolpro.model.Article;
import com.prirovo.newsomatic.schoolpro.model.Question;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ArticleValuesHandler extends JSONHandler {
    public ArticleValuesHandler(Context c, APIConstants.NewsApiTypes types) {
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
            // The substring check runs before JSON parsing, so callers get status 401 with a login
            // message rather than a JSON parse error. That exception is not a JSONException, so
            // the catch below lets it pass through unchanged.
            if (json != null && json.contains("invalid token")) {
                throw new APIHandlingException("API Error status code 401")
                        .setStatusCode(401).setStatusMessage(
                                "Login Required.");
            }
            ArticleResponse articleResponse = new ArticleResponse();
            // A body that is not a JSON array throws JSONException, which is wrapped below. An
            // empty array returns a response whose article values stay null.
            JSONArray jArr = new JSONArray(json);
            if (jArr.length() > 0) {
                // Only the first element is read, and any further elements are ignored.
                JSONObject article = (JSONObject) jArr.get(0);
                Article articles = new Article();
                // getString throws when a key is absent, so every key read this way is required
                // and one missing key fails the whole article. Some fields take differently named
                // keys, such as french_caption from caption11_french and author_info from
                // author_image.
                articles.header1 = article.getString("header1");
                articles.titre1 = article.getString("titre1");
                articles.fond1 = article.getString("fond1");
                articles.soustitre1 = article.getString("soustitre1");
                articles.soustitre2 = article.getString("soustitre2");
                articles.fond11 = article.getString("fond11");
                articles.caption11 = article.getString("caption11");
                articles.caption12 = article.getString("caption12");
                articles.caption11_spanish = article.getString("caption11_spanish");
                articles.french_caption = article.getString("caption11_french");
                articles.arabic_caption = article.getString("caption11_arabic");
                articles.spanish = article.getString("spanish");
                articles.french = article.getString("french");
                articles.arabic = article.getString("arabic");
                articles.author1 = article.getString("author1");
                articles.bio1 = article.getString("author_bio");
                articles.video1 = article.getString("video1");
                articles.act = article.getString("act");
                articles.fact = article.getString("fact");
                articles.author_info = article.getString("author_image");
                articles.citation = article.getString("citation");
                articles.presenceimage1 = article.getString("presenceimage1");
                articles.presencevideo1 = article.getString("presencevideo1");
                articles.presencesound1 = article.getString("presencesound1");
                articles.presencesound2 = article.getString("presencesound2");
                articles.presencesound_french = article.getString("presencesound_french");
                articles.presencesound_arabic = article.getString("presencesound_arabic");
                articles.sound1 = article.getString("sound1");
                articles.sound2 = article.getString("sound2");
                articles.sound_french = article.getString("sound_french");
                articles.sound_arabic = article.getString("sound_arabic");
                // The poll settings are optional: without them the poll reads "false" and the URL
                // is empty.
                articles.pollactivated = article.optString("poll_activated", "false");
                articles.pollurl = article.optString("poll_url", "");
                // optJSONArray gives null when the key is missing or is not an array, and then the
                // article is returned with no questions.
                JSONArray questions = article.optJSONArray("questions");
                if (questions != null && questions.length() > 0) {
                    Log.e("ARRAY QUES", "........" + questions.length());
                    for (int i = 0; i < questions.length(); i++) {
                        JSONObject ques = (JSONObject) questions.get(i);
                        Question question = new Question();
                        // optString returns an empty string for a missing key, so absent question
                        // fields become "" rather than null.
                        question.question_id = ques.optString("question_id");
                        question.question = ques.optString("question");
                        question.type = ques.optString("type");
                        // A question without an options array is still kept, with no answers.
                        JSONArray options = ques.optJSONArray("options");
                        if (options != null) {
                            for (int j = 0; j < options.length(); j++) {
                                JSONObject option = (JSONObject) options
                                        .get(j);
                                Answer answer = new Answer();
                                answer.answer_id = option.optString("id");
                                answer.question_text = option.optString("text");
                                answer.is_correct = option
                                        .optString("is_correct");
                                question.addAns(answer);
                            }
                        }
                        // A question whose question_id is empty is dropped even after its options
                        // are built. For example, {"question":"Q","options":[...]} with no
                        // question_id adds nothing to the article.
                        if (question.question_id != null && question.question_id.length() > 0)
                            articles.addQues(question);
                    }
                }
                articleResponse.setArticleValues(articles);
            }
            return articleResponse;
        } catch (JSONException e) {
            throw new APIHandlingException("Error in parsing json ", e);
        }

    }

}
