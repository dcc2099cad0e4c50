/*
 * Carries the list exactly as given, without copying it, for subscribers to read through
 * getCities.
 */
package event;

import java.util.List;

import app.weather.model.City;

/** The cities the weather server found for a city search (empty when none matched). */
public class CitySearchEvent {
    private final List<City> cities;

    public CitySearchEvent(List<City> cities) {
        this.cities = cities;
    }

    public List<City> getCities() {
        return cities;
    }
}
