/*
 * Carries the suggestion list exactly as given, without copying it, for bus subscribers to read.
 */
package event;

import java.util.List;

/** The search suggestions of the engine for the text being typed (empty when there are none). */
public class SearchWordsEvent {
    private final List<String> words;

    public SearchWordsEvent(List<String> words) {
        this.words = words;
    }

    public List<String> getWords() {
        return words;
    }
}
