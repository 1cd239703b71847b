/*
 * Map position of an event, with latitude, longitude and zoom all kept as strings.
 */
package nl.telrerel.vuurwerk.data;

public class Event_location 
{
	public String latitude;
	public String longitude;
	public String zoom;
}
