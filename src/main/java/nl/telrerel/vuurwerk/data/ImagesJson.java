/*
 * Holds the small, medium and large variants of one image as String fields.
 */
package nl.telrerel.vuurwerk.data;

public class ImagesJson {
    public String image_small;
    public String image_medium;
    public String image_large;
}
