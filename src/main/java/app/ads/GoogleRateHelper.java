/*
 * Shows the Play in-app review through ReviewManager and falls back to the store page through
 * AppStoreUtils.rateApp. preloadReviewInfo must run first: it creates the manager once and stores
 * the ReviewInfo asynchronously when the request succeeds. launchRateFlow uses that ReviewInfo and
 * nulls it. preloadReviewInfo only requests while reviewManager is null, so after one launch,
 * later launches take the store fallback.
 */
package app.ads;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import app.utils.AppStoreUtils;
import app.utils.Logger;

import app.adconfig.AdDisplayManager;

import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;

public class GoogleRateHelper {
    private ReviewManager reviewManager;
    private ReviewInfo reviewInfo;

    /**
     * The fallback path runs when preload was never called, has not finished, or failed. When
     * userDotRate is true the rate flag is set again and onRated always runs. Otherwise onRated
     * runs only while the flag is still enabled.
     */
    public void launchRateFlow(final Activity activity, final boolean userDotRate) {
        if (reviewManager == null || reviewInfo == null) {
            if (userDotRate) {
                AdPrefs.setAdvRateEnabled(true);
                AdDisplayManager.onRated();
            } else if (AdPrefs.isAdvRateEnabled()) {
                AdDisplayManager.onRated();
            }

            AppStoreUtils.rateApp(activity);
            return;
        }
        // The flag is cleared before launching. A fast completion with userDotRate false then
        // skips onRated, because isAdvRateEnabled now returns false.
        AdPrefs.setAdvRateEnabled(false);
        // elapsedRealtime is monotonic, so the 1500 ms check is not affected by wall-clock
        // changes.
        final long startTimeMillis = SystemClock.elapsedRealtime();
        Task<Void> flow = reviewManager.launchReviewFlow(activity, reviewInfo);
        if (Logger.DEBUG) {
            Log.e("GoogleRateHelper", "preloadReviewInfo launchReviewFlow:");
        }
        flow.addOnCompleteListener((task -> {
            if (Logger.DEBUG) {
                Log.e("GoogleRateHelper", "preloadReviewInfo launchReviewFlow succeed:" + task.isSuccessful());
            }
            // a flow that returns this fast most likely showed no review dialog
            if (SystemClock.elapsedRealtime() - startTimeMillis < 1500) {
                if (userDotRate) {
                    AdPrefs.setAdvRateEnabled(true);
                    AdDisplayManager.onRated();
                } else if (AdPrefs.isAdvRateEnabled()) {
                    AdDisplayManager.onRated();
                }
                // Only then does the store page open, as the fallback for the missing dialog.
                AppStoreUtils.rateApp(activity);
            }
        }));
        // Cleared right after launching, without waiting for completion, so each ReviewInfo starts
        // at most one flow.
        reviewInfo = null;
    }

    public void preloadReviewInfo(Context context) {
        if (reviewManager == null) {
            reviewInfo = null;
            reviewManager = ReviewManagerFactory.create(context);
            Task<ReviewInfo> request = reviewManager.requestReviewFlow();
            request.addOnCompleteListener((task) -> {
                if (Logger.DEBUG) {
                    Log.e("GoogleRateHelper", "preloadReviewInfo onComplete succeed:" + task.isSuccessful());
                }

                // On failure reviewInfo stays null, and launchRateFlow takes the store fallback.
                if (task.isSuccessful()) {
                    reviewInfo = task.getResult();
                }
            });
        }
    }

}
