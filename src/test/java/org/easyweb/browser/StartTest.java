/*
 * One end-to-end check that AppStart.launch reaches MainActivity and that the home page shows a
 * seeded shortcut tile, found by its visible label.
 */
package org.easyweb.browser;

import static org.junit.Assert.assertNotNull;

import com.prisario.browser.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The launcher flow: Application, welcome screen, privacy consent, then the browser's home page. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherOpensTheHomePageWithTheSeededShortcuts() {
        ActivityController<MainActivity> main = AppStart.launch();
        assertNotNull("home tile", AppStart.findText(main.get(), "YouTube"));
    }
}
