/*
 * Fills an autocomplete field with place suggestions from the Google Places text search web
 * service. As the user types, the filter's worker-thread step calls autocomplete. That method
 * builds a query URL from the typed text, a location or a fixed fallback, a 500 metre radius, the
 * place types in Constants.MOMENT_OPTIONS and the API key from resources. It then reads the JSON
 * reply and turns each result into a Place. publishResults swaps in the new list on the main
 * thread, and getCount, getItem and getView read that list rather than the ArrayAdapter's own
 * storage.
 */
package com.prineno.prineno.Adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.prineno.prineno.Models.Place;
import com.prineno.prineno.R;
import com.prineno.prineno.Utilities.Constants;
import com.google.android.gms.maps.model.LatLng;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GooglePlacesAdapter extends ArrayAdapter<Place> implements Filterable
{
    private static final String LOG_TAG = "GPlaces adapter";
    /**
     * The URL-encoded query text is appended right after this prefix.
     */
    private static final String NEARBY_PLACES_API_BASE = Constants.PLACES_URL + "/maps/api/place/textsearch/json?query=";
    public static final String RADIUS_N_TYPES = "&radius=500&types=";
    public static final String NAME = "&name=";
    public static final String LOCATION = "&location=";

    private LayoutInflater inflater;
    private int resourceId;
    /**
     * List of Place objects, null until the first filter result arrives; getCount treats null as
     * empty.
     */
    private ArrayList resultList;
    private Context context;
    private LatLng location;
    /**
     * URL-encoded vertical bar, placed between the type names in the types parameter.
     */
    final static String SC = "%7C";

    public GooglePlacesAdapter(@NonNull Context context, int resource, LatLng location)
    {
        // The resource id is also kept in resourceId so getView can inflate rows from it.
        super(context, resource);
        resourceId = resource;
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.location = location;
    }

    @Override
    public int getCount()
    {
        return resultList == null ? 0 : resultList.size();
    }

    @Override
    public Place getItem(int position)
    {
        // Reads resultList, so positions match getCount rather than the superclass's item list.
        return (Place)resultList.get(position);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        View view = convertView;

        // Errors while inflating or filling a row are printed, and the view is returned as it
        // stands.
        try{
            if (convertView == null) {
                view = inflater.inflate(resourceId, null);
            }
            else
            {
                view = convertView;
            }

            final Place place = (Place)resultList.get(position);
            try
            {
                // The title shows the place name and the description shows its formatted address.
                if (place != null)
                {
                    ((TextView) view.findViewById(R.id.tv_place_title)).setText(place.getName());
                    ((TextView) view.findViewById(R.id.tv_place_desc)).setText(place.getLocationString());
                }
            }catch (Exception e) {
                e.printStackTrace();
            }
        }catch (Exception e) {
            e.printStackTrace();
        }

        return view;
    }

    public Filter getFilter()
    {
        Filter filter = new Filter() {
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults filterResults = new FilterResults();
                // Runs on a worker thread; resultList is replaced only in publishResults, on the
                // main thread that reads it.
                if (constraint != null) {
                    // Retrieve the autocomplete results.
                    ArrayList results = autocomplete(location, constraint.toString(), context);

                    // Assign the data to the FilterResults
                    filterResults.values = results;
                    // A failed request gives null values and a count of zero.
                    filterResults.count = results == null ? 0 : results.size();
                }
                // A null constraint returns empty results with null values.
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // A null constraint keeps the previous list.
                if (constraint != null)
                    resultList = (ArrayList) results.values;
                // With no results the data set is invalidated, so the widget stops treating the
                // current suggestions as valid.
                if (results != null && results.count > 0) {
                    notifyDataSetChanged();
                }
                else {
                    notifyDataSetInvalidated();
                }
            }
        };
        return filter;
    }

    /**
     * Blocking network call, run from performFiltering on the filter's worker thread. It returns
     * null on a URL or I/O error, or when the reply has no results array; if parsing fails partway
     * it returns the places parsed so far.
     */
    public static ArrayList autocomplete(LatLng location, String input, Context context)
    {
        String apiKey = context.getResources().getString(R.string.google_places_api_key);
        HttpURLConnection conn = null;
        StringBuilder jsonResults = new StringBuilder();
        try
        {
            URL url = null;

            StringBuilder builderUrl;
            LatLng latLng_default = new LatLng(4.688345,-74.064676);

            // A null location falls back to a fixed coordinate, so the location parameter is
            // always present.
            location = location==null?latLng_default:location;

            builderUrl = new StringBuilder(NEARBY_PLACES_API_BASE);
            builderUrl.append(URLEncoder.encode(input, "utf8"));
            builderUrl.append(LOCATION);
            builderUrl.append(location.latitude);
            builderUrl.append(",");
            builderUrl.append(location.longitude);
            builderUrl.append(RADIUS_N_TYPES);

            // Example: with the types a, b and c, the loop appends a%7Cb%7Cc.
            for(int i = 0; i < Constants.MOMENT_OPTIONS.length; i++)
            {
                if(i != 0)
                    builderUrl.append(SC);

                builderUrl.append(Constants.MOMENT_OPTIONS[i]);
            }
            builderUrl.append("&key=" + apiKey);

            url = new URL(builderUrl.toString());

            conn = (HttpURLConnection) url.openConnection();
            InputStreamReader in = new InputStreamReader(conn.getInputStream());

            // Load the results into a StringBuilder
            int read;
            // The reply is read 1024 characters at a time until the end of the stream.
            char[] buff = new char[1024];
            while ((read = in.read(buff)) != -1) {
                jsonResults.append(buff, 0, read);
            }
        } catch (MalformedURLException e) {
            Log.e(LOG_TAG, "Error URL", e);
            return null;
        } catch (IOException e) {
            Log.e(LOG_TAG, "Error Places API", e);
            return null;
        } finally {
            // The connection is closed on every path, including the early null returns.
            if (conn != null) {
                conn.disconnect();
            }
        }

        ArrayList resultList = null;
        try {
            JSONObject jsonObj = new JSONObject(jsonResults.toString());
            JSONArray predsJsonArray = jsonObj.getJSONArray("results");

            // Extract the Place descriptions from the results
            Log.d("results", jsonResults.toString());
            // Each result needs formatted_address, place_id, name and geometry.location lat and
            // lng; a missing field throws JSONException and ends the loop.
            resultList = new ArrayList(predsJsonArray.length());

            for (int i = 0; i < predsJsonArray.length(); i++)
            {
                Place place = new Place();

                place.setLocationString(predsJsonArray.getJSONObject(i).getString("formatted_address"));
                place.setPlaceId(predsJsonArray.getJSONObject(i).getString("place_id"));

                // Coordinates are narrowed from double to float.
                place.setLatitude((float)predsJsonArray.getJSONObject(i).getJSONObject("geometry").getJSONObject("location").getDouble("lat"));
                place.setLongitude((float)predsJsonArray.getJSONObject(i).getJSONObject("geometry").getJSONObject("location").getDouble("lng"));
                place.setName(predsJsonArray.getJSONObject(i).getString("name"));

                resultList.add(place);
            }
        } catch (JSONException e) {
            Log.e(LOG_TAG, "Cannot process JSON results", e);
        }

        return resultList;
    }

    public long getItemId(int position)
    {
        // The position serves as the id.
        return position;
    }
}
