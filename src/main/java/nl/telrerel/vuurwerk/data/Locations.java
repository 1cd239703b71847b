/*
 * A named location with the list of artists linked to it.
 */
package nl.telrerel.vuurwerk.data;

import java.util.List;

public class Locations {
    public String id;
    public String name;
    public List<Artist> artists;
}
