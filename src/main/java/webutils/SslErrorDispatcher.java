package webutils;

import android.net.http.SslError;
import android.webkit.SslErrorHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Groups the SSL errors of one page by host, so the user is asked once per host: the first error
 * of a host shows the dialog, later ones wait for its answer, and once answered the same answer
 * is given to every error of that host until the next page starts.
 */
public class SslErrorDispatcher {
    private final Map<String, List<SslErrorHandler>> waiting = new HashMap<>();
    private final Map<String, Boolean> answers = new HashMap<>();

    /** Forgets the waiting handlers and the answers; called when a page starts. */
    public void reset() {
        waiting.clear();
        answers.clear();
    }

    /**
     * Adds the handler of an error for the host. Returns true when no dialog is needed: the host
     * was answered already (the answer is applied now) or a dialog for it is already showing.
     */
    public boolean enqueue(String host, SslError error, SslErrorHandler handler) {
        Boolean answer = answers.get(host);
        if (answer != null) {
            if (answer) {
                handler.proceed();
            } else {
                handler.cancel();
            }
            return true;
        }
        List<SslErrorHandler> handlers = waiting.get(host);
        boolean pending = handlers != null && !handlers.isEmpty();
        if (handlers == null) {
            handlers = new ArrayList<>();
            waiting.put(host, handlers);
        }
        handlers.add(handler);
        return pending;
    }

    /** The user accepted: every waiting error of the host goes on. */
    public void proceedAll(String host, SslError error) {
        answers.put(host, true);
        List<SslErrorHandler> handlers = waiting.remove(host);
        if (handlers != null) {
            for (SslErrorHandler handler : handlers) {
                handler.proceed();
            }
        }
    }

    /** The user declined: every waiting error of the host is cancelled. */
    public void cancelAll(String host, SslError error) {
        answers.put(host, false);
        List<SslErrorHandler> handlers = waiting.remove(host);
        if (handlers != null) {
            for (SslErrorHandler handler : handlers) {
                handler.cancel();
            }
        }
    }
}
