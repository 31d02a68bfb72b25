package com.talvitec.jobpannelbside.model;

import org.json.JSONObject;

/**
 * A place name, such as a candidate's native place.
 */
public class City {
    protected String name;

    public City(JSONObject cityJsonObject) {
        name = cityJsonObject.optString("name");
    }

    public String getName() {
        return name;
    }
}
