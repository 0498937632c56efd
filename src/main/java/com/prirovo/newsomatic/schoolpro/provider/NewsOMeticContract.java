package com.prirovo.newsomatic.schoolpro.provider;

import android.net.Uri;

public class NewsOMeticContract {
    public static final String CONTENT_AUTHORITY = "com.prirovo.newsometics.schoolpro.app.content";
    private static final Uri BASE_CONTENT_URI = Uri.parse("content://"
            + CONTENT_AUTHORITY);
    /**
     * None of the PATH_ values contains a slash, so each becomes exactly one path segment. The
     * get...Id helpers below depend on that: they read the id at segment index 1, right after this
     * segment. Adding a slash to a path would shift the id to a later index.
     */
    private static final String PATH_ARTICLES = "Articles";
    private static final String PATH_TIMELINES = "TimeLines";
    private static final String PATH_ANSWERS = "Answers";
    private static final String PATH_MYSTERYWORDS = "MysteryWords";
    private static final String PATH_ARTICLE_DETAIL = "Article_Detail";
    private static final String PATH_ARTICLE_DETAIL_DELTE = "Article_Delete";
    private static final String PATH_ARTICLE_DETAIL_JOIN_ARTICLE = "ArticledetailJoinArticle";
    private static final String PATH_READ_EDITIONS = "Read_Editions";
    private static final String PATH_DRAW = "Draw";
    private static final String PATH_SAVED_ARTICLES = "Saved_Article";
    private static final String PATH_QUESTIONS = "Questions";
    private static final String PATH_QUESTIONS_JOIN_ANSWER = "QuestionsJoinAnswer";
    private static final String PATH_EDITIONS = "Editions";

    /**
     * Column names for the MysteryWord table. That table is unique on Edition_Index alone, so it
     * keeps at most one row per edition index, and a later insert for the same index replaces the
     * earlier row.
     */
    public interface MysteryWordColumns {
        public static final String _ID = "_id";
        public static final String EDITION_ID = "Edition_Id";
        public static final String EDITION_INDEX = "Edition_Index";
        public static final String MYSTERY_CLUE = "Mystery_Clue";
        public static final String MYSTERY_WORD = "Mystery_Word";
        public static final String MYSTERY_NUMBER = "Mystery_Number";
    }

    /**
     * Column names for the Article table. The values are the same strings as in
     * SavedArticleColumns, so cursors from either table can be read by the same names. The two
     * sets differ only in ARTICLE_UPDATE_TIMESTAMP here and ARTICLE_THUMB_IMAGE_URL and
     * EDITIONDATE there.
     */
    public interface ArticlesColumns {
        /**
         * The Article table stores this column as INTEGER and makes it unique only together with
         * Edition_Index, so the same article id can appear once per edition index.
         */
        public static final String _ID = "_id";
        public static final String ARTICLE_TEXT = "Article_Text";
        public static final String ARTICLE_SPANISH_TEXT = "spanish_text";
        public static final String ARTICLE_FRENCH_TEXT = "french_text";
        public static final String ARTICLE_ARABIC_TEXT = "arabic_text";
        public static final String ARTICLE_IMAGE_URL = "Article_Image_Url";
        public static final String ARTICLE_IMAGE_BACKG_URL = "Article_Image_Backg_Url";
        public static final String ARTICLE_CITATION = "Citation";
        public static final String ARTICLE_HEADER1 = "Header1";
        public static final String ARTICLE_SOUSTITRE1 = "Soustitre1";
        public static final String ARTICLE_BALLON11 = "Ballon11";
        public static final String ARTICLE_BALLON12 = "Ballon12";
        public static final String ARTICLE_TITRE1 = "Titre1";
        public static final String ARTICLE_FOND1 = "Fond1";
        public static final String ARTICLE_SOUSTITRE2 = "Soustitre2";
        public static final String ARTICLE_FOND11 = "Fond11";
        public static final String ARTICLE_CAPTION11 = "Caption11";
        public static final String ARTICLE_FOND12 = "Fond12";
        public static final String ARTICLE_CAPTION12 = "Caption12";
        public static final String ARTICLE_AUTHOR1 = "Author1";
        public static final String ARTICLE_BIO1 = "Bio1";
        public static final String ARTICLE_VIDEO1 = "Video1";
        public static final String ARTICLE_PRESENCEIMAGE1 = "presenceimage1";
        public static final String ARTICLE_PRESENCEVIDEO1 = "presencevideo1";
        public static final String ARTICLE_PRESENCESOUND1 = "presencesound1";
        public static final String ARTICLE_PRESENCESOUND2 = "presencesound2";
        public static final String ARTICLE_PRESENCESOUND_FRENCH = "presencesound_french";
        public static final String ARTICLE_PRESENCESOUND_ARABIC = "presencesound_arabic";
        public static final String ARTICLE_SOUND1 = "Sound1";
        public static final String ARTICLE_SOUND2 = "Sound2";
        public static final String ARTICLE_SOUND_FRENCH = "sound_french";
        public static final String ARTICLE_SOUND_ARABIC = "sound_arabic";
        public static final String ARTICLE_CAPTION11_SPANISH = "Caption11_spanish";
        public static final String ARTICLE_FRENCH_CAPTION = "frenchCaption";
        public static final String ARTICLE_ARABIC_CAPTION = "arabicCaption";
        public static final String AUTHOR_INFO = "author_info";
        public static final String ARTICLE_ACT = "article_act";
        public static final String ARTICLE_FACT = "article_fact";
        public static final String ARTICLE_SLIDESHOW = "article_slideshow";
        public static final String ARTICLE_SPANISH = "Spanish";
        public static final String ARTICLE_FRENCH = "French";
        public static final String ARTICLE_ARABIC = "Arab";
        /**
         * Both timestamps are TEXT columns, so an SQL ORDER BY or comparison on them works on
         * strings, not numbers.
         */
        public static final String ARTICLE_TIMESTAMP = "timestamp";
        public static final String ARTICLE_UPDATE_TIMESTAMP = "update_timestamp";
        /**
         * Edition_Index is INTEGER and Edition_Id is TEXT in every table that has them. In the
         * Article table's unique key, only Edition_Index takes part.
         */
        public static final String EDITION_INDEX = "Edition_Index";
        public static final String EDITION_ID = "Edition_Id";
        public static final String ARTICLE_POLL_URL = "poll_url";
        public static final String ARTICLE_POLL_ACTIVATED = "poll_activated";
        public static final String ARTICLE_QUESTIONS_AVAIL = "questions_available";

    }

    /**
     * Column names for the Saved_Article table. Like Article, it is unique on _id together with
     * Edition_Index, so saving the same article of the same edition twice leaves one row.
     */
    public interface SavedArticleColumns {
        public static final String _ID = "_id";
        public static final String ARTICLE_TEXT = "Article_Text";
        public static final String ARTICLE_SPANISH_TEXT = "spanish_text";
        public static final String ARTICLE_FRENCH_TEXT = "french_text";
        public static final String ARTICLE_IMAGE_URL = "Article_Image_Url";
        public static final String ARTICLE_IMAGE_BACKG_URL = "Article_Image_Backg_Url";
        public static final String ARTICLE_CITATION = "Citation";
        public static final String ARTICLE_HEADER1 = "Header1";
        public static final String ARTICLE_SOUSTITRE1 = "Soustitre1";
        public static final String ARTICLE_BALLON11 = "Ballon11";
        public static final String ARTICLE_BALLON12 = "Ballon12";
        public static final String ARTICLE_TITRE1 = "Titre1";
        public static final String ARTICLE_FOND1 = "Fond1";
        public static final String ARTICLE_SOUSTITRE2 = "Soustitre2";
        public static final String ARTICLE_FOND11 = "Fond11";
        public static final String ARTICLE_CAPTION11 = "Caption11";
        public static final String ARTICLE_FOND12 = "Fond12";
        public static final String ARTICLE_CAPTION12 = "Caption12";
        public static final String ARTICLE_AUTHOR1 = "Author1";
        public static final String ARTICLE_BIO1 = "Bio1";
        public static final String ARTICLE_VIDEO1 = "Video1";
        public static final String ARTICLE_PRESENCEIMAGE1 = "presenceimage1";
        public static final String ARTICLE_PRESENCEVIDEO1 = "presencevideo1";
        public static final String ARTICLE_PRESENCESOUND1 = "presencesound1";
        public static final String ARTICLE_PRESENCESOUND2 = "presencesound2";
        public static final String ARTICLE_PRESENCESOUND_FRENCH = "presencesound_french";
        public static final String ARTICLE_PRESENCESOUND_ARABIC = "presencesound_arabic";
        public static final String ARTICLE_SOUND1 = "Sound1";
        public static final String ARTICLE_SOUND2 = "Sound2";
        public static final String ARTICLE_SOUND_FRENCH = "sound_french";
        public static final String ARTICLE_SOUND_ARABIC = "sound_arabic";
        public static final String ARTICLE_CAPTION11_SPANISH = "Caption11_spanish";
        public static final String ARTICLE_FRENCH_CAPTION = "frenchCaption";
        public static final String ARTICLE_ARABIC_CAPTION = "arabicCaption";
        public static final String AUTHOR_INFO = "author_info";
        public static final String ARTICLE_ACT = "article_act";
        public static final String ARTICLE_FACT = "article_fact";
        public static final String ARTICLE_SLIDESHOW = "article_slideshow";
        public static final String ARTICLE_SPANISH = "Spanish";
        public static final String ARTICLE_FRENCH = "French";
        public static final String ARTICLE_ARABIC = "Arab";
        public static final String ARTICLE_TIMESTAMP = "timestamp";
        public static final String EDITION_INDEX = "Edition_Index";
        public static final String EDITION_ID = "Edition_Id";
        public static final String ARTICLE_POLL_URL = "poll_url";
        public static final String ARTICLE_POLL_ACTIVATED = "poll_activated";
        public static final String ARTICLE_QUESTIONS_AVAIL = "questions_available";
        public static final String ARTICLE_ARABIC_TEXT = "arabic_text";
        /**
         * These two columns are absent from ArticlesColumns. EDITIONDATE has the same string value
         * as EditionsColumns.EDITIONDATE.
         */
        public static final String ARTICLE_THUMB_IMAGE_URL = "thumb_image_url";
        public static final String EDITIONDATE = "editiondate";
    }
    /**
     * Column names for the Timeline table. It has no UNIQUE constraint, so inserting the same
     * timeline entry again adds a second row instead of replacing the first.
     */
    public interface TimelineColumns{
        public static final String _ID = "_id";
        public static final String EDITION_ID = "Edition_Id";
        public static final String EDITION_INDEX = "Edition_Index";
        public static final String TIMELINE_TEXT = "TimeLine_Text";
        public static final String TIMELINE_DAY = "TimeLine_Day";
        public static final String TIMELINE_MONTH = "TimeLine_Month";
        public static final String TIMELINE_YEAR = "TimeLine_Year";
        public static final String TIMELINE_YEAR1 = "TimeLine_Year1";
        public static final String TIMELINE_YEAR2 = "TimeLine_Year2";
        public static final String TIMELINE_IMAGE_URL = "TimeLine_Image_Url";
    }

    /**
     * Column names for the Editions table. Its uniqueness rests on INDEX (index_pos), not on _ID,
     * and _id here is TEXT. Inserting an edition whose index_pos is already stored replaces that
     * row even if the _id differs.
     */
    public interface EditionsColumns {
        public static final String _ID = "_id";
        public static final String TIMESTAMP = "editionTimestamp";
        public static final String INDEX = "index_pos";
        public static final String THUMB_URL = "thumb_url";
        public static final String IS_NEWSBITE_AVAIL = "isNewsBiteAvail";
        /**
         * These carry the same strings as the Article poll columns. A query joining Editions and
         * Article would have to qualify them with the table name.
         */
        public static final String POLL_ACTIVATED = "poll_activated";
        public static final String POLL_URL = "poll_url";
        public static final String EDITION_SEQUENCE = "edition_sequence";
        public static final String EDITIONDATE = "editiondate";
        public static final String NEWS_BITE_STR= "newsBiteStr";
    }
    /**
     * Column names for the ReadEdition table. It is unique on _id, so writing a read_flag for an
     * edition id already stored overwrites the earlier flag rather than adding a row.
     */
    public interface EditionsReadColumns{
        public static final String _ID = "_id";
        public static final String READ_FLAG = "read_flag";
    }
    /**
     * Column names for the Questions table. A row is identified by Question_id, Edition_Id and
     * Article_id together. Question_id alone is what the question-answer join in
     * NewsOMeticDatabase.Tables matches on.
     */
    public interface QuestionColums{
        public static final String _ID = "_id";
        public static final String QUESTION_ID = "Question_id";
        public static final String QUESTION_TEXT = "QuestionTEXT";
        public static final String QUESTIONTYPE = "QuestionType";
        public static final String USER_INPUT_ANSWER = "UserInputAnswer";
        public static final String ISEDITABLE = "IsEditable";
        public static final String ARTICLE_ID= "Article_id";
        public static final String EDITION_ID = "Edition_Id";
        public static final String EDITION_INDEX = "Edition_Index";
    }
    /**
     * Column names for the Answers table. QUESTION_ID, ARTICLE_ID, EDITION_ID and _ID share their
     * strings with QuestionColums, so any join of the two tables must qualify these columns with
     * the table name.
     */
    public interface AnswersColums{
        public static final String _ID = "_id";
        public static final String ANSWER_ID = "Answer_id";
        public static final String QUESTION_ID = "Question_id";
        public static final String ANSWERTYPE = "AnswerType";
        public static final String ISCHECKED = "IsChecked";
        public static final String ANSWER_TEXT = "AnswerText";
        public static final String ARTICLE_ID = "Article_id";
        public static final String ISCORRECT = "IsCorrect";
        public static final String EDITION_ID = "Edition_Id";
        public static final String EDITION_INDEX = "Edition_Index";
    }
    /**
     * Column names for the Draw table, which is unique on _id together with Edition_Index.
     */
    public interface DrawColumns{
        public static final String _ID = "_id";
        public static final String EDITION_ID = "Edition_Id";
        public static final String EDITION_INDEX = "Edition_Index";
        public static final String DRAW = "Draw";
        public static final String DRAWURL = "DrawUrl";
    }
    /**
     * Implementing EditionsColumns lets callers take Editions.INDEX and Editions.CONTENT_URI from
     * one class. Every nested class below follows the same pattern with its own column interface.
     */
    public static class Editions implements EditionsColumns{
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon()
                .appendPath(PATH_EDITIONS).build();
        /**
         * These follow Android's MIME convention. The vnd.android.cursor.dir prefix marks a URI
         * that returns any number of rows, and vnd.android.cursor.item marks a single row. The
         * first fits CONTENT_URI and the second fits an id URI built below.
         */
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.gen.editions";
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.gen.editions";

        public static Uri buildEditionUri(String _id) {
            return CONTENT_URI.buildUpon().appendPath(_id).build();
        }

    }
    public static class EditionRead implements EditionsReadColumns{
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon()
                .appendPath(PATH_READ_EDITIONS).build();
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.gen.readeditions";
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.gen.readeditions";

        /**
         * Same shape as buildEditionUri, but under the Read_Editions path. The appended value
         * matches ReadEdition's _id key.
         */
        public static Uri buildReadEditionUri(String _id) {
            return CONTENT_URI.buildUpon().appendPath(_id).build();
        }
    }
    public static class SavedArticles implements SavedArticleColumns{
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon()
                .appendPath(PATH_SAVED_ARTICLES).build();
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.gen.Saved_Article";
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.gen.Saved_Article";

        public static Uri buildSavedArticleUri(String articleID) {
            return CONTENT_URI.buildUpon().appendPath(articleID).build();
        }

        public static String getSavedArticleId(Uri detailsUri) {
            return detailsUri.getPathSegments().get(1);
        }
    }
    public static class Articles implements ArticlesColumns {
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon()
                .appendPath(PATH_ARTICLES).build();
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.gen.articles";
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.gen.articles";

        /**
         * The URI carries only the article id, while the Article table keys its rows on _id and
         * Edition_Index together.
         */
        public static Uri buildArticleUri(String articleID) {
            return CONTENT_URI.buildUpon().appendPath(articleID).build();
        }

        /**
         * getPathSegments returns decoded segments, so an id that appendPath encoded in
         * buildArticleUri comes back in its original form.
         */
        public static String getArticleId(Uri detailsUri) {
            return detailsUri.getPathSegments().get(1);
        }
    }
    public static class TimeLines implements TimelineColumns {
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon()
                .appendPath(PATH_TIMELINES).build();
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.gen.timelines";
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.gen.timelines";

        public static Uri buildTimeLineUri(String timeLineID) {
            return CONTENT_URI.buildUpon().appendPath(timeLineID).build();
        }

        public static String getTimeLineId(Uri detailsUri) {
            return detailsUri.getPathSegments().get(1);
        }
    }
    public static class Draw implements DrawColumns {
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon()
                .appendPath(PATH_DRAW).build();
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.gen.draw";
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.gen.draw";

        public static Uri buildDrawUri(String drawID) {
            return CONTENT_URI.buildUpon().appendPath(drawID).build();
        }

        public static String getDrawId(Uri detailsUri) {
            return detailsUri.getPathSegments().get(1);
        }
    }
    public static class Questions implements QuestionColums {
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon()
                .appendPath(PATH_QUESTIONS).build();
        /**
         * The join URI is a separate top-level path next to CONTENT_URI, not under it. It has only
         * one segment, so getQuestionsId would throw on it.
         */
        public static final Uri CONTENT_QUES_JOIN_ANSWER = BASE_CONTENT_URI.buildUpon()
                .appendPath(PATH_QUESTIONS_JOIN_ANSWER).build();
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.gen.Questions";
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.gen.Questions";

        public static Uri buildQuestionsUri(String _ID) {
            return CONTENT_URI.buildUpon().appendPath(_ID).build();
        }

        public static String getQuestionsId(Uri detailsUri) {
            return detailsUri.getPathSegments().get(1);
        }
    }
    public static class Answers implements AnswersColums {
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon()
                .appendPath(PATH_ANSWERS).build();
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.gen.Answers";
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.gen.Answers";

        public static Uri buildAnswersUri(String _ID) {
            return CONTENT_URI.buildUpon().appendPath(_ID).build();
        }

        /**
         * Reads segment 1 the same way as the other helpers, so it expects a URI built by
         * buildAnswersUri.
         */
        public static String getAnswersId(Uri detailsUri) {
            return detailsUri.getPathSegments().get(1);
        }
    }
     public static class MysteryWords implements MysteryWordColumns {
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon()
                .appendPath(PATH_MYSTERYWORDS).build();
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.gen.mysterywords";
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.gen.mysterywords";

        public static Uri buildMysteryWordsUri(String _ID) {
            return CONTENT_URI.buildUpon().appendPath(_ID).build();
        }

        public static String getMysteryWordsId(Uri detailsUri) {
            return detailsUri.getPathSegments().get(1);
        }
    }
}
