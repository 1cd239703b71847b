/*
 * Plain holder of text fields describing one parking location.
 */
package nl.telrerel.vuurwerk.content;

public class ParkingItem {
	
	public String title, content,content2;
	public String map,latitude,longitude;
	public String picture, picture2;

}
