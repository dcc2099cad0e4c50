package app.loader;

/**
 * When a loaded resource (such as the online config) is fetched again, and which of two copies is
 * newer. Each method takes the target the resource is stored under.
 *
 * @param <T> the loaded resource
 */
public interface CachePolicy<T> {

    /** Records when the target was last fetched. */
    void setLastTime(String target, long time);

    /** Orders two copies: positive when left is newer. */
    int compare(T left, T right);

    /**
     * Which copy this app version must keep: 0 none, 1 the one in the assets, 2 the one on storage.
     *
     * @param save whether to store a limit found in info
     */
    int getVersionLimit(String target, T info, boolean save);

    /** Whether the stored copy is due to be fetched again. */
    boolean isExpired(String target, T info);
}
