/*
 * Resolves the start intent against the app's own manifest, then hops from activity to activity.
 * Each activity is built and shown, the looper is run for 10 s, and the next in-app start it
 * records becomes the next hop. Queued taps are tried only while a screen has started nothing.
 * Starts without a component are printed and passed over. After at most 8 hops, the last screen
 * shown is drawn into a bitmap, and its visible texts, or hints for empty fields, are printed in
 * tree order.
 */
package org.easyweb.browser;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The start command (README): runs the program in Robolectric from the activity the manifest
 * names as launcher (the Application starts first), or, with -Durl=..., from the activity that the
 * manifest gives a VIEW intent of that URL to, as when another app sends it. It follows the
 * activities started (tapping, with -Dtap=A,B, the views showing those texts when a screen waits),
 * then writes what the screen shows: target/start/screen.png and the visible
 * texts. Not a test: surefire runs it only when named (-Dtest=ProgramStart).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp-xhdpi")
public class ProgramStart {

    @Test
    public void start() throws Exception {
        String url = System.getProperty("url", "");
        Intent intent = url.isEmpty()
                ? new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                : new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addCategory(Intent.CATEGORY_BROWSABLE);
        // Limits resolution to this package, so no other installed handler is chosen. The first
        // match returned is taken.
        intent.setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> targets = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(intent, 0);
        if (targets.isEmpty()) throw new AssertionError("no activity in the manifest takes " + intent);
        // An explicit component lets the hop loop load the class by name.
        intent.setClassName(intent.getPackage(), targets.get(0).activityInfo.name);

        List<String> taps = new ArrayList<>();
        for (String tap : System.getProperty("tap", "").split(",")) if (!tap.trim().isEmpty()) taps.add(tap.trim());
        Activity shown = null;
        // 8 hops bound a chain of screens that keep starting each other. The loop also ends as
        // soon as a screen starts nothing.
        for (int hop = 0; hop < 8 && intent != null; hop++) {
            System.out.println("start: " + intent);
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup().visible();
            shown = controller.get();
            // 10 s of looper time lets delayed starts, such as a timed welcome screen, fire before
            // the starts are read.
            ShadowLooper.idleMainLooper(10, java.util.concurrent.TimeUnit.SECONDS);
            intent = shadowOf(shown).getNextStartedActivity();
            // Taps are spent one per attempt, in the order given. A text not on screen stops
            // tapping for this screen but is still used up.
            while (intent == null && !taps.isEmpty()) {
                View target = AppStart.findText(shown, taps.remove(0));
                if (target == null) break;
                // findText only returns TextViews, so the cast holds.
                System.out.println("tap: " + ((TextView) target).getText());
                target.performClick();
                ShadowLooper.idleMainLooper(10, java.util.concurrent.TimeUnit.SECONDS);
                intent = shadowOf(shown).getNextStartedActivity();
            }
            // A start with no component aims outside the program. It is printed and the next
            // recorded start is read; if none is left, the loop ends on the current screen.
            while (intent != null && intent.getComponent() == null) {
                System.out.println("start: (outside the program) " + intent);
                intent = shadowOf(shown).getNextStartedActivity();
            }
        }
        // Two more seconds of looper time let animations and delayed posts finish before drawing.
        ShadowLooper.idleMainLooper(Duration.ofSeconds(2).toMillis(), java.util.concurrent.TimeUnit.MILLISECONDS);

        View root = shown.getWindow().getDecorView();
        // Math.max(1, …) is needed because createBitmap rejects a zero width or height, as for a
        // window that was never laid out.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        // With the NATIVE graphics mode set on the class, draw renders real pixels into the
        // bitmap.
        root.draw(new Canvas(bitmap));
        File out = new File("target/start/screen.png");
        out.getParentFile().mkdirs();
        try (FileOutputStream os = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        List<String> texts = new ArrayList<>();
        collectTexts(root, texts);
        System.out.println("screen: " + shown.getClass().getName() + " -> " + out.getAbsolutePath());
        for (String text : texts) System.out.println("  text: " + text);
    }

    private static void collectTexts(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            // An empty field shows its hint, so the hint is listed instead. A view with neither
            // adds nothing.
            if (text == null || text.length() == 0) text = ((TextView) view).getHint();
            if (text != null && text.length() > 0) out.add(text.toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // A parent's text comes before its children's, in child order, which is the same order
            // findText searches.
            for (int i = 0; i < group.getChildCount(); i++) collectTexts(group.getChildAt(i), out);
        }
    }
}
