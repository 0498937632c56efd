/*
 * Tests the content provider through the application's ContentResolver, so each call is routed by
 * its URI to the table behind it. One test runs insert, query, update and delete on nine contract
 * URIs, using only the _id column. The other checks that the question-to-answer join URI keeps
 * questions that have no answer.
 */
package com.prirovo.newsomatic.schoolpro.provider;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.prirovo.newsomatic.schoolpro.AppTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(AppTestRunner.class)
public class NewsOMeticContentProviderTest {
    /**
     * JUnit makes a new instance of the class for each test, so each test gets this field afresh.
     */
    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    /**
     * Counts the rows that match a selection and closes the cursor; with a null selection the
     * whole table is counted and args is an empty array.
     */
    private int count(Uri uri, String selection, String... args) {
        Cursor c = resolver.query(uri, null, selection, args, null);
        int n = c.getCount();
        c.close();
        return n;
    }

    @Test
    public void everyTableTakesInsertQueryUpdateAndDelete() {
        Uri[] uris = {NewsOMeticContract.Editions.CONTENT_URI, NewsOMeticContract.EditionRead.CONTENT_URI,
                NewsOMeticContract.Articles.CONTENT_URI, NewsOMeticContract.SavedArticles.CONTENT_URI,
                NewsOMeticContract.TimeLines.CONTENT_URI, NewsOMeticContract.Draw.CONTENT_URI,
                NewsOMeticContract.Questions.CONTENT_URI, NewsOMeticContract.Answers.CONTENT_URI,
                NewsOMeticContract.MysteryWords.CONTENT_URI};
        for (Uri uri : uris) {
            ContentValues values = new ContentValues();
            values.put("_id", "7");
            // The URI returned by insert is the table URI with the new row's id appended, so _id 7
            // gives the table URI followed by /7.
            assertEquals(uri + "/7", resolver.insert(uri, values).toString());
            assertEquals(uri.toString(), 1, count(uri, "_id=?", "7"));

            values.put("_id", "8");
            // update returns the number of rows changed, so 1 means exactly the row with _id 7 was
            // renumbered to 8.
            assertEquals(uri.toString(), 1, resolver.update(uri, values, "_id=?", new String[]{"7"}));
            assertEquals(uri.toString(), 1, count(uri, "_id=?", "8"));

            assertEquals(uri.toString(), 1, resolver.delete(uri, "_id=?", new String[]{"8"}));
            // With no selection the whole table is counted, so 0 here shows the delete left the
            // table empty.
            assertEquals(uri.toString(), 0, count(uri, null));
        }
    }

    @Test
    public void questionsJoinTheirAnswers() {
        ContentValues question = new ContentValues();
        question.put("Question_id", "q1");
        question.put("QuestionTEXT", "Which planet is red?");
        resolver.insert(NewsOMeticContract.Questions.CONTENT_URI, question);
        question.put("Question_id", "q2");
        resolver.insert(NewsOMeticContract.Questions.CONTENT_URI, question);
        ContentValues answer = new ContentValues();
        answer.put("Question_id", "q1");
        answer.put("AnswerText", "Mars");
        resolver.insert(NewsOMeticContract.Answers.CONTENT_URI, answer);

        // The column is qualified with the table name because both tables have Question_id, and
        // sorting by it puts q1 before q2.
        Cursor c = resolver.query(NewsOMeticContract.Questions.CONTENT_QUES_JOIN_ANSWER,
                new String[]{"Questions.Question_id", "AnswerText"}, null, null, "Questions.Question_id");
        assertEquals(2, c.getCount());
        c.moveToFirst();
        assertEquals("Mars", c.getString(1));
        c.moveToNext();
        // q2 has no answer row, so its AnswerText comes back as SQL NULL, which getString returns
        // as null.
        assertNull(c.getString(1));
        c.close();
    }
}
