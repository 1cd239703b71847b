/*
 * A stage area on the map, given by two opposite corners stored as coordinate strings.
 */
package nl.telrerel.vuurwerk.data;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import nl.telrerel.vuurwerk.app.MyLog;

public class Stages_displacement {
    private static final String LOG_TAG = "Stages_displacement";

    public int target_id;
    public String type;
    public String name;
    public String northwest_lat;
    public String northwest_lng;
    public String southeast_lat;
    public String southeast_lng;

    /**
     * Each corner string is parsed with Double.valueOf, which throws on null or non-numeric text.
     * Both corners go into a LatLngBounds, whose centre is returned. For example, corners (52.0,
     * 4.0) and (51.9, 4.2) give a centre of (51.95, 4.1).
     */
    public LatLng getCenter() {
        MyLog.i(LOG_TAG, "----- getCenter() -----");
        LatLng corner1 = new LatLng(Double.valueOf(this.northwest_lat), Double.valueOf(this.northwest_lng));
        LatLng corner2 = new LatLng(Double.valueOf(this.southeast_lat), Double.valueOf(this.southeast_lng));
        LatLngBounds stageBounds = LatLngBounds.builder().include(corner1).include(corner2).build();

        return stageBounds.getCenter();
    }
}
