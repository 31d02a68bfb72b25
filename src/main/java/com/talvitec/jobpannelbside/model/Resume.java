/*
 * Parses a resume JSON object into a user profile from info, a list of highlight strings, a
 * free-text comment and a list of work experiences.
 */
package com.talvitec.jobpannelbside.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Resume {
    private User user;
    private UserHighlight userHighlight;
    private String comment;
    private List<WorkExperience> workExperienceList;

    public Resume(JSONObject resumeJsonObject) {
        workExperienceList = new ArrayList<>();
        // info, highlight and workExperience are required. A missing one throws JSONException,
        // caught below, which leaves that field and every later one unset. For example, a missing
        // info leaves user, userHighlight and comment null, but the list is never null, since it
        // is created before this block.
        try {
            user = new User(resumeJsonObject.getJSONObject("info"));
            userHighlight = new UserHighlight(resumeJsonObject.getJSONArray("highlight"));
            comment = resumeJsonObject.optString("comment", "");

            JSONArray workJsonArray = resumeJsonObject.getJSONArray("workExperience");
            for (int i = 0; i < workJsonArray.length(); i++) {
                WorkExperience workExperience = new WorkExperience(workJsonArray.getJSONObject(i));
                workExperienceList.add(workExperience);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public User getUser() {
        return user;
    }

    public UserHighlight getUserHighlight() {
        return userHighlight;
    }

    public String getComment() {
        return comment;
    }

    /**
     * Returns the list itself, so entries that callers add or remove change this resume.
     */
    public List<WorkExperience> getWorkExperienceList() {
        return workExperienceList;
    }
}
