package event;

/** The search engine was changed (WebPrefs prisario_search_engine). */
public class SearchEngineChangedEvent {
}
