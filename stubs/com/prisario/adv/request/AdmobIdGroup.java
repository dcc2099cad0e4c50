// Stands in for the ad unit id group of the maker's ads library.
package com.prisario.adv.request;

/**
 * The ad unit id of one placement.
 */
public class AdmobIdGroup {
    private final String id;

    public AdmobIdGroup(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
