/*
 * Holds one calendar day as plain public day, month and year fields, with an inner Event type for
 * the day's entries.
 */
package com.talvitec.jobpannelbside.model;

public class CalendarItem {

    public class Event {
        public int num;
        public String timeInterval;
        public String content;
    }

    public int day;
    public int month;
    public int year;
}
