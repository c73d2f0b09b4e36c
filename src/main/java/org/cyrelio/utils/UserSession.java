/*
 * Saves and reads the chosen language code, calendar code and font size in a private
 * SharedPreferences file. The context is static and set by the constructor, so an instance must
 * exist before the static save methods are called. The getters return an empty string, or the
 * medium font size, when nothing is saved.
 */
package org.cyrelio.utils;

import android.content.Context;
import android.content.SharedPreferences;

import org.cyrelio.CyrelioApp;

/* Save Language Code in SharedPreferences */

public class UserSession {

	/**
	 * Shared by all instances; the most recently constructed instance's context is the one used.
	 */
	private static Context context;

	public UserSession(Context context) {
		UserSession.context = context;
	}

	/**
	 * Language and calendar are written in one edit, so they are stored together.
	 */
	public static void saveLanguage(String language_code, String calendar_code) {
		SharedPreferences session_pref = context.getSharedPreferences(CyrelioApp.SESSION_FILENAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = session_pref.edit();
		editor.putString(CyrelioApp.SESSION_LANGUAGE_CODE, language_code);
		editor.putString(CyrelioApp.SESSION_CALENDAR_CODE, calendar_code);
		// commit writes synchronously, so the values are saved before the method returns.
		editor.commit();
	}

	public static void saveFontSize(String font_size) {
		SharedPreferences session_pref = context.getSharedPreferences(CyrelioApp.SESSION_FILENAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = session_pref.edit();
		editor.putString(CyrelioApp.SESSION_FONT_SIZE, font_size);
		editor.commit();
	}

	public String getCalendarCode() {
		SharedPreferences session_pref = context.getSharedPreferences(CyrelioApp.SESSION_FILENAME, Context.MODE_PRIVATE);
		return session_pref.getString(CyrelioApp.SESSION_CALENDAR_CODE, "");
	}

	public String getLanguageCode() {
		SharedPreferences session_pref = context.getSharedPreferences(CyrelioApp.SESSION_FILENAME, Context.MODE_PRIVATE);
		return session_pref.getString(CyrelioApp.SESSION_LANGUAGE_CODE, "");
	}

	public String getFontSize() {
		SharedPreferences session_pref = context.getSharedPreferences(CyrelioApp.SESSION_FILENAME, Context.MODE_PRIVATE);
		// Unlike the other getters, this falls back to CyrelioApp.FONT_SIZE_MEDIUM instead of an
		// empty string.
		return session_pref.getString(CyrelioApp.SESSION_FONT_SIZE, CyrelioApp.FONT_SIZE_MEDIUM);
	}

}
