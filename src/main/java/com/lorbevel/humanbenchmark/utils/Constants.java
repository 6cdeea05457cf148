/*
 * Gathers values shared across the app: a request code, a tolerance band, page indexes, scoring
 * and timing numbers, per-page resource arrays, preference keys and the SQLite schema for stored
 * scores. The four resource arrays each hold eight entries, the same as ALL_PAGES_NUMBER and the
 * count of PAGE_ indexes. The GAME_NAME_ strings are the keys under which PreferencesManager
 * stores each game's value.
 */
package com.lorbevel.humanbenchmark.utils;

import com.lorbevel.humanbenchmark.R;

public class Constants {

    public static final int RC_SAVED_GAMES = 9009;

    /**
     * Together with PERCENT_MAX_LIMIT this forms a band of plus or minus five percent; for a
     * target of 1000, the band runs from 950 to 1050.
     */
    public static final double PERCENT_MIN_LIMIT = 0.95;
    public static final double PERCENT_MAX_LIMIT = 1.05;

    /**
     * Page indexes are zero-based, running from 0 for PAGE_1 to 7 for PAGE_8.
     */
    public static final int PAGE_1 = 0;
    public static final int PAGE_2 = 1;
    public static final int PAGE_3 = 2;
    public static final int PAGE_4 = 3;
    public static final int PAGE_5 = 4;
    public static final int PAGE_6 = 5;
    public static final int PAGE_7 = 6;
    public static final int PAGE_8 = 7;

    /**
     * MAX_GAME_POINT is exactly a quarter of GAME_POINT_CALCULATE (1250 × 4 = 5000).
     */
    public static final int MAX_GAME_POINT = 1250;
    public static final int GAME_POINT_CALCULATE = 5000;
    public static final int ALL_PAGES_NUMBER = 8;
    public static final int LIMIT = 400;
    public static final int THIRTY_TAP_LIMIT = 2500;
    /**
     * Bounds of a random range whose width is 1000 (3000 − 2000).
     */
    public static final int RANDOM_GENERATE_MIN_SEC = 2000;
    public static final int RANDOM_GENERATE_MAX_SEC = 3000;
    public static final int VIBRATE_MILLISEC = 300;
    public static final int VIBRATE_DELAY = 0;
    public static final int VIBRATE_SLEEP = 200;

    /**
     * Holds only three entries, unlike the eight-entry per-page arrays, so it must not be indexed
     * by every page position.
     */
    public static final int[] GAME_VALUE_LIMIT = {1000, 30, 30000};

    /**
     * Several positions share a name: 3 and 4 both use the prediction string, and 5 through 7 all
     * use the reaction string.
     */
    public static final int[] GAME_CHALLENGE_NAME = {
            R.string.challenge_distance_name,
            R.string.challenge_time_name,
            R.string.challenge_speed_name,
            R.string.challenge_prediction_name,
            R.string.challenge_prediction_name,
            R.string.challenge_reaction_name,
            R.string.challenge_reaction_name,
            R.string.challenge_reaction_name};

    public static final int[] GAME_BACKGROUND_COLOR = {
            R.color.color_1,
            R.color.color_2,
            R.color.color_3,
            R.color.color_4,
            R.color.color_5,
            R.color.color_6,
            R.color.color_7,
            R.color.color_8};

    public static final int[] GAME_RESULTS_ICON = {
            R.drawable.star_1,
            R.drawable.star_2,
            R.drawable.star_3,
            R.drawable.star_4,
            R.drawable.star_5,
            R.drawable.star_6,
            R.drawable.star_7,
            R.drawable.star_8};

    /**
     * The icons are not in level order, so position 0 shows level 3 and position 1 shows level 1;
     * the entries must be reordered together with the other arrays.
     */
    public static final int[] GAME_ICON = {
            R.drawable.level_3_icon,
            R.drawable.level_1_icon,
            R.drawable.level_8_icon,
            R.drawable.level_2_icon,
            R.drawable.level_7_icon,
            R.drawable.level_4_icon,
            R.drawable.level_5_icon,
            R.drawable.level_6_icon};

    /**
     * Used as the SharedPreferences keys for each game's stored float, so renaming one loses the
     * value already saved under the old key.
     */
    public static final String GAME_NAME_ONE_KM = "one_km";
    public static final String GAME_NAME_THIRTY_SEC = "thirty_sec";
    public static final String GAME_NAME_THIRTY_CM = "thirty_cm";
    public static final String GAME_NAME_THIRTY_ANGLE = "thirty_angle";
    public static final String GAME_NAME_REACTION_EARS = "reaction_ears";
    public static final String GAME_NAME_REACTION_EYE = "reaction_eye";
    public static final String GAME_NAME_REACTION_TOUCH = "reaction_touch";
    public static final String GAME_NAME_THIRTY_TAP = "thirty_tap";

    /**
     * Name of the preferences file that PreferencesManager opens.
     */
    public static final String PREFERENCES = "preferences";
    public static final String PLAYER_ID = "player_id";
    public static final String GALLERY_POSITION = "gallery_position";

    public static final String DATABASE_NAME = "gamescores.db";
    public static final String TABLE_SCORES = "scores";
    /**
     * Schema version for the SQLite database; changing DATABASE_CREATE needs this raised so
     * existing installs pick up the change.
     */
    public static final int DATABASE_VERSION = 1;

    public static final String COLUMN_SCORE = "score";
    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_GAME_NAME = "game_name";

    /**
     * Builds "CREATE TABLE scores (_id INTEGER PRIMARY KEY AUTOINCREMENT, game_name TEXT NOT NULL,
     * score TEXT NOT NULL);". The score column is declared TEXT, so SQLite stores scores with text
     * affinity.
     */
    public static final String DATABASE_CREATE = "CREATE TABLE " + TABLE_SCORES + " (" +
            COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
            COLUMN_GAME_NAME + " TEXT NOT NULL, " +
            COLUMN_SCORE + " TEXT NOT NULL" +
            ");";
}
