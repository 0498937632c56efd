package com.prirovo.newsomatic.schoolpro.api;

import com.prirovo.newsomatic.schoolpro.model.Article;

import java.util.List;

/**
 * The whole profile of user.php: account values, profile, and what the user keeps on the server.
 * saved_articles and valid_articles line up by position, as do drawings and valid_drawing; the
 * valid_ lists hold the server's ids of those entries.
 */
public class User2 {
	public String role, chatroom, level;
	public String screen_name, dob, avatar, avatar_type;
	/**
	 * Only articleId and editionId (a bare number such as "118") are set.
	 */
	public List<Article> saved_articles;
	public List<Integer> valid_articles;
	public List<String> drawings;
	public List<Integer> valid_drawing;
}
