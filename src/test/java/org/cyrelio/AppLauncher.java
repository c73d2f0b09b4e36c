package org.cyrelio;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start: Robolectric is its host here. Run only when named:
 * mvn -q test -Dtest=AppLauncher
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void start() throws Exception {
        AppHost host = new AppHost();
        Activity activity = host.launch();
        System.out.println("== " + activity.getClass().getSimpleName() + " ==");
        System.out.print(AppHost.screen(activity));
        host.stop();
    }
}
