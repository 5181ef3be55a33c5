/*
 * Exposes the levels table through the ContentProvider interface and adds level helpers: a star
 * rating from the stored best time, saving a new best time, and reading each time threshold. The
 * database handle is opened once per instance through DbHelper and kept in db, and onCreate stores
 * the system-created instance in self. Each helper calls initDb with the caller's Context first,
 * so the helpers also work on an instance that never received onCreate. The generic insert, delete
 * and update send change notifications, while the helpers read and write db directly.
 */
package com.telleza.fooldurak4.database;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.BaseColumns;
import android.text.TextUtils;

public class LevelsProvider  extends ContentProvider {
	private static LevelsProvider self;
	public static final Uri CONTENT_URI = Uri.parse("content://com.example.durak.database/levels");
	public static final String TABLE_NAME = "levels";
	public static final String LEVEL_ID = "level_id";
	public static final String BEST_TIME = "best_time";
	public static final String TIME_WEAK = "time_weak";
	public static final String TIME_NORMAL = "time_normal";
	public static final String TIME_STRONG = "time_strong";
	/**
	 * The helper queries share this projection: the best time plus the three thresholds, without
	 * level_id or _ID.
	 */
	private final String[] mContent = { BEST_TIME, TIME_WEAK, TIME_NORMAL, TIME_STRONG };
	private SQLiteDatabase db;
	private Context mContext;

	
	public static LevelsProvider getInstance(){
		// Returns the instance the system created, when there is one. Otherwise each call builds a
		// new, unattached instance that is not stored in self.
		return self==null?new LevelsProvider():self;
	}
	 
	@Override
	public boolean onCreate() {
		initDb(getContext());
		self=this;
		// Reports success only if DbHelper returned a database.
		return db != null;
	}
	
	private void initDb(Context context){
		mContext = context;
		db = getDb(mContext);
	}
	
	public SQLiteDatabase getDb(Context context) {
		// Opens the database once and keeps it; later calls ignore the context argument.
		if (db == null) {
			db = new DbHelper(context).getWritableDatabase();
		}
		return db;
	}

	@Override
	public Cursor query(Uri url, String[] projection, String selection,
			String[] selectionArgs, String sort) {
		String orderBy;
		if (TextUtils.isEmpty(sort)) {
			// With no sort order given, rows come back by ascending _ID, which follows level order
			// after seeding.
			orderBy = BaseColumns._ID;
		} else {
			orderBy = sort;
		}
		Cursor cursor = db.query(TABLE_NAME, projection, selection, selectionArgs,
				null, null, orderBy);
		// Lets observers registered on this URI be told when the data changes.
		cursor.setNotificationUri(getContext().getContentResolver(), url);
		return cursor;
	}

	@Override
	public Uri insert(Uri url, ContentValues inValues) {
		ContentValues values = new ContentValues(inValues);
		long rowId = db.insert(TABLE_NAME, LEVEL_ID, values);
		// SQLiteDatabase.insert returns -1 on failure; a positive row id becomes the new row's URI
		// under CONTENT_URI.
		if (rowId > 0) {
			Uri uri = ContentUris.withAppendedId(CONTENT_URI, rowId);
			mContext.getContentResolver().notifyChange(uri, null);
			return uri;
		}
		throw new SQLException("Failed to insert row into " + url);
	}

	@Override
	public int delete(Uri url, String where, String[] whereArgs) {
		int retVal = db.delete(TABLE_NAME, where, whereArgs);
		// Notifies even when no row was deleted.
		mContext.getContentResolver().notifyChange(url, null);
		return retVal;
	}

	@Override
	public int update(Uri url, ContentValues values, String where, String[] whereArgs) {
		int retVal = db.update(TABLE_NAME, values, where, whereArgs);
		mContext.getContentResolver().notifyChange(url, null);
		return retVal;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}
	
/**
 * Метод возвращает максимульное количество звездочек, заработанное игроком
 * на этом уровне, в зависимости от текущего рекорда.
 */
	public int getStarsForLevel(Context context, int currentLevel) {
		// This opens the database if this instance has none yet and replaces mContext, so it also
		// works on an instance that never received onCreate.
		initDb(context);
		// Level numbers are ints, so putting them into the WHERE clause as text gives a plain
		// numeric comparison.
		Cursor mCursor = query(CONTENT_URI, mContent, LEVEL_ID + " == " + currentLevel, null, null);
		if (mCursor.getCount() == 0) {
			// Уровня нет в базе.
			mCursor.close();
			return 0;
		}
		mCursor.moveToFirst();
		int bestTime = mCursor.getInt(mCursor
				.getColumnIndex(BEST_TIME));
		int time_weak = mCursor
				.getInt(mCursor.getColumnIndex(TIME_WEAK));
		int time_normal = mCursor.getInt(mCursor
				.getColumnIndex(TIME_NORMAL));
		int time_strong = mCursor.getInt(mCursor
				.getColumnIndex(TIME_STRONG));	
		// Checks run from the strong threshold down, and the first match wins. With weak 60,
		// normal 45, strong 30 and a best of 40, the result is 2 stars. The seeded best of 10000
		// gives 0 unless a threshold is above it.
		int level = 0;
		if (bestTime < time_strong) {
			level = 3;
		} else if (bestTime < time_normal) {
			level = 2;
		} else if (bestTime < time_weak) {
			level = 1;
		}
		mCursor.close();
		return level;
	}
	/**
	 * Метод записывает новый рекорд(если он реально новый :) ) во внутреннюю базу данных 
	 * и возвращает true. Если рекорд не побит, то оставляет данные неизменными
	 * и возвращает false;
	 */
	public boolean saveNewBestTime(Context context, int currentLevel, int newTime) {
		initDb(context);
		Cursor mCursor = query(CONTENT_URI, mContent, LEVEL_ID + " = " + currentLevel, null, null);
		// A row for the level must exist, because the cursor is read without checking its count.
		mCursor.moveToFirst();
		int currentBestTime = mCursor.getInt(mCursor
				.getColumnIndex(BEST_TIME));
		mCursor.close();
		// Only a strictly smaller time counts; an equal time returns false and changes nothing.
		if (newTime < currentBestTime) {
			ContentValues mArgs = new ContentValues();
			mArgs.put(BEST_TIME, newTime);
			// Writes through db directly, so unlike update() it sends no change notification.
			db.update(TABLE_NAME, mArgs, LEVEL_ID + " = " + currentLevel,
					null);
			return true;
		}
		return false;
	}

	public int getWeakTimeForLevel(Context context, int currentLevel) {
		initDb(context);
		// Queries db directly rather than through query(), so the cursor gets no notification URI.
		// As in saveNewBestTime, a row for the level must exist.
		Cursor mCursor = db.query(TABLE_NAME, mContent, LEVEL_ID + " == "
				+ currentLevel, null, null, null, null);
		mCursor.moveToFirst();
		int weakTime = mCursor.getInt(mCursor.getColumnIndex(TIME_WEAK));
		mCursor.close();
		return weakTime;
	}

	public int getNormalTimeForLevel(Context context, int currentLevel) {
		initDb(context);
		Cursor mCursor = db.query(TABLE_NAME, mContent, LEVEL_ID
				+ " == " + currentLevel, null, null, null, null);
		mCursor.moveToFirst();
		int normalTime = mCursor.getInt(mCursor.getColumnIndex(TIME_NORMAL));
		mCursor.close();
		return normalTime;
	}

	public int getStrongTimeForLevel(Context context, int currentLevel) {
		initDb(context);
		Cursor mCursor = db.query(TABLE_NAME, mContent, LEVEL_ID
				+ " == " + currentLevel, null, null, null, null);
		mCursor.moveToFirst();
		int strongTime = mCursor.getInt(mCursor.getColumnIndex(TIME_STRONG));
		mCursor.close();
		return strongTime;
	}
}
