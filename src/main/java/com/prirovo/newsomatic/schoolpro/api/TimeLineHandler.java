package com.prirovo.newsomatic.schoolpro.api;

import android.content.ContentProviderOperation;
import android.content.Context;

import com.prirovo.newsomatic.schoolpro.model.TimeLine;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the "on this date" question from the first element of the JSON array: the event's text,
 * day and month, its picture, the right year and two wrong ones. An empty array or a missing key
 * fails the parse.
 */
public class TimeLineHandler extends JSONHandler {

	public TimeLineHandler(Context c, APIConstants.NewsApiTypes types) {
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
			TimeLineResponse timeLineResponse = new TimeLineResponse();
			JSONObject obj = new JSONArray(json).getJSONObject(0);
			TimeLine timeLine = new TimeLine();
			timeLine.setText(obj.getString("text"));
			timeLine.setDay(obj.getString("day"));
			timeLine.setMonth(obj.getString("month"));
			timeLine.setYear(obj.getString("year"));
			timeLine.setYear1(obj.getString("year1"));
			timeLine.setYear2(obj.getString("year2"));
			timeLine.setImageName(obj.getString("image"));
			timeLineResponse.setTimeLine(timeLine);
			return timeLineResponse;

		} catch (JSONException e) {
			throw new APIHandlingException("Error in parsing json ", e);
		}
	}

}
