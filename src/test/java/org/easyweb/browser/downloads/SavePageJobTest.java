/*
 * Exercises three menu actions on a page served by a per-test LocalSite: saving the page offline
 * as .mht, saving it as a named PDF through a dialog, and saving a screenshot. Each test opens a
 * uniquely addressed page with openPage and triggers the menu through AppStart. It then either
 * lists the offline store or waits for the finished row with DownloadJobTest.awaitFinished, and
 * compares the file on disk with that DownloadInfo row. setUp clears static state that would
 * otherwise persist between tests in one JVM, and tearDown closes the server.
 */
package org.easyweb.browser.downloads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.widget.EditText;

import com.prisario.browser.activity.MainActivity;
import com.prisario.browser.activity.OfflineWebActivity;

import org.easyweb.browser.AppStart;
import org.easyweb.browser.LocalSite;
import org.easyweb.browser.MediaStoreStandIn;
import org.easyweb.browser.R;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import app.dialog.DownloadFinishWindow;
import model.DownloadInfo;
import storage.StorageManager;

/** Save a page offline and open the list, save it as PDF, take a screenshot: from the menu. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WebEngineShadow.class)
public class SavePageJobTest {
    private LocalSite site;

    @Before
    public void setUp() throws Exception {
        DownloadJobTest.deviceStorage();
        // A new process: the menu's tap throttle starts unset (each test's clock starts afresh).
        AppStart.allowNextTap();
        // Nor is a download-finished window of an earlier test on screen (each test's window manager starts afresh).
        ReflectionHelpers.setStaticField(DownloadFinishWindow.class, "instanceRef", null);
        // A new local server for each test; tearDown closes it.
        site = new LocalSite();
    }

    @After
    public void tearDown() {
        site.close();
    }

    private MainActivity openPage(String title) {
        // The nanoTime path keeps each page's URL distinct, so pages from different tests never
        // share an address.
        String path = "/" + System.nanoTime() + ".html";
        // WebEngineShadow extracts the <title> and reports it as the page title, and the offline
        // archive is named after it.
        site.put(path, "<html><head><title>" + title + "</title></head><body>text</body></html>");
        return AppStart.view(site.url(path)).get();
    }

    @Test
    public void pageSavedOfflineIsListed() throws Exception {
        String title = "Offline " + System.nanoTime();
        MainActivity main = openPage(title);
        AppStart.menu(main, R.id.save_offline_page);

        OfflineWebActivity list = AppStart.open(OfflineWebActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), OfflineWebActivity.class)).get();
        // The archive is listed under the page title plus .mht.
        assertNotNull("listed", AppStart.findText(list, title + ".mht"));
        File archive = null;
        // The loop keeps the last archive with a matching name. There is at most one, because the
        // title is unique.
        for (File f : app.download2.OfflinePageStore.getInstance().listArchives("date")) {
            if (f.getName().equals(title + ".mht")) archive = f;
        }
        assertNotNull("archive file", archive);
        // WebEngineShadow.saveWebArchive writes the fetched HTML into the archive, so the title
        // text must appear in it.
        assertTrue(new String(Files.readAllBytes(archive.toPath()), StandardCharsets.UTF_8).contains(title));
    }

    /**
     * A method-level shadow is added to the class's WebEngineShadow, so the page still loads while
     * PdfDocument uses PdfWriterShadow.
     */
    @Test
    @Config(shadows = PdfWriterShadow.class)
    public void pageSavedAsPdfInTheDownloadFolder() throws Exception {
        String name = "Pdf " + System.nanoTime();
        MainActivity main = openPage("Report");
        AppStart.menu(main, R.id.tools, R.id.save_as_pdf);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.input)).setText(name);
        dialog.findViewById(R.id.confirm_dialog_positive).performClick();

        // The app appends .pdf to the name typed into the dialog; this waits for the row carrying
        // that file name.
        DownloadInfo row = DownloadJobTest.awaitFinished(info -> info.fileName.equals(name + ".pdf"));
        File pdf = new File(StorageManager.getInstance().getFolderPath(), name + ".pdf");
        assertEquals(pdf.getPath(), row.filePath);
        String text = new String(Files.readAllBytes(pdf.toPath()), StandardCharsets.US_ASCII);
        // "/Count 1" means the writer finished exactly one page. The text itself is the failure
        // message, so a mismatch shows what was written.
        assertTrue(text, text.startsWith("%PDF") && text.contains("/Count 1"));
        // The recorded size must equal the number of bytes actually on disk.
        assertEquals(pdf.length(), row.totalSize);
        // What the list sorts and renames by.
        assertEquals(pdf.getParent(), row.folder);
        // A fraction of exactly 1, with zero tolerance, marks the row as fully complete.
        assertEquals(1f, row.fraction, 0f);
        assertTrue(row.date > 0);
    }

    /**
     * Native graphics mode lets real bitmaps be drawn and compressed, which the JPEG byte check
     * below needs.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void screenshotSavedToDownloadsAndListed() throws Exception {
        // Registers MediaStoreStandIn under the "media" authority, so the screenshot's media-store
        // insert goes to this provider.
        Robolectric.setupContentProvider(MediaStoreStandIn.class, "media");
        MainActivity main = openPage("Shot");
        AppStart.menu(main, R.id.tools, R.id.screenshot);
        main.findViewById(R.id.screenshot_save).performClick();

        DownloadInfo row = DownloadJobTest.awaitFinished(info -> info.fileName.startsWith("Screenshot_")
                && info.filePath.startsWith(Environment.getExternalStorageDirectory() + "/Download/"));
        byte[] jpeg = Files.readAllBytes(new File(row.filePath).toPath());
        // The bytes 0xff 0xd8 are the JPEG start-of-image marker. Masking with 0xff turns Java's
        // signed bytes into the 0–255 range before comparing, and the length check rules out a
        // near-empty file.
        assertTrue("a JPEG", jpeg.length > 100 && (jpeg[0] & 0xff) == 0xff && (jpeg[1] & 0xff) == 0xd8);
        assertEquals(jpeg.length, row.totalSize);
    }
}
