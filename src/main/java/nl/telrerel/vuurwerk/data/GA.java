/*
 * Constants for screen paths and click or toggle events. Plain strings are slash-separated screen
 * paths, and a sub-screen such as a share dialog extends its parent's path. Each two-element
 * String array pairs one of those paths with an action text. The int constants name array
 * positions, so a caller can read an event's parts by index rather than by literal 0 and 1. The
 * class is final and has no state or methods: the strings are compile-time constants, and the
 * arrays are built once when the class is initialised.
 */
package nl.telrerel.vuurwerk.data;

public final class GA {
    /**
     * These are positions 0 to 3 of an event description. Every array in this class fills only
     * positions 0 and 1, with the path at EVENT_CAT and the action text at EVENT_ACTION.
     */
    public static final int EVENT_CAT = 0;
    public static final int EVENT_ACTION = 1;
    public static final int EVENT_LABEL = 2;
    public static final int EVENT_VALUE = 3;

    /**
     * Every path from MAP to MORE_NOTIFICATIONS is written out as a full literal rather than built
     * from BASE. Changing BASE therefore alters only SPLASH and none of these.
     */
    public static final String MAP = "/telrerel/Map";
    public static final String BASE = "/telrerel";
    public static final String HOME = "/telrerel/Home";
    public static final String NEWS_CHECKIN = "/telrerel/NewsCheckin";
    public static final String NEWS_CHECKIN_CHECKIN = "/telrerel/NewsCheckin/Checkin";
    public static final String NEWS_NEWS = "/telrerel/NewsNews";
    public static final String NEWS_NEWS_CONTENT = "/telrerel/telrerel/NewsNews/Content";
    public static final String NEWS_NEWS_CONTENT_SHARE = "/telrerel/telrerel/NewsNews/Content/Share";
    public static final String NEWS_BUZZ = "/telrerel/NewsBuzz";
    public static final String PROGRAM_SCHEDULE = "/telrerel/ProgramSchedule";
    public static final String PROGRAM_ARTISTS = "/telrerel/ProgramArtists";
    public static final String PROGRAM_ARTIST_CONTENT = "/telrerel/ProgramArtistContent";
    public static final String PROGRAM_ARTIST_BUZZ = "/telrerel/ProgramArtistContent/Buzz";
    public static final String PROGRAM_ARTIST_SHARE = "/telrerel/ProgramArtistContent/Share";
    public static final String PROGRAM_STAGES = "/telrerel/ProgramStages";
    public static final String PROGRAM_MYPROGRAM = "/telrerel/ProgramMyProgram";
    public static final String INFO = "/telrerel/Info";
    public static final String INFO_ITEM = "/telrerel/Info/Item";
    public static final String INFO_POI_LIST = "/telrerel/Info/POIs";
    public static final String INFO_POI_CONTENT = "/telrerel/Info/POI";
    public static final String TICKETS = "/telrerel/Tickets";
    public static final String TICKETS_CONTENT = "/telrerel/Tickets/Content";
    public static final String MORE = "/telrerel/More";
    public static final String MORE_FEEDBACK = "/telrerel/More/Feedback";
    public static final String MORE_SPONSORS = "/telrerel/More/Sponsors";
    public static final String MORE_ABOUT = "/telrerel/More/About";
    public static final String MORE_PRIVACY = "/telrerel/More/Privacy";
    public static final String MORE_MYACCOUNT = "/telrerel/More/MyAccount";
    public static final String MORE_MYACCOUNT_PROFILE = "/telrerel/More/MyAccount/Profile";
    public static final String MORE_NOTIFICATIONS = "/telrerel/More/Notifications";

    /**
     * The zero-padded step numbers 01 to 06 in the last segment keep the six purchase screens in
     * flow order when the paths are sorted as text.
     */
    public static final String TICKETS_PURCHASE_01_AMOUNT = "/telrerel/Tickets/Purchase_01_Amount";
    public static final String TICKETS_PURCHASE_02_OVERVIEW = "/telrerel/Tickets/Purchase_02_Overview";
    public static final String TICKETS_PURCHASE_03_LOGIN = "/telrerel/Tickets/Purchase_03_Login";
    public static final String TICKETS_PURCHASE_04_METHOD = "/telrerel/Tickets/Purchase_04_Method";
    public static final String TICKETS_PURCHASE_05_PAYMENT = "/telrerel/Tickets/Purchase_05_Payment";
    public static final String TICKETS_PURCHASE_06_FINISH = "/telrerel/Tickets/Purchase_06_Finish";

    /**
     * Both parts are constants, so this is the compile-time constant "/telrerel/Splash".
     */
    public static final String SPLASH = BASE + "/Splash";

    /**
     * The event arrays refer to the path constants above, so editing a path also changes the
     * category of every event built on it. Java arrays stay mutable, so final here fixes only the
     * array reference, not its two elements.
     */
    public static final String[] HOME_CLICK_SPONSOR =  {HOME, "Click sponsor banner"};

    public static final String[] TICKETS_CLICK_LOGIN = {TICKETS, "Click Login"};

    /**
     * This uses the same action text "Click share" as PROGRAM_ARTIST_SHARE_CLICK_SHARE, so the two
     * events can be told apart only by their path element.
     */
    public static final String[] NEWS_CONTENT_SHARE_CLICK_SHARE = {NEWS_NEWS_CONTENT_SHARE, "Click share"};

    public static final String[] NEWS_CHECKIN_CLICK = {NEWS_CHECKIN_CHECKIN, "Click Checkin"};

    public static final String[] PROGRAM_SCHEDULE_TOGGLE_FAV = {PROGRAM_SCHEDULE, "Click Schedule Fav toggle"};

    public static final String[] PROGRAM_ARTISTS_CLICK_SEARCH = {PROGRAM_ARTISTS, "Click Search"};
    /**
     * Every artist-screen event uses PROGRAM_ARTIST_CONTENT as its path and differs only in its
     * action text. Giving two of them the same text would make them indistinguishable.
     */
    public static final String[] PROGRAM_ARTIST_CLICK_STAR = {PROGRAM_ARTIST_CONTENT, "Click Star toggle"};
    public static final String[] PROGRAM_ARTIST_CLICK_HOME = {PROGRAM_ARTIST_CONTENT, "Click Home"};
    public static final String[] PROGRAM_ARTIST_CLICK_BUZZ = {PROGRAM_ARTIST_CONTENT, "Click Buzz"};
    public static final String[] PROGRAM_ARTIST_CLICK_FACEBOOK = {PROGRAM_ARTIST_CONTENT, "Click Facebook"};
    public static final String[] PROGRAM_ARTIST_CLICK_TWITTER = {PROGRAM_ARTIST_CONTENT, "Click Twitter"};
    public static final String[] PROGRAM_ARTIST_CLICK_YOUTUBE = {PROGRAM_ARTIST_CONTENT, "Click YouTube"};
    public static final String[] PROGRAM_ARTIST_CLICK_SOUNDCLOUD = {PROGRAM_ARTIST_CONTENT, "Click Soundcloud"};
    public static final String[] PROGRAM_ARTIST_CLICK_SPOTIFY = {PROGRAM_ARTIST_CONTENT, "Click Spotify"};
    public static final String[] PROGRAM_ARTIST_CLICK_GENERAL = {PROGRAM_ARTIST_CONTENT, "Click General"};
    /**
     * This event uses the separate share sub-path rather than PROGRAM_ARTIST_CONTENT, so it stays
     * apart from the artist-screen clicks above.
     */
    public static final String[] PROGRAM_ARTIST_SHARE_CLICK_SHARE = {PROGRAM_ARTIST_SHARE, "Click share"};

    /**
     * The path ends with a slash, giving "/telrerel/Info/Item/GettingThere/".
     */
    public static final String[] INFO_GETTINGTHERE_CLICK_MAP = {INFO_ITEM + "/GettingThere/", "Click Map icon"};

    /**
     * Toggle texts name the setting, not its new state, so the array alone does not say whether
     * the toggle was switched on or off.
     */
    public static final String[] MORE_NOTIFICATIONS_TOGGLE_NEWS = {MORE_NOTIFICATIONS, "Toggle News reminders"};
    public static final String[] MORE_NOTIFICATIONS_TOGGLE_PROGRAM = {MORE_NOTIFICATIONS, "Toggle Program reminders"};
    public static final String[] MORE_MYACCOUNT_TOGGLE_FACEBOOK = {MORE_MYACCOUNT, "Toggle Facebook"};
    public static final String[] MORE_MYACCOUNT_TOGGLE_TWITTER = {MORE_MYACCOUNT, "Toggle Twitter"};
    public static final String[] MORE_MYACCOUNT_TOGGLE_PAYLOGIC = {MORE_MYACCOUNT, "Toggle Paylogic"};
    public static final String[] MORE_MYACCOUNT_PROFILE_CLICK_SUBMIT = {MORE_MYACCOUNT_PROFILE, "Click Submit"};
    /**
     * HOME_CLICK_SPONSOR also reports a sponsor click, but from the HOME path and with a different
     * text, so the two sources stay distinct.
     */
    public static final String[] MORE_SPONSORS_CLICK_SPONSOR = {MORE_SPONSORS, "Click sponsor"};
    public static final String[] MORE_ABOUT_CLICK_JALSANIX = {MORE_ABOUT, "Click JalsaNix"};
    public static final String[] MORE_ABOUT_CLICK_PAYLOGIC = {MORE_ABOUT, "Click Paylogic"};
}
