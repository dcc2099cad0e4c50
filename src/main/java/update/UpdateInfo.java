package update;

/**
 * The update server's answer: the newest version code it offers, against the installed one.
 */
public class UpdateInfo {

    private final long installedVersionCode;
    private final long latestVersionCode;

    public UpdateInfo(long installedVersionCode, long latestVersionCode) {
        this.installedVersionCode = installedVersionCode;
        this.latestVersionCode = latestVersionCode;
    }

    public long getLatestVersionCode() {
        return latestVersionCode;
    }

    /** True when the server offers a newer version than the installed one. */
    public boolean hasUpdate() {
        return latestVersionCode > installedVersionCode;
    }
}
