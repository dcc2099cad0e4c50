/*
 * Holds one parsed online configuration. It has a code that the cache policy compares between
 * configs, a refresh interval in hours, and a list of app-version ranges, each tied to a strategy
 * string.
 */
package app.config;

import java.util.ArrayList;
import java.util.List;

/**
 * 在线配置信息
 */
public class OnlineConfig {
    private int interval;
    private String code;
    /**
     * The list is created once and getLimits returns it live. The parser fills it by adding to the
     * returned list, since there is no setter for it.
     */
    private final List<Limit> limits = new ArrayList<Limit>();

    public int getInterval() {
        return interval;
    }

    public List<Limit> getLimits() {
        return limits;
    }

    public String getCode() {
        return code;
    }

    public void setInterval(int interval) {
        this.interval = interval;
    }

    public void setCode(String code) {
        this.code = code;
    }

    /**
     * Both bounds are inclusive, as the cache policy checks them. An entry with a single
     * appVersion gets the same value for min and max.
     */
    public static class Limit {
        public final int minAppVersion;
        public final int maxAppVersion;
        public final String strategy;

        public Limit(int min, int max, String strategy) {
            this.minAppVersion = min;
            this.maxAppVersion = max;
            this.strategy = strategy;
        }

        @Override
        public String toString() {
            return "Limit{" +
                    "minAppVersion=" + minAppVersion +
                    ", maxAppVersion=" + maxAppVersion +
                    ", strategy='" + strategy + '\'' +
                    '}';
        }
    }
}
