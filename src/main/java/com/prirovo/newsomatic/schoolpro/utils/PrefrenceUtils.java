package com.prirovo.newsomatic.schoolpro.utils;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.prirovo.newsomatic.schoolpro.NewsOMeticApplication;

/**
 * The app's settings and login state, kept in the default shared preferences of
 * NewsOMeticApplication, so they can be read from any thread without a Context. Each getter reads
 * the key its setter writes.
 */
public class PrefrenceUtils {

    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(NewsOMeticApplication.getInstance());
    }

    private static void putString(String key, String value) {
        prefs().edit().putString(key, value).commit();
    }

    private static void putBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).commit();
    }

    private static void putInt(String key, int value) {
        prefs().edit().putInt(key, value).commit();
    }

    /**
     * Null or empty means nobody is logged in.
     */
    public static String getLoginToken() {
        return prefs().getString("login_token", null);
    }

    public static void saveLoginToken(String token) {
        putString("login_token", token);
    }

    public static void setLoginUserName(String username) {
        putString("login_user_name", username);
    }

    /**
     * The profile's screen name and birth date, written together; (null, 0) clears both.
     */
    public static void saveUserInfo(String name, long dob) {
        prefs().edit().putString("user_name", name).putLong("user_dob", dob).commit();
    }

    public static String getUserName() {
        return prefs().getString("user_name", null);
    }

    public static long getUserDOB() {
        return prefs().getLong("user_dob", 0);
    }

    public static void saveUserProfilePicPath(String url) {
        putString("user_pic_url", url);
    }

    public static String getUserPicUrl() {
        return prefs().getString("user_pic_url", null);
    }

    /**
     * The drawable of the chosen avatar, or -1 when the picture comes from a URL.
     */
    public static void saveUserProfilePicId(int id) {
        putInt("user_pic_id", id);
    }

    public static int getUserPicId() {
        return prefs().getInt("user_pic_id", -1);
    }

    public static void saveUserProfilePicViewId(int id) {
        putInt("user_pic_view_id", id);
    }

    public static int getUserPicViewId() {
        return prefs().getInt("user_pic_view_id", -1);
    }

    public static void setCurrentProfileViewFromRes(boolean fromRes) {
        putBoolean("profile_from_res", fromRes);
    }

    public static boolean isCurrentProfileViewFromRes() {
        return prefs().getBoolean("profile_from_res", false);
    }

    public static void saveProfileViewPosition(String position) {
        putString("profile_view_position", position);
    }

    public static String getProfileViewPosition() {
        return prefs().getString("profile_view_position", null);
    }

    public static void setSkip(boolean skip) {
        putBoolean("skip", skip);
    }

    public static boolean isSkipped() {
        return prefs().getBoolean("skip", false);
    }

    public static void setTeacher(boolean teacher) {
        putBoolean("teacher", teacher);
    }

    public static boolean getTeacher() {
        return prefs().getBoolean("teacher", false);
    }

    public static void setStudent(boolean student) {
        putBoolean("student", student);
    }

    /**
     * "1" when the chat room is open to this user.
     */
    public static void setChatAvailable(String chat) {
        putString("chat_available", chat);
    }

    public static String getChatAvailable() {
        return prefs().getString("chat_available", "0");
    }

    /**
     * "12", "34" or "56"; sent with the requests whose answers depend on the reader's level.
     */
    public static void setGrade(String grade) {
        putString("grade", grade);
    }

    public static String getGrade() {
        return prefs().getString("grade", null);
    }

    public static void setSoundOn(boolean on) {
        putBoolean("sound_on", on);
    }

    public static boolean isSoundOn() {
        return prefs().getBoolean("sound_on", true);
    }

    public static void setEnglish(boolean on) {
        putBoolean("english", on);
    }

    public static boolean isEnglish() {
        return prefs().getBoolean("english", true);
    }

    public static void setSpanish(boolean on) {
        putBoolean("spanish", on);
    }

    public static boolean isSpanish() {
        return prefs().getBoolean("spanish", false);
    }

    public static void setFrench(boolean on) {
        putBoolean("french", on);
    }

    public static boolean isFrench() {
        return prefs().getBoolean("french", false);
    }

    public static void setArabic(boolean on) {
        putBoolean("arabic", on);
    }

    public static boolean isArabic() {
        return prefs().getBoolean("arabic", false);
    }

    /**
     * Set from the "appactive" value of each edition the server sends; off until the server has
     * answered.
     */
    public static void setIsAppActive(boolean active) {
        putBoolean("app_active", active);
    }

    public static boolean isAppActive() {
        return prefs().getBoolean("app_active", false);
    }

    /**
     * The store page shown when the app is no longer active.
     */
    public static void setAppUrl(String url) {
        putString("app_url", url);
    }

    public static String getAppUrl() {
        return prefs().getString("app_url", null);
    }

    public static void setSyncStatus(boolean done) {
        putBoolean("sync_status", done);
    }

    public static boolean isSyncDone() {
        return prefs().getBoolean("sync_status", false);
    }

    /**
     * The edition slot whose cover changed in the last sync: -1 the current one, 0..9 the older
     * ones; -2 none.
     */
    public static void setEditionIdForUpdate(int index) {
        putInt("edition_id_for_update", index);
    }

    public static int getEditionIdForUpdate() {
        return prefs().getInt("edition_id_for_update", -2);
    }

    /**
     * The number N of the current edition, "Edition N".
     */
    public static void setEditionLast(int edition) {
        putInt("edition_last", edition);
    }

    public static int getEditionLast() {
        return prefs().getInt("edition_last", 0);
    }

    public static void setLaunchCount(int count) {
        putInt("launch_count", count);
    }

    public static int getLaunchCount() {
        return prefs().getInt("launch_count", 0);
    }

    public static void savePuzzleImage1(String url) {
        putString("puzzle_image1", url);
    }

    public static String getPuzzleImage1() {
        return prefs().getString("puzzle_image1", null);
    }

    public static void savePuzzleImage2(String url) {
        putString("puzzle_image2", url);
    }

    public static String getPuzzleImage2() {
        return prefs().getString("puzzle_image2", null);
    }
}
