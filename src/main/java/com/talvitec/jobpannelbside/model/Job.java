/*
 * Holds one job posting and moves it between three forms: incoming server JSON, outgoing JSON and
 * an Android Parcel. Each path copies a different subset of fields. The parcel carries neither
 * interviewInt nor the interview slots, and toJSONObject leaves out id and interviewInt. In all of
 * them, dates travel as strings through Util.stringToDate and Util.dateToString. getInterviewTimes
 * returns the list itself, which Interview scans to resolve its slot.
 */
package com.talvitec.jobpannelbside.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.talvitec.jobpannelbside.util.Util;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Job implements Parcelable {

    protected String id = "";

    /**
     * Rebuilds a Job through the private parcel constructor, so values come back in the order
     * writeToParcel wrote them.
     */
    public static final Parcelable.Creator<Job> CREATOR = new Parcelable.Creator<Job>() {
        @Override
        public Job createFromParcel(final Parcel parcel) {
            return new Job(parcel);
        }

        @Override
        public Job[] newArray(final int size) {
            return new Job[size];
        }
    };

    protected String name = "";
    protected int interviewInt = 0;
    protected int salaryLow = 0;
    protected int salaryHigh = 0;
    /**
     * Defaults to the moment of construction; the JSON and parcel constructors overwrite it.
     */
    protected Date releaseDate = new Date();
    protected Date expireDate;
    protected String requirement = "";
    protected String detailContent = "";
    protected String customInfo = "";
    protected String highlight = "";
    protected int type = 0;

    /**
     * Starts empty and is filled only by the JSON constructor; a Job restored from a Parcel has no
     * slots.
     */
    protected List<InterviewTime> interviewTimes = new ArrayList<>();

    /**
     * Reads values in exactly the order writeToParcel writes them, so reordering either side
     * shifts every later value. interviewInt and interviewTimes are not in the parcel and stay 0
     * and empty.
     */
    private Job(final Parcel parcel) {
        id = parcel.readString();
        name = parcel.readString();
        detailContent = parcel.readString();
        requirement = parcel.readString();
        customInfo = parcel.readString();
        highlight = parcel.readString();
        releaseDate = Util.stringToDate(parcel.readString());
        expireDate = Util.stringToDate(parcel.readString());
        salaryLow = parcel.readInt();
        salaryHigh = parcel.readInt();
        type = parcel.readInt();
    }

    /**
     * Keeps the field defaults: empty strings, zero numbers, releaseDate set to now and expireDate
     * null.
     */
    public Job() {
    }

    public Job(final JSONObject jobJson) {
        try {
            id = jobJson.optString("id");
            // The server sends the job name under the key job, and toJSONObject writes it back
            // under that same key.
            name = jobJson.optString("job");
            salaryLow = jobJson.optInt("salaryLow", 0);
            salaryHigh = jobJson.optInt("salaryHigh", 0);
            detailContent = jobJson.optString("detailContent");
            requirement = jobJson.optString("requirement");
            type = jobJson.optInt("type");
            customInfo = jobJson.optString("customInfo");
            // A missing date key falls back to a fixed default string, which goes through the same
            // parser.
            releaseDate = Util.stringToDate(jobJson.optString("releaseDate", "20150101"));
            expireDate = Util.stringToDate(jobJson.optString("expireDate", "20151001"));
            interviewInt = jobJson.optInt("interviewInt", 0);
            // A missing highlight gets a fixed default text rather than an empty string.
            highlight = jobJson.optString("highlight", "价廉物美");
            // A present interviewTime that is not an array, or an element that is not an object,
            // throws JSONException. It is caught below, so the fields set above and the slots
            // added before the bad element are kept.
            if (jobJson.has("interviewTime")) {
                JSONArray jiArray = jobJson.getJSONArray("interviewTime");
                for (int i = 0; i < jiArray.length(); i++) {
                    JSONObject object = jiArray.getJSONObject(i);
                    InterviewTime interviewTime = new InterviewTime(object);
                    interviewTimes.add(interviewTime);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Builds the outgoing JSON, nesting each slot through its own toJSONObject. A put error is
     * logged, and the partly filled object is still returned.
     */
    public JSONObject toJSONObject() {
        JSONObject object = new JSONObject();
        try {
            object.put("job", name);
            object.put("salaryLow", salaryLow);
            object.put("salaryHigh", salaryHigh);
            object.put("releaseDate", Util.dateToString(releaseDate));
            object.put("expireDate", Util.dateToString(expireDate));
            object.put("requirement", requirement);
            object.put("detailContent", detailContent);
            object.put("customInfo", customInfo);
            object.put("type", type);
            object.put("highlight", highlight);
            JSONArray array = new JSONArray();
            for (InterviewTime it : interviewTimes) {
                array.put(it.toJSONObject());
            }
            object.put("interviewTime", array);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;

    }


    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }


    public int getInterviewInt() {
        return interviewInt;
    }


    public int getSalaryLow() {
        return salaryLow;
    }

    public int getSalaryHigh() {
        return salaryHigh;
    }

    public Date getReleaseDate() {
        return releaseDate;
    }

    public Date getExpireDate() {
        return expireDate;
    }

    public String getRequirement() {
        return requirement;
    }

    public String getDetailContent() {
        return detailContent;
    }

    public String getCustomInfo() {
        return customInfo;
    }

    public String getHighlight() {
        return highlight;
    }

    public void setSalaryLow(int salaryLow) {
        this.salaryLow = salaryLow;
    }

    public void setSalaryHigh(int salaryHigh) {
        this.salaryHigh = salaryHigh;
    }

    public void setReleaseDate(Date releaseDate) {
        this.releaseDate = releaseDate;
    }

    public void setExpireDate(Date expireDate) {
        this.expireDate = expireDate;
    }

    public void setRequirement(String requirement) {
        this.requirement = requirement;
    }

    public void setDetailContent(String detailContent) {
        this.detailContent = detailContent;
    }

    public void setCustomInfo(String customInfo) {
        this.customInfo = customInfo;
    }

    public void setHighlight(String highlight) {
        this.highlight = highlight;
    }

    public void setInterviewInt(int interviewInt) {
        this.interviewInt = interviewInt;
    }

    public void setType(int type) {
        this.type = type;
    }

    public List<InterviewTime> getInterviewTimes() {
        return interviewTimes;
    }

    public int getType() {
        return type;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(detailContent);
        dest.writeString(requirement);
        dest.writeString(customInfo);
        dest.writeString(highlight);
        dest.writeString(Util.dateToString(releaseDate));
        dest.writeString(Util.dateToString(expireDate));
        dest.writeInt(salaryLow);
        dest.writeInt(salaryHigh);
        dest.writeInt(type);
    }

    @Override
    public String toString() {
        return name;
    }


}
