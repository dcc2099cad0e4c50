/*
 * Tests downloads against a LocalSite that serves each test's pages and files; setUp creates it
 * and tearDown closes it. A download begins by invoking the current WebView's download listener
 * and confirming the name-and-size dialog (offer). The test then polls DownloadDao until a
 * finished row appears (awaitFinished), checks the file on disk, and drives the downloads screen,
 * the sniffer dialog or the download notifications. Notifications are read by inflating their
 * RemoteViews against an activity. Most waits combine sleeps with looper idling because transfers
 * run on background threads.
 */
package org.easyweb.browser.downloads;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.android.webviewlib.service.DownloadService;
import com.prisario.browser.activity.DownloadActivity;
import com.prisario.browser.activity.MainActivity;

import org.easyweb.browser.AppStart;
import org.easyweb.browser.LocalSite;
import org.easyweb.browser.R;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import app.dialog.DownloadFinishWindow;
import app.download2.DownloadDao;
import app.task.DownloadTask;
import app.search.WebViewManager;
import model.DownloadInfo;
import storage.StorageManager;
import tab.BrowserTab;

/** Downloads: a file the page offers is downloaded into the download folder and listed; the resource sniffer. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WebEngineShadow.class)
public class DownloadJobTest {
    private LocalSite site;

    @Before
    public void setUp() throws Exception {
        // Storage is set up before any download code reads it.
        deviceStorage();
        // A new process: no download-finished window of an earlier test is on screen (each test's window manager starts afresh).
        ReflectionHelpers.setStaticField(DownloadFinishWindow.class, "instanceRef", null);
        // A blank titled HTML page that the downloads are started from.
        site = new LocalSite().put("/page.html", "<html><head><title>Files</title></head><body></body></html>");
    }

    @After
    public void tearDown() {
        site.close();
    }

    /** Shared storage as on a phone: one primary volume, no all-files access. */
    static void deviceStorage() {
        Application app = RuntimeEnvironment.getApplication();
        // One primary external dir plus MODE_DEFAULT for MANAGE_EXTERNAL_STORAGE leaves the app
        // without all-files access, as on a phone without that grant.
        ShadowEnvironment.addExternalDir("emulated-0");
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(
                AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, app.getApplicationInfo().uid,
                app.getPackageName(), AppOpsManager.MODE_DEFAULT);
    }

    /** Lets the main looper and the background threads run until a finished row is the one looked for. */
    static DownloadInfo awaitFinished(Predicate<DownloadInfo> row) throws InterruptedException {
        // Makes up to 100 passes of about 100 ms each, roughly 10 s; each pass runs the main
        // looper before querying, letting finished rows be stored.
        for (int i = 0; i < 100; i++) {
            AppStart.idle();
            for (DownloadInfo info : DownloadDao.queryFinished(false)) {
                if (row.test(info)) return info;
            }
            Thread.sleep(100);
        }
        // Failing here rather than returning null spares callers any null checks.
        throw new AssertionError("no finished download row");
    }

    static DownloadInfo awaitFinished(String url) throws InterruptedException {
        return awaitFinished(info -> url.equals(info.url));
    }

    @Test
    public void fileOfferedByThePageIsDownloadedAndListed() throws Exception {
        String name = "report-" + System.nanoTime() + ".bin";
        // The fixed seed gives the same 70000 random bytes on each run, which are compared byte
        // for byte with the file on disk.
        byte[] body = new byte[70000];
        new Random(12).nextBytes(body);
        String fileUrl = site.put("/files/" + name, body).url("/files/" + name);
        MainActivity main = AppStart.view(site.url("/page.html")).get();
        offer(fileUrl, name, body.length);

        // The row is matched by URL, since the file name is one of the things checked.
        DownloadInfo row = awaitFinished(fileUrl);
        assertEquals(name, row.fileName);
        // The download-finished window shows over the page: the file's name and "Open".
        Thread.sleep(200);
        ShadowLooper.idleMainLooper();
        View window = null;
        // Every view the window manager holds is searched for the file name, and the last match is
        // taken as the download-finished window.
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(main.getSystemService(Context.WINDOW_SERVICE))).getViews()) {
            if (AppStart.findText(view, name) != null) window = view;
        }
        assertNotNull("finished window", window);
        assertNotNull(AppStart.findText(window, main.getString(R.string.open)));
        File file = new File(row.filePath);
        // The file must land directly in StorageManager's download folder, under the name from the
        // Content-Disposition header.
        assertEquals(new File(StorageManager.getInstance().getFolderPath(), name), file);
        assertArrayEquals(body, Files.readAllBytes(file.toPath()));
        assertEquals(body.length, row.totalSize);

        DownloadActivity screen = AppStart.open(DownloadActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DownloadActivity.class)).get();
        AppStart.settle();
        assertNotNull("listed", AppStart.findText(screen, name));

        // Rename (the name without its extension is edited), then delete, through the row's menu.
        String stem = "renamed-" + System.nanoTime();
        String newName = stem + ".bin";
        // The rename dialog edits only the stem, so typing the stem yields stem + ".bin" and the
        // extension is kept.
        AppStart.rowMenu(screen, name, screen.getString(R.string.rename));
        Dialog rename = ShadowDialog.getLatestDialog();
        ((EditText) rename.findViewById(R.id.input)).setText(stem);
        rename.findViewById(R.id.confirm_dialog_positive).performClick();
        AppStart.idle();
        File renamed = new File(file.getParent(), newName);
        assertTrue("renamed file", renamed.exists() && !file.exists());
        // The DAO row follows the rename, so rowOf with the unchanged URL finds the new name.
        assertEquals(newName, rowOf(fileUrl).fileName);
        assertNotNull("listed renamed", AppStart.findText(screen, newName));

        AppStart.rowMenu(screen, newName, screen.getString(R.string.delete));
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_dialog_positive).performClick();
        AppStart.idle();
        // The delete completes off the main thread, so the looper is idled again after a pause.
        Thread.sleep(300);
        AppStart.idle();
        assertFalse("file deleted", renamed.exists());
        // rowOf gives null once no row has that URL.
        assertNull("row deleted", rowOf(fileUrl));
    }

    @Test
    public void sniffedVideoIsDownloadedFromTheSnifferDialog() throws Exception {
        AppStart.allowNextTap();
        String name = "clip" + System.nanoTime() + ".mp4";
        byte[] body = new byte[3000];
        new Random(14).nextBytes(body);
        String clipUrl = site.put("/media/" + name, body).url("/media/" + name);
        // The page's video element is what the sniffer should find; its src is the clip's path on
        // the same site.
        site.put("/video.html", "<html><head><title>Video</title></head><body><video src=\"/media/" + name + "\"></video></body></html>");
        MainActivity main = AppStart.view(site.url("/video.html")).get();

        // The Tools submenu of the main menu holds the resource sniffer, which lists the media it
        // found in a dialog.
        AppStart.menu(main, R.id.tools, R.id.resource_sniffer);
        Dialog sniffer = ShadowDialog.getLatestDialog();
        assertNotNull("found file listed", AppStart.findText(sniffer.getWindow().getDecorView(), name));
        sniffer.findViewById(R.id.download).performClick();

        DownloadInfo row = awaitFinished(clipUrl);
        assertArrayEquals(body, Files.readAllBytes(new File(row.filePath).toPath()));
    }

    /**
     * A download paused from its notification offers "Resume" there, which brings the file in whole; a failed one says so,
     * and the download service stops.
     */
    @Test
    public void downloadNotificationPausesResumesAndTellsFailure() throws Exception {
        // On current Android versions notifications are posted only with this permission granted;
        // without it, the loop in notification would run out.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        String name = "slow-" + System.nanoTime() + ".bin";
        byte[] body = new byte[120 * 1024];
        new Random(2).nextBytes(body);
        // putSlow serves the body slowly, so the transfer is still running when the Pause button
        // is tapped.
        String fileUrl = site.putSlow("/files/" + name, body).url("/files/" + name);
        MainActivity main = AppStart.view(site.url("/page.html")).get();
        offer(fileUrl, name, body.length);

        // The notification is found by file name once its action button reads Pause; clicking the
        // inflated button fires the action the RemoteViews attached to it.
        button(main, notification(main, name, R.string.download_pause)).performClick();
        // Idling, sleeping and idling again gives the pause time to reach the download thread and
        // its row.
        ShadowLooper.idleMainLooper();
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
        assertEquals(DownloadTask.PAUSE, rowOf(fileUrl).status);
        button(main, notification(main, name, R.string.download_resume)).performClick();
        assertArrayEquals(body, Files.readAllBytes(new File(awaitFinished(fileUrl).filePath).toPath()));
        // Only a notification that reads the complete text ends this wait, so the call itself
        // asserts the final state.
        notification(main, name, R.string.download_complete);

        // The failed one can be swiped away, and the download service is stopped. Robolectric creates no service a
        // program starts, so the one the downloads have running is created here.
        ServiceController<DownloadService> service = Robolectric.buildService(DownloadService.class).create();
        String missing = "missing-" + System.nanoTime() + ".bin";
        // No file exists at this path on the site, so this download fails.
        offer(site.url("/files/" + missing), missing, 100);
        assertEquals(0, notification(main, missing, R.string.download_failed).flags & Notification.FLAG_ONGOING_EVENT);
        // Null when no stop was recorded, which the comparison below turns into a failure with a
        // readable message.
        Intent stopped = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService();
        service.destroy();
        assertEquals(DownloadService.class.getName(), stopped == null ? null : stopped.getComponent().getClassName());
    }

    /** A long-pressed link's "Open in new tab" loads the link in a new tab in front; the page keeps its tab. */
    @Test
    public void longPressedLinkOpensInNewTab() {
        String link = site.put("/next.html", "<html><head><title>Next</title></head></html>").url("/next.html");
        AppStart.view(site.url("/page.html"));
        BrowserTab page = WebViewManager.getInstance().getCurrentTab();
        int tabs = WebViewManager.getInstance().getTabCount();
        WebView web = WebViewManager.getInstance().getCurrentWebViewView();
        // The shadow WebView is given a link hit result, so the long-press handler treats the
        // press as one on an anchor to link.
        shadowOf(web).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.SRC_ANCHOR_TYPE, link));
        // The listener returns true when it consumed the press by showing its menu.
        assertTrue(shadowOf(web).getOnLongClickListener().onLongClick(web));
        AppStart.idle();
        ShadowAlertDialog menu = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        // The menu item is chosen by its text, so its position in the list does not matter.
        menu.clickOnItem(Arrays.asList(menu.getItems()).indexOf(web.getContext().getString(R.string.open_in_new_tab)));
        AppStart.idle();
        assertEquals(tabs + 1, WebViewManager.getInstance().getTabCount());
        assertEquals(link, WebViewManager.getInstance().getCurrentTab().getUrl());
        // The original tab still holds the page, so the link did not load in it.
        assertEquals(site.url("/page.html"), page.getUrl());
    }

    /** The page offers the file (as its link's download would); the name and size dialog is confirmed. */
    private static void offer(String fileUrl, String name, long size) {
        // These are the arguments a WebView passes for a download: URL, user agent, a
        // Content-Disposition naming the file, MIME type and length.
        shadowOf(WebViewManager.getInstance().getCurrentWebViewView()).getDownloadListener().onDownloadStart(
                fileUrl, "TestAgent", "attachment; filename=\"" + name + "\"", "application/octet-stream", size);
        AppStart.idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue("name and size dialog", dialog.isShowing());
        dialog.findViewById(R.id.confirm_dialog_positive).performClick();
    }

    /**
     * The file's download notification, once it reads the text: on its action button while it shows progress, else as
     * its text line. The clock runs on meanwhile.
     */
    private static Notification notification(Activity screen, String fileName, int text) throws InterruptedException {
        NotificationManager manager = (NotificationManager) screen.getSystemService(Context.NOTIFICATION_SERVICE);
        for (int i = 0; i < 50; i++) {
            for (Notification shown : shadowOf(manager).getAllNotifications()) {
                // Notifications of other files are skipped by their title, which is the file name.
                if (!fileName.contentEquals(shown.extras.getCharSequence(Notification.EXTRA_TITLE))) continue;
                CharSequence reads = shown.bigContentView == null ? shown.extras.getCharSequence(Notification.EXTRA_TEXT) : button(screen, shown).getText();
                if (screen.getString(text).contentEquals(reads)) return shown;
            }
            Thread.sleep(50);
            // Each of up to 50 passes advances the main looper's clock by 400 ms, about 20 s of
            // simulated time, so timed updates of the notification come due.
            ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
        }
        throw new AssertionError("no notification of " + fileName + " reading " + screen.getString(text));
    }

    private static TextView button(Activity screen, Notification shown) {
        // The notification's RemoteViews are inflated into a fresh view against the screen's
        // context; each call inflates anew, so a clicked button belongs to that copy only.
        return shown.bigContentView.apply(screen, null).findViewById(R.id.action_button);
    }

    private static DownloadInfo rowOf(String url) {
        // Scans every row, finished or not; the result is null when none has the URL.
        for (DownloadInfo info : DownloadDao.queryAll()) {
            if (url.equals(info.url)) return info;
        }
        return null;
    }
}
