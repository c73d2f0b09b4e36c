package org.cyrelio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import org.cyrelio.stubs.DailyReadingsService;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Does the host's part for the app under Robolectric: serves the web service stand-in on
 * 127.0.0.1, starts the activity of the manifest's launcher intent, lets the background work
 * finish and starts each activity the app asks for, as a device would.
 */
final class AppHost {

    private final DailyReadingsService service;
    /** The activities started so far, in order. */
    final List<ActivityController<? extends Activity>> started = new ArrayList<>();

    AppHost() throws Exception {
        // Process-wide state starts as a new process has it.
        CyrelioApp.currentDay = null;
        CyrelioApp.SETTINGS_LANGUAGE_CODE = "";
        CyrelioApp.SETTINGS_CALENDAR_CODE = "";
        CyrelioApp.FONT_SIZE_BODY = 14;
        CyrelioApp.FONT_SIZE_BODY_REF = 14;
        service = new DailyReadingsService(new File("stubs/data"));
        CyrelioApp.WEBSERVICE_URL = service.start();
    }

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Starts the app from its launcher intent and returns the activity it rests on. */
    Activity launch() {
        return start(context().getPackageManager().getLaunchIntentForPackage(context().getPackageName()));
    }

    Activity start(Intent intent) {
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            started.add(Robolectric.buildActivity(type, intent).setup());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
        return settle();
    }

    /**
     * Runs the main looper until no background task is left and no activity is asked for; a
     * finished activity is destroyed.
     */
    Activity settle() {
        long deadline = System.currentTimeMillis() + 30000;
        int quiet = 0;
        while (quiet < 5) {
            shadowOf(Looper.getMainLooper()).idle();
            for (ActivityController<? extends Activity> controller : started) {
                Activity activity = controller.get();
                if (activity.isFinishing() && !activity.isDestroyed()) {
                    controller.pause().stop().destroy();
                }
            }
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null) {
                return start(next);
            }
            ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
            quiet = pool.getActiveCount() == 0 && pool.getQueue().isEmpty() ? quiet + 1 : 0;
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("the app's background work did not end");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        return current();
    }

    /** The top activity that is not finishing, or none before the first start. */
    Activity current() {
        if (started.isEmpty()) {
            return null;
        }
        for (int i = started.size() - 1; i >= 0; i--) {
            if (!started.get(i).get().isFinishing()) {
                return started.get(i).get();
            }
        }
        return started.get(started.size() - 1).get();
    }

    /** Taps a view and lets the app rest. */
    Activity click(View view) {
        view.performClick();
        return settle();
    }

    void stop() {
        settle();
        service.stop();
    }

    /** The texts that the view shows, one a line, in screen order. */
    static String texts(View view) {
        StringBuilder out = new StringBuilder();
        if (view.getVisibility() == View.VISIBLE) {
            if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                out.append(((TextView) view).getText()).append('\n');
            }
            if (view instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) view;
                for (int i = 0; i < group.getChildCount(); i++) {
                    out.append(texts(group.getChildAt(i)));
                }
            }
        }
        return out.toString();
    }

    static String screen(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }
}
