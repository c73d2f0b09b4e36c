/*
 * Checks single cases of the rules the screens rest on: DataHelper's chapter text and calendar
 * lookups, how DbHelper stores, replaces and merges rows, the body font sizes that HomeActivity
 * writes to CyrelioApp's static fields, and what WebService returns for empty, mistyped and
 * refused replies. The database tests use DbHelper directly on the Robolectric application. The
 * font and web service tests first build an AppHost, which resets the static settings and starts
 * the local service, and they stop it at their end.
 */
package org.cyrelio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.cyrelio.utils.DataHelper;
import org.cyrelio.utils.DbHelper;
import org.cyrelio.utils.UserSession;
import org.cyrelio.webservice.WebService;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules and error paths that the jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    @Test
    public void readingChaptersReadLeftToRightAndRightToLeft() throws Exception {
        JSONObject reading = new JSONObject("{\"chapters\": [\"3\", \"4\"], \"alternativeChapters\": [null, \"5\"],"
                + " \"chapterSeparator\": \":\", \"versetsBlocks\": [[[\"1\", \"5\"], [\"7\", \"7\"]], [[\"2\", \"2\"]]]}");

        // Left to right gives the chapter, the separator, then each verse block as start-end, or
        // as one number when both ends match, each block closed by a dot. The alternative follows
        // its chapter in brackets, so the pieces are 3, :1-5., 7., 4(5) and :2.
        assertEquals("3:1-5.7.4(5):2.", DataHelper.getReadingChapters(reading, true));
        // Right to left lists the same pieces in reverse order and reverses each range to 5-1,
        // while the bracketed alternative keeps its brackets as (5).
        assertEquals(".2:(5)4.7.5-1:3", DataHelper.getReadingChapters(reading, false));
    }

    @Test
    public void unknownCalendarsHaveNoNameAndNoFlag() {
        assertEquals("", DataHelper.getCalendarName("XX"));
        assertEquals(0, DataHelper.getCalendarFlag("XX"));
        assertEquals(R.drawable.ar_flag, DataHelper.getCalendarFlag("MAA"));
    }

    @Test
    public void addDataInsertsThenUpdates() {
        DbHelper db = new DbHelper(AppHost.context());

        // The form without a date keys rows by table and the dated form keys them by date. A
        // second write to the same key leaves the later value, so a and b both read 2.
        db.addData("db_tb_labels", "{\"a\": \"1\"}");
        db.addData("db_tb_labels", "{\"a\": \"2\"}");
        db.addData("db_tb_entries", "2026-12-01", "{}");
        db.addData("db_tb_entries", "2026-12-02", "{\"b\": \"1\"}");
        db.addData("db_tb_entries", "2026-12-02", "{\"b\": \"2\"}");

        assertEquals("2", db.getLabelsMap().get("a"));
        assertEquals("2", db.getEntriesMapFromDate("2026-12-02").get("b"));
        assertEquals("2026-12-02", db.getLastDateForEntries());
    }

    @Test
    public void languagesKeepTheFirstRowOfACodeAndCalendarsFallBackToTheLanguageName() {
        DbHelper db = new DbHelper(AppHost.context());
        db.addData("db_tb_languages", "[{\"code\": \"EN\", \"calendarCode\": \"AM\", \"name\": \"English\"},"
                + " {\"code\": \"EN\", \"calendarCode\": \"XX\", \"name\": \"English\"},"
                + " {\"code\": \"EN\", \"calendarCode\": \"GA\", \"name\": \"Gaeilge\"},"
                + " {\"code\": \"AR\", \"calendarCode\": \"AR\", \"name\": \"Arabic Latin\"},"
                + " {\"code\": \"AR\", \"calendarCode\": \"MAA\", \"name\": \"Arabic Maronite\"}]");

        ArrayList<HashMap<String, String>> languages = db.getLanguagesArray();
        // Three entries come back: the first EN row, so calendar AM rather than XX, then the
        // Gaeilge row, then one AR entry named just Arabic.
        assertEquals(3, languages.size());
        assertEquals("AM", languages.get(0).get("calendarCode"));
        assertEquals("Gaeilge", languages.get(1).get("name"));
        assertEquals("Arabic", languages.get(2).get("name"));

        ArrayList<HashMap<String, String>> calendars = db.getCalendarsArray("EN");
        assertEquals(2, calendars.size());
        assertEquals("Roman ordinary", calendars.get(0).get("calendar_name"));
        // The second EN calendar shows the language's name, English, in place of a calendar name.
        assertEquals("English", calendars.get(1).get("calendar_name"));

        assertEquals("Arabic", db.getName("calendarCode", "AR"));
        assertEquals("Arabic Maronite", db.getName("calendarCode", "MAA"));
    }

    @Test
    public void fontSizesAreSmallMediumAndLargeWithTwoMoreForArabic() throws Exception {
        AppHost host = new AppHost();
        HomeActivity home = (HomeActivity) host.launch();
        int[] english = fontSizes(home);

        UserSession.saveLanguage("AR", "MAA");
        HomeActivity arabic = (HomeActivity) host.start(new Intent(home, LoaderActivity.class));
        int[] arabic_sizes = fontSizes(arabic);
        // Recreated, as on a rotation, the Arabic sizes stay where they were.
        int[] recreated = fontSizes((HomeActivity) host.started.get(host.started.size() - 1).recreate().get());
        host.stop();

        assertEquals("[14, 16, 18]", Arrays.toString(english));
        // Arabic adds two to each English size. Recreating the activity keeps that single offset
        // instead of giving 18, 20, 22.
        assertEquals("[16, 18, 20]", Arrays.toString(arabic_sizes));
        assertEquals("[16, 18, 20]", Arrays.toString(recreated));
    }

    /**
     * Reads FONT_SIZE_BODY after each setFontSize call, because the size is taken from that static
     * field. The activity is left on the large size.
     */
    private static int[] fontSizes(HomeActivity home) {
        String[] sizes = {CyrelioApp.FONT_SIZE_SMALL, CyrelioApp.FONT_SIZE_MEDIUM, CyrelioApp.FONT_SIZE_LARGE};
        int[] out = new int[sizes.length];
        for (int i = 0; i < sizes.length; i++) {
            home.setFontSize(sizes[i]);
            out[i] = CyrelioApp.FONT_SIZE_BODY;
        }
        return out;
    }

    @Test
    public void theWebServiceAnswersEmptyOnNoDataOrAnUnparsableBodyAndNullOnARefusedConnection() throws Exception {
        AppHost host = new AppHost();
        String url = CyrelioApp.WEBSERVICE_URL;
        String labels = url + CyrelioApp.WEBSERVICE_LABELS_SCRIPT + "?language=";
        String languages = url + CyrelioApp.WEBSERVICE_LANGUAGES_SCRIPT + "?media=and";

        assertEquals(0, WebService.getJSONObjectResponse(labels + "XX&media=iph").length());
        assertEquals(0, WebService.getJSONArrayResponse(url + CyrelioApp.WEBSERVICE_PRAYERS_SCRIPT + "?language=XX").length());
        // A body of the wrong JSON type comes back empty, not null: here the languages list read
        // as an object and the AM labels read as an array.
        assertEquals(0, WebService.getJSONObjectResponse(languages).length());
        assertEquals(0, WebService.getJSONArrayResponse(labels + "AM&media=iph").length());
        assertTrue(WebService.getJSONObjectResponse(labels + "AM&media=iph").has("iph_downloading"));
        host.stop();
        // Once the service is stopped, the connection is refused and both readers return null.
        assertNull(WebService.getJSONArrayResponse(languages));
        assertNull(WebService.getJSONObjectResponse(labels + "AM&media=iph"));
    }
}
