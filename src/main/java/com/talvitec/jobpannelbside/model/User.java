/*
 * Holds a person's profile and converts it to and from server JSON. The server sends gender,
 * education, job status and job objective as integer codes. The constructor turns these codes into
 * Chinese labels, and toJSONObject maps the same labels back to the same codes. For education, job
 * status and objective, a label outside the known set is not written at all, while gender falls
 * back to 0. The birthday goes through the Util date conversions, and nativePlace is parsed into a
 * City.
 */
package com.talvitec.jobpannelbside.model;

import com.talvitec.jobpannelbside.util.Util;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class User {
    protected String id = "";

    /**
     * Default avatar URL, kept only by the no-argument constructor; the JSON constructor replaces
     * it with logoUrl, which is empty when that key is missing.
     */
    protected String icon = "http://avatars.example/default_avatar.png";
    protected String gender = "男";
    protected int age = 0;
    protected String name = "";
    protected String education = "";
    protected String phone = "";
    protected String jobStatus = "";
    protected String jobObjective = "";
    protected String idCode = "";
    protected String locationInfo = "";
    /**
     * Null until set or parsed; the JSON constructor always sets it, using a fixed default string
     * when the key is absent.
     */
    protected Date birthday;
    protected City nativePlace;

    /**
     * Keeps the field defaults: empty strings, age 0, the default icon and gender, and a null
     * birthday and nativePlace.
     */
    public User() {
    }

    /**
     * Writes the profile under the server's keys, with icon going out as logoUrl; id is not
     * included.
     */
    public JSONObject toJSONObject() {
        JSONObject object = new JSONObject();
        try {
            object.put("name", name);
            object.put("phone", phone);
            object.put("idCode", idCode);
            // Writes 1 for 男, as the constructor reads it, and 0 for any other value.
            if (gender.equals("男")) {
                object.put("gender", 1);
            } else {
                object.put("gender", 0);
            }
            object.put("age", age);
            // The City object is put as it is, not converted first, and a null nativePlace removes
            // the key in org.json.
            object.put("nativePlace", nativePlace);
            object.put("logoUrl", icon);
            object.put("locationInfo", locationInfo);
            // Codes 1 to 6 mirror the constructor's switch, so 本科 goes out as 4; an empty or
            // unknown education leaves the key out.
            if (education.equals("初中")) {
                object.put("education", 1);
            } else if (education.equals("高中")) {
                object.put("education", 2);
            } else if (education.equals("大专")) {
                object.put("education", 3);
            } else if (education.equals("本科")) {
                object.put("education", 4);
            } else if (education.equals("硕士")) {
                object.put("education", 5);
            } else if (education.equals("博士")) {
                object.put("education", 6);
            }

            // Uses the same scheme with codes 1 to 3; an empty or unknown value omits the key, as
            // it does for jobObjective below.
            if (jobStatus.equals("在职")) {
                object.put("jobStatus", 1);
            } else if (jobStatus.equals("离职")) {
                object.put("jobStatus", 2);
            } else if (jobStatus.equals("学生")) {
                object.put("jobStatus", 3);
            }

            if (jobObjective.equals("全职")) {
                object.put("jobObjective", 1);
            } else if (jobObjective.equals("兼职")) {
                object.put("jobObjective", 2);
            } else if (jobObjective.equals("实习")) {
                object.put("jobObjective", 3);
            }
            object.put("birthday", Util.dateToString(birthday));

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }

    /**
     * Reads a profile from server JSON; the opt calls turn missing string keys into empty strings
     * and missing numbers into 0.
     */
    public User(JSONObject userJsonObject) {
        id = userJsonObject.optString("id");
        icon = userJsonObject.optString("logoUrl");
        age = userJsonObject.optInt("age");
        name = userJsonObject.optString("name");
        phone = userJsonObject.optString("phone");
        idCode = userJsonObject.optString("idCode");
        birthday = Util.stringToDate(userJsonObject.optString("birthday", "19000101"));
        // If nativePlace is present but not an object, optJSONObject returns null and City
        // receives null.
        if (userJsonObject.has("nativePlace")) {
            nativePlace = new City(userJsonObject.optJSONObject("nativePlace"));
        }

        // Only code 1 gives 男. A 0, a missing key or any other number gives 女, and toJSONObject
        // writes such a user back as 0.
        if (userJsonObject.optInt("gender") == 1) {
            gender = "男";
        } else {
            gender = "女";
        }

        // Codes outside 1 to 6, including a missing key read as 0, leave education as the empty
        // default.
        switch (userJsonObject.optInt("education")) {
            case 1:
                education = "初中";
                break;

            case 2:
                education = "高中";
                break;
            case 3:
                education = "大专";
                break;
            case 4:
                education = "本科";
                break;
            case 5:
                education = "硕士";
                break;
            case 6:
                education = "博士";
                break;
        }

        // Unknown or missing codes leave jobStatus empty.
        switch (userJsonObject.optInt("jobStatus")) {
            case 1:
                jobStatus = "在职";
                break;
            case 2:
                jobStatus = "离职";
                break;
            case 3:
                jobStatus = "学生";
                break;
        }

        // Unknown or missing codes leave jobObjective empty.
        switch (userJsonObject.optInt("jobObjective")) {
            case 1:
                jobObjective = "全职";
                break;

            case 2:
                jobObjective = "兼职";
                break;
            case 3:
                jobObjective = "实习";
                break;
        }
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEducation() {
        return education;
    }

    public void setEducation(String education) {
        this.education = education;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getIdCode() {
        return idCode;
    }

    public String getLocationInfo() {
        return locationInfo;
    }

    public void setBirthday(Date birthday) {
        this.birthday = birthday;
    }

    public Date getBirthday() {
        return birthday;
    }

    public String getJobObjective() {
        return jobObjective;
    }

    public String getJobStatus() {
        return jobStatus;
    }

    public void setJobStatus(String jobStatus) {
        this.jobStatus = jobStatus;
    }

    public void setJobObjective(String jobObjective) {
        this.jobObjective = jobObjective;
    }

    public void setNativePlace(City nativePlace) {
        this.nativePlace = nativePlace;
    }

    public City getNativePlace() {
        return nativePlace;
    }

    public void setIdCode(String idCode) {
        this.idCode = idCode;
    }

    public void setLocationInfo(String locationInfo) {
        this.locationInfo = locationInfo;
    }
}
