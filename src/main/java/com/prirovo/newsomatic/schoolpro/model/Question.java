/*
 * Data holder for one question and its answer choices. The constructor creates an empty answer
 * list for addAns to append to and sets user_answer to null.
 */
package com.prirovo.newsomatic.schoolpro.model;

import java.util.ArrayList;
import java.util.List;

public class Question {
    public String question_id;
    public String question;
    public String type;
    public String user_answer;

    public String editionId;
    public int editionIndex;
    public int articleId;

    public List<Answer> answerList;

    public Question(){
        answerList = new ArrayList<Answer>();
        user_answer = null;
    }

    public void addAns(Answer mAnswer){
        answerList.add(mAnswer);
    }
}
