/*
 * Creates and versions the SQLite file behind the provider, taking column names from
 * NewsOMeticContract and table names from the nested Tables interface. SQLiteOpenHelper calls
 * onCreate when the file is new and onUpgrade when the stored version is below DATABASE_VERSION.
 * onUpgrade drops every table, resets user preferences through PrefrenceUtils and then calls
 * onCreate, so an upgrade discards local data instead of migrating it. Every table except Timeline
 * declares a UNIQUE key with ON CONFLICT REPLACE, so a plain insert acts as an upsert on that key.
 */
package com.prirovo.newsomatic.schoolpro.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.prirovo.newsomatic.schoolpro.utils.PrefrenceUtils;

public class NewsOMeticDatabase extends SQLiteOpenHelper {

    /**
     * File name in the app's database directory. SQLiteOpenHelper opens or creates the file on the
     * first getReadableDatabase or getWritableDatabase call, not in the constructor.
     */
    private static  String  DB_NAME = "newsometic.db";
    /**
     * Schema version stored in the database file. Raising it makes the next open run onUpgrade,
     * which wipes every table and the listed preferences. Lowering it below the stored value hits
     * SQLiteOpenHelper's default onDowngrade, which throws, because this class does not override
     * it.
     */
    private static final int VER_LAUNCH = 9;
    private static final int DATABASE_VERSION = VER_LAUNCH;

    /**
     * Passing null as the CursorFactory gives the platform's default cursor type for queries.
     */
    public NewsOMeticDatabase(Context context) {
        super(context, DB_NAME, null, DATABASE_VERSION);
    }

    /**
     * Table names and FROM-clause fragments. The table names are not the URI path strings of
     * NewsOMeticContract: Article versus Articles, and ReadEdition versus Read_Editions. Code that
     * maps a URI to a table has to use these constants.
     */
    public interface Tables {
        String MYSTERYWORD = "MysteryWord";
        String ARTICLES = "Article";
        String ARTICLE_DETAIL = "Article_Detail";
        /**
         * FROM fragment that pairs each Article_Detail row with the Article row having the same
         * Edition_Id and _id. As a LEFT OUTER JOIN, it keeps Article_Detail rows with no match and
         * fills the Article columns with NULL. The mixed-case _Id still matches _id because SQLite
         * column names are case-insensitive.
         */
        String ARTICLE_DETAIL_JOIN_ARTICLE = ARTICLE_DETAIL + " Left outer JOIN " + ARTICLES
                + " ON " + ARTICLE_DETAIL + ".Edition_Id" + "=" + ARTICLES + "."
                + NewsOMeticContract.ArticlesColumns.EDITION_ID + " AND " + ARTICLE_DETAIL + "._Id" + "=" + ARTICLES + "._Id";
        String EDITIONS = "Editions";
        String READ_EDITION = "ReadEdition";
        String TIMELINE = "Timeline";
        String SAVED_ARTICLE_DETAIL = "Saved_Article";
        String DRAW = "Draw";
        String QUESTIONS = "Questions";
        /**
         * FROM fragment joining Questions to Answers on Question_id alone. A question with three
         * answers yields three rows, and a question with none yields one row with NULL answer
         * columns. ANSWERS is written as the qualified name Tables.ANSWERS because it is declared
         * below, and Java rejects a forward reference by simple name in an initialiser. Since
         * ANSWERS is a compile-time constant, its value is already "Answers" here.
         */
        String QUES_JOIN_ANSWER =QUESTIONS+" LEFT OUTER JOIN "+Tables.ANSWERS+" ON "+QUESTIONS+"."+ NewsOMeticContract.QuestionColums.QUESTION_ID+"="+Tables.ANSWERS+"."+ NewsOMeticContract.AnswersColums.QUESTION_ID+" ";
        String ANSWERS = "Answers";
    }

    /**
     * Runs inside the transaction SQLiteOpenHelper opens when the file is new, and again at the
     * end of onUpgrade. None of the CREATE statements says IF NOT EXISTS, so each table must be
     * absent when this runs.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // Editions rows are unique on index_pos. With ON CONFLICT REPLACE, an insert for index_pos
        // 5 deletes any row already at 5 and stores the new one, whatever its _id. Here _id is
        // TEXT, unlike the INTEGER _id of Article and the other content tables.
        db.execSQL("CREATE TABLE " + Tables.EDITIONS + " ("
                + NewsOMeticContract.EditionsColumns._ID + " TEXT, "
                + NewsOMeticContract.EditionsColumns.INDEX + " INTEGER, "
                + NewsOMeticContract.EditionsColumns.TIMESTAMP + " TEXT, "
                + NewsOMeticContract.EditionsColumns.THUMB_URL + " TEXT, "
                + NewsOMeticContract.EditionsColumns.IS_NEWSBITE_AVAIL + " TEXT, "
                + NewsOMeticContract.EditionsColumns.POLL_ACTIVATED + " TEXT, "
                + NewsOMeticContract.EditionsColumns.POLL_URL + " TEXT, "
                + NewsOMeticContract.EditionsColumns.EDITION_SEQUENCE + " TEXT, "
                + NewsOMeticContract.EditionsColumns.EDITIONDATE + " TEXT, "
                + NewsOMeticContract.EditionsColumns.NEWS_BITE_STR + " TEXT, "
                + "UNIQUE(" + NewsOMeticContract.EditionsColumns.INDEX + ") ON CONFLICT REPLACE);");
        // Keyed on the edition id held in _id, so writing a flag again for the same id replaces
        // the row and leaves one read_flag per edition.
        db.execSQL("CREATE TABLE " + Tables.READ_EDITION + " ("
                + NewsOMeticContract.EditionsReadColumns._ID + " TEXT, "
                + NewsOMeticContract.EditionsReadColumns.READ_FLAG + " INTEGER, "
                + "UNIQUE(" + NewsOMeticContract.EditionsReadColumns._ID + ") ON CONFLICT REPLACE);");
        // Article rows are keyed on (_id, Edition_Index). Inserting article 5 for edition index 3
        // twice leaves one row, while article 5 for edition index 4 is stored as a separate row.
        // The presence, poll and questions_available columns are TEXT, so SQLite stores an integer
        // 1 written there as the text '1'.
        db.execSQL("CREATE TABLE " + Tables.ARTICLES + " ("
                + NewsOMeticContract.ArticlesColumns._ID + " INTEGER, "
                + NewsOMeticContract.ArticlesColumns.EDITION_INDEX + " INTEGER, "
                + NewsOMeticContract.ArticlesColumns.EDITION_ID + " TEXT, "
                + NewsOMeticContract.ArticlesColumns.ARTICLE_TEXT + " TEXT, "
                + NewsOMeticContract.ArticlesColumns.ARTICLE_SPANISH_TEXT + " TEXT, "
                + NewsOMeticContract.ArticlesColumns.ARTICLE_FRENCH_TEXT + " TEXT, "
                + NewsOMeticContract.ArticlesColumns.ARTICLE_ARABIC_TEXT + " TEXT, "
                + NewsOMeticContract.ArticlesColumns.ARTICLE_IMAGE_URL + " TEXT, "
                + NewsOMeticContract.ArticlesColumns.ARTICLE_IMAGE_BACKG_URL + " TEXT, "
                + NewsOMeticContract.ArticlesColumns.ARTICLE_TIMESTAMP + " TEXT, "
                + NewsOMeticContract.ArticlesColumns.ARTICLE_UPDATE_TIMESTAMP + " TEXT, "
                + NewsOMeticContract.ArticlesColumns.ARTICLE_FACT + " TEXT, "
                + NewsOMeticContract.ArticlesColumns.ARTICLE_ACT + " TEXT, "
                + NewsOMeticContract.ArticlesColumns.AUTHOR_INFO + " TEXT, "
                + NewsOMeticContract.ArticlesColumns.ARTICLE_SLIDESHOW + " TEXT, "
                + NewsOMeticContract.ArticlesColumns.ARTICLE_CITATION + " TEXT, "
                + NewsOMeticContract.ArticlesColumns.ARTICLE_HEADER1 + " TEXT, "
                + NewsOMeticContract.ArticlesColumns.ARTICLE_BALLON11 + " TEXT, "
                + NewsOMeticContract.ArticlesColumns.ARTICLE_BALLON12 + " TEXT, "
                + NewsOMeticContract.ArticlesColumns.ARTICLE_TITRE1 + " TEXT, "
                + NewsOMeticContract.ArticlesColumns.ARTICLE_FOND1 + " TEXT, "
                + NewsOMeticContract.ArticlesColumns.ARTICLE_SOUSTITRE1 + " TEXT, "
                + NewsOMeticContract.ArticlesColumns.ARTICLE_SOUSTITRE2 + " TEXT, "
                + NewsOMeticContract.ArticlesColumns.ARTICLE_FOND11 + " TEXT, "
                + NewsOMeticContract.ArticlesColumns.ARTICLE_CAPTION11 + " TEXT, "
                + NewsOMeticContract.ArticlesColumns.ARTICLE_FOND12 + " TEXT, "
                + NewsOMeticContract.ArticlesColumns.ARTICLE_CAPTION12 + " TEXT, "
                + NewsOMeticContract.ArticlesColumns.ARTICLE_AUTHOR1 + " TEXT, "
                + NewsOMeticContract.ArticlesColumns.ARTICLE_BIO1 + " TEXT, "
                + NewsOMeticContract.ArticlesColumns.ARTICLE_VIDEO1 + " TEXT, "
                + NewsOMeticContract.ArticlesColumns.ARTICLE_PRESENCEIMAGE1 + " TEXT, "
                + NewsOMeticContract.ArticlesColumns.ARTICLE_PRESENCEVIDEO1 + " TEXT, "
                + NewsOMeticContract.ArticlesColumns.ARTICLE_PRESENCESOUND1 + " TEXT, "
                + NewsOMeticContract.ArticlesColumns.ARTICLE_PRESENCESOUND2 + " TEXT, "
                + NewsOMeticContract.ArticlesColumns.ARTICLE_PRESENCESOUND_FRENCH + " TEXT, "
                + NewsOMeticContract.ArticlesColumns.ARTICLE_PRESENCESOUND_ARABIC + " TEXT, "
                + NewsOMeticContract.ArticlesColumns.ARTICLE_SOUND1 + " TEXT, "
                + NewsOMeticContract.ArticlesColumns.ARTICLE_SOUND2 + " TEXT, "
                + NewsOMeticContract.ArticlesColumns.ARTICLE_SOUND_FRENCH + " TEXT, "
                + NewsOMeticContract.ArticlesColumns.ARTICLE_SOUND_ARABIC + " TEXT, "
                + NewsOMeticContract.ArticlesColumns.ARTICLE_CAPTION11_SPANISH + " TEXT, "
                + NewsOMeticContract.ArticlesColumns.ARTICLE_FRENCH_CAPTION + " TEXT, "
                + NewsOMeticContract.ArticlesColumns.ARTICLE_ARABIC_CAPTION + " TEXT, "
                + NewsOMeticContract.ArticlesColumns.ARTICLE_SPANISH + " TEXT, "
                + NewsOMeticContract.ArticlesColumns.ARTICLE_FRENCH + " TEXT, "
                + NewsOMeticContract.ArticlesColumns.ARTICLE_ARABIC + " TEXT, "
                + NewsOMeticContract.ArticlesColumns.ARTICLE_QUESTIONS_AVAIL + " TEXT, "
                + NewsOMeticContract.ArticlesColumns.ARTICLE_POLL_ACTIVATED + " TEXT, "
                + NewsOMeticContract.ArticlesColumns.ARTICLE_POLL_URL + " TEXT, "
                + "UNIQUE(" + NewsOMeticContract.ArticlesColumns._ID + "," + NewsOMeticContract.ArticlesColumns.EDITION_INDEX + ") ON CONFLICT REPLACE);");
        // Same layout and (_id, Edition_Index) key as Article, but without update_timestamp and
        // with thumb_image_url and editiondate added. Values from an Article row map onto the
        // shared column names, and the extra columns must be filled separately.
        db.execSQL("CREATE TABLE " + Tables.SAVED_ARTICLE_DETAIL + " ("
                + NewsOMeticContract.SavedArticleColumns._ID + " INTEGER, "
                + NewsOMeticContract.SavedArticleColumns.EDITION_INDEX + " INTEGER, "
                + NewsOMeticContract.SavedArticleColumns.EDITION_ID + " TEXT, "
                + NewsOMeticContract.SavedArticleColumns.ARTICLE_TEXT + " TEXT, "
                + NewsOMeticContract.SavedArticleColumns.ARTICLE_SPANISH_TEXT + " TEXT, "
                + NewsOMeticContract.SavedArticleColumns.ARTICLE_FRENCH_TEXT + " TEXT, "
                + NewsOMeticContract.SavedArticleColumns.ARTICLE_ARABIC_TEXT + " TEXT, "
                + NewsOMeticContract.SavedArticleColumns.ARTICLE_IMAGE_URL + " TEXT, "
                + NewsOMeticContract.SavedArticleColumns.ARTICLE_IMAGE_BACKG_URL + " TEXT, "
                + NewsOMeticContract.SavedArticleColumns.ARTICLE_TIMESTAMP + " TEXT, "
                + NewsOMeticContract.SavedArticleColumns.ARTICLE_FACT + " TEXT, "
                + NewsOMeticContract.SavedArticleColumns.ARTICLE_ACT + " TEXT, "
                + NewsOMeticContract.SavedArticleColumns.AUTHOR_INFO + " TEXT, "
                + NewsOMeticContract.SavedArticleColumns.ARTICLE_SLIDESHOW + " TEXT, "
                + NewsOMeticContract.SavedArticleColumns.ARTICLE_CITATION + " TEXT, "
                + NewsOMeticContract.SavedArticleColumns.ARTICLE_HEADER1 + " TEXT, "
                + NewsOMeticContract.SavedArticleColumns.ARTICLE_BALLON11 + " TEXT, "
                + NewsOMeticContract.SavedArticleColumns.ARTICLE_BALLON12 + " TEXT, "
                + NewsOMeticContract.SavedArticleColumns.ARTICLE_TITRE1 + " TEXT, "
                + NewsOMeticContract.SavedArticleColumns.ARTICLE_FOND1 + " TEXT, "
                + NewsOMeticContract.SavedArticleColumns.ARTICLE_SOUSTITRE1 + " TEXT, "
                + NewsOMeticContract.SavedArticleColumns.ARTICLE_SOUSTITRE2 + " TEXT, "
                + NewsOMeticContract.SavedArticleColumns.ARTICLE_FOND11 + " TEXT, "
                + NewsOMeticContract.SavedArticleColumns.ARTICLE_CAPTION11 + " TEXT, "
                + NewsOMeticContract.SavedArticleColumns.ARTICLE_FOND12 + " TEXT, "
                + NewsOMeticContract.SavedArticleColumns.ARTICLE_CAPTION12 + " TEXT, "
                + NewsOMeticContract.SavedArticleColumns.ARTICLE_AUTHOR1 + " TEXT, "
                + NewsOMeticContract.SavedArticleColumns.ARTICLE_BIO1 + " TEXT, "
                + NewsOMeticContract.SavedArticleColumns.ARTICLE_VIDEO1 + " TEXT, "
                + NewsOMeticContract.SavedArticleColumns.ARTICLE_PRESENCEIMAGE1 + " TEXT, "
                + NewsOMeticContract.SavedArticleColumns.ARTICLE_PRESENCEVIDEO1 + " TEXT, "
                + NewsOMeticContract.SavedArticleColumns.ARTICLE_PRESENCESOUND1 + " TEXT, "
                + NewsOMeticContract.SavedArticleColumns.ARTICLE_PRESENCESOUND2 + " TEXT, "
                + NewsOMeticContract.SavedArticleColumns.ARTICLE_PRESENCESOUND_FRENCH + " TEXT, "
                + NewsOMeticContract.SavedArticleColumns.ARTICLE_PRESENCESOUND_ARABIC + " TEXT, "
                + NewsOMeticContract.SavedArticleColumns.ARTICLE_SOUND1 + " TEXT, "
                + NewsOMeticContract.SavedArticleColumns.ARTICLE_SOUND2 + " TEXT, "
                + NewsOMeticContract.SavedArticleColumns.ARTICLE_SOUND_FRENCH + " TEXT, "
                + NewsOMeticContract.SavedArticleColumns.ARTICLE_SOUND_ARABIC + " TEXT, "
                + NewsOMeticContract.SavedArticleColumns.ARTICLE_CAPTION11_SPANISH + " TEXT, "
                + NewsOMeticContract.SavedArticleColumns.ARTICLE_FRENCH_CAPTION + " TEXT, "
                + NewsOMeticContract.SavedArticleColumns.ARTICLE_ARABIC_CAPTION + " TEXT, "
                + NewsOMeticContract.SavedArticleColumns.ARTICLE_SPANISH + " TEXT, "
                + NewsOMeticContract.SavedArticleColumns.ARTICLE_FRENCH + " TEXT, "
                + NewsOMeticContract.SavedArticleColumns.ARTICLE_ARABIC + " TEXT, "
                + NewsOMeticContract.SavedArticleColumns.ARTICLE_QUESTIONS_AVAIL + " TEXT, "
                + NewsOMeticContract.SavedArticleColumns.ARTICLE_THUMB_IMAGE_URL + " TEXT, "
                + NewsOMeticContract.SavedArticleColumns.ARTICLE_POLL_ACTIVATED + " TEXT, "
                + NewsOMeticContract.SavedArticleColumns.ARTICLE_POLL_URL + " TEXT, "
                + NewsOMeticContract.SavedArticleColumns.EDITIONDATE + " TEXT, "
                + "UNIQUE(" + NewsOMeticContract.SavedArticleColumns._ID + "," + NewsOMeticContract.SavedArticleColumns.EDITION_INDEX + ") ON CONFLICT REPLACE);");
        // Timeline has no UNIQUE constraint and so no conflict replacement. Every insert adds a
        // row, and the same entry inserted twice is stored twice unless matching rows are deleted
        // first.
        db.execSQL("CREATE TABLE " + Tables.TIMELINE + " ("
                + NewsOMeticContract.TimelineColumns._ID + " INTEGER, "
                + NewsOMeticContract.TimelineColumns.EDITION_ID + " TEXT, "
                + NewsOMeticContract.TimelineColumns.EDITION_INDEX + " INTEGER, "
                + NewsOMeticContract.TimelineColumns.TIMELINE_TEXT + " TEXT, "
                + NewsOMeticContract.TimelineColumns.TIMELINE_DAY + " TEXT, "
                + NewsOMeticContract.TimelineColumns.TIMELINE_MONTH + " TEXT, "
                + NewsOMeticContract.TimelineColumns.TIMELINE_YEAR + " TEXT, "
                + NewsOMeticContract.TimelineColumns.TIMELINE_YEAR1 + " TEXT, "
                + NewsOMeticContract.TimelineColumns.TIMELINE_YEAR2 + " TEXT, "
                + NewsOMeticContract.TimelineColumns.TIMELINE_IMAGE_URL + " TEXT);");
        // Draw rows are unique on (_id, Edition_Index) and replace on conflict, in the same way as
        // Article.
        db.execSQL("CREATE TABLE " + Tables.DRAW + " ("
                + NewsOMeticContract.DrawColumns._ID + " INTEGER, "
                + NewsOMeticContract.DrawColumns.EDITION_ID + " TEXT, "
                + NewsOMeticContract.DrawColumns.EDITION_INDEX + " INTEGER, "
                + NewsOMeticContract.DrawColumns.DRAW + " TEXT, "
                + NewsOMeticContract.DrawColumns.DRAWURL + " TEXT, "
                + "UNIQUE(" + NewsOMeticContract.DrawColumns._ID + "," + NewsOMeticContract.DrawColumns.EDITION_INDEX + ") ON CONFLICT REPLACE);");
        // Questions are keyed on (Question_id, Edition_Id, Article_id), so one Question_id may
        // occur under several articles or editions. A join on Question_id alone pairs such a
        // question with answers carrying that id from any of them.
        db.execSQL("CREATE TABLE " + Tables.QUESTIONS + " ("
                + NewsOMeticContract.QuestionColums._ID + " INTEGER, "
                + NewsOMeticContract.QuestionColums.QUESTION_ID + " TEXT, "
                + NewsOMeticContract.QuestionColums.QUESTION_TEXT + " TEXT, "
                + NewsOMeticContract.QuestionColums.QUESTIONTYPE + " TEXT, "
                + NewsOMeticContract.QuestionColums.USER_INPUT_ANSWER + " TEXT, "
                + NewsOMeticContract.QuestionColums.ISEDITABLE + " TEXT, "
                + NewsOMeticContract.QuestionColums.ARTICLE_ID + " TEXT, "
                + NewsOMeticContract.QuestionColums.EDITION_ID + " TEXT, "
                + NewsOMeticContract.QuestionColums.EDITION_INDEX + " INTEGER, "
                + "UNIQUE(" + NewsOMeticContract.QuestionColums.QUESTION_ID + ","+ NewsOMeticContract.QuestionColums.EDITION_ID + ","+ NewsOMeticContract.QuestionColums.ARTICLE_ID + ") ON CONFLICT REPLACE);");
        // Answers use the parallel key (Answer_id, Edition_Id, Article_id). Question_id is TEXT
        // here, as it is in Questions, so the join compares text with text.
        db.execSQL("CREATE TABLE " + Tables.ANSWERS + " ("
                + NewsOMeticContract.AnswersColums._ID + " INTEGER, "
                + NewsOMeticContract.AnswersColums.ANSWER_ID + " TEXT, "
                + NewsOMeticContract.AnswersColums.ANSWERTYPE + " TEXT, "
                + NewsOMeticContract.AnswersColums.ISCHECKED + " TEXT, "
                + NewsOMeticContract.AnswersColums.ISCORRECT + " TEXT, "
                + NewsOMeticContract.AnswersColums.QUESTION_ID + " TEXT, "
                + NewsOMeticContract.AnswersColums.ANSWER_TEXT + " TEXT, "
                + NewsOMeticContract.AnswersColums.ARTICLE_ID + " TEXT, "
                + NewsOMeticContract.AnswersColums.EDITION_ID + " TEXT, "
                + NewsOMeticContract.AnswersColums.EDITION_INDEX + " INTEGER, "
                + "UNIQUE(" + NewsOMeticContract.AnswersColums.ANSWER_ID + ","+ NewsOMeticContract.AnswersColums.EDITION_ID + ","+ NewsOMeticContract.AnswersColums.ARTICLE_ID + ") ON CONFLICT REPLACE);");
         // Unique on Edition_Index alone, so each edition index keeps at most one mystery word,
         // and a new insert for that index replaces it. Rows whose Edition_Index is NULL never
         // conflict, because SQLite treats NULLs as distinct in UNIQUE constraints.
         db.execSQL("CREATE TABLE " + Tables.MYSTERYWORD + " ("
                + NewsOMeticContract.MysteryWordColumns._ID + " INTEGER, "
                + NewsOMeticContract.MysteryWordColumns.EDITION_ID + " TEXT, "
                + NewsOMeticContract.MysteryWordColumns.EDITION_INDEX + " INTEGER, "
                + NewsOMeticContract.MysteryWordColumns.MYSTERY_CLUE + " TEXT, "
                + NewsOMeticContract.MysteryWordColumns.MYSTERY_WORD + " TEXT, "
                + NewsOMeticContract.MysteryWordColumns.MYSTERY_NUMBER + " TEXT, "
                + "UNIQUE(" + NewsOMeticContract.MysteryWordColumns.EDITION_INDEX + ") ON CONFLICT REPLACE);");

    }


    /**
     * Ignores oldVersion and newVersion: every version change takes the same drop-and-recreate
     * path, losing editions, saved articles, questions and answers alike.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drops the same nine tables that onCreate creates. IF EXISTS lets the upgrade go on when
        // one of them is missing. A table added to onCreate must also be dropped here, or the
        // recreate step fails because that table already exists.
        db.execSQL("DROP TABLE IF EXISTS " + Tables.EDITIONS);
        db.execSQL("DROP TABLE IF EXISTS " + Tables.READ_EDITION);
        db.execSQL("DROP TABLE IF EXISTS " + Tables.ARTICLES);
        db.execSQL("DROP TABLE IF EXISTS " + Tables.SAVED_ARTICLE_DETAIL);
        db.execSQL("DROP TABLE IF EXISTS " + Tables.TIMELINE);
        db.execSQL("DROP TABLE IF EXISTS " + Tables.DRAW);
        db.execSQL("DROP TABLE IF EXISTS " + Tables.QUESTIONS);
        db.execSQL("DROP TABLE IF EXISTS " + Tables.ANSWERS);
        db.execSQL("DROP TABLE IF EXISTS " + Tables.MYSTERYWORD);
        // After the drops, the login token, skip and teacher flags, profile picture path and ids,
        // profile view flag, user info and Spanish flag are set back to null, false, -1 or 0L.
        // This way the stored preferences do not outlive the rows that were just discarded.
        PrefrenceUtils.saveLoginToken(null);
        PrefrenceUtils.setSkip(false);
        PrefrenceUtils.setTeacher(false);
        PrefrenceUtils.saveUserProfilePicPath(null);
        PrefrenceUtils.saveUserProfilePicId(-1);
        PrefrenceUtils.setCurrentProfileViewFromRes(false);
        PrefrenceUtils.saveUserInfo(null,0L);
        PrefrenceUtils.setSpanish(false);
        PrefrenceUtils.saveUserProfilePicViewId(-1);
        // Recreating the schema comes last: CREATE TABLE would fail on any table the drops above
        // had not removed.
        onCreate(db);
    }
}
