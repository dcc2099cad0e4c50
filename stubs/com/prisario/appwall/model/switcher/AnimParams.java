// Stands in for the item settings of the maker's app-wall (cross-promotion) library: the layout
// of one app-wall item, how its icon loads, and the texts shown while no gift is bound (always,
// as this build loads no gifts).
package com.prisario.appwall.model.switcher;

import com.bumptech.glide.request.RequestOptions;

/**
 * Layout, icon options and default texts of one app-wall item.
 */
public class AnimParams {
    private final int layoutId;
    private final String defaultTitle;
    private final String defaultDescription;
    private final RequestOptions imageOptions = new RequestOptions();

    public AnimParams(int layoutId, String defaultTitle, String defaultDescription) {
        this.layoutId = layoutId;
        this.defaultTitle = defaultTitle;
        this.defaultDescription = defaultDescription;
    }

    public int getLayoutId() {
        return layoutId;
    }

    public RequestOptions getImageOptions() {
        return imageOptions;
    }

    public String getDefaultTitle() {
        return defaultTitle;
    }

    public String getDefaultDescription() {
        return defaultDescription;
    }
}
