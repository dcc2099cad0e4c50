/*
 * Lists cities in a RecyclerView and turns a tap into the new weather city. A type 1 adapter fills
 * itself from the fixed table when it is built; a type 2 adapter starts empty and is filled by
 * setCities. Each row holder keeps the city it was last bound to, and its click passes that city
 * to WeatherUpdater and finishes the activity. After release the list is empty and the activity
 * reference is null, so any later tap is ignored.
 */
package adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.easyweb.browser.R;

import java.util.ArrayList;
import java.util.List;

import app.weather.WeatherUpdater;
import app.weather.model.City;
import theme.ThemeManager;

/**
 * The city lists of AddCityActivity: type 1 holds a few well-known cities, type 2 the results of a
 * search ({@link #setCities}). Tapping a city makes it the weather city (its weather is fetched and
 * stored in the background) and closes the screen.
 */
public class CityAdapter extends RecyclerView.Adapter<CityAdapter.CityHolder> {
    public static final int TYPE_POPULAR = 1;
    public static final int TYPE_SEARCH = 2;

    /** {name, latitude, longitude} of the type 1 list. */
    private static final String[][] POPULAR_CITIES = {
            {"New York, United States", "40.713", "-74.006"},
            {"London, United Kingdom", "51.507", "-0.128"},
            {"Paris, France", "48.857", "2.352"},
            {"Tokyo, Japan", "35.690", "139.692"},
            {"Beijing, China", "39.904", "116.407"},
            {"Moscow, Russia", "55.756", "37.617"},
            {"Sydney, Australia", "-33.869", "151.209"},
            {"Dubai, United Arab Emirates", "25.205", "55.271"},
    };

    private Activity activity;
    private final List<City> cities = new ArrayList<>();

    public CityAdapter(Activity activity, int type) {
        this.activity = activity;
        // Any type other than 1 leaves the list empty until setCities is called.
        if (type == TYPE_POPULAR) {
            for (String[] entry : POPULAR_CITIES) {
                City city = new City();
                city.setCityName(entry[0]);
                city.setLatitude(entry[1]);
                city.setLongitude(entry[2]);
                // The key is the latitude and longitude joined as written, for example
                // "40.713,-74.006" for the first entry.
                city.setKeyCity(entry[1] + "," + entry[2]);
                cities.add(city);
            }
        }
    }

    /**
     * Replaces the shown cities with the contents of the given list, and null empties the list;
     * the whole list is then redrawn.
     */
    public void setCities(List<City> list) {
        cities.clear();
        if (list != null) {
            cities.addAll(list);
        }
        notifyDataSetChanged();
    }

    /** Drops the cities and the screen once it closes. */
    public void release() {
        cities.clear();
        activity = null;
    }

    @Override
    public int getItemCount() {
        return cities.size();
    }

    @Override
    public CityHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CityHolder(activity.getLayoutInflater().inflate(R.layout.item_city, parent, false));
    }

    @Override
    public void onBindViewHolder(CityHolder holder, int position) {
        holder.bind(cities.get(position));
    }

    class CityHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final TextView nameView;
        private City city;

        CityHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.city_name);
            itemView.setOnClickListener(this);
            // The theme is applied once, when the holder is created, and not again on each bind.
            ThemeManager.getInstance().applyTo(itemView);
        }

        void bind(City city) {
            this.city = city;
            nameView.setText(city.getName());
        }

        @Override
        public void onClick(View v) {
            // city is null before the first bind and activity is null after release; either case
            // drops the tap.
            if (city == null || activity == null) {
                return;
            }
            WeatherUpdater.getInstance().updateCity(city);
            activity.finish();
        }
    }
}
