/*
 * Collects the server addresses, request parameter keys, status codes and endpoint paths that the
 * API classes share, so that implementing classes such as APIExecutor and APIHandlingException can
 * use the names without qualification. Endpoint strings are built by joining a host to a common
 * path prefix. NewsApiTypes maps each kind of request to a relative path. The status codes mix
 * standard HTTP values with app-defined codes that lie outside the HTTP range.
 */
package com.prirovo.newsomatic.schoolpro.api;

import com.prirovo.newsomatic.schoolpro.utils.Constants;

/**
 * Extends Constants, so an implementing class sees both sets of names unqualified.
 */
public interface APIConstants extends Constants {
    public static final String HTTP_API_HOST = "https://api.dailyreader.example";
    public static final String HTTP_MEDIA_HOST = "https://dailyreader.example";
    public static final int HTTP_API_PORT = -1;

    /**
     * The two endpoints share the /dynamicv2/content prefix and differ only by host.
     */
    public static final String HTTP_API_ENDPOINT = HTTP_API_HOST + "/dynamicv2/content";
    public static final String HTTP_MEDIA_ENDPOINT = HTTP_MEDIA_HOST + "/dynamicv2/content";

    public static final String DETAIL_ARTICLE_VALUES = "/files/article";

    /**
     * APIExecutor treats STATUS_OK as the only success code, and any other status line raises an
     * exception there.
     */
    public static final int STATUS_OK = 200;
    /**
     * NETWORK_ERROR and UNKNOWN_SERVER_ERROR lie above the HTTP status range of 100 to 599, so
     * they never equal a code the server sends back; UNKNOWN_SERVER_ERROR is the default code of
     * APIHandlingException.
     */
    public static final int NETWORK_ERROR = 4400;
    public static final int UNKNOWN_SERVER_ERROR = 4450;
    /**
     * These two equal real HTTP codes, so the status code of an APIHandlingException built from a
     * response can be compared with them directly, e.g. a 404 reply matches RECORD_NOT_FOUND.
     */
    public static final int RECORD_NOT_FOUND = 404;
    public static final int LOGIN_REQUIRED = 403;
    
    /**
     * Keys are the literal parameter names the server reads, and several share a value:
     * PARAM_USERNAME and PARAM_GUSERNAME are both username, and PARAM_GEMAIL and PARAM_EMAIL are
     * both email, so a map given both keys holds only one entry.
     */
    public static final String PARAM_USERID = "userId";
    public static final String PARAM_USERNAME = "username";
    public static final String PARAM_USERAGE = "userAge";
    public static final String PARAM_CITY = "city";
    public static final String PARAM_PASSWORD = "password";
    public static final String PARAM_ID = "id";
    public static final String PARAM_MSG = "msg";
    public static final String PARAM_VOTE = "vote";
    public static final String PARAM_USER_F_NAME = "prenom";
    public static final String PARAM_IMAGE_URL = "image";
    public static final String PARAM_ARTICLE = "article";
    public static final String PARAM_QUES = "question";
    public static final String PARAM_PICTURE = "picture";
    public static final String PARAM_MEDIA = "media";
    /**
     * ARTICLE_PAST is a script file name, not a parameter key.
     */
    public static final String ARTICLE_PAST = "past.php";

    public static final String PARAM_GEMAIL = "email";
    public static final String PARAM_GUSERNAME = "username";
    public static final String PARAM_GUSERID = "google_id";
    public static final String PARAM_GBIRTHDATE = "birthdate";
    public static final String PARAM_GISTEACHER = "isTeacher";

    public static final String PARAM_FIRSTNAME = "first_name";
    public static final String PARAM_LASTNAME = "last_name";
    public static final String PARAM_DATEOFBIRTH = "dob";
    public static final String PARAM_GRADE = "grade";
    public static final String PARAM_LEVEL = "level";
    public static final String PARAM_EMAIL = "email";
    public static final String PARAM_AGE = "age";
    public static final String PARAM_SEX = "sex";
    public static final String PARAM_AUTH_TOKEN = "token";

    public static final String TEACHER_REGISTER_URL = "https://teachers.dailyreader.example/users/register";
    public static final String PARAM_DEVICE="device";
    public static final String PARAM_DEVICE_ID="device_id";
    public static final String PARAM_DEVICE_VALUE="android_tablet";

    /**
     * Each constant carries a server path relative to an endpoint, and some paths repeat:
     * OLD_EDITION and DETAIL_COVER both hold /files/backpast.php, and SEND_AVATAR and SEND_ share
     * one path, so a path does not map back to a single constant.
     */
    public enum NewsApiTypes {
        CURRENT_EDITION("/files/backhomeseedu.php"),
        OLD_EDITION("/files/backpast.php"),
        CURRENT_TIMELINE("/files/timeline.php"),
        PAST_TIMELINE("/files/timelinepast.php"),
        DETAIL_COVER("/files/backpast.php"),
        DETAIL_COVER_IMAGE("/files/cover.php"),
        DETAIL_COVER_PAST_IMAGE("/files/coverpast.php"),
        DETAIL_COVER_TEXT("/files/texte.php"),
        DETAIL_COVER_PAST_TEXT("/files/textepast.php"),
        SEND_RUSS("/files/ask.php"),
        DETAIL_COVER_FACT("/files/fact.php"),
        DETAIL_PAST_FACT("/files/factpast.php"),
        DETAIL_COVER_ACT("/files/act.php"),
        DETAIL_PAST_ACT("/files/actpast.php"),
        DETAIL_COVER_SLIDESHOW("/files/slidetest.php"),
        DETAIL_PAST_SLIDESHOW("/files/slidetestpast.php"),
        NEWSBITE_CURRENT("/files/thumbnews.php"),
        NEWSBITE("/files/thumbnewspast.php"),
        LOGIN_AUTH_URL("/files/login.php"),
        GPLUS_LOGIN_AUTH_URL("/files/login_google.php"),
        DRAWING_SUBMIT("/files/senddraw.php"),
        AUTHOR_IMAGE("/files/photoauthor.php"),
        AUTHOR_IMAGE_PAST("/files/photoauthorpast.php"),
        AUTHOR_INFO("/files/bio.php"),
        AUTHOR_INFO_PAST("/files/biopast.php"),
        USER_INFO("/files/user.php"),
        VOTE("/files/vote.php"),
        EMAIL_AUTH_URL("/files/forgot_pass.php"),
        ANSWER("/files/answer.php"),
        CURRENT_MYSTERY_WORD("/files/mystery.php"),
        PAST_MYSTERY_WORD("/files/mysterypast.php"),
        SEND_CHAT("/files/chat_send.php"),
        SEND_AVATAR("/files/send_avatar.php"),
        SEND_("/files/send_avatar.php"),
        SEND_PROFILE("/files/saveprofile.php"),
        SEND_DRAWING ("/files/send_drawing.php"),
        EDITION_COUNT ("/files/edition_view_count.php"),
        EDITION_READ ("/files/edition_view.php"),
        /**
         * NONE carries the text none rather than a path.
         */
        NONE("none");


        /**
         * Public and not final, so any code can reassign it, and every user of that constant then
         * sees the new value.
         */
        public String url;

        NewsApiTypes(String url) {
            this.url = url;
        }
    };

    /**
     * Language flags come as key and value pairs: PARAM_TEXT, PARAM_FRENCH_TEXT and
     * PARAM_ARABIC_TEXT are the keys, and the matching ARTICLE_*_TEXT values are all the string
     * true.
     */
    public static final String PARAM_TEXT = "spanish";
    public static final String ARTICLE_SPANISH_TEXT = "true";
    public static final String PARAM_APPTYPE = "member";

    public static final String ARTICLE_FRENCH_TEXT = "true";
    public static final String PARAM_FRENCH_TEXT = "french";

    public static final String ARTICLE_ARABIC_TEXT = "true";
    public static final String PARAM_ARABIC_TEXT = "arabic";

    public static final String PARAM_APP ="app";

    public static final String PARAM_EDITION = "edition";

    //Teacher login and Info
    public static final String TEACHER_INFO_URL = "https://teachers.dailyreader.example/teachers";

    //Puzzle API
    public static final String PUZZLE_URL="https://api.dailyreader.example/dynamicv2/content/files/puzzle.php";
    /**
     * Both puzzle addresses are written out in full rather than built from HTTP_API_ENDPOINT,
     * though each equals it plus /files/puzzle.php or /files/puzzlepast.php, so a host change has
     * to be repeated in these literals.
     */
    public static final String PUZZLE_PAST_URL="https://api.dailyreader.example/dynamicv2/content/files/puzzlepast.php";

}
