/*
 * Concrete settings row that adds nothing to the base holder.
 */
package browser.holder;

import android.view.View;

public class PlainItemHolder extends SettingItemHolder {

    public PlainItemHolder(View itemView) {
        super(itemView);
    }
}
