/*
 * A plain record of one program.json artist; the constructor sets only id and name, and every
 * other field stays null until it is assigned directly.
 */
package nl.telrerel.vuurwerk.data;

/**
 * An artist of program.json. start and end are UTC times as "yyyy-MM-dd HH:mm".
 */
public class Artist {
	public String id;
	public String name;
	public String description;
	public String facebook_user;
	public String twitter_user;
	public String youtube_channel;
	public String soundcloud;
	public String spotify;
	public String general;
	public String web_page;
	public String picture;
	public String start;
	public String end;

	public Artist(String id, String name) {
		this.id = id;
		this.name = name;
	}
}
