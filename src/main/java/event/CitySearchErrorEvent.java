package event;

/** A city search failed: the weather server could not be reached or answered nothing readable. */
public class CitySearchErrorEvent {
}
