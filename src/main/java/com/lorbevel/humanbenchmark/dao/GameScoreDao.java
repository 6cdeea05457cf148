/*
 * Stores and reads game scores in a SQLite "scores" table through SQLiteHelper. Each query method
 * fetches its own readable or writable database, so open() is not required before them. Rows
 * become Score objects through cursorToScore, which reads columns by position. Two selection rules
 * are used: for normal games the lowest score is best, and for proximate games the score closest
 * to a given target value is best.
 */
package com.lorbevel.humanbenchmark.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lorbevel.humanbenchmark.managers.SQLiteHelper;
import com.lorbevel.humanbenchmark.pojos.Score;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GameScoreDao {

	private SQLiteDatabase database;
	private SQLiteHelper dbHelper;
	/**
	 * The order matters because cursorToScore reads _id, game_name and score by index 0, 1 and 2.
	 */
	private String[] allColumns = { "_id",
			"game_name", "score" };

	public GameScoreDao(Context context) {
		dbHelper = new SQLiteHelper(context);
	}

	public void open() throws SQLException {
		database = dbHelper.getWritableDatabase();
	}

	public void close() {
		dbHelper.close();
	}

	/**
	 * Inserts a row and then reads it back by its generated id, so the returned Score carries that
	 * id.
	 */
	public Score createScore(String name, double value) {
		database = dbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("score", value);
		values.put("game_name", name);
		long insertId = database.insert("scores", null,
				values);
		Cursor cursor = database.query("scores",
				allColumns, "_id" + " = " + insertId, null,
				null, null, null);
		cursor.moveToFirst();
		Score newScore = cursorToScore(cursor);
		cursor.close();
		return newScore;
	}

	public List<Score> getAllScores() {
		database = dbHelper.getReadableDatabase();
		List<Score> scores = new ArrayList<Score>();

		Cursor cursor = database.query("scores",
				allColumns, null, null, null, null, null);

		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			Score score = cursorToScore(cursor);
			scores.add(score);
			cursor.moveToNext();
		}
		// make sure to close the cursor
		cursor.close();
		return scores;
	}

	/**
	 * SQL already returns at most 10 rows, ordered by ascending score. The nested swap loop
	 * compares every pair and leaves the array in ascending order, so it keeps that order.
	 */
	public List<Score> getGameScores(String name) {
		database = dbHelper.getReadableDatabase();
		List<Score> scores = new ArrayList<Score>();

		Cursor cursor = database.query("scores",
				allColumns, "game_name" + "=?",
				new String[] { name }, null, null, "score" + " ASC",
				"10");

		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			Score score = cursorToScore(cursor);
			scores.add(score);
			cursor.moveToNext();
		}
		// make sure to close the cursor
		cursor.close();
		Score[] scoreArray = scores.toArray(new Score[scores.size()]);
		Score temp;
		for (int i = 0; i < scoreArray.length; i++) {
			for (int j = 0; j < scoreArray.length; j++) {
				if (scoreArray[i].getScore() < scoreArray[j].getScore()) {
					temp = scoreArray[i];
					scoreArray[i] = scoreArray[j];
					scoreArray[j] = temp;
				}
			}
		}
		// Arrays.asList gives a fixed-size list, so callers cannot add to or remove from it.
		return Arrays.asList(scoreArray);
	}
	
	/**
	 * Returns every row for the game, unlimited, ordered by distance from value. For example, with
	 * value 30 and scores 28, 31 and 35, the distances are 2, 1 and 5, so the order is 31, 28, 35.
	 */
	public List<Score> getGameScores(String name, float value) {
		database = dbHelper.getReadableDatabase();
		List<Score> scores = new ArrayList<Score>();

		Cursor cursor = database.query("scores",
				allColumns, "game_name" + "=?",
				new String[] { name }, null, null, null,
				null);

		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			Score score = cursorToScore(cursor);
			scores.add(score);
			cursor.moveToNext();
		}
		// make sure to close the cursor
		cursor.close();
		Score[] scoreArray = scores.toArray(new Score[scores.size()]);
		Score temp;
		for (int i = 0; i < scoreArray.length; i++) {
			for (int j = 0; j < scoreArray.length; j++) {
				if (Math.abs(value - scoreArray[i].getScore()) < Math.abs(value - scoreArray[j].getScore())) {
					temp = scoreArray[i];
					scoreArray[i] = scoreArray[j];
					scoreArray[j] = temp;
				}
			}
		}
		return Arrays.asList(scoreArray);
	}

	/**
	 * Scans all rows for the lowest score. Because the comparison is strict, the earliest row wins
	 * a tie, and null is returned when the game has no rows.
	 */
	public Score getGameBestScore(String name) {
		database = dbHelper.getReadableDatabase();

		Cursor cursor = database.query("scores",
				allColumns, "game_name" + "=?",
				new String[] { name }, null, null, null,
				null);
		Score temp = null;
		if (cursor.moveToFirst()) {
			while (!cursor.isAfterLast()) {
				if (temp == null)
					temp = cursorToScore(cursor);
				else {
					Score newScore = cursorToScore(cursor);
					if (temp.getScore() > newScore.getScore())
						temp = newScore;
				}
				cursor.moveToNext();
			}
			cursor.close();
			return temp;
		}
		cursor.close();
		return null;
	}
	
	/**
	 * Same scan as above, but it keeps the score nearest to value; on equal distance the earlier
	 * row is kept.
	 */
	public Score getGameBestScore(String name, float value) {
		database = dbHelper.getReadableDatabase();

		Cursor cursor = database.query("scores",
				allColumns, "game_name" + "=?",
				new String[] { name }, null, null, null,
				null);
		Score temp = null;
		if (cursor.moveToFirst()) {
			while (!cursor.isAfterLast()) {
				if (temp == null)
					temp = cursorToScore(cursor);
				else {
					Score newScore = cursorToScore(cursor);
					if (Math.abs(value - temp.getScore()) > Math.abs(value - newScore.getScore()))
						temp = newScore;
				}
				cursor.moveToNext();
			}
			cursor.close();
			return temp;
		}
		cursor.close();
		return null;
	}

	/**
	 * Expects a cursor already positioned on a row that was queried with allColumns.
	 */
	private Score cursorToScore(Cursor cursor) {
		Score score = new Score();
		score.setId(cursor.getLong(0));
		score.setGameName(cursor.getString(1));
		score.setScore(cursor.getDouble(2));
		return score;
	}
}
