/*
 * Stores each pending score and achievement as a JSON row in its own table. Callers save rows,
 * later fetch them with getPending*, and then call deleteAll*. The fetch remembers the highest id
 * it returned, and the delete removes only rows up to that id. The helper is made on first use
 * from PPCore's context, so PPCore must be started before any call.
 */
package com.brareno.core.internal.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.util.Util;
import com.brareno.core.model.Achievement;
import com.brareno.core.model.ScorePostParam;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps the scores and achievements posted while logged out in SQLite, as JSON, until a login
 * sends them. The database is opened on first use, with the context PPCore was started with.
 */
public class DbService {
	static final String DB_NAME = "pp_pending.db";
	static final String SCORES = "pending_score";
	static final String ACHIEVEMENTS = "pending_achievement";

	/** By table, the last row id that getPending* gave: the deletes stop there, so rows kept since stay. */
	private final Map<String, Long> read = new ConcurrentHashMap<String, Long>();
	private SQLiteOpenHelper helper;

	private synchronized SQLiteDatabase db() {
		// synchronized makes threads share one helper instead of each building its own.
		if (helper == null) {
			helper = new SQLiteOpenHelper(PPCore.getInstance().getCtx(), DB_NAME, null, 1) {
				@Override
				public void onCreate(final SQLiteDatabase db) {
					for (final String table : new String[] { SCORES, ACHIEVEMENTS }) {
						// AUTOINCREMENT keeps ids rising and never reuses them, so a bound taken
						// from an earlier read never covers a newer row.
						db.execSQL("CREATE TABLE " + table + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, value TEXT NOT NULL)");
					}
				}

				@Override
				public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
				}
			};
		}
		return helper.getWritableDatabase();
	}

	public void saveScore(final ScorePostParam score) {
		save(SCORES, score);
	}

	public void saveAchievement(final Achievement achievement) {
		save(ACHIEVEMENTS, achievement);
	}

	public List<DbRecord<ScorePostParam>> getPendingScores() {
		return pending(SCORES, ScorePostParam.class);
	}

	public List<DbRecord<Achievement>> getPendingAchievements() {
		return pending(ACHIEVEMENTS, Achievement.class);
	}

	public void deleteAllScores() {
		delete(SCORES);
	}

	public void deleteAllAchievements() {
		delete(ACHIEVEMENTS);
	}

	private void delete(final String table) {
		// Removing the bound means a second delete without a new read deletes nothing: with no
		// bound the filter is _id <= 0, and ids start at 1. For example, if rows 1 to 3 were read
		// and row 4 was saved later, only rows 1 to 3 go.
		final Long last = read.remove(table);
		db().delete(table, "_id <= ?", new String[] { Long.toString(last != null ? last : 0) });
	}

	private void save(final String table, final Object value) {
		final ContentValues row = new ContentValues();
		row.put("value", Util.getGson().toJson(value));
		db().insert(table, null, row);
	}

	private <T> List<DbRecord<T>> pending(final String table, final Class<T> type) {
		final List<DbRecord<T>> records = Util.newList();
		long last = 0;
		// Ordered by _id so the last row seen has the highest id; an empty table stores 0 as the
		// bound.
		final Cursor c = db().query(table, new String[] { "_id", "value" }, null, null, null, null, "_id");
		try {
			while (c.moveToNext()) {
				last = c.getLong(0);
				records.add(new DbRecord<T>(last, Util.getGson().fromJson(c.getString(1), type)));
			}
			read.put(table, last);
		} finally {
			c.close();
		}
		return records;
	}
}
