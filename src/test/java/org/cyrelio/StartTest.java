/*
 * Covers the start paths through LoaderActivity: a first start online, a device language with no
 * match, and starts without a network or without an answering server. Each test gets a new
 * AppHost, whose constructor resets the app's static state and starts the local readings service.
 * setOnline changes what Robolectric's connectivity service reports. LoaderActivity is either
 * started through host.launch and host.start, which follow each activity it asks for, or built
 * directly when a test inspects the loader itself.
 */
package org.cyrelio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Locale;

import org.cyrelio.utils.DbHelper;
import org.cyrelio.utils.UserSession;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

/** Jobs 1 to 3: the first start, the language menu and the start without a network. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private AppHost host;

    @Before
    public void startHost() throws Exception {
        host = new AppHost();
    }

    @After
    public void stopHost() {
        host.stop();
    }

    /** Today's day title as the stand-in names it. */
    static String todayTitle(String calendar) {
        // English weekday, unpadded day of the month, full month name and year, then a dash and
        // the calendar name.
        return LocalDate.now().format(DateTimeFormatter.ofPattern("EEEE d MMMM yyyy", Locale.ENGLISH)) + " - " + calendar;
    }

    /**
     * Sets both the active network and the Wi-Fi entry, so either lookup sees the same connected
     * or absent network.
     */
    static void setOnline(boolean online) {
        ConnectivityManager manager = (ConnectivityManager) AppHost.context().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(manager).setActiveNetworkInfo(online ? wifi : null);
        shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_WIFI, online ? wifi : null);
    }

    @Test
    public void firstStartPicksTheDeviceLanguageAndOpensHomeOnTodaysGospel() {
        Activity home = host.launch();

        assertTrue(home instanceof HomeActivity);
        // started.get(0) is the first activity launched, still holding its downloading label,
        // while launch returned the HomeActivity it led to.
        TextView downloading = host.started.get(0).get().findViewById(R.id.downloading_text);
        assertEquals("Downloading...", downloading.getText().toString());
        UserSession session = new UserSession(home);
        // The default English device locale picks language EN with calendar AM.
        assertEquals("EN", session.getLanguageCode());
        assertEquals("AM", session.getCalendarCode());
        assertEquals(3, new DbHelper(home).getPrayersArray().size());
        assertTrue(AppHost.screen(home).contains(todayTitle("Roman ordinary")));
    }

    @Test
    @Config(qualifiers = "de")
    public void withoutAMatchingLanguageTheMenuListsThemAndATapLoadsTheChoice() {
        // Under a German device locale, which no language matches, the launch rests on the
        // language menu instead of home.
        Activity menu = host.launch();

        assertTrue(menu instanceof LanguageMenuActivity);
        ListView list = menu.findViewById(R.id.list_view);
        shadowOf(list).populateItems();
        String[] names = {"Arabic", "English", "Français"};
        int[] flags = {R.drawable.ar_flag, R.drawable.am_flag, R.drawable.french_flag};
        assertEquals(names.length, list.getChildCount());
        for (int i = 0; i < names.length; i++) {
            assertEquals(names[i], ((TextView) list.getChildAt(i).findViewById(R.id.name)).getText().toString());
            ImageView flag = list.getChildAt(i).findViewById(R.id.flag_img);
            assertEquals(flags[i], shadowOf(flag.getBackground()).getCreatedFromResId());
        }

        // Row 2 is Français. The tap saves it and loads, ending on a HomeActivity labelled in
        // French.
        shadowOf(list).performItemClick(2);
        Activity home = host.settle();

        assertTrue(home instanceof HomeActivity);
        assertEquals("FR", new UserSession(home).getCalendarCode());
        assertEquals("Évangile", ((Button) home.findViewById(R.id.gospel_btn)).getText().toString());
    }

    @Test
    public void offlineWithNothingStoredShowsTheErrorAndRetriesWhenTheConnectionReturns() {
        setOnline(false);
        Activity loader = host.launch();

        assertTrue(loader instanceof LoaderActivity);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(loader.getString(R.string.dialog_error_no_connection), shadowOf(dialog).getMessage().toString());

        // The loader retries when the connectivity broadcast arrives after the network returns.
        setOnline(true);
        AppHost.context().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));

        assertTrue(host.settle() instanceof HomeActivity);
    }

    @Test
    public void theErrorDialogsOkClosesTheApp() {
        setOnline(false);
        Activity loader = host.launch();

        // The dialog's OK button finishes the loader, the only activity started, which closes the
        // app.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        host.settle();

        assertTrue(loader.isFinishing());
    }

    @Test
    public void aServerThatDoesNotAnswerShowsTheErrorKeepsTheStoredDayAndAgainOnReturn() {
        host.launch();
        String today = LocalDate.now().toString();
        // A first launch stores today's entry. Stopping the host then closes the service, so later
        // requests are refused.
        String stored = new DbHelper(AppHost.context()).getDataFromDate("db_tb_entries", today);
        host.stop();

        Intent forced = new Intent(AppHost.context(), LoaderActivity.class).putExtra(CyrelioApp.FORCE_DL, true);
        // A forced download with no answering server keeps the loader open with an error dialog
        // and leaves today's stored entry as it was.
        assertTrue(host.start(forced) instanceof LoaderActivity);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals(stored, new DbHelper(AppHost.context()).getDataFromDate("db_tb_entries", today));

        // Left with the dialog open and come back to.
        ShadowAlertDialog.reset();
        // The reset clears the recorded dialog, so the dialog found after the stop-and-restart
        // cycle is a new one shown on return.
        host.started.get(host.started.size() - 1).pause().stop().restart().resume();
        host.settle();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void offlineWithStoredDataOpensHomeAndWarnsWhenTodayIsMissing() {
        host.launch();
        setOnline(false);
        Intent loader = new Intent(AppHost.context(), LoaderActivity.class);

        assertTrue(host.start(loader) instanceof HomeActivity);
        // With today stored, an offline start goes home without any dialog.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        DbHelper db = new DbHelper(AppHost.context());
        String yesterday = LocalDate.now().minusDays(1).toString();
        String entry = db.getDataFromDate("db_tb_entries", yesterday);
        // Leaves only yesterday's entry stored, so today is missing.
        db.clearTable("db_tb_entries");
        db.addData("db_tb_entries", yesterday, entry);

        assertTrue(host.start(loader) instanceof HomeActivity);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void theWeekAheadEntrySkipsTheDownloadUnlessItIsForced() {
        host.launch();

        // Built outside the host, so it is not in started. With the week ahead already stored,
        // setup finishes it without a download.
        LoaderActivity cached = Robolectric.buildActivity(LoaderActivity.class).setup().get();
        assertTrue(cached.isFinishing());
        // Settling lets the host start any activity the finished loader asked for.
        host.settle();

        Intent forced = new Intent(AppHost.context(), LoaderActivity.class).putExtra(CyrelioApp.FORCE_DL, true);
        LoaderActivity downloading = Robolectric.buildActivity(LoaderActivity.class, forced).setup().get();
        assertFalse(downloading.isFinishing());
        host.settle();
        // The forced loader stays open until its download ends during settle.
        assertTrue(downloading.isFinishing());
    }
}
