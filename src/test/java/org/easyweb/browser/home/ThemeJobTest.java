/*
 * Drives the theme flows through Robolectric activity controllers. Each test launches
 * MainActivity, closes the skin dialog that may open on first start, then works the UI by clicks
 * and checks PreferenceStore, ThemeManager and BrowserDatabase. Activities the app starts do not
 * run by themselves. The test reads each started intent from the shadow, opens it with
 * AppStart.open and hands results back with receiveResult, so the order pick, crop, result has to
 * be kept. Both private helpers work on the dialog returned by ShadowDialog.getLatestDialog.
 */
package org.easyweb.browser.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.browser.BrowserDatabase;
import app.preference.PreferenceStore;

import com.prisario.browser.activity.CropImageActivity;
import com.prisario.browser.activity.MainActivity;
import com.prisario.browser.activity.ThemeActivity;

import theme.ThemeManager;

import org.easyweb.browser.AppStart;
import org.easyweb.browser.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;

/** Theme, skin and wallpaper (PreferenceStore KEY_STYLE_NAME / KEY_COLOR_INDEX, browser.db custom_skin). */
@RunWith(RobolectricTestRunner.class)
public class ThemeJobTest {

    /** Menu, Theme, pick an image: the crop lands in the skin directory, custom_skin and the theme keys. */
    @Test
    public void pickedImageBecomesTheCustomSkin() throws Exception {
        // A device with shared storage (the skin directory depends on the storage access).
        ShadowEnvironment.addExternalDir("shared");
        ActivityController<MainActivity> main = AppStart.launch();
        closeFirstRunSkinDialog();
        AppStart.menu(main.get(), R.id.theme);
        // The Theme menu item must start ThemeActivity. The intent is taken from the shadow so the
        // next step can open that exact intent by hand.
        Intent open = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(ThemeActivity.class.getName(), open.getComponent().getClassName());

        ActivityController<ThemeActivity> theme = AppStart.open(ThemeActivity.class, open);
        theme.get().findViewById(R.id.pick_image).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(theme.get()).getNextStartedActivityForResult();
        // The picked image is a 90 by 160 ARGB_8888 bitmap, all transparent, written as a PNG into
        // the cache directory. The file URI returned as the pick result therefore points at a real
        // image with content.
        File picture = new File(theme.get().getCacheDir(), "skin.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(90, 160, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Handing the pick result back to ThemeActivity is what makes it start the crop screen,
        // which is then read as the next started-for-result intent.
        shadowOf(theme.get()).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        ShadowActivity.IntentForResult crop = shadowOf(theme.get()).getNextStartedActivityForResult();
        assertEquals(CropImageActivity.class.getName(), crop.intent.getComponent().getClassName());

        // The crop screen is opened with the very intent ThemeActivity built, so it gets the same
        // image data.
        ActivityController<CropImageActivity> cropper = AppStart.open(CropImageActivity.class, crop.intent);
        AppStart.settle();
        cropper.get().findViewById(R.id.crop_save).performClick();
        AppStart.settle();
        // The crop result must be OK before it is passed back. receiveResult takes crop.intent so
        // ThemeActivity can match it to its own crop request.
        assertEquals(Activity.RESULT_OK, shadowOf(cropper.get()).getResultCode());
        shadowOf(theme.get()).receiveResult(crop.intent, Activity.RESULT_OK, shadowOf(cropper.get()).getResultIntent());
        AppStart.idle();

        // The stored style name is a file path. It must lie under ThemeActivity.skinDirectory, the
        // file must be non-empty, and the same path must be listed in custom_skin. A null name
        // makes startsWith throw, which also fails the test.
        String skin = PreferenceStore.getInstance().getString(PreferenceStore.KEY_STYLE_NAME, null);
        assertTrue(skin, skin.startsWith(ThemeActivity.skinDirectory) && new File(skin).length() > 0);
        // The color index must read 999 after a custom skin. The default of -1 makes a missing key
        // fail here.
        assertEquals(999, PreferenceStore.getInstance().getInt(PreferenceStore.KEY_COLOR_INDEX, -1));
        assertTrue(BrowserDatabase.getInstance().getCustomSkins().contains(skin));
    }

    /** The skin dialog of the home long press: Done keeps the tapped skin, Cancel puts the old one back. */
    @Test
    public void skinDialogDoneKeepsAndCancelRestores() {
        ActivityController<MainActivity> main = AppStart.launch();
        closeFirstRunSkinDialog();
        // before comes from ThemeManager but is later compared with PreferenceStore, so both must
        // hold the same name at start.
        String before = ThemeManager.getInstance().getStyleName();

        // Cancel comes first. pickOtherSkin reads the preference after the tap but before the
        // button, so the tapped skin must already differ from before, and Cancel must then write
        // the old name back.
        String picked = pickOtherSkin(main.get(), R.id.cancel);
        assertNotEquals(before, picked);
        assertEquals("cancel restores", before, PreferenceStore.getInstance().getString(PreferenceStore.KEY_STYLE_NAME, null));

        // Done comes second. The name read right after the tap must survive the button.
        picked = pickOtherSkin(main.get(), R.id.done);
        assertEquals("done keeps", picked, PreferenceStore.getInstance().getString(PreferenceStore.KEY_STYLE_NAME, null));
    }

    /** The default (light) wallpaper, then Menu, Night: the tile labels turn white, so the page behind them is shaded dark. */
    @Test
    public void nightModeShadesTheLightWallpaperUnderWhiteLabels() {
        ActivityController<MainActivity> main = AppStart.launch();
        closeFirstRunSkinDialog();
        main.get().findViewById(R.id.home_app_bar).performLongClick();
        AppStart.settle();
        Dialog skins = ShadowDialog.getLatestDialog();
        RecyclerView grid = skins.findViewById(R.id.skin_recycle_view);
        grid.scrollToPosition(0);
        AppStart.settle();
        // findViewHolderForAdapterPosition returns null for a row that is not laid out. The scroll
        // and settle above keep position 0 bound, and the isLightTheme check below confirms it is
        // a light skin.
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        skins.findViewById(R.id.done).performClick();
        AppStart.idle();
        assertTrue(ThemeManager.getInstance().getConfig().isLightTheme());
        AppStart.menu(main.get(), R.id.night);
        assertTrue(ThemeManager.getInstance().loadNightMode());
        // The home tile label, found by its text, must turn white once night mode is on.
        assertEquals(Color.WHITE, ((TextView) AppStart.findText(main.get(), "Google")).getCurrentTextColor());
        int shade = ((ColorDrawable) main.get().findViewById(R.id.wallpaper_foreground).getBackground()).getColor();
        // The shade must have alpha of at least 0x80, and the same color made fully opaque must
        // have luminance under 0.1. For example, 0x99000000 passes, while 0x80FFFFFF fails the
        // luminance check. The hex string is the failure message.
        assertTrue(Integer.toHexString(shade), Color.alpha(shade) >= 0x80 && Color.luminance(shade | 0xFF000000) < 0.1f);
    }

    /** The first start offers the skin dialog; a person closes it before going on. */
    private static void closeFirstRunSkinDialog() {
        // Only a showing dialog that holds the skin grid is closed, so the helper does nothing
        // when the first-run dialog did not appear.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing() && dialog.findViewById(R.id.skin_recycle_view) != null) {
            dialog.findViewById(R.id.cancel).performClick();
            AppStart.idle();
        }
    }

    /** Long press on the home page's top, tap a skin other than the current one, then the button; returns the skin tapped. */
    private static String pickOtherSkin(MainActivity main, int button) {
        main.findViewById(R.id.home_app_bar).performLongClick();
        AppStart.settle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue("skin dialog", dialog.isShowing());
        RecyclerView skins = dialog.findViewById(R.id.skin_recycle_view);
        // Only the first two laid-out rows are looked at. If the first shows the select mark of
        // the current skin, the second is taken, so the grid must show at least two skins.
        View other = skins.getChildAt(0);
        if (other.findViewById(R.id.select).getVisibility() == View.VISIBLE) other = skins.getChildAt(1);
        other.performClick();
        AppStart.idle();
        // The name is read after the tap and before the button, so the method returns the tapped
        // skin whatever the button does to the preference afterwards.
        String picked = PreferenceStore.getInstance().getString(PreferenceStore.KEY_STYLE_NAME, null);
        dialog.findViewById(button).performClick();
        AppStart.idle();
        return picked;
    }
}
