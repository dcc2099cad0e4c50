// Stands in for the maker's privacy-policy library (the consent page shown on a first start; no
// registry serves it): what the screen that shows the page supplies and hears back.
package privacy;

/**
 * Supplies the page to show and receives the user's answer.
 */
public interface PrivacyPolicyCallback {

    /** The policy page to show. */
    PrivacyPageConfig getConfig();

    /** The user declined the policy; nothing is stored, so the page shows again next time. */
    void onDecline();

    /** The user agreed; the consent is stored and the page is gone. */
    void onAgree();
}
