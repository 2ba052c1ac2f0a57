package com.prineno.prineno.Models;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A GeoJSON point. Coordinates ([longitude, latitude]) are kept as Doubles so the model serializes;
 * getCoordinates gives them back as a new JSONArray.
 */
public class Location implements Serializable {

    private String type;
    private List<Double> coordinates;

    public void setType(String type) {
        this.type = type;
    }

    public JSONArray getCoordinates() {
        return new JSONArray(coordinates);
    }

    public void setCoordinates(JSONArray coordinates) throws JSONException {
        this.coordinates = new ArrayList<>();
        for (int i = 0; i < coordinates.length(); i++) {
            this.coordinates.add(coordinates.getDouble(i));
        }
    }
}
