/*
 * An info text entry with an id, title and body. Entries sort by title with case ignored, and
 * isGettingThere tells whether the title marks the getting-there entry.
 */
package nl.telrerel.vuurwerk.data;

import android.content.Context;

import nl.telrerel.vuurwerk.R;

public class Info_item implements Comparable<Info_item> {
    public String id;
    public String title;
    public String contents;

    public Info_item(String id, String title, String contents) {
        this.id = id;
        this.title = title;
        this.contents = contents;
    }
    /* this one to make Info_item Comparable - used for sorting all items alphabetically*/
    public int compareTo(Info_item other) {
        //ascending order
        return this.title.toUpperCase().compareTo(other.title.toUpperCase());
    }

    /**
     * This accepts either of two string resources, ignoring case. The title must be non-null,
     * because equalsIgnoreCase is called on it.
     */
    public boolean isGettingThere(Context context) {
        return (this.title.equalsIgnoreCase(context.getString(R.string.gettingThereID))
                || this.title.equalsIgnoreCase(context.getString(R.string.gettingThere)));
    }

}
