package app.search;

/**
 * The listener {@link WebViewManager} holds (weakly): the home page, reached as a
 * {@link TabStateListener}.
 */
public interface WebViewListener extends TabStateListener {
}
