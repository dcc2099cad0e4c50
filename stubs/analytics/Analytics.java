// Stands in for the analytics service: reports nothing.
package analytics;

/**
 * Launch events. Nothing is recorded or sent.
 */
public class Analytics {

    private Analytics() {
    }

    public static void logLaunch() {
    }

    public static void logLaunchCompleted() {
    }
}
