/*
 * Holds one event in public fields that are filled from outside, and gives events a natural order
 * by start date.
 */
package nl.telrerel.vuurwerk.data;

import java.util.List;

import nl.telrerel.vuurwerk.app.MyLog;

public class Event implements Comparable<Event>
{
    private static final String LOG_TAG = "Event";
    public String name;
    public String eventID;
    public String app_id;
    public String pos_id;
    public String paylogic_event_id;
    public String start_date;
    public String end_date;
    public String timezone;
    public Event_location location;
    public String last_modified;
    public Social social;
    public String has_map;
    public List<SponsorItem> sponsors;

    /**
     * Compares start_date strings after uppercasing both, so the order is chronological only when
     * every date uses one zero-padded, largest-unit-first text format. A null start_date on either
     * side throws NullPointerException.
     */
    @Override
    public int compareTo(Event otherEvent)
    {
        return start_date.toUpperCase().compareTo(otherEvent.start_date.toUpperCase());
    }

    /**
     * Writes every field to the verbose log through MyLog, between separator lines. A null field
     * prints as the text null, and lists and nested objects print through their toString.
     */
    public void debugInfo()
    {
        MyLog.v(LOG_TAG, "==============================");
        MyLog.v(LOG_TAG, "name: " + name);
        MyLog.v(LOG_TAG, "eventID: " + eventID);
        MyLog.v(LOG_TAG, "app_id: " + app_id);
        MyLog.v(LOG_TAG, "paylogic_event_id: " + paylogic_event_id);
        MyLog.v(LOG_TAG, "pos_id: " + pos_id);
        MyLog.v(LOG_TAG, "start_date: " + start_date);
        MyLog.v(LOG_TAG, "end_date: " + end_date);
        MyLog.v(LOG_TAG, "timezone: " + timezone);
        MyLog.v(LOG_TAG, "location: " + location);
        MyLog.v(LOG_TAG, "social: " + social);
        MyLog.v(LOG_TAG, "location: " + location);
        MyLog.v(LOG_TAG, "sponsors: " + sponsors);
        MyLog.v(LOG_TAG, "last_modified: " + last_modified);
        MyLog.v(LOG_TAG, "has_map: " + has_map);
        MyLog.v(LOG_TAG, "==============================");
    }
}
