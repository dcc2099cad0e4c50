/*
 * initData wires the toolbar, the text box and the send button, and creates the FeedbackManager
 * that the later callbacks use. A tap on send checks for text, then gathers the app's name and
 * version, the feedback address and the file-provider authority from resources, and passes them
 * through the manager's chained setters before send. When the email app's result comes back
 * through onActivityResult, the manager recognises it and the screen finishes.
 */
package com.prisario.browser.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;

import com.prisario.browser.activity.base.WebBaseActivity;

import org.easyweb.browser.R;

import app.browser2.FeedbackManager;
import app.utils.ToastUtil;
import theme.ThemeManager;

/**
 * Feedback screen: the user writes a message, which {@link FeedbackManager} hands to an email app
 * addressed to the feedback address; the screen closes when the email app returns.
 */
public class ActivityFeedback extends WebBaseActivity implements View.OnClickListener {
    private Toolbar toolbar;
    private EditText contentView;
    private FeedbackManager feedbackManager;

    /**
     * Static entry point, so callers don't have to build the intent themselves.
     */
    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, ActivityFeedback.class));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_feedback;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        contentView = findViewById(R.id.feedback_content);
        findViewById(R.id.feedback_send).setOnClickListener(this);
        // Kept in a field because both onClick and onActivityResult need the same manager.
        feedbackManager = new FeedbackManager(this);
    }

    @Override
    public void applySystemBars() {
        super.applySystemBars();
        ThemeManager.getInstance().applyToToolbar(toolbar);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.feedback_send) {
            String content = contentView.getText().toString().trim();
            // Text made only of whitespace counts as empty after trim; the user gets a toast and
            // nothing is sent.
            if (TextUtils.isEmpty(content)) {
                ToastUtil.show(this, R.string.feedback_content_empty);
                return;
            }
            String version;
            // A failed package lookup leaves the version empty instead of blocking the feedback.
            try {
                version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            } catch (Exception e) {
                version = "";
            }
            // versionName may be null, so it is turned into an empty string before it goes to the
            // manager.
            feedbackManager.setFeedbackEmail(getString(R.string.feedback_email))
                    .setAppName(getString(R.string.app_name))
                    .setAppVersion(version == null ? "" : version)
                    .setContent(content)
                    .setFileProviderAuthority(getString(R.string.file_provider_authorities))
                    .send();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The null check guards a result that arrives while no manager exists; only the manager
        // decides whether this result is the email app's return.
        if (feedbackManager != null && feedbackManager.isEmailResult(requestCode, resultCode, data)) {
            finish();
        }
    }
}
