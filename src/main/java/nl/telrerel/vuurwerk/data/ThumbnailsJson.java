/*
 * Holds three thumbnail URLs by size, as in a news item's thumbnails object.
 */
package nl.telrerel.vuurwerk.data;

public class ThumbnailsJson {
	public String thumbnail_large;
	public String thumbnail_medium;
	public String thumbnail_small;
}
