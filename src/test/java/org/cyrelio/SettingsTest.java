/*
 * Opens the settings fragment from a newly launched HomeActivity before each test and works its
 * language, calendar and font size pickers. A language or calendar pick changes only the pending
 * codes in CyrelioApp.SETTINGS_LANGUAGE_CODE and SETTINGS_CALENDAR_CODE and the button label, not
 * the saved session language. OK then opens LoaderActivity with a forced download, which settles
 * on a new HomeActivity in the chosen language. The font size choice is saved to UserSession at
 * once and read back by the gospel screen.
 */
package org.cyrelio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.cyrelio.utils.DataHelper;
import org.cyrelio.utils.DbHelper;
import org.cyrelio.utils.UserSession;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Jobs 10 to 13: settings and their language, calendar and font size pickers. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private AppHost host;
    private HomeActivity home;

    @Before
    public void openSettings() throws Exception {
        host = new AppHost();
        home = (HomeActivity) host.launch();
        host.click(home.findViewById(R.id.settings_btn));
    }

    @After
    public void stopHost() {
        host.stop();
    }

    private Fragment shown() {
        return home.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private String text(int id) {
        return ((TextView) shown().getView().findViewById(id)).getText().toString();
    }

    /** Lays out the shown list's rows and returns it. */
    private ListView list() {
        ListView list = shown().getView().findViewById(R.id.list_view);
        // Robolectric lays out no list rows by itself. populateItems creates them so that
        // getChildAt and performItemClick find a row at each position.
        shadowOf(list).populateItems();
        return list;
    }

    private String row(ListView list, int position) {
        return ((TextView) list.getChildAt(position).findViewById(R.id.name)).getText().toString();
    }

    /**
     * Opens a picker, chooses a row and settles, then checks that the picker has returned to the
     * settings fragment.
     */
    private void pick(int button, int position) {
        host.click(shown().getView().findViewById(button));
        shadowOf(list()).performItemClick(position);
        host.settle();
        assertTrue(shown() instanceof SettingsFragment);
    }

    @Test
    public void settingsShowTheChoicesAndOkReloadsThemWithAForcedDownload() throws Exception {
        // Before any choice, the rows show the saved English, Roman ordinary and Medium.
        assertEquals("Settings\nLanguage\nEnglish\nCalendar\nRoman ordinary\nFont size\nMedium\nOK\nAbout\n"
                + "Texts of the day, from the daily readings service.\n"
                + "The gospel of each day, with its readings, saints and prayers.\n"
                + "Made by appmaker.example\nVersion 2.2.4\n", AppHost.texts(shown().getView()));

        // Row 0 of the language picker is Arabic.
        pick(R.id.language_btn, 0);
        host.click(shown().getView().findViewById(R.id.ok_btn));

        // Index 2 is the third activity started: after the launcher and HomeActivity comes the
        // LoaderActivity that OK opened.
        Activity loader = host.started.get(2).get();
        assertTrue(loader instanceof LoaderActivity);
        assertTrue(loader.getIntent().getBooleanExtra(CyrelioApp.FORCE_DL, false));
        Activity arabic = host.current();
        assertTrue(arabic instanceof HomeActivity);
        // Choosing Arabic left the pending calendar at MAA, and OK saved both codes.
        assertEquals("AR", new UserSession(arabic).getLanguageCode());
        assertEquals("MAA", new UserSession(arabic).getCalendarCode());
        String date = String.format("%tF", CyrelioApp.currentDay);
        JSONObject gospel = new JSONObject(new DbHelper(arabic).getDataFromDate("db_tb_entries", date)).getJSONObject("gsp");
        // Arabic shows the chapters right to left, which starts with the closing dot. The screen
        // puts the gospel title and the chapters on lines of their own.
        String chapters = DataHelper.getReadingChapters(gospel, false);
        assertTrue(chapters.startsWith("."));
        assertTrue(AppHost.screen(arabic).contains("\n" + gospel.getString("title") + "\n" + chapters + "\n"));
    }

    @Test
    public void theLanguagePickerListsTheLanguagesWithFlagsAndSetsThePendingChoice() {
        host.click(shown().getView().findViewById(R.id.language_btn));
        ListView list = list();
        String[] names = {"Arabic", "English", "Français"};
        int[] flags = {R.drawable.ar_flag, R.drawable.am_flag, R.drawable.french_flag};
        for (int i = 0; i < names.length; i++) {
            assertEquals(names[i], row(list, i));
            ImageView flag = list.getChildAt(i).findViewById(R.id.flag_img);
            assertEquals(flags[i], shadowOf(flag.getBackground()).getCreatedFromResId());
        }

        shadowOf(list).performItemClick(2);
        host.settle();

        // Français sets both pending codes to FR, but the saved session language stays EN until
        // OK.
        assertEquals("FR", CyrelioApp.SETTINGS_LANGUAGE_CODE);
        assertEquals("FR", CyrelioApp.SETTINGS_CALENDAR_CODE);
        assertTrue(shown() instanceof SettingsFragment);
        assertEquals("Français", text(R.id.language_btn));
        assertEquals("EN", new UserSession(home).getLanguageCode());
    }

    @Test
    public void theCalendarPickerListsThePendingLanguagesCalendars() {
        host.click(shown().getView().findViewById(R.id.calendar_btn));
        ListView list = list();
        // The calendar list follows the pending language, EN here, which has three calendars.
        assertEquals(3, list.getChildCount());
        assertEquals("Roman ordinary", row(list, 0));
        assertEquals("Roman extraordinary", row(list, 1));
        assertEquals("Maronite", row(list, 2));

        shadowOf(list).performItemClick(1);
        host.settle();

        assertEquals("EN", CyrelioApp.SETTINGS_LANGUAGE_CODE);
        // Row 1 sets the pending calendar to TRA and leaves the pending language at EN.
        assertEquals("TRA", CyrelioApp.SETTINGS_CALENDAR_CODE);
        assertEquals("Roman extraordinary", text(R.id.calendar_btn));
    }

    @Test
    public void theFontSizePickerSavesTheSizeThatTheBodyTextFollows() {
        host.click(shown().getView().findViewById(R.id.font_btn));
        ListView list = list();
        assertEquals("Small", row(list, 0));
        assertEquals("Medium", row(list, 1));
        assertEquals("Large", row(list, 2));

        shadowOf(list).performItemClick(2);
        host.settle();

        // The font choice is saved at once, under the key iph_font_large.
        assertEquals("iph_font_large", new UserSession(home).getFontSize());
        assertEquals("Large", text(R.id.font_btn));
        host.click(home.findViewById(R.id.gospel_btn));
        TextView day_title = (TextView) ((ViewGroup) shown().getView().findViewById(R.id.content_view)).getChildAt(0);
        // Large is 18 sp for English. The day title's pixel size is compared with 18 sp converted
        // through the display metrics.
        float sp = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, home.getResources().getDisplayMetrics());
        assertEquals(sp, day_title.getTextSize(), 0.01);
    }
}
