/*
 * Static lookup and formatting helpers that keep no state between calls. They map the device
 * locale to a short language code, map calendar codes to display names and to flag drawables, and
 * pad numbers to two digits. They also build a reading's reference title from its parallel JSON
 * chapter and verse arrays. The code maps are rebuilt on every call.
 */
package org.cyrelio.utils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.cyrelio.R;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataHelper {

	static String LOG = "DATA_HELPER";

	/**
	 * Maps each ISO language's three-letter code to its Locale, then looks up the default locale's
	 * three-letter code. For example, a French default gives "fra" and returns "fr". A device
	 * language with no match makes get return null, and toString then throws.
	 */
	public static String getDeviceLanguageCode() {
		String device_language = Locale.getDefault().getISO3Language();
		String[] languages = Locale.getISOLanguages();
		Map<String, Locale> locale_map = new HashMap<>(languages.length);
		for (String language : languages) {
			Locale locale = new Locale(language);
			locale_map.put(locale.getISO3Language(), locale);
		}
		return locale_map.get(device_language).toString();
	}

	public static String getCalendarName(String calendar_code) {
		Map<String, String> calendars_map = new HashMap<>();
		calendars_map.put("FR", "Romain ordinaire");
		calendars_map.put("TRF", "Romain extraordinaire");
		calendars_map.put("AM", "Roman ordinary");
		calendars_map.put("TRA", "Roman extraordinary");
		calendars_map.put("MAE", "Maronite");
		calendars_map.put("SP", "Romano ordinario");
		calendars_map.put("TRS", "Romano extraordinario");
		calendars_map.put("MI", "Rito ambrosiano");
		calendars_map.put("IT", "Rito romano");
		calendars_map.put("MAA", "Arabic Maronite");
		calendars_map.put("AR", "Arabic Latin");
		calendars_map.put("BYA", "Arabic Byzantin");
		calendars_map.put("SYA", "Arabic Syriac");
		calendars_map.put("COA", "Arabic Copte");
		calendars_map.put("GA", "Gaelach");
		calendars_map.put("MG", "Malagasy");
		// Unknown or null codes give an empty string, which DbHelper.getCalendarsArray reads as
		// having no calendar name.
		return calendars_map.containsKey(calendar_code) ? calendars_map.get(calendar_code) : "";
	}

	public static int getCalendarFlag(String calendar_code) {
		Map<String, Integer> flags_map = new HashMap<>();
		flags_map.put("CN", R.drawable.chinese_flag);
		flags_map.put("DE", R.drawable.de_flag);
		flags_map.put("AR", R.drawable.ar_flag);
		flags_map.put("MAA", R.drawable.ar_flag);
		flags_map.put("BYA", R.drawable.ar_flag);
		flags_map.put("AM", R.drawable.am_flag);
		flags_map.put("TRA", R.drawable.am_flag);
		flags_map.put("MAE", R.drawable.am_flag);
		flags_map.put("GA", R.drawable.irish_flag);
		flags_map.put("MG", R.drawable.malagasy_flag);
		flags_map.put("SP", R.drawable.sp_flag);
		flags_map.put("TRS", R.drawable.sp_flag);
		flags_map.put("FR", R.drawable.french_flag);
		flags_map.put("TFR", R.drawable.french_flag);
		flags_map.put("TRF", R.drawable.french_flag);
		flags_map.put("GR", R.drawable.greek_flag);
		flags_map.put("ARM", R.drawable.arm_flag);
		flags_map.put("IT", R.drawable.it_flag);
		flags_map.put("MI", R.drawable.it_flag);
		flags_map.put("NL", R.drawable.nl_flag);
		flags_map.put("PL", R.drawable.pl_flag);
		flags_map.put("PT", R.drawable.pt_flag);
		flags_map.put("RU", R.drawable.ru_flag);
		flags_map.put("KR", R.drawable.korea_flag);
		// Unknown codes return 0 rather than a drawable id. Several codes share one flag, for
		// example AR, MAA and BYA.
		return flags_map.containsKey(calendar_code) ? flags_map.get(calendar_code) : 0;
	}

	public static String convertIntTo2CharsString(int value) {
		// For example, 7 gives "07" and 12 gives "12". Negative values also get the prefix, so -3
		// gives "0-3".
		return value < 10 ? "0" + String.valueOf(value) : String.valueOf(value);
	}

	private static String concatReadingChapters(String base, String appending, boolean textDirectionLTR) {
		// Appends in left-to-right mode and prepends otherwise, so right-to-left titles hold the
		// same pieces in reverse order.
		return textDirectionLTR ? base + appending : appending + base;
	}

	/**
	 * The chapters, alternativeChapters and versetsBlocks arrays are read in parallel by chapter
	 * index. For example, in LTR, chapter "3", alternative "null", separator "," and blocks
	 * [[1,5],[8,8]] give "3,1-5.8.". A JSON error stops the loop and returns the part of the title
	 * built so far.
	 */
	public static String getReadingChapters(JSONObject readingJSON, boolean textDirectionLTR) {
		String title = "";
		try {
			JSONArray reading_chapters_json_array = readingJSON.getJSONArray("chapters");
			JSONArray reading_alternative_chapters_json_array = readingJSON.getJSONArray("alternativeChapters");
			JSONArray reading_versets_json_array = readingJSON.getJSONArray("versetsBlocks");

			// Added once after each chapter, before that chapter's verse blocks.
			final String CHAPTER_SEPARATOR = readingJSON.getString("chapterSeparator");

			for (int chapterIndex = 0; chapterIndex < reading_chapters_json_array.length(); chapterIndex++) {
				title = concatReadingChapters(title, reading_chapters_json_array.getString(chapterIndex), textDirectionLTR);
				String alternativeChapter = reading_alternative_chapters_json_array.getString(chapterIndex);
				// A JSON null read through getString arrives as the text "null", which means there
				// is no alternative chapter.
				if (!alternativeChapter.equals("null")) {
					title = concatReadingChapters(title, "(" + alternativeChapter + ")", textDirectionLTR);
				}
				title = concatReadingChapters(title, CHAPTER_SEPARATOR, textDirectionLTR);

				JSONArray versets = reading_versets_json_array.getJSONArray(chapterIndex);
				for (int j = 0; j < versets.length(); j++) {
					JSONArray block = versets.getJSONArray(j);
					title = concatReadingChapters(title, block.getString(0), textDirectionLTR);
					// A block whose start equals its end is written as a single verse with no
					// range dash.
					if (!block.getString(1).equals(block.getString(0))) {
						title = concatReadingChapters(title, "-", textDirectionLTR);
						title = concatReadingChapters(title, block.getString(1), textDirectionLTR);
					}
					title = concatReadingChapters(title, ".", textDirectionLTR);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return title;
	}
}
