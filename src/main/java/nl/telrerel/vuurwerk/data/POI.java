package nl.telrerel.vuurwerk.data;

/**
 * Ordered by upper-cased title, the same rule as Info_item. toUpperCase uses the default locale,
 * and a null title throws on compare.
 */
public class POI implements Comparable<POI> {
    public String id;
    public String title;
    public String contents;

    /* this one to make POI Comparable - used for sorting all items alphabetically*/
    public int compareTo(POI other) {
        //ascending order
        return this.title.toUpperCase().compareTo(other.title.toUpperCase());
    }


}
