// Stands in for the maker's privacy-policy library (the consent page shown on a first start; no
// registry serves it): a plain page with the policy text and Agree / Decline buttons, and the
// stored consent.
package privacy;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

/**
 * Shows the privacy policy for consent and remembers the answer.
 */
public final class PrivacyPolicyHelper {
    private static final String PREFS_NAME = "privacy_policy";
    private static final String KEY_AGREED = "privacy_policy_agreed";

    private PrivacyPolicyHelper() {
    }

    /**
     * Whether the user still has to agree to the policy.
     */
    public static boolean isPrivacyRequired(Context context) {
        return !prefs(context).getBoolean(KEY_AGREED, false);
    }

    /**
     * Adds the policy page to the container: the policy text from the assets (Chinese page under
     * a Chinese locale when there is one), else a link to the policy online, and the two buttons.
     * Agree stores the consent, removes the page and calls onAgree; Decline calls onDecline.
     *
     * @param lightStyle  dark text on a light page (false: light text on a dark page)
     * @param accentColor colour of the Agree button and of the links
     */
    @SuppressWarnings("deprecation")
    public static void showPrivacyPage(Activity activity, ViewGroup container, boolean lightStyle, int accentColor,
            PrivacyPolicyCallback callback) {
        PrivacyPageConfig config = callback.getConfig();
        boolean chinese = Locale.CHINESE.getLanguage().equals(Locale.getDefault().getLanguage());
        String html = chinese ? readAsset(activity, config.getPageCn()) : null;
        if (html == null) {
            html = readAsset(activity, config.getPage());
        }
        String url = chinese && config.getUrlCn() != null ? config.getUrlCn() : config.getUrl();
        if (html == null) {
            html = "<p>Please read our privacy policy:</p><p><a href=\"" + url + "\">" + url + "</a></p>";
        }
        int textColor = lightStyle ? 0xDE000000 : 0xDEFFFFFF;

        LinearLayout page = new LinearLayout(activity);
        page.setOrientation(LinearLayout.VERTICAL);
        page.setBackgroundColor(lightStyle ? Color.WHITE : 0xFF202124);
        int padding = dp(activity, 20);
        page.setPadding(padding, padding, padding, padding);
        page.setClickable(true);

        TextView title = new TextView(activity);
        title.setText("Privacy Policy");
        title.setTextColor(textColor);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        title.setTypeface(Typeface.DEFAULT_BOLD);
        page.addView(title, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        ScrollView scrollView = new ScrollView(activity);
        TextView body = new TextView(activity);
        body.setText(Html.fromHtml(bodyOf(html)));
        body.setTextColor(textColor);
        body.setLinkTextColor(accentColor);
        body.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        body.setMovementMethod(LinkMovementMethod.getInstance());
        scrollView.addView(body);
        LinearLayout.LayoutParams scrollParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                (int) (activity.getResources().getDisplayMetrics().heightPixels * 0.55f));
        scrollParams.topMargin = dp(activity, 12);
        page.addView(scrollView, scrollParams);

        LinearLayout buttons = new LinearLayout(activity);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        buttons.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        TextView decline = button(activity, "Decline", accentColor, Color.TRANSPARENT);
        TextView agree = button(activity, "Agree", Color.WHITE, accentColor);
        buttons.addView(decline);
        LinearLayout.LayoutParams agreeParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        agreeParams.leftMargin = dp(activity, 8);
        buttons.addView(agree, agreeParams);
        LinearLayout.LayoutParams buttonsParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        buttonsParams.topMargin = dp(activity, 16);
        page.addView(buttons, buttonsParams);

        decline.setOnClickListener(v -> callback.onDecline());
        agree.setOnClickListener(v -> {
            prefs(activity).edit().putBoolean(KEY_AGREED, true).apply();
            container.removeView(page);
            callback.onAgree();
        });

        container.addView(page, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        container.setVisibility(View.VISIBLE);
    }

    private static TextView button(Context context, String text, int textColor, int backgroundColor) {
        TextView button = new TextView(context);
        button.setText(text);
        button.setTextColor(textColor);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        button.setGravity(Gravity.CENTER);
        button.setMinWidth(dp(context, 96));
        int h = dp(context, 20);
        int v = dp(context, 10);
        button.setPadding(h, v, h, v);
        GradientDrawable background = new GradientDrawable();
        background.setCornerRadius(dp(context, 24));
        background.setColor(backgroundColor);
        button.setBackground(background);
        return button;
    }

    /** The part between the body tags, or the whole text when it has none. */
    private static String bodyOf(String html) {
        int start = html.indexOf("<body");
        if (start < 0) {
            return html;
        }
        start = html.indexOf('>', start) + 1;
        int end = html.indexOf("</body>", start);
        return end < 0 ? html.substring(start) : html.substring(start, end);
    }

    /** The asset's text, or null when there is no such asset. */
    private static String readAsset(Context context, String name) {
        if (name == null) {
            return null;
        }
        try (InputStream in = context.getAssets().open(name)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        }
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    private static int dp(Context context, int dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
