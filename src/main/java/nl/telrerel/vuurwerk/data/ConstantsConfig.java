/*
 * Build settings and external-service settings. Every field is a static final primitive or String
 * set from a literal, hence a compile-time constant that javac copies into each class using it, so
 * changing one requires those classes to be recompiled.
 */
package nl.telrerel.vuurwerk.data;

public final class ConstantsConfig
{
    public final static boolean IS_HOME_SPONSOR_ENABLED = false;
    public final static boolean IS_WEBVIEW_TRANSPARENT = true;

    /**
     * Allows to configure the sections in the events list.
     */
    public final static boolean EVENTS_SECTION_YEAR = true;
    public final static boolean EVENTS_SECTION_MONTH = true;
    public final static boolean EVENTS_SECTION_DAY = true;

    public final static boolean IS_PAYLOGIC_ENABLED = false;
    public final static boolean IS_POI_ENABLED = true;
    public final static String GCM_SENDER_ID = "YOUR_GCM_SENDER_ID";
    public final static String URL_FEEDBACK = "https://spreadsheets.google.com/a/studio.example/spreadsheet/embeddedform?formkey=YOUR_FORM_KEY";

    /**
     * Request settings for the YouTube Data API: PART selects the snippet part, FIELDS trims each
     * response to the listed fields, and MAX_ITEM_COUNT caps the number of items per page.
     */
    public static final class YOUTUBE
    {
    	public static final String API_KEY = "";
        public static final String APPLICATION_NAME = "nl.telrerel.digital";
		public static final String PLAYLIST_ID = "PLEB70F5C498A61FBF";
        public static final long MAX_ITEM_COUNT = 10;
        public static final String PART = "snippet";
        public static final String FIELDS = "eventId,pageInfo,items/snippet,nextPageToken,pageInfo,prevPageToken,tokenPagination";
    }
}
