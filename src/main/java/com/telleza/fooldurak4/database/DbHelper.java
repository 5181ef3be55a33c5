/*
 * Builds the SQLite file that stores one row per level and fills it once from the bundled XML
 * resource. SQLiteOpenHelper calls onCreate only when the file does not exist yet, so the table is
 * created and seeded on first open. Later opens at the same version leave the rows, including
 * saved best times, untouched. Level numbers come from the order of the level tags, not from any
 * attribute.
 */
package com.telleza.fooldurak4.database;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

import com.telleza.fooldurak4.R;

import java.io.IOException;
import java.util.StringTokenizer;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class DbHelper extends SQLiteOpenHelper implements BaseColumns {
	private static final int DATABASE_VERSION = 1;
	private static final String DB_LEVELS = "levels.db";
	private Context mContext;

	DbHelper(Context context) {
		super(context, DB_LEVELS, null, DATABASE_VERSION);
		mContext = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// best_time starts at 10000 for every seeded row, because the import never sets it; a
		// first recorded time only has to beat this.
		String createTableSql = "CREATE TABLE levels (" + _ID
				+ " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ LevelsProvider.LEVEL_ID + " INTEGER, "
				+ LevelsProvider.BEST_TIME + " INTEGER DEFAULT 10000, "
				+ LevelsProvider.TIME_WEAK + " INTEGER, "
				+ LevelsProvider.TIME_NORMAL + " INTEGER, "
				+ LevelsProvider.TIME_STRONG + " INTEGER" + ")";
		db.execSQL(createTableSql);
		// The import has to follow the CREATE, because its rows go into this table.
		importLevelsXml(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	private void importLevelsXml(SQLiteDatabase db) {
		Resources res = mContext.getResources();
		XmlPullParser xpp = res.getXml(R.xml.levels);

		try {
			// Counts the level tags seen so far, so the first level tag becomes level_id 1, the
			// second becomes 2, and so on.
			int currentLevel = 0;
			while (xpp.getEventType() != XmlPullParser.END_DOCUMENT) {
				switch (xpp.getEventType()) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.END_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					if (xpp.getName().equals("level")) {
						currentLevel++;
						// Reads the attribute by position (index 1) whatever its name. It must
						// hold at least three comma-separated integers: "60,45,30" gives weak 60,
						// normal 45 and strong 30. Fewer tokens or a non-number throws an
						// unchecked exception that the catch blocks below do not handle.
						String times = xpp.getAttributeValue(1);
						StringTokenizer tokens = new StringTokenizer(times, ",");
						int[] timesInt = new int[3];
						for (int i = 0; i < 3; i++) {
							timesInt[i] = Integer.parseInt(tokens.nextToken());
						}
						ContentValues values = new ContentValues();
						values.put(LevelsProvider.LEVEL_ID, currentLevel);
						values.put(LevelsProvider.TIME_WEAK, timesInt[0]);
						values.put(LevelsProvider.TIME_NORMAL, timesInt[1]);
						values.put(LevelsProvider.TIME_STRONG, timesInt[2]);
						db.insert(LevelsProvider.TABLE_NAME, LevelsProvider.LEVEL_ID, values);
					}
					break;
				case XmlPullParser.END_TAG:
					break;
				default:
					break;
				}
				xpp.next();
			}
		} catch (XmlPullParserException e) {
			// Parser errors are only logged, and any levels inserted before the error stay in the
			// table.
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

}
