package org.easyweb.browser.downloads;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.webkit.WebView;

import com.prisario.browser.activity.MainActivity;

import org.easyweb.browser.AppStart;
import org.easyweb.browser.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import app.search.WebViewManager;
import storage.StorageManager;
import app.download2.DownloadDao;
import model.DownloadInfo;

@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(shadows = {WebEngineShadow.class, WebEngineShadow.Settings.class})
public class DownloadsProbeTest {
    @Test
    public void probe() throws Exception {
        android.app.Application application = org.robolectric.RuntimeEnvironment.getApplication();
        org.robolectric.shadows.ShadowEnvironment.addExternalDir("emulated-0");
        shadowOf((android.app.AppOpsManager) application.getSystemService(android.content.Context.APP_OPS_SERVICE)).setMode(92, application.getApplicationInfo().uid, application.getPackageName(), android.app.AppOpsManager.MODE_DEFAULT);
        LocalSite site = new LocalSite().put("/page.html", "<html><head><title>Probe Page</title></head><body><video src=\"/clip.mp4\"></video></body></html>").put("/clip.mp4", new byte[1000]);
        ActivityController<MainActivity> c = AppStart.view(site.url("/page.html"));
        MainActivity a = c.get();
        WebView w = WebViewManager.getInstance().getCurrentWebViewView();
        System.out.println("PROBE webview=" + w + " url=" + w.getUrl() + " title=" + w.getTitle() + " w=" + w.getWidth() + " h=" + w.getContentHeight());
        System.out.println("PROBE folder=" + StorageManager.getInstance().getFolderPath());
        a.findViewById(R.id.navigation_menu).performClick();
        AppStart.idle();
        Dialog menu = ShadowDialog.getLatestDialog();
        menu.findViewById(R.id.save_offline_page).performClick();
        AppStart.idle();
        System.out.println("PROBE offline toast=" + org.robolectric.shadows.ShadowToast.getTextOfLatestToast() + " files=" + app.download2.OfflinePageStore.getInstance().listArchives("date"));
        a.findViewById(R.id.navigation_menu).performClick();
        AppStart.idle();
        menu = ShadowDialog.getLatestDialog();
        menu.findViewById(R.id.tools).performClick();
        AppStart.idle();
        Dialog tools = ShadowDialog.getLatestDialog();
        tools.findViewById(R.id.screenshot).performClick();
        AppStart.idle();
        View layout = a.findViewById(R.id.screenshot_layout);
        System.out.println("PROBE shot vis=" + layout.getVisibility() + " toast=" + org.robolectric.shadows.ShadowToast.getTextOfLatestToast() + " fs=" + a.isMultiWindowActive() + " last=" + shadowOf(w).getLastLoadedUrl() + " cur=" + WebViewManager.getInstance().getCurrentWebView()+ " dlg=" + ShadowDialog.getLatestDialog()+ " " + layout.getWidth());
        a.findViewById(R.id.screenshot_save).performClick();
        Thread.sleep(1000);
        AppStart.idle();
        for (DownloadInfo i : DownloadDao.queryAll()) System.out.println("PROBE row " + i.tag + " " + i.fileName + " " + i.filePath + " " + i.status + " " + i.totalSize);
        a.findViewById(R.id.navigation_menu).performClick();
        AppStart.idle();
        menu = ShadowDialog.getLatestDialog();
        menu.findViewById(R.id.tools).performClick();
        AppStart.idle();
        tools = ShadowDialog.getLatestDialog();
        tools.findViewById(R.id.save_as_pdf).performClick();
        AppStart.idle();
        Dialog pdf = ShadowDialog.getLatestDialog();
        System.out.println("PROBE pdf dialog=" + pdf + " " + pdf.isShowing()+ " toast=" + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }
}
