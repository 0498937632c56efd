/*
 * Data holder for one edition and its contents. The constructor creates empty article and draw
 * lists, and addArticle and addDraw append to them in call order without checking for duplicates.
 */
package com.prirovo.newsomatic.schoolpro.model;

import java.util.ArrayList;
import java.util.List;

public class Edition {
	public String editionID;
	public String editiondate;
	public String isAppActive;
	public String imageUrl;
	public String isNewsBiteAvail;
	public String newsBitesStr;
	public String poll_activated;
	public String poll_url;
	public String editionSequence;
	public int editionIndex;
	public long timestamp;
	public List<Article> articleList ;
	public List<Draw> drawList ;

	public Edition(){
		articleList = new ArrayList<Article>();
		drawList = new ArrayList<Draw>();
	}

	public void addArticle(Article mArt){
		articleList.add(mArt);
    }
	
	public void addDraw(Draw mDraw){
		drawList.add(mDraw);
    }
}
