/*
 * Map settings read by Gson: boundary corners, rotation, maximum zoom and stage areas, all with
 * numbers kept as strings.
 */
package nl.telrerel.vuurwerk.data;

import java.util.List;

// gson generic
public class MapJson {
    public Map_boundaries map_boundaries;
    public String rotation_angle;
    public String max_zoom_in_level;
    public List<Stages_displacement> stages_displacement;
    public String last_modified;
}
