/*
 * Models one interview slot. It is built either empty, for the filter's all-times entry whose date
 * stays null, or from a server JSON object, and toJSONObject writes it back under the same keys.
 * standardDateString and toString turn the compact yyyyMMdd date and HHmm times into display text.
 */
package com.talvitec.jobpannelbside.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One interview slot of a job: a date (yyyyMMdd), start and end times (HHmm) and the number of
 * places. A slot with no date is the "all times" entry of a filter.
 */
public class InterviewTime {
    protected String id;
    protected String date;
    protected String startTime;
    protected String endTime;
    protected int quantity;

    /**
     * Leaves every string field null and quantity 0; toString relies on the null date to show the
     * all-times label.
     */
    public InterviewTime() {
    }

    public InterviewTime(JSONObject interviewTimeJsonObject) {
        id = interviewTimeJsonObject.optString("id");
        date = interviewTimeJsonObject.optString("date");
        startTime = interviewTimeJsonObject.optString("startTime");
        endTime = interviewTimeJsonObject.optString("endTime");
        quantity = interviewTimeJsonObject.optInt("qty");
    }

    /**
     * Writes the same five keys the JSON constructor reads, so a slot survives a round trip to the
     * server.
     */
    public JSONObject toJSONObject() {
        JSONObject object = new JSONObject();
        try {
            object.put("id", id);
            object.put("date", date);
            object.put("startTime", startTime);
            object.put("endTime", endTime);
            object.put("qty", quantity);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }

    /**
     * For example "2027-01-05 09:00-10:00".
     */
    public String standardDateString() {
        // Slices fixed positions, so the date needs at least eight characters and each time at
        // least four: date "20270105" splits as 2027, 01, 05. A shorter string throws
        // StringIndexOutOfBoundsException, and a null field a NullPointerException.
        return date.substring(0, 4) + "-" + date.substring(4, 6) + "-" + date.substring(6, 8) + " "
                + startTime.substring(0, 2) + ":" + startTime.substring(2, 4) + "-"
                + endTime.substring(0, 2) + ":" + endTime.substring(2, 4);
    }

    @Override
    public String toString() {
        // A JSON-built slot gets a string from optString even for a missing date, so only the
        // no-argument constructor, or setDate(null), leads to the label.
        if (date == null) {
            return "时间（全部）";
        }
        return standardDateString();
    }

    public String getId() {
        return id;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }
}
