/*
 * Holds process-wide constants and mutable static state shared by the screens: session store keys,
 * label keys for font sizes, web service and database names, and the current settings and viewed
 * date. The non-final statics go back to their initial values whenever the process restarts.
 */
package org.cyrelio;

import android.app.Application;

import java.util.Date;

public class CyrelioApp extends Application {

    public static final String FLURRY_API_KEY = "YOUR_FLURRY_API_KEY";
    public static final String FLURRY_EVENT_GOSPEL = "menugospel";
    public static final String FLURRY_EVENT_PRAYERS = "menuprayers";
    public static final String FLURRY_EVENT_SAINTS = "menusaints";
    public static final String FLURRY_EVENT_SETTINGS = "menuoptions";
    
    public static final String SESSION_FILENAME = "cyrelio_session";
    public static final String SESSION_LANGUAGE_CODE = "language_code";
    public static final String SESSION_LANGUAGE_NAME = "language_name";
    public static final String SESSION_CALENDAR_CODE = "calendar_code";
    public static final String SESSION_FONT_SIZE = "font_size";

    /**
     * Each value is both a label key, looked up in the labels map for display, and the size string
     * FontFragment saves and passes to HomeActivity when that size is chosen.
     */
    public static final String FONT_SIZE_SMALL = "iph_font_small";
    public static final String FONT_SIZE_MEDIUM = "iph_font_medium";
    public static final String FONT_SIZE_LARGE = "iph_font_large";
    
    public static String WEBSERVICE_URL = "http://ws.daily-readings.example/webServices/";
    public static String WEBSERVICE_LANGUAGES_SCRIPT = "langsService.php";
    public static String WEBSERVICE_DATES_SCRIPT = "availableDatesService.php";
    public static String WEBSERVICE_ENTRY_SCRIPT = "entryOfTheDayService.php";
    public static String WEBSERVICE_PRAYERS_SCRIPT = "prayersService.php";
    public static String WEBSERVICE_LABELS_SCRIPT = "labelsListService.php";
    
    public static final String DB_NAME = "db_cyrelio";
    public static final String DB_TABLE_LANGUAGES = "db_tb_languages";
    public static final String DB_TABLE_LABELS = "db_tb_labels";
    public static final String DB_TABLE_ENTRIES = "db_tb_entries";
    public static final String DB_TABLE_PRAYERS = "db_tb_prayers";
    public static final int DB_VERSION = 1;
    
    /**
     * Read by GospelFragment for setTextSize, so the default of 14 means 14 sp.
     */
    public static int FONT_SIZE_BODY = 14;
    public static int FONT_SIZE_BODY_REF = 14;   // default 14
    
    
    /**
     * Empty until a calendar row is tapped; CalendarFragment treats empty as "use the session
     * language".
     */
    public static String SETTINGS_LANGUAGE_CODE = "";
    public static String SETTINGS_CALENDAR_CODE = "";

    public static String FORCE_DL = "FORCE_DL";

    /**
     * Null until GospelFragment first loads, which sets it to the current time; its arrows then
     * move it one day at a time.
     */
    public static Date currentDay = null;
    
}
