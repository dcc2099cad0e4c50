/*
 * One static method. The lookup runs on the shared IO executor, any exception becomes an error
 * event, and the result is posted to EventBus from the main thread, so subscribers with the
 * default thread mode run there. Nothing is stored between calls, so overlapping searches each
 * post an event, in the order they finish rather than the order they started.
 */
package search;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

import app.utils.Logger;
import app.utils.MainThreadHandler;
import app.weather.WeatherUpdater;
import app.weather.model.City;
import event.CitySearchErrorEvent;
import event.CitySearchEvent;
import executor.BackgroundExecutor;

/**
 * The city search of AddCityActivity: asks the weather server in the background, then posts on the
 * main thread a {@link CitySearchEvent} with the cities found, or a {@link CitySearchErrorEvent}.
 */
public final class SearchCache {
    private static final String TAG = "SearchCache";

    private SearchCache() {
    }

    public static void search(final String text) {
        BackgroundExecutor.getIoExecutor().execute(new Runnable() {
            @Override
            public void run() {
                Object result;
                try {
                    // A returned list, even an empty one, becomes a CitySearchEvent; any exception
                    // is logged and becomes a CitySearchErrorEvent.
                    List<City> cities = WeatherUpdater.getInstance().searchCities(text);
                    result = new CitySearchEvent(cities);
                } catch (Exception e) {
                    Logger.error(TAG, e);
                    result = new CitySearchErrorEvent();
                }
                // The inner Runnable captures the event through this final copy.
                final Object event = result;
                MainThreadHandler.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        EventBus.getDefault().post(event);
                    }
                });
            }
        });
    }
}
