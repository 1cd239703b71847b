/*
 * Wraps a list of events together with the has_map and last_modified values that go with the whole
 * list.
 */
package nl.telrerel.vuurwerk.data;

import java.util.List;

public class EventArray 
{
	public List<Event> events;
    public String has_map;
    public String last_modified;

    public EventArray()
    {

    }
}
