/*
 * Stores per-game float scores and one player id in a single SharedPreferences file, named by
 * Constants.PREFERENCES, through one shared instance. getInstance creates that instance on first
 * use, which opens the file and keeps one Editor that every save method reuses. Each get/save pair
 * reads or writes one key from Constants and returns 0 when nothing is stored yet, or null for the
 * player id. Each save commits at once, so the value is on disk when the call returns.
 */
package com.lorbevel.humanbenchmark.managers;

import android.content.Context;
import android.content.SharedPreferences;

import com.lorbevel.humanbenchmark.utils.Constants;

public class PreferencesManager {

    /**
     * Shared instance, created lazily; it is public, so other code can also read or clear it
     * without calling getInstance or reset.
     */
    public static PreferencesManager instance = null;
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;

    /**
     * The context matters only on the first call, or the first call after reset; on later calls it
     * is ignored and the existing manager is returned.
     */
    public static PreferencesManager getInstance(Context context){
        if (instance == null) {
            instance = new PreferencesManager(context);
        }

        return instance;
    }

    private PreferencesManager(Context context) {
        // Mode 0 is Context.MODE_PRIVATE, so the file belongs to this app only.
        preferences = context.getSharedPreferences(Constants.PREFERENCES, 0);
        // One editor is held for the manager's whole life, and each save puts a single key on it
        // and commits.
        editor = preferences.edit();
    }

    /**
     * Only drops the shared reference, so the next getInstance call builds a fresh manager; stored
     * values are untouched.
     */
    public void reset() {
        instance = null;
    }

    public float getOneKmPoint() {
        return preferences.getFloat(Constants.GAME_NAME_ONE_KM, 0);
    }

    public void saveOneKmPoint(float point){
        // commit writes synchronously and returns a success flag, which is dropped here; the other
        // save methods follow the same pattern.
        editor.putFloat(Constants.GAME_NAME_ONE_KM, point).commit();
    }

    public float getThirtySec() {
        return preferences.getFloat(Constants.GAME_NAME_THIRTY_SEC, 0);
    }

    public void saveThirtySec(float point){
        editor.putFloat(Constants.GAME_NAME_THIRTY_SEC, point).commit();
    }

    public float getThirtyCm() {
        return preferences.getFloat(Constants.GAME_NAME_THIRTY_CM, 0);
    }

    public void saveThirtyCm(float point){
        editor.putFloat(Constants.GAME_NAME_THIRTY_CM, point).commit();
    }

    public float getThirtyDegree() {
        return preferences.getFloat(Constants.GAME_NAME_THIRTY_ANGLE, 0);
    }

    public void saveThirtyDegree(float point){
        editor.putFloat(Constants.GAME_NAME_THIRTY_ANGLE, point).commit();
    }

    public float getReactionEars() {
        return preferences.getFloat(Constants.GAME_NAME_REACTION_EARS, 0);
    }

    public void saveReactionEars(float point){
        editor.putFloat(Constants.GAME_NAME_REACTION_EARS, point).commit();
    }

    public float getReactionEyes() {
        return preferences.getFloat(Constants.GAME_NAME_REACTION_EYE, 0);
    }

    public void saveReactionEyes(float point){
        editor.putFloat(Constants.GAME_NAME_REACTION_EYE, point).commit();
    }

    public float getReactionTouch() {
        return preferences.getFloat(Constants.GAME_NAME_REACTION_TOUCH, 0);
    }

    public void saveReactionTouch(float point){
        editor.putFloat(Constants.GAME_NAME_REACTION_TOUCH, point).commit();
    }

    public float getThirtyTap() {
        return preferences.getFloat(Constants.GAME_NAME_THIRTY_TAP, 0);
    }

    public void saveThirtyTap(float point){
        editor.putFloat(Constants.GAME_NAME_THIRTY_TAP, point).commit();
    }

    /**
     * Returns null until savePlayerId has stored a value.
     */
    public String getPlayerId() {
        return preferences.getString(Constants.PLAYER_ID, null);
    }

    public void savePlayerId(String playerId){
        editor.putString(Constants.PLAYER_ID, playerId).commit();
    }
}
