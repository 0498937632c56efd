/*
 * Passes the reply through unparsed as an HtmlResponse. parse returns null, so parseAndGetResponse
 * is the path that yields a result.
 */
package com.prirovo.newsomatic.schoolpro.api;

import android.content.ContentProviderOperation;
import android.content.Context;

import java.util.ArrayList;

public class HtmlHandler extends JSONHandler {

	public HtmlHandler(Context c, APIConstants.NewsApiTypes types) {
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
		  return new HtmlResponse(json);
	}

}
