/*
 * Exposes the app's SQLite tables through content URIs under one authority. A static UriMatcher
 * turns each URI path into an int code, and getType, query, insert, update and delete switch on
 * that code to pick a table. Reads go through buildExpandedSelection, which adds a read-only join
 * of Questions and Answers; updates and deletes go through buildSimpleSelection; inserts name the
 * table directly. Insert, update and delete each call notifyChange on the request URI, which
 * reaches cursors that query registered for it, and applyBatch runs several operations inside one
 * transaction.
 */
package com.prirovo.newsomatic.schoolpro.provider;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.BaseColumns;

import com.prirovo.newsomatic.schoolpro.utils.SelectionBuilder;

import java.util.ArrayList;

public class NewsOMeticContentProvider extends ContentProvider {
	private static final String TAG = "NewsOMeticContentProvider";
	private static final boolean LOGV = false;
	/**
	 * This is built during class initialisation. The int codes below are compile-time constants,
	 * so they already hold their values when buildUriMatcher runs.
	 */
	private static final UriMatcher sUriMatcher = buildUriMatcher();

	private static final int EDITIONS = 101;
	private static final int ARTICLES = 102;
	private static final int TIMELINES = 103;
	private static final int DRAW = 104;
	private static final int QUESTIONS =105;
	private static final int ANSWERS=106;
	private static final int QUES_JOIN_ANS=107;
	private static final int MYSTERYWORDS =108;


	private static final int ARTICLE_DETAIL=110;
	private static final int ARTICLE_DETAIL_JOI_ARTICLE=112;
	private static final int ARTICLE_DETAIL_DELETE=113;

	private static final int SAVED_ARTICLE=114;

	private static final int READ_EDITIONS=116;


	private NewsOMeticDatabase mOpenHelper;

	private static UriMatcher buildUriMatcher() {
		final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
		// Each path is matched exactly, with no wildcard or id segment. A URI such as
		// .../Editions/5 therefore returns NO_MATCH (-1), and every switch in this class then
		// throws UnsupportedOperationException.
		final String authority = "com.prirovo.newsometics.schoolpro.app.content";

		matcher.addURI(authority, "Editions", EDITIONS);
		matcher.addURI(authority, "Articles", ARTICLES);
		matcher.addURI(authority, "TimeLines", TIMELINES);
		matcher.addURI(authority, "Draw", DRAW);
		matcher.addURI(authority, "Questions", QUESTIONS);
		matcher.addURI(authority, "Answers", ANSWERS);
		matcher.addURI(authority, "QuestionsJoinAnswer", QUES_JOIN_ANS);
		matcher.addURI(authority, "MysteryWords", MYSTERYWORDS);

		matcher.addURI(authority, "ArticledetailJoinArticle", ARTICLE_DETAIL_JOI_ARTICLE);
		matcher.addURI(authority, "Article_Detail", ARTICLE_DETAIL);
		matcher.addURI(authority, "Article_Delete", ARTICLE_DETAIL_DELETE);
		matcher.addURI(authority, "Saved_Article", SAVED_ARTICLE);
		matcher.addURI(authority, "Read_Editions", READ_EDITIONS);
		return matcher;
	}

	@Override
	public boolean onCreate() {
		mOpenHelper = new NewsOMeticDatabase(getContext());
		return true;
	}

	@Override
	public String getType(Uri uri) {
		final int match = sUriMatcher.match(uri);
		switch (match) {
			case EDITIONS:
				return "vnd.android.cursor.dir/vnd.gen.editions";
			case ARTICLES:
				return "vnd.android.cursor.dir/vnd.gen.articles";
			case TIMELINES:
				return "vnd.android.cursor.dir/vnd.gen.timelines";

			case DRAW:
				return "vnd.android.cursor.dir/vnd.gen.draw";

			case QUESTIONS:
				return "vnd.android.cursor.dir/vnd.gen.Questions";

			case ANSWERS:
				return "vnd.android.cursor.dir/vnd.gen.Answers";

			case QUES_JOIN_ANS:
				return "vnd.android.cursor.dir/vnd.gen.Questions";

			case MYSTERYWORDS:
				return "vnd.android.cursor.dir/vnd.gen.mysterywords";

			case READ_EDITIONS:
				return "vnd.android.cursor.dir/vnd.gen.readeditions";


		    case SAVED_ARTICLE:
		    	return "vnd.android.cursor.dir/vnd.gen.Saved_Article";

			default:
				throw new UnsupportedOperationException("Unknown uri: " + uri);
		}
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
						String[] selectionArgs, String sortOrder) {
		final SQLiteDatabase db = mOpenHelper.getReadableDatabase();
		final int match = sUriMatcher.match(uri);
		// Uses the expanded selection so that the QUES_JOIN_ANS join can be read here; an unknown
		// URI throws before any cursor is created.
		final SelectionBuilder builder = buildExpandedSelection(uri, match);
		Cursor c = builder.where(selection, selectionArgs).query(db, projection, sortOrder);
		// notify cursor of change on Uri
		final Context context = getContext();
		// Registers the cursor for the request URI, so a later notifyChange on that same URI from
		// insert, update or delete notifies this cursor's observers.
		c.setNotificationUri(context.getContentResolver(), uri);
		return c;
	}

	/**
	 * Apply the given set of {@link ContentProviderOperation}, executing inside
	 * a {@link SQLiteDatabase} transaction. All changes will be rolled back if
	 * any single one fails.
	 */
	@Override
	public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations)
			throws OperationApplicationException {
		// A rollback of the whole batch depends on insert, update and delete, which the operations
		// call back into, getting this same database object from the helper so that their writes
		// join this transaction.
		final SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		db.beginTransaction();
		try {
			final int numOperations = operations.size();
			final ContentProviderResult[] results = new ContentProviderResult[numOperations];
			for (int i = 0; i < numOperations; i++) {
				// Passing the results array lets an operation use a back-reference to an earlier
				// result, such as the URI returned by an earlier insert.
				results[i] = operations.get(i).apply(this, results, i);
			}
			// This is reached only if every apply returned. If one throws, this line is skipped
			// and endTransaction in the finally block rolls back all earlier operations in the
			// batch.
			db.setTransactionSuccessful();
			return results;
		} finally {
			db.endTransaction();
		}
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		final SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		final int match = sUriMatcher.match(uri);
		// Only the codes listed here can be inserted; QUES_JOIN_ANS, ARTICLE_DETAIL and the other
		// matched paths fall to the default and throw.
		switch (match) {
			case EDITIONS: {
				// The row id returned by insert is not used. The returned URI is built from the
				// _ID the caller put in values, so callers must include _ID to get a URI naming
				// the new row. SQLiteDatabase.insert returns -1 on failure rather than throwing,
				// so this still notifies and returns a URI.
				db.insert("Editions", null, values);
				getContext().getContentResolver().notifyChange(uri, null);
				return NewsOMeticContract.Editions.buildEditionUri(values.getAsString(BaseColumns._ID));
			}
			case ARTICLES: {
				// The path is Articles but the table is Article. The same path-to-table pairs
				// appear in buildSimpleSelection and buildExpandedSelection, so a change to a
				// table name must be made in all three places.
				db.insert("Article", null, values);
				getContext().getContentResolver().notifyChange(uri, null);
				return NewsOMeticContract.Articles.buildArticleUri(values.getAsString(BaseColumns._ID));
			}
			case TIMELINES: {
				db.insert("Timeline", null, values);
				getContext().getContentResolver().notifyChange(uri, null);
				return NewsOMeticContract.TimeLines.buildTimeLineUri(values.getAsString(BaseColumns._ID));
			}
			case DRAW: {
				db.insert("Draw", null, values);
				getContext().getContentResolver().notifyChange(uri, null);
				return NewsOMeticContract.Draw.buildDrawUri(values.getAsString(BaseColumns._ID));
			}
			case QUESTIONS: {
				db.insert("Questions", null, values);
				getContext().getContentResolver().notifyChange(uri, null);
				return NewsOMeticContract.Questions.buildQuestionsUri(values.getAsString(BaseColumns._ID));
			}
			case ANSWERS: {
				db.insert("Answers", null, values);
				getContext().getContentResolver().notifyChange(uri, null);
				return NewsOMeticContract.Answers.buildAnswersUri(values.getAsString(BaseColumns._ID));
			}
			case MYSTERYWORDS: {
				db.insert("MysteryWord", null, values);
				getContext().getContentResolver().notifyChange(uri, null);
				return NewsOMeticContract.MysteryWords.buildMysteryWordsUri(values.getAsString(BaseColumns._ID));
			}
			case SAVED_ARTICLE:
			{
				db.insert("Saved_Article",null,values);
				getContext().getContentResolver().notifyChange(uri,null);
				return NewsOMeticContract.SavedArticles.buildSavedArticleUri(values.getAsString(BaseColumns._ID));
			}

			case READ_EDITIONS:
			{
				db.insert("ReadEdition",null,values);
				getContext().getContentResolver().notifyChange(uri,null);
				return NewsOMeticContract.EditionRead.buildReadEditionUri(values.getAsString(BaseColumns._ID));
			}
			default: {
				throw new UnsupportedOperationException("Unknown uri: " + uri);
			}
		}
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		final SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		// Writes use the simple selection, which has no join case, so a delete or update on the
		// QuestionsJoinAnswer URI throws rather than touching a joined table.
		final SelectionBuilder builder = buildSimpleSelection(uri);
		int retVal = builder.where(selection, selectionArgs).delete(db);
		// Notifies even when no row matched, and update does the same, so observers may be told of
		// a change when nothing changed.
		getContext().getContentResolver().notifyChange(uri, null);
		return retVal;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
					  String[] selectionArgs) {
		final SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		final SelectionBuilder builder = buildSimpleSelection(uri);
		int retVal = builder.where(selection, selectionArgs).update(db, values);
		getContext().getContentResolver().notifyChange(uri, null);
		return retVal;
	}

	/**
	 * Maps a URI to a single table for update and delete. It reads the match code itself and has
	 * no QUES_JOIN_ANS case.
	 */
	private SelectionBuilder buildSimpleSelection(Uri uri) {
		final SelectionBuilder builder = new SelectionBuilder();
		final int match = sUriMatcher.match(uri);
		switch (match) {
			case EDITIONS: {
				return builder.table("Editions");
			}
			case ARTICLES: {
				return builder.table("Article");

			}
			case TIMELINES: {
				return builder.table("Timeline");

			}
			case DRAW: {

				return builder.table("Draw");
			}

			case QUESTIONS: {
				return builder.table("Questions");

			}

			case ANSWERS: {
				return builder.table("Answers");

			}

			case MYSTERYWORDS: {
				return builder.table("MysteryWord");

			}
			case ARTICLE_DETAIL: {
				return builder.table("Article_Detail");
			}
			case SAVED_ARTICLE: {
				return builder.table("Saved_Article");
			}

			case READ_EDITIONS: {
				return builder.table("ReadEdition");
			}

			default: {
				throw new UnsupportedOperationException("Unknown uri: " + uri);
			}
		}
	}




	/**
	 * Maps a precomputed match code to the source that query reads from, either a single table or
	 * the Questions and Answers join; the URI is used only in the exception message.
	 */
	private SelectionBuilder buildExpandedSelection(Uri uri, int match) {
		final SelectionBuilder builder = new SelectionBuilder();
		switch (match) {
			case EDITIONS: {
				return builder.table("Editions");
			}
			case ARTICLES: {
				return builder.table("Article");
			}
			case TIMELINES: {
				return builder.table("Timeline");
			}
			case DRAW: {
				return builder.table("Draw");
			}
			case QUESTIONS: {
				return builder.table("Questions");
			}
			case ANSWERS: {
				return builder.table("Answers");
			}

			// questions with their answers, joined on the question id
			case QUES_JOIN_ANS: {
				// LEFT OUTER JOIN keeps a question that has no answers, as one row with null
				// answer columns. A question with three answers yields three rows, one for each
				// answer.
				final String table1 = "Questions"+" LEFT OUTER JOIN "+"Answers"+" ON "+
						"Questions"+"."+ "Question_id"+"="+"Answers"+"."+"Question_id"
						+" ";
				// Both tables have a Question_id column, so an unqualified use of it in the
				// selection, projection or sort order would be ambiguous in SQLite; both tables
				// are registered against that name here.
				return builder.table(table1).mapToTable("Question_id", "Questions")
						.mapToTable("Question_id","Answers");
			}

			case MYSTERYWORDS: {
				return builder.table("MysteryWord");
			}

			case ARTICLE_DETAIL: {
				return builder.table("Article_Detail");
			}
			case SAVED_ARTICLE: {
				return builder.table("Saved_Article");
			}

			case READ_EDITIONS: {
				return builder.table("ReadEdition");
			}

			default: {
				throw new UnsupportedOperationException("Unknown uri: " + uri);
			}
		}
	}

}
