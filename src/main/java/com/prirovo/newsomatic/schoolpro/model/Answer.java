/*
 * Plain data holder for one answer choice, filled and read through public fields.
 */
package com.prirovo.newsomatic.schoolpro.model;

public class Answer {
	public String answer_id;
	public String answer_text;
	public String is_correct;
	public String question_text;
	public String editionId;
	public int editionIndex;
	public int articleId;
}
