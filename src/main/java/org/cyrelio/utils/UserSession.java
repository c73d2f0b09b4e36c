package org.cyrelio.utils;

import android.content.Context;
import android.content.SharedPreferences;

/* Save Language Code in SharedPreferences */

public class UserSession {

	/**
	 * Shared by all instances and set by the constructor. The static save methods throw until a
	 * UserSession has been constructed, and all instances use the last context passed.
	 */
	private static Context context;

	public UserSession(Context context) {
		UserSession.context = context;
	}

	public static void saveLanguage(String language_code, String calendar_code) {
		SharedPreferences session_pref = context.getSharedPreferences("cyrelio_session", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = session_pref.edit();
		editor.putString("language_code", language_code);
		editor.putString("calendar_code", calendar_code);
		// commit writes synchronously, so the values are stored before this returns.
		editor.commit();
	}

	public static void saveFontSize(String font_size) {
		SharedPreferences session_pref = context.getSharedPreferences("cyrelio_session", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = session_pref.edit();
		editor.putString("font_size", font_size);
		editor.commit();
	}

	public String getCalendarCode() {
		SharedPreferences session_pref = context.getSharedPreferences("cyrelio_session", Context.MODE_PRIVATE);
		// Returns "" until a language has been saved. The font size defaults to "iph_font_medium".
		return session_pref.getString("calendar_code", "");
	}

	public String getLanguageCode() {
		SharedPreferences session_pref = context.getSharedPreferences("cyrelio_session", Context.MODE_PRIVATE);
		return session_pref.getString("language_code", "");
	}

	public String getFontSize() {
		SharedPreferences session_pref = context.getSharedPreferences("cyrelio_session", Context.MODE_PRIVATE);
		return session_pref.getString("font_size", "iph_font_medium");
	}

}
