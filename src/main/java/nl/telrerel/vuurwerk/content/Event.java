/*
 * Plain data holder for one event's text fields, each starting as an empty string so readers never
 * see null unless a caller assigns it.
 */
package nl.telrerel.vuurwerk.content;

public class Event{    
    
    public String eventTitle = "";
    public String eventSubTitle = "";
    public String eventDate = "";
    public String eventStart = "";
    public String eventEnd = "";
    public String eventLocation = "";
    public String eventSubLocation = "";
    public String eventShowBanner ="";
    public String eventHasMap = "";
    
    /**
     * Builds a single line by appending label and value pairs in a fixed order; eventDate and
     * eventHasMap are not included.
     */
    @Override
    public String toString(){
        String s1 = "Event: title = " + eventTitle;
        s1 = s1 + "; subtitle = " + eventSubTitle;
        s1 = s1 + "; start = " + eventStart;
        s1 = s1 + "; end = " + eventEnd;
        s1 = s1 + "; location = " + eventLocation;
        s1 = s1 + "; sublocaiton = " + eventSubLocation;
        s1 = s1 + "; show_primera_banner = " + eventShowBanner;
        return s1;
    }
}
