/*
 * Drives HomeActivity's menu and its gospel, readings, saints, saint details and prayers fragments
 * by tapping views through AppHost.click, which settles the looper and background work after each
 * tap. It then compares what the screen shows with the day's entry stored in the database. Each
 * test starts from a new AppHost and a launched HomeActivity. The analytics shadow collects the
 * events the app logs in a static list, which the setup empties. The helpers look views up inside
 * whichever fragment fills R.id.fragment_container, so ids shared by several fragments resolve to
 * the one on screen, while the menu buttons are found on the activity itself.
 */
package org.cyrelio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.flurry.android.FlurryEventRecordStatus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.cyrelio.utils.DataHelper;
import org.cyrelio.utils.DbHelper;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Jobs 4 to 9: Home, the gospel, readings, saints, saint details and prayers screens. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ScreensTest.ShadowFlurryAgent.class)
public class ScreensTest {

    /** Records the analytics events that the app logs. */
    @Implements(FlurryAgent.class)
    public static class ShadowFlurryAgent {
        /**
         * Static because the shadow's methods are static. It outlives each test, so startApp
         * clears it before the app starts logging.
         */
        static final List<String> events = new ArrayList<>();

        @Implementation
        protected static FlurryEventRecordStatus logEvent(String event) {
            events.add(event);
            return FlurryEventRecordStatus.kFlurryEventRecorded;
        }
    }

    private AppHost host;
    private HomeActivity home;

    @Before
    public void startApp() throws Exception {
        ShadowFlurryAgent.events.clear();
        host = new AppHost();
        home = (HomeActivity) host.launch();
    }

    @After
    public void stopHost() {
        host.stop();
    }

    private Fragment shown() {
        // Gives the fragment now in the container. It changes after each menu or row tap, so it is
        // looked up again each time rather than kept.
        return home.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private View view(int id) {
        return shown().getView().findViewById(id);
    }

    private String text(View view) {
        return ((TextView) view).getText().toString();
    }

    private String content() {
        return AppHost.texts(view(R.id.content_view));
    }

    private void tap(int id) {
        host.click(home.findViewById(id));
    }

    /** The stored entry of the day on screen. */
    private JSONObject entry() throws Exception {
        Calendar day = Calendar.getInstance();
        day.setTime(CyrelioApp.currentDay);
        // %tF gives the ISO year-month-day form that the entries table is keyed by, for the day
        // the app has on screen.
        String date = String.format("%tF", day);
        return new JSONObject(new DbHelper(home).getDataFromDate("db_tb_entries", date));
    }

    @Test
    public void homeLabelsItsMenuShowsTheGospelFirstAndLogsEachTap() {
        assertEquals("Gospel", text(home.findViewById(R.id.gospel_btn)));
        assertEquals("Saints", text(home.findViewById(R.id.saints_btn)));
        assertEquals("Prayers", text(home.findViewById(R.id.prayers_btn)));
        assertEquals("Settings", text(home.findViewById(R.id.settings_btn)));
        assertTrue(shown() instanceof GospelFragment);
        // Only today was stored when the gospel first showed: the 15-day download shows the arrows.
        assertEquals(View.VISIBLE, view(R.id.prev_layout).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.next_layout).getVisibility());

        tap(R.id.saints_btn);
        assertTrue(shown() instanceof SaintsFragment);
        tap(R.id.prayers_btn);
        assertTrue(shown() instanceof PrayersFragment);
        tap(R.id.settings_btn);
        assertTrue(shown() instanceof SettingsFragment);
        tap(R.id.gospel_btn);
        assertTrue(shown() instanceof GospelFragment);

        // Each tap logs one event, the repeated gospel tap included, and the settings button logs
        // menuoptions.
        assertEquals(Arrays.asList("menugospel", "menusaints", "menuprayers", "menuoptions", "menugospel"),
                ShadowFlurryAgent.events);
    }

    @Test
    public void theGospelShowsEachDayBetweenArrowsAndFallsBackToTheLastStoredDay() throws Exception {
        List<String> titles = new ArrayList<>();
        int with_comment = 0;
        for (int i = 0; i < 8; i++) {
            if (i > 0) {
                // The first pass reads the day the gospel opens on, and each later pass steps one
                // day ahead.
                host.click(view(R.id.next_layout));
            }
            JSONObject entry = entry();
            JSONObject gospel = entry.getJSONObject("gsp");
            Calendar day = Calendar.getInstance();
            day.setTime(CyrelioApp.currentDay);
            String screen = content();

            // The date line is the weekday, the day of the month without padding, then the month
            // name.
            assertEquals(String.format("%tA %d %tB", day, day.get(Calendar.DAY_OF_MONTH), day), text(view(R.id.date_text)));
            // The content opens with the day's title, the Readings link, the gospel heading with
            // its left-to-right chapters, and the first gospel text.
            assertTrue(screen.startsWith(entry.getJSONObject("day").getString("dayTitle") + "\nReadings\n"
                    + gospel.getString("title") + " " + DataHelper.getReadingChapters(gospel, true) + "\n"
                    + gospel.getJSONArray("texts").getString(0) + "\n"));
            assertTrue(screen.contains(gospel.getString("source")));
            JSONObject comment = entry.optJSONObject("comment");
            // The commentary block appears exactly when the entry has a comment object, and it
            // then closes the content after the gospel source.
            assertEquals(comment != null, screen.contains("Commentary of the day\n"));
            if (comment != null) {
                assertTrue(screen.endsWith(gospel.getString("source") + "\nCommentary of the day\n" + comment.getString("title")
                        + "\n" + comment.getString("text") + "\n" + comment.getString("author") + "\n" + comment.getString("source") + "\n"));
                with_comment++;
            }
            titles.add(screen.substring(0, screen.indexOf('\n')));
        }
        assertEquals(8, titles.stream().distinct().count());
        // The stored days include some with a commentary and some without, so both branches are
        // checked.
        assertTrue(with_comment > 0 && with_comment < 8);
        // After seven steps forward the next arrow is hidden, so the eighth day is the last one
        // reachable.
        assertEquals(View.INVISIBLE, view(R.id.next_layout).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.prev_layout).getVisibility());

        Calendar later = Calendar.getInstance();
        later.add(Calendar.DATE, 30);
        // A day thirty days ahead has no stored entry, so reopening the gospel shows the last
        // stored day, the eighth one seen above.
        CyrelioApp.currentDay = later.getTime();
        tap(R.id.gospel_btn);
        assertEquals(titles.get(7), content().substring(0, content().indexOf('\n')));
    }

    @Test
    public void readingsListTheDaysReadingsAndGospelWithSeparatorsBetween() throws Exception {
        ViewGroup gospel_content = (ViewGroup) view(R.id.content_view);
        // Child 1 of the gospel content is the Readings line shown after the day title, and
        // tapping it opens the readings.
        host.click(gospel_content.getChildAt(1));
        assertTrue(shown() instanceof ReadingsFragment);

        // Checks the day on screen, then the day before it, reached with the previous arrow.
        for (int step = 0; step < 2; step++) {
            JSONObject entry = entry();
            StringBuilder expected = new StringBuilder();
            int readings = 0;
            for (String key : new String[] {"text1", "text2", "text3", "gsp"}) {
                // A reading whose value is an empty string is absent, so it is shown neither as
                // text nor with a separator.
                if (!entry.getString(key).isEmpty()) {
                    JSONObject reading = entry.getJSONObject(key);
                    expected.append(reading.getString("title")).append(' ')
                            .append(DataHelper.getReadingChapters(reading, true)).append('\n');
                    for (int i = 0; i < reading.getJSONArray("texts").length(); i++) {
                        expected.append(reading.getJSONArray("texts").getString(i)).append('\n');
                    }
                    readings++;
                }
            }
            assertEquals(expected.toString(), content());
            int separators = 0;
            ViewGroup content = (ViewGroup) view(R.id.content_view);
            for (int i = 0; i < content.getChildCount(); i++) {
                separators += content.getChildAt(i) instanceof ImageView ? 1 : 0;
            }
            // One image separator sits between each pair of readings, so three readings give two
            // separators.
            assertEquals(readings - 1, separators);
            host.click(view(R.id.prev_layout));
        }
    }

    @Test
    public void saintsOfTheDayOpenTheirDetailsWhenTheyHaveALife() throws Exception {
        tap(R.id.saints_btn);
        String first_day = text(view(R.id.date_text));
        host.click(view(R.id.next_layout));
        assertNotEquals(first_day, text(view(R.id.date_text)));

        JSONObject entry = entry();
        ViewGroup content = (ViewGroup) view(R.id.content_view);
        assertEquals(entry.getJSONObject("day").getString("dayTitle"), text(content.getChildAt(0)));
        int with_life = -1;
        for (int i = 0; i < 2; i++) {
            JSONObject saint = entry.getJSONArray("saints").getJSONObject(i);
            // Saint rows start at child 2, after the day title at child 0.
            View row = content.getChildAt(2 + i);
            // A row shows the name only up to its first comma, while the details screen shows it
            // whole.
            assertEquals(saint.getString("name").split(",")[0], text(row.findViewById(R.id.title_text)));
            boolean has_life = !saint.getString("life").isEmpty();
            // Only saints with a life get a visible arrow and a click listener. with_life ends on
            // the last of the first two saints that has a life.
            assertEquals(has_life ? View.VISIBLE : View.INVISIBLE, row.findViewById(R.id.arrow_img).getVisibility());
            assertEquals(has_life, row.hasOnClickListeners());
            with_life = has_life ? i : with_life;
        }

        host.click(content.getChildAt(2 + with_life));
        assertTrue(shown() instanceof SaintDetailsFragment);
        JSONObject saint = entry.getJSONArray("saints").getJSONObject(with_life);
        assertEquals("Saint of the day", text(view(R.id.title_text)));
        assertEquals(saint.getString("name"), text(view(R.id.saint_title_txt)));
        assertEquals(saint.getString("life") + "\n", content());

        host.click(view(R.id.back_btn));
        assertTrue(shown() instanceof SaintsFragment);
    }

    @Test
    public void prayersIndexGroupsByHeaderAndATitleScrollsToItsText() {
        tap(R.id.prayers_btn);
        assertEquals("Prayers", text(view(R.id.title_text)));
        // The content lists the index first, each header followed by its prayer titles, then the
        // same headers again, each title followed by its text lines.
        assertEquals("Daily prayers\nOur Father\nHail Mary\nPrayers to the Holy Spirit\nCome, Holy Spirit\n"
                + "Daily prayers\n"
                + "Our Father\nOur Father, who art in heaven, hallowed be thy name;\nthy kingdom come, thy will be done.\n"
                + "Hail Mary\nHail Mary, full of grace, the Lord is with thee.\n"
                + "Prayers to the Holy Spirit\n"
                + "Come, Holy Spirit\nCome, Holy Spirit, fill the hearts of thy faithful\nand kindle in them the fire of thy love.\n",
                content());

        ScrollView scroll = (ScrollView) view(R.id.scroll_view);
        ViewGroup content = (ViewGroup) view(R.id.content_view);
        // Child 8 of the content is the index row for Come, Holy Spirit, as the next assertion
        // confirms.
        View third_title = content.getChildAt(8);
        assertEquals("Come, Holy Spirit", text(third_title.findViewById(R.id.title_text)));
        host.click(third_title);
        View separator = scroll.findViewById(Integer.parseInt("0122"));
        assertTrue(separator.getTop() > 0);
        // The scroll lands on the separator's top, capped at the largest scroll the content
        // allows: its height less the scroll view's height.
        assertEquals(Math.min(separator.getTop(), content.getHeight() - scroll.getHeight()), scroll.getScrollY());

        host.click(view(R.id.back_btn));
        assertEquals(0, scroll.getScrollY());
    }
}
