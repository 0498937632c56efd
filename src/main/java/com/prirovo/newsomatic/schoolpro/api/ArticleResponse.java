/*
 * Holds an article result: either raw detail text, set by ArticleHandler through the string
 * constructor, or a parsed Article, set by the value handlers after the no-argument constructor.
 */
package com.prirovo.newsomatic.schoolpro.api;

import com.prirovo.newsomatic.schoolpro.model.Article;

public class ArticleResponse implements APIResponse {
	private Article articleValues;
	private String articleDetail;

	public Article getArticleValues() {
		return articleValues;
	}

	public void setArticleValues(Article articleValues) {
		this.articleValues = articleValues;
	}

	public ArticleResponse() {
	}

	public ArticleResponse(String articleDetail) {
		this.articleDetail = articleDetail;
	}

	public String getArticleDetail() {
		return articleDetail;
	}

	public void setArticleDetail(String articleDetail) {
		this.articleDetail = articleDetail;
	}

}
