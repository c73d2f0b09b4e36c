/*
 * Wraps one SQLite database of four tables that store JSON text. Languages, prayers and labels are
 * single-row tables; entries are keyed by date. Writes are upserts: addData reads first, then
 * updates an existing row or inserts a new one. The typed getters read JSON back through getData
 * or getDataFromDate and parse it into maps and lists, returning empty results when a row is
 * missing or its JSON is malformed. The transaction methods pass straight through and need the
 * begin, successful, end order.
 */
package org.cyrelio.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.cyrelio.CyrelioApp;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DbHelper {

	static String LOG = "DB_HELPER";

	/**
	 * Opened writable in the constructor. After close, call open again before other methods; only
	 * getData checks isOpen.
	 */
	private SQLiteDatabase db;
	private Context context;

	public DbHelper(Context context) {
		this.context = context;
		CustomSQLiteOpenHelper open_helper = new CustomSQLiteOpenHelper(this.context);
		/* Open/Create Database, a new Database */
		this.db = open_helper.getWritableDatabase();
	}

	/**
	 * Replaces the handle with a fresh writable one from a new helper, so the object can be reused
	 * after close.
	 */
	public void open() {
		CustomSQLiteOpenHelper open_helper = new CustomSQLiteOpenHelper(context);
		/* Open/Create Database, a new Database */
		db = open_helper.getWritableDatabase();
	}

	public void close() {
		db.close();
	}

	public void beginTransaction() {
		db.beginTransaction();
	}

	public void setTransactionSuccessful() {
		db.setTransactionSuccessful();
	}

	public void endTransaction() {
		db.endTransaction();
	}

	/**
	 * Deletes every row and returns how many were removed.
	 */
	public long clearTable(String table_name) {
		return db.delete(table_name, null, null);
	}

	/**
	 * Upsert for single-row tables. The lookup reads row id 1, and an insert into an empty table
	 * gets id 1 in SQLite, so later calls update that row. Returns the new row id, or the number
	 * of updated rows.
	 */
	public long addData(String table_name, String json) {
		if (getData(table_name) == null) {
			ContentValues content_values = new ContentValues();
			content_values.put("json", json);
			return db.insert(table_name, null, content_values);
		} else {
			return updateData(table_name, json);
		}
	}

	/**
	 * Upsert keyed by date: updates every row with that date, otherwise inserts one. Returns the
	 * row id or the updated row count.
	 */
	public long addData(String table_name, String date, String json) {
		if (getDataFromDate(table_name, date) == null) {
			ContentValues content_values = new ContentValues();
			content_values.put("date", date);
			content_values.put("json", json);
			return db.insert(table_name, null, content_values);
		} else {
			return updateData(table_name, date, json);
		}
	}

	public long updateData(String table_name, String json) {
		// Only row id 1 is targeted, matching what getData reads.
		String where = "id='1'";
		long result;
		ContentValues content_values = new ContentValues();
		content_values.put("json", json);
		result = db.update(table_name, content_values, where, null);
		return result;
	}

	public long updateData(String table_name, String date, String json) {
		String where = "date=?";
		long result;
		ContentValues content_values = new ContentValues();
		content_values.put("json", json);
		result = db.update(table_name, content_values, where, new String[] { String.valueOf(date) });
		return result;
	}

	/**
	 * Returns null when the database is closed or row 1 is missing; callers treat null as no
	 * stored data.
	 */
	public String getData(String table_name) {
		if (db.isOpen()) {
			String where = "id='1'";
			String data = null;
			Cursor cursor = db.query(table_name, new String[] { "json" }, where, null, null, null, null);
			if (cursor.moveToFirst()) {
				data = cursor.getString(0);
			}
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
			return data;
		}
		return null;
	}

	public String getDataFromDate(String table_name, String date) {
		String where = "date=?";
		String data = null;
		// If several rows share a date, the first row the query returns is used.
		Cursor cursor = db.query(table_name, new String[] { "json" }, where, new String[] { String.valueOf(date) }, null, null, null);
		if (cursor.moveToFirst()) {
			data = cursor.getString(0);
		}
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
		return data;
	}

	/**
	 * Dates are sorted as text, so the newest comes first only when stored dates sort lexically,
	 * for example yyyy-MM-dd. Returns null when the table is empty.
	 */
	public String getLastDateForEntries() {
		String orderBy = "date DESC";
		String data = null;
		Cursor cursor = db.query(CyrelioApp.DB_TABLE_ENTRIES, new String[] { "date" }, null, null, null, null, orderBy);
		if (cursor.moveToFirst()) {
			data = cursor.getString(0);
		}
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
		return data;
	}

	/**
	 * Flattens the stored labels object into key and string pairs; an empty map means no labels or
	 * unreadable JSON.
	 */
	public HashMap<String, String> getLabelsMap() {
		HashMap<String, String> labels_map = new HashMap<>();
		try {
			String labels_json_string = getData(CyrelioApp.DB_TABLE_LABELS);
			if (labels_json_string != null) {
				JSONObject labels_json_object = new JSONObject(labels_json_string);
				Iterator<String> iter = labels_json_object.keys();
				while (iter.hasNext()) {
					String key = iter.next();
					labels_map.put(key, labels_json_object.getString(key));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return labels_map;
	}

	/**
	 * A malformed prayer ends the loop, and the prayers parsed before it are returned.
	 */
	public ArrayList<HashMap<String, String>> getPrayersArray() {
		ArrayList<HashMap<String, String>> prayers_array = new ArrayList<>();
		try {
			String prayers_json_string = getData(CyrelioApp.DB_TABLE_PRAYERS);
			if (prayers_json_string != null) {
				JSONArray prayers_json_array = new JSONArray(prayers_json_string);
				for (int i = 0; i < prayers_json_array.length(); i++) {
					JSONObject prayer_json_object = prayers_json_array.getJSONObject(i);
					String text = "";
					// The text field is itself a JSON array encoded as a string, so it is parsed a
					// second time. Its parts are concatenated with carriage returns turned into
					// newlines.
					JSONArray text_json_array = new JSONArray(prayer_json_object.getString("text"));
					for (int j = 0; j < text_json_array.length(); j++) {
						String text_new = text_json_array.getString(j).replace("\r", "\n");
						text += text_new;
					}
					HashMap<String, String> prayer_map = new HashMap<>();
					prayer_map.put("header", prayer_json_object.getString("header"));
					prayer_map.put("title", prayer_json_object.getString("title"));
					prayer_map.put("order1", prayer_json_object.getString("order1"));
					prayer_map.put("order2", prayer_json_object.getString("order2"));
					prayer_map.put("text", text);
					prayers_array.add(prayer_map);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return prayers_array;
	}

	/**
	 * Keeps the first entry for each language code. Entries with calendar GA, MG or KO are kept
	 * even when their code repeats. AR languages are dropped below API 11. For example, FR/FR
	 * followed by FR/TRF keeps only FR/FR. Each kept entry copies every field, renaming "Arabic
	 * Latin" to "Arabic".
	 */
	public ArrayList<HashMap<String, String>> getLanguagesArray() {
		ArrayList<HashMap<String, String>> languages_array = new ArrayList<>();
		List<String> languages_codes = new ArrayList<>();
		try {
			String languages_json_string = getData(CyrelioApp.DB_TABLE_LANGUAGES);
			if (languages_json_string != null) {
				JSONArray languages_json_array = new JSONArray(languages_json_string);
				int api_version = Build.VERSION.SDK_INT;
				for (int i = 0; i < languages_json_array.length(); i++) {
					JSONObject language_json_object = languages_json_array.getJSONObject(i);
					String language_code = language_json_object.getString("code");
					String calendar_code = language_json_object.getString("calendarCode");
					if ((!languages_codes.contains(language_code) || calendar_code.equals("GA") || calendar_code.equals("MG") || calendar_code.equals("KO"))
						&& (api_version >= 11 || !language_code.equals("AR")) ) {
						HashMap<String, String> map = new HashMap<>();
						Iterator<String> iter = language_json_object.keys();
						while (iter.hasNext()) {
							String key = iter.next();
							String value = language_json_object.getString(key);
							if (value.equals("Arabic Latin")) {
								value = "Arabic";
							}
							map.put(key, value);
						}
						languages_codes.add(language_code);
						languages_array.add(map);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return languages_array;
	}

	/**
	 * Returns the name of the first language whose code_tag field equals code, for example
	 * getName("calendarCode", "TRF"). Returns an empty string when nothing matches. A missing
	 * code_tag field throws JSONException, which is caught, so the empty string is returned then
	 * too.
	 */
	public String getName(String code_tag, String code) {
		String name = "";
		try {
			String json_string = getData(CyrelioApp.DB_TABLE_LANGUAGES);
			if (json_string != null) {
				JSONArray json_array = new JSONArray(json_string);
				for (int i = 0; i < json_array.length(); i++) {
					JSONObject json_object = json_array.getJSONObject(i);
					String code_tmp = json_object.getString(code_tag);
					if (code.equals(code_tmp)) {
						name = json_object.getString("name");
						if (name.equals("Arabic Latin")) {
							name = "Arabic";
						}
						return name;
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return name;
	}

	/**
	 * Lists every language entry with the given code as a calendar choice, skipping GA, MG and KO
	 * calendars. calendar_name comes from DataHelper for known calendar codes and falls back to
	 * the language name otherwise. For example, code FR with calendar TRF gives "Romain
	 * extraordinaire".
	 */
	public ArrayList<HashMap<String, String>> getCalendarsArray(String language_code) {
		ArrayList<HashMap<String, String>> calendars_array = new ArrayList<>();
		try {
			String languages_json_string = getData(CyrelioApp.DB_TABLE_LANGUAGES);
			if (languages_json_string != null) {
				JSONArray languages_json_array = new JSONArray(languages_json_string);
				for (int i = 0; i < languages_json_array.length(); i++) {
					JSONObject language_json_object = languages_json_array.getJSONObject(i);
					String language_code_tmp = language_json_object.getString("code");
					if (language_code_tmp.equals(language_code)) {
						HashMap<String, String> map = new HashMap<>();
						Iterator<String> iter = language_json_object.keys();
						while (iter.hasNext()) {
							String key = iter.next();
							map.put(key, language_json_object.getString(key));
						}
						String calendar_code = language_json_object.getString("calendarCode");
						String language_name = language_json_object.getString("name");
						String calendar_name = DataHelper.getCalendarName(calendar_code);
						if (calendar_code.equals("GA") || calendar_code.equals("MG") || calendar_code.equals("KO")) {
							continue;
						}
						if (!calendar_name.equals("")) {
							language_name = calendar_name;
						}
						map.put("calendar_name", language_name);
						calendars_array.add(map);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return calendars_array;
	}

	/**
	 * Returns an empty map when no row exists for the date or its JSON cannot be parsed.
	 */
	public HashMap<String, String> getEntriesMapFromDate(String date) {
		HashMap<String, String> entries_map = new HashMap<>();
		try {
			String entries_json_string = getDataFromDate(CyrelioApp.DB_TABLE_ENTRIES, date);
			if (entries_json_string != null) {
				JSONObject entries_json_object = new JSONObject(entries_json_string);
				Iterator<String> iter = entries_json_object.keys();
				while (iter.hasNext()) {
					String key = iter.next();
					entries_map.put(key, entries_json_object.getString(key));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return entries_map;
	}

	/**
	 * Creates the four tables on first open. Any version change drops all of them and recreates
	 * them, discarding all stored JSON.
	 */
	private static class CustomSQLiteOpenHelper extends SQLiteOpenHelper {

		/* Database name */
		private static final String DATABASE_NAME = "db_cyrelio";

		/* Database version */
		private static final int DATABASE_VERSION = 1;

		CustomSQLiteOpenHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE db_tb_languages (id INTEGER PRIMARY KEY, json TEXT)");
			db.execSQL("CREATE TABLE db_tb_entries (id INTEGER PRIMARY KEY, date TEXT, json TEXT)");
			db.execSQL("CREATE TABLE db_tb_prayers (id INTEGER PRIMARY KEY, json TEXT)");
			db.execSQL("CREATE TABLE db_tb_labels (id INTEGER PRIMARY KEY, json TEXT)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			db.execSQL("DROP TABLE IF EXISTS db_tb_languages");
			db.execSQL("DROP TABLE IF EXISTS db_tb_entries");
			db.execSQL("DROP TABLE IF EXISTS db_tb_prayers");
			db.execSQL("DROP TABLE IF EXISTS db_tb_labels");
			onCreate(db);
		}

	}

}
