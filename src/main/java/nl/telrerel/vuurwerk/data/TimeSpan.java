/*
 * Plain data holder: a name, an id and a list of Locations.
 */
package nl.telrerel.vuurwerk.data;

import java.util.List;

public class TimeSpan {
	public String name;
	public String id;
	public List<Locations> locations;
}
