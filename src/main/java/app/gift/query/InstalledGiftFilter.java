/*
 * Checks every gift's package against the device through AppStoreUtils, using the application
 * context. It rewrites each flag that differs and returns the changed gifts. With no application
 * context it changes nothing and returns an empty list.
 */
package app.gift.query;

import android.content.Context;

import com.prisario.appwall.GiftEntity;

import java.util.ArrayList;
import java.util.List;

import app.utils.ActivityLifecycleMonitor;
import app.utils.AppStoreUtils;

/**
 * Brings each gift's installed flag up to date with the device and answers the gifts whose flag
 * changed.
 */
public class InstalledGiftFilter implements GiftQuery<List<GiftEntity>> {

    @Override
    public List<GiftEntity> apply(List<GiftEntity> gifts) {
        List<GiftEntity> changed = new ArrayList<>();
        Context context = ActivityLifecycleMonitor.getInstance().getApplication();
        if (context == null) {
            return changed;
        }
        for (GiftEntity gift : gifts) {
            // A gift with no package name counts as not installed.
            boolean installed = gift.getPackageName() != null && AppStoreUtils.isPackageInstalled(context, gift.getPackageName());
            if (gift.isInstalled() != installed) {
                gift.setInstalled(installed);
                changed.add(gift);
            }
        }
        return changed;
    }
}
