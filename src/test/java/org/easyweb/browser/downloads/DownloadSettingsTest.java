/*
 * Checks that a folder picked from the settings screen becomes the download folder. The test
 * clicks the download-path row, captures the document-tree picker intent that Robolectric
 * recorded, and returns a tree URI as the picker's result. It then reads the raw
 * shared-preferences file and StorageManager to confirm the folder was stored and is now in use.
 * setUp prepares device storage through DownloadJobTest, and tearDown clears the SD-card settings
 * so later tests start from the default folder.
 */
package org.easyweb.browser.downloads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;

import com.prisario.browser.activity.SettingActivity;

import org.easyweb.browser.AppStart;
import org.easyweb.browser.R;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import app.sdcard.SdCardPrefs;
import storage.StorageManager;

/** The download folder chosen in the settings (document-tree picker) becomes the download folder. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WebEngineShadow.class)
public class DownloadSettingsTest {

    @Before
    public void setUp() {
        DownloadJobTest.deviceStorage();
    }

    @After
    public void tearDown() {
        // SD storage is switched off and the URI cleared before refresh(), so the shared
        // StorageManager instance recomputes its folder from the reset settings and the picked
        // folder does not carry into later tests.
        SdCardPrefs.getInstance().setSdStorageEnabled(false);
        SdCardPrefs.getInstance().setExternalSdcardUri("");
        StorageManager.getInstance().refresh();
    }

    @Test
    public void folderPickedInTheSettingsIsTheDownloadFolder() {
        AppStart.launch();
        Activity settings = AppStart.open(SettingActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SettingActivity.class)).get();
        settings.findViewById(R.id.setting_download_path_layout).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.intent.getAction());

        // The nanoTime suffix makes the folder name unique to this run, so a value left by an
        // earlier run cannot make the assertions pass.
        String folder = "Mine" + System.nanoTime();
        Uri tree = Uri.parse("content://com.android.externalstorage.documents/tree/primary%3ADownload%2F" + folder);
        // The result is delivered against the same intent the activity launched, which is how the
        // activity matches it to the picker request.
        shadowOf(settings).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(tree));

        // The test reads the preference file and keys by their raw names, so renaming either in
        // SdCardPrefs breaks this test even if the behaviour is unchanged.
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("ijs_sp_data", Context.MODE_PRIVATE);
        assertEquals(tree.toString(), prefs.getString("external_sdcard_uri", ""));
        assertTrue(prefs.getBoolean("sd_storage_enable", false));
        // The expected path is the external storage root plus /Download/ plus the folder, for
        // example <root>/Download/Mine123. This is the location the tree URI's encoded document id
        // names.
        assertEquals(Environment.getExternalStorageDirectory() + "/Download/" + folder,
                StorageManager.getInstance().getFolderPath());
    }
}
