/*
 * Empty fragment that gives layout id 0 and ignores footer visibility calls.
 */
package app.bookmark.ui;

import base.BaseFragment;

public class PlaceholderFragment extends BaseFragment {

    @Override
    protected int getLayoutId() {
        return 0;
    }

    public void setFooterVisible(boolean visible) {
    }

}
