/*
 * Social and web page identifiers held as plain strings, each null unless assigned.
 */
package nl.telrerel.vuurwerk.data;

public class Social {
    public String facebook_user;
    public String facebook_page;
    public String twitter_user;
    public String twitter_hashtag;
    public String youtube_channel;
    public String soundcloud;
    public String spotify;
    public String web_page;
    public String hyves_page;
}
