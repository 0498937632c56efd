/*
 * Parses a mystery-word reply into a MysteryWord held in a MysteryWordResponse. The word and clue
 * are taken from the first object of the JSON array.
 */
package com.prirovo.newsomatic.schoolpro.api;

import android.content.ContentProviderOperation;
import android.content.Context;

import com.prirovo.newsomatic.schoolpro.model.MysteryWord;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MysteryWordHandler extends JSONHandler{

	public MysteryWordHandler(Context c, APIConstants.NewsApiTypes types) {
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
		try{
			MysteryWordResponse mysteryWordRes=new MysteryWordResponse();
			JSONArray jArr = new JSONArray(json);
			if(jArr.length()>0){
				JSONObject mysteryWordObj=(JSONObject)jArr.get(0);
				MysteryWord mysteryWord=new MysteryWord();
				// Both word1 and clue are required, so a missing key or malformed JSON raises
				// APIHandlingException. An empty array returns a response whose mystery word is
				// null.
				mysteryWord.setWord(mysteryWordObj.getString("word1"));
				mysteryWord.setClue(mysteryWordObj.getString("clue"));
				mysteryWordRes.setMysteryWord(mysteryWord);
			}
			return mysteryWordRes;
		}catch (JSONException e) {
			throw new APIHandlingException("Error in parsing json ", e);
		}

	}

}
