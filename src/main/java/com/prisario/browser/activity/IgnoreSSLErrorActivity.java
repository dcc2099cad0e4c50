/*
 * Edits a bit mask in WebPrefs that records which SSL certificate error kinds the browser should
 * ignore. initData reads the mask and ticks one checkbox per bit. Tapping a row toggles its box,
 * and finish rebuilds the mask from the boxes and saves it. Because loading and saving use the
 * same bit for each box, the two mappings must change together.
 */
package com.prisario.browser.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.Toolbar;

import com.prisario.browser.activity.base.WebBaseActivity;

import dialog.ConfirmDialog;

import app.prefs.WebPrefs;

import app.browser2.BrowserUtils2;

import theme.ThemeManager;

import app.utils.BitFlags;
import app.utils.ReceiverRegistrar;

public class IgnoreSSLErrorActivity extends WebBaseActivity implements View.OnClickListener {

    private Toolbar toolbar;
    /**
     * Each box owns one bit: not-yet-valid 1, expired 2, mismatch 4, untrusted 8, date-invalid 16,
     * invalid 32.
     */
    private AppCompatCheckBox notYetValidCheck;
    private AppCompatCheckBox invalidCheck;
    private AppCompatCheckBox dateInvalidCheck;
    private AppCompatCheckBox untrustedCheck;
    private AppCompatCheckBox expiredCheck;
    private AppCompatCheckBox mismatchCheck;
    /**
     * Set only at the end of initData; finish checks it so the mask is never rebuilt from
     * checkboxes that were not yet found.
     */
    private boolean initialized;

    public static void start(Activity activity) {
        Intent intent = new Intent(activity, IgnoreSSLErrorActivity.class);
        ReceiverRegistrar.startActivity(activity, intent);
    }

    @Override
    protected int getLayoutId() {
        return org.easyweb.browser.R.layout.activity_ignore_ssl_error;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        toolbar = findViewById(org.easyweb.browser.R.id.ssl_error_toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Each whole row is clickable, not just the checkbox, and onClick maps the row's id to the
        // box it toggles.
        findViewById(org.easyweb.browser.R.id.ssl_help).setOnClickListener(this);
        findViewById(org.easyweb.browser.R.id.ssl_error_not_yet_valid_layout)
                .setOnClickListener(this);
        findViewById(org.easyweb.browser.R.id.ssl_error_invalid_layout).setOnClickListener(this);
        findViewById(org.easyweb.browser.R.id.ssl_error_date_invalid_layout)
                .setOnClickListener(this);
        findViewById(org.easyweb.browser.R.id.ssl_error_untrusted_layout).setOnClickListener(this);
        findViewById(org.easyweb.browser.R.id.ssl_error_expired_layout).setOnClickListener(this);
        findViewById(org.easyweb.browser.R.id.ssl_error_mismatch_layout).setOnClickListener(this);

        notYetValidCheck = findViewById(org.easyweb.browser.R.id.ssl_error_not_yet_valid);
        invalidCheck = findViewById(org.easyweb.browser.R.id.ssl_error_invalid);
        dateInvalidCheck = findViewById(org.easyweb.browser.R.id.ssl_error_date_invalid);
        untrustedCheck = findViewById(org.easyweb.browser.R.id.ssl_error_untrusted);
        expiredCheck = findViewById(org.easyweb.browser.R.id.ssl_error_expired);
        mismatchCheck = findViewById(org.easyweb.browser.R.id.ssl_error_mismatch);

        WebPrefs webPrefs = WebPrefs.getInstance();
        // Each box is checked only if its bit is set. A stored 0 leaves all six unchecked.
        int error = webPrefs.getIgnoreSslError();
        notYetValidCheck.setChecked(BitFlags.hasFlag(error, 1));
        invalidCheck.setChecked(BitFlags.hasFlag(error, 32));
        dateInvalidCheck.setChecked(BitFlags.hasFlag(error, 16));
        untrustedCheck.setChecked(BitFlags.hasFlag(error, 8));
        expiredCheck.setChecked(BitFlags.hasFlag(error, 2));
        mismatchCheck.setChecked(BitFlags.hasFlag(error, 4));
        initialized = true;
    }

    @Override
    public void applySystemBars() {
        super.applySystemBars();
        ThemeManager.getInstance().applyToToolbar(toolbar);

    }

    /**
     * Saving happens here rather than on each tap, so the mask is written once, on every path that
     * finishes the activity.
     */
    @Override
    public void finish() {
        if (initialized) {
            saveSslSettings();
        }

        super.finish();
    }

    /**
     * Builds the mask from scratch, so an unchecked box clears its bit. For example, with only
     * not-yet-valid and untrusted checked, the result is 1 | 8 = 9.
     */
    private void saveSslSettings() {
        int webView = 0;
        if (notYetValidCheck.isChecked()) {
            webView |= 1;
        }
        if (expiredCheck.isChecked()) {
            webView |= 2;
        }
        if (mismatchCheck.isChecked()) {
            webView |= 4;
        }
        if (untrustedCheck.isChecked()) {
            webView |= 8;
        }
        if (dateInvalidCheck.isChecked()) {
            webView |= 0x10;
        }
        if (invalidCheck.isChecked()) {
            webView |= 0x20;
        }
        WebPrefs.getInstance().setIgnoreSslError(webView);
    }

    /**
     * Clicks that match none of these ids are ignored.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == org.easyweb.browser.R.id.ssl_help) {
            showHelpDialog();
        } else if (id == org.easyweb.browser.R.id.ssl_error_not_yet_valid_layout) {
            notYetValidCheck.setChecked(!notYetValidCheck.isChecked());
        } else if (id == org.easyweb.browser.R.id.ssl_error_invalid_layout) {
            invalidCheck.setChecked(!invalidCheck.isChecked());
        } else if (id == org.easyweb.browser.R.id.ssl_error_date_invalid_layout) {
            dateInvalidCheck.setChecked(!dateInvalidCheck.isChecked());
        } else if (id == org.easyweb.browser.R.id.ssl_error_untrusted_layout) {
            untrustedCheck.setChecked(!untrustedCheck.isChecked());
        } else if (id == org.easyweb.browser.R.id.ssl_error_expired_layout) {
            expiredCheck.setChecked(!expiredCheck.isChecked());
        } else if (id == org.easyweb.browser.R.id.ssl_error_mismatch_layout) {
            mismatchCheck.setChecked(!mismatchCheck.isChecked());
        }
    }

    /**
     * Shows the explanation dialog with a confirm button only. The agreement row in that layout is
     * hidden, so the dialog is informational and changes no setting.
     */
    private void showHelpDialog() {
        ConfirmDialog.DialogBuilder builder = BrowserUtils2.newThemedDialogBuilder(this, true);
        builder.layoutId = org.easyweb.browser.R.layout.browser_common_material_dialog_layout2;
        builder.title = getString(org.easyweb.browser.R.string.ignore_ssl_error_title);
        builder.positiveText = getString(org.easyweb.browser.R.string.confirm);
        builder.contentView = getLayoutInflater().inflate(org.easyweb.browser.R.layout
                .dialog_ignore_ssl_error_agreement, null);

        View agreeLayout = builder.contentView.findViewById(org.easyweb.browser.R.id
                .agree_layout);
        agreeLayout.setVisibility(View.GONE);
        ThemeManager.getInstance().applyTo(builder.contentView);
        ConfirmDialog.show(this, builder);
    }
}
