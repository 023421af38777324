package cn.albevex.citylife.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cn.albevex.citylife.bean.CacheBean;

/** Keeps the JSON of a list's pages in SQLite, under the list's name and the page number. */
public class CacheDataService extends SQLiteOpenHelper {
	private final String name;

	public CacheDataService(Context context, String name) {
		super(context, "cache.db", null, 1);
		this.name = name;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE cache (name TEXT, page INTEGER, json TEXT, PRIMARY KEY (name, page))");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public void insertOrUpdate(int page, String json) {
		ContentValues values = new ContentValues();
		values.put("name", name);
		values.put("page", page);
		values.put("json", json);
		getWritableDatabase().insertWithOnConflict("cache", null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	/** The cached page of the named list, or null. */
	public CacheBean getJsonData(int page, String name) {
		Cursor c = getReadableDatabase().query("cache", new String[] { "json" }, "name = ? AND page = ?",
				new String[] { name, String.valueOf(page) }, null, null, null);
		try {
			return c.moveToFirst() ? new CacheBean(c.getString(0)) : null;
		} finally {
			c.close();
		}
	}
}
