// Stands in for the ad request builder of the maker's ads library: no placement has an ad unit.
package com.prisario.adv.request;

/**
 * Looks up the ad unit of a placement.
 */
public final class RequestBuilder {
    private RequestBuilder() {
    }

    /**
     * The id group of the placement; null, as no ad unit is configured.
     */
    public static AdmobIdGroup b(String position) {
        return null;
    }
}
