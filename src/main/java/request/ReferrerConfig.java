/*
 * While the permission request runs, shows a long toast naming the host of the page that asked, or
 * the whole URL when it has no host; with an empty or null URL nothing shows.
 */
package request;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.hjq.permissions.OnPermissionDescription;
import com.hjq.permissions.permission.base.IPermission;

import org.easyweb.browser.R;

import java.util.List;

/**
 * Names the web page that asks for a permission while the system dialog shows.
 */
public class ReferrerConfig implements OnPermissionDescription {

    private final String url;

    public ReferrerConfig(String url) {
        this.url = url;
    }

    @Override
    public void askWhilePermissionRequest(Activity activity, List<IPermission> permissions) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // A URL without a host part, such as "about:blank", gives a null host, so the full URL
        // text is shown instead.
        String host = Uri.parse(url).getHost();
        Toast.makeText(activity, activity.getString(R.string.permission_requested_by,
                TextUtils.isEmpty(host) ? url : host), Toast.LENGTH_LONG).show();
    }
}
