/*
 * Copies each element of a JSON array into a list of strings, in order; optString turns numbers
 * and booleans into their text form.
 */
package com.talvitec.jobpannelbside.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class UserHighlight {

    private List<String> hightlights;

    public UserHighlight(JSONArray jsonArray) {
        hightlights = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            hightlights.add(jsonArray.optString(i));
        }
    }

    public List<String> getHightlights() {
        return hightlights;
    }

}
