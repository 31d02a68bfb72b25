/*
 * Holds the logged-in company's profile, read once from a JSON object in the constructor.
 * Afterwards only the address and info can change, through their setters. Util.company keeps the
 * shared instance that screens such as MapActivity read.
 */
package com.talvitec.jobpannelbside.model;

import org.json.JSONObject;

/**
 * The logged-in company's profile, parsed from /company/profile.
 */
public class Company {
    protected String name;
    protected String address;
    protected String info;
    protected String background;
    protected String logo;
    protected String contact;
    protected String contactPhone;
    protected Location location;

    /**
     * optString gives an empty string for a missing key, so a profile lacking a field still
     * builds.
     */
    public Company(JSONObject companyJsonObject) {
        name = companyJsonObject.optString("companyName");
        address = companyJsonObject.optString("locationInfo");
        info = companyJsonObject.optString("info");
        background = companyJsonObject.optString("background");
        logo = companyJsonObject.optString("logoUrl");
        contact = companyJsonObject.optString("contact");
        contactPhone = companyJsonObject.optString("phone");
        // optDouble gives NaN when lat or lng is missing or not a number, so the Location then
        // holds NaN and MapActivity would print "NaN" for it.
        location = new Location(companyJsonObject.optDouble("lat"), companyJsonObject.optDouble("lng"));
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public String getBackground() {
        return background;
    }

    public String getLogo() {
        return logo;
    }

    public Location getLocation() {
        return location;
    }

    public String getContact() {
        return contact;
    }

    public String getContactPhone() {
        return contactPhone;
    }
}
