package com.prirovo.newsomatic.schoolpro.api;

/**
 * One row of the Saved_Article table, as the saved-articles list shows it.
 */
public class SavedArticle {
	public int articleId, editionIndex;
	public String editionId, titre1, thumb_Image, mainimage, backimage, authorimage, editiondate;
}
