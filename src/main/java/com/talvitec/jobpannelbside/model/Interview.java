/*
 * Builds one interview record from a server JSON object. The nested user and job objects are
 * parsed into their own types, and the apply timestamp becomes a Date. The interview slot is then
 * looked up by id in the slot list that the job has just parsed. Display status text and color are
 * read from a nested object when present.
 */
package com.talvitec.jobpannelbside.model;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class Interview {

    protected String id;
    protected User user;
    protected Job job;
    protected Date created_at;
    protected InterviewTime interviewTime;
    protected String statusText;
    protected int statusColor;

    public Interview(JSONObject interviewJSONObject) {
        id = interviewJSONObject.optString("id");
        user = new User(interviewJSONObject.optJSONObject("user"));
        job = new Job(interviewJSONObject.optJSONObject("job"));
        // The timestamp is in seconds and is multiplied by 1000 because Date takes milliseconds,
        // so 1500000000 becomes 1500000000000. The product is a long, so it cannot overflow here,
        // and a missing key gives 0, the epoch.
        long ts = interviewJSONObject.optInt("applyTs");
        created_at = new Date(ts * 1000);
        String interviewTimeId = interviewJSONObject.optString("interviewTimeId");
        // Only the first slot with a matching id is kept. If none matches, or the job had no
        // interviewTime array, interviewTime stays null.
        for (InterviewTime it : job.getInterviewTimes()) {
            if (interviewTimeId.equals(it.getId())) {
                interviewTime = it;
                break;
            }

        }
        try {
            // Only the B entry of statusText is read, and a missing txt or color leaves the field
            // null or 0. A statusText that is not an object throws JSONException, which is logged;
            // the fields parsed above are kept.
            if (interviewJSONObject.has("statusText") && interviewJSONObject.getJSONObject("statusText").has("B")) {
                if (interviewJSONObject.getJSONObject("statusText").getJSONObject("B").has("txt")) {
                    statusText = interviewJSONObject.getJSONObject("statusText").getJSONObject("B").getString("txt");
                }
                if (interviewJSONObject.getJSONObject("statusText").getJSONObject("B").has("color")) {
                    statusColor = interviewJSONObject.getJSONObject("statusText").getJSONObject("B").getInt("color");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Leaves every field null or 0 until setId, setUser and setJob fill them; interviewTime and
     * the status fields have no setters.
     */
    public Interview() {

    }


    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public Job getJob() {
        return job;
    }

    public void setJob(Job job) {
        this.job = job;
    }

    public InterviewTime getInterviewTime() {
        return interviewTime;
    }


    public Date getCreated_at() {
        return created_at;
    }

    public String getStatusText() {
        return statusText;
    }

    public int getStatusColor() {
        return statusColor;
    }


}
