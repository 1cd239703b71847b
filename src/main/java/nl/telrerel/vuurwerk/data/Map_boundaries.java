/*
 * The centre and four corner coordinates of the map area. Each latitude and longitude is a String
 * that callers must parse into a number.
 */
package nl.telrerel.vuurwerk.data;

public class Map_boundaries {
    public String northwest_lat;
    public String northwest_lng;
    public String center_lat;
    public String center_lng;
    public String northeast_lat;
    public String northeast_lng;
    public String southwest_lat;
    public String southwest_lng;
    public String southeast_lat;
    public String southeast_lng;
}
