/*
 * Wraps the raw response text, unparsed, in an ArticleResponse. parse returns null, so
 * parseAndGetResponse is the only path that yields a result.
 */
package com.prirovo.newsomatic.schoolpro.api;

import android.content.ContentProviderOperation;
import android.content.Context;

import java.util.ArrayList;

public class ArticleHandler extends JSONHandler{

	public ArticleHandler(Context c, APIConstants.NewsApiTypes types) {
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
		return new ArticleResponse(json);
	}

}
