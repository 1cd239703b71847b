/*
 * Holds the info page data: text entries, points of interest, sponsors and a last-modified stamp.
 * setGettingThere rewrites every recognised getting-there title to the one canonical resource
 * string. addPOI and addSponsors each append a title-only placeholder entry unless an entry with
 * that title already exists, so repeated calls add at most one.
 */
package nl.telrerel.vuurwerk.data;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import nl.telrerel.vuurwerk.R;

public class Info_list {
    public String last_modified;
    public List<Info_item> text_items;
    public List<POI> poi;
    public List<SponsorItem> mSponsorItems;

    /**
     * Only the text and sponsor lists are created here, so poi stays null until something assigns
     * it.
     */
    public Info_list() {
        text_items = new ArrayList<Info_item> ();
        mSponsorItems = new ArrayList<SponsorItem> ();
    }

    public void setGettingThere(Context context) {
        if (text_items != null) {
            int length_ti = text_items.size();

            for (int i=0; i<length_ti; i++) {
                if (text_items.get(i).isGettingThere(context)) {
                    text_items.get(i).title = context.getString(R.string.gettingThere);
                }
            }
        }
    }

    /**
     * The placeholder added below has a null id and null contents, so code that reads these
     * entries must allow for nulls.
     */
    public void addPOI(Context context) {
        String compare = context.getString(R.string.poiString);
        int length_ti = text_items.size();
        for (int i=0; i<length_ti; i++) {
            if (text_items.get(i).title.equalsIgnoreCase(compare)) {
                return;
            }
        }
        text_items.add(new Info_item(null, context.getString(R.string.poiString), null));
    }

    public void addSponsors(Context context) {
        String compare = context.getString(R.string.infoSponsors);
        int length_ti = text_items.size();
        for (int i=0; i<length_ti; i++) {
            if (text_items.get(i).title.equalsIgnoreCase(compare)) {
                return;
            }
        }
        text_items.add(new Info_item(null, context.getString(R.string.infoSponsors), null));
    }

    /**
     * A new SponsorItem is built from the given item's id, name, image and url, so later changes
     * to the passed object's fields do not reach the stored copy.
     */
    public void addSponsorsReal(Context context, SponsorItem item) {
        mSponsorItems.add(new SponsorItem(item.id, item.name, item.image, item.url));
    }


}
