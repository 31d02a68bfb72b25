/*
 * Reads one work-history entry from JSON with strict getters, keeping the dates as the strings the
 * server sent.
 */
package com.talvitec.jobpannelbside.model;

import org.json.JSONException;
import org.json.JSONObject;

public class WorkExperience {
    private String id;
    private String companyName;
    private String jobName;
    private int salary;
    private String entryDate;
    private String resignDate;

    public WorkExperience(JSONObject jsonObject) {
        // Every key is required and read in this order. The first key that is missing or cannot be
        // converted throws; the exception is logged, and that field and all later ones stay null
        // or 0. For example, a missing salary leaves salary 0 and both dates null.
        try {
            id = jsonObject.getString("id");
            companyName = jsonObject.getString("companyName");
            jobName = jsonObject.getString("jobName");
            salary = jsonObject.getInt("salary");
            entryDate = jsonObject.getString("entryDate");
            resignDate = jsonObject.getString("resignDate");
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public String getId() {
        // Null if the id key was missing or not convertible, since the constructor only logs the
        // failure.
        return id;
    }

    public String getCompanyName() {
        return companyName;
    }

    public String getJobName() {
        return jobName;
    }

    public int getSalary() {
        return salary;
    }

    public String getEntryDate() {
        return entryDate;
    }

    public String getResignDate() {
        return resignDate;
    }
}
