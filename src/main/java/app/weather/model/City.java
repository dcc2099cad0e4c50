/*
 * A mutable holder of strings describing one city. WeatherUpdater fills it from search results or
 * a location fix, and it is stored in and read from the city table. Nothing here keeps the key in
 * line with the coordinates.
 */
package app.weather.model;

/**
 * A city of the weather screens, as stored in the {@code city} table of prisario_weather.db. The
 * key is the location the weather server is asked about ({@code "<latitude>,<longitude>"}).
 */
public class City {
    /**
     * Set by callers from latitude and longitude; changing either later does not update this
     * value.
     */
    private String keyCity;
    private String cityName;
    private String latitude;
    private String longitude;

    public String getKeyCity() {
        return keyCity;
    }

    public void setKeyCity(String keyCity) {
        this.keyCity = keyCity;
    }

    /** The name shown to the user. */
    public String getName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }
}
