/*
 * Central table of string keys, numeric codes and server addresses shared across the app, with no
 * behaviour of its own. The string keys name JSON fields, stored preference entries, screen tags
 * and message fields. The integer codes label request kinds, result states, notification kinds and
 * loader ids. Server addresses are built once, when the class is initialized, by joining a base
 * host, a version segment and a path, so changing a base or version constant moves every address
 * built from it.
 */
package nl.telrerel.vuurwerk.data;

public final class Constants
{
    public static class BUNDLE
    {
        /**
         * Key for a single playlist item; its value differs from YOUTUBE_PLAYLIST and FR_YOUTUBE,
         * which both hold youtube_playlist, so these keys are not interchangeable.
         */
        public static final String YOUTUBE_PLAYLIST_ITEM = "youtube_playlist_item";
    }

    public static final class GCM_CONSTANTS {
        /**
         * The stored string is identical to the constant's own name, so searching the code by
         * either form finds the same key.
         */
        public static final String GCM_REGISTRATION_ID = "GCM_REGISTRATION_ID";
    }

    public static final String APPLICATION = "application";
    public static final String EVENTS = "events";
    public static final String INFO = "info";
    /**
     * File names for cached JSON, one per content kind. EVENT_JSON, EVENTS_JSON, INFO_JSON,
     * PROGRAM_JSON and MAP_JSON line up with EVENT, EVENTS, INFO, PROGRAM and MAP, while
     * APPLICATION has no file-name partner.
     */
    public static final String EVENT_JSON = "event.json";
    public static final String EVENTS_JSON = "events.json";
    public static final String INFO_JSON = "info.json";
    public static final String PROGRAM_JSON = "program.json";
    public static final String MAP_JSON = "map.json";
    public static final String SHARED_PREFERENCES = "TELREREL-VUURWERK";
    public static final String SHARED_NOTIFICATIONS = "shared_notifications";
    public static final String WEBSITE_UITJE_AUTO = "http://m.carpartner.example/";
    /**
     * Has no trailing slash, so every address built from URL_BASE or URL_BASE_HTTPS adds "/"
     * before the version. For example, URL_BASE_HTTPS + "/" + "0.1" + "/user/logout" gives the
     * host followed by /0.1/user/logout.
     */
    public static final String URL_BASE = "http://backoffice.festival.example";
    // The same host over TLS, for the requests that carry passwords, tokens or profile data.
    public static final String URL_BASE_HTTPS = "https://backoffice.festival.example";
    /**
     * Starts and ends with '/', so URL_BASE + this value + a file name needs no extra separators.
     */
    public static final String URL_BASE_LCM_IMAGE_DIR = "/statics/uploads/news/";
    public static final String URL_TEST = "http://backoffice.festival.example/0.1/order/?id=1";
    /**
     * Relative path with a trailing slash and no leading one, so it joins directly onto a base
     * that ends in '/', such as URL_IMAGES.
     */
    public static final String ARTIST_IMAGE_PATH = "images/artists/";
    public static final String CHECKIN_FROM = "from";
    public static final String SHARE_MESSAGE = "sharemessage";
    public static final String SHARE_TYPE = "sharetype";
    /**
     * Values carried under the SHARE_TYPE key: 0 marks an artist share and 1 a news share. No
     * other value is defined here.
     */
    public static final int SHARE_TYPE_ARTIST = 0;
    public static final int SHARE_TYPE_NEWS = 1;
    public static final int RETURN_LOGIN = 1;
    public static final String PROGRAM = "program";
    public static final String MAP = "map";
    public static final String EVENT = "event";
    /**
     * KEY_EVENTID, KEY_ID, KEY_ID_METHOD, KEY_NOTE_ID and KEY_TICKETID are all the string id. Code
     * comparing by value cannot tell them apart, and a switch that lists two of them as case
     * labels does not compile.
     */
    public static final String KEY_EVENTID = "id";
    public static final String KEY_EVENTTITLE = "title";
    public static final String KEY_EVENTSUBTITLE = "subtitle";
    public static final String KEY_EVENTSTART = "start";
    public static final String KEY_EVENTEND = "end";
    public static final String KEY_EVENTLOCATION = "location";
    public static final String KEY_EVENTSUBLOCATION = "sublocation";
    public static final String KEY_EVENTOBJECT = "event_info";
    public static final String KEY_ID = "id";
    public static final String KEY_EMAIL = "email";
    public static final String KEY_FIRSTNAME = "firstname";
    public static final String KEY_LASTNAME = "lastname";
    public static final String KEY_COUNTRY = "country";
    public static final String KEY_GENDER = "gender";
    public static final String KEY_BIRTHDAY = "birthday";
    public static final String KEY_ID5 = "id5_id";
    public static final String KEY_ID5_ACCESS = "id5_access_token";
    public static final String KEY_ID5_SECRET = "id5_secret";
    public static final String KEY_ROLES = "roles";
    public static final String KEY_LINKED = "linked_networks";
    public static final String KEY_SOURCE = "source";
    public static final String KEY_SOURCE_NAME = "source_name";
    public static final String KEY_SOURCE_URL = "source_url";
    public static final String KEY_SESSIONS = "sessions";
    /**
     * The constant name says authentication, but the field it names is authorization_url; go by
     * the value.
     */
    public static final String KEY_AUTHENTICATION_URL = "authorization_url";
    public static final String KEY_LAST_MODIFIED = "last_modified";
    public static final String KEY_PERMISSIONS = "permissions";
    public static final String KEY_LOGO = "logo";
    public static final String KEY_PROFILE_PICTURE = "profile_picture";
    public static final String KEY_ID_METHOD = "id";
    public static final String KEY_BUZZ = "buzz";
    public static final String KEY_CREATED_AT = "created_at";
    public static final String KEY_TO_USER = "to_user";
    public static final String KEY_FROM_USER = "from_user";
    public static final String LABEL_BACKOFF = "backoff";
    public static final String KEY_DATA = "data";
    public static final String KEY_CREATED = "created";
    public static final String KEY_ERROR = "error";
    public static final String KEY_ERROR_CODE = "code";
    public static final String KEY_MESSAGE = "message";
    /**
     * Equal to MSG_RESULT, so a result field and a message result share the one-letter key r.
     */
    public static final String KEY_RESULT = "r";
    public static final String KEY_PROFILE = "profile";
    public static final String KEY_EXPIRES = "expires";
    /**
     * Unlike its JSON-field neighbours, this holds the standard HTTP Authorization header name.
     */
    public static final String KEY_AUTH = "Authorization";
    public static final String KEY_CLS = "_cls";
    public static final String KEY_TYPES = "_types";
    public static final String KEY_NOTE_ID = "id";
    public static final String KEY_NOTE_MESSAGE = "msg";
    public static final String KEY_NOTE_ARTIST_ID = "artist_id";
    /**
     * Keys read from a push message. KEY_NOTE_EVENT reads collapse_key, the GCM field under which
     * a newer message replaces a pending one with the same key.
     */
    public static final String KEY_NOTE_TYPE = "telrerel_msg_type";
    public static final String KEY_NOTE_FROM = "from";
    public static final String KEY_NOTE_DATE = "date";
    public static final String KEY_NOTE_EVENT = "collapse_key";
    public static final String KEY_NOTE_TITLE = "title";
    public static final String KEY_LANG_CODE = "lang_code";
    public static final String KEY_TOKEN = "token";
    public static final String KEY_URL = "url";
    public static final String KEY_AMOUNT = "amount";
    public static final String KEY_MAX_AMOUNT = "max_amount";
    public static final String KEY_MIN_AMOUNT = "min_amount";
    public static final String KEY_TOTAL = "total";
    /**
     * Equal to KEY_URL. KEY_PAYMENT_URL2 names the separate payment_url field, so the two payment
     * constants read different fields.
     */
    public static final String KEY_PAYMENT_URL = "url";
    public static final String KEY_PAYMENT_URL2 = "payment_url";
    public static final String KEY_NAME = "name";
    /**
     * The ISO 4217 code for the euro. Despite the KEY_ prefix, it is a value to compare against
     * rather than a field name.
     */
    public static final String KEY_TICKET_EURO = "EUR";
    public static final String KEY_TICKETID = "id";
    public static final String KEY_TICKETSUBTITLE = "subtitle";
    public static final String KEY_TICKETNOSEPARATELYSELLABLE = "not_separately_sellable";
    public static final String KEY_TICKETARRAY = "products";
    /**
     * Ticket limits use the short min_amt and max_amt fields, not the min_amount and max_amount of
     * KEY_MIN_AMOUNT and KEY_MAX_AMOUNT.
     */
    public static final String KEY_TICKETMIN = "min_amt";
    public static final String KEY_TICKETMAX = "max_amt";
    public static final String KEY_TICKETSOLDOUTTEXT = "custom_sold_out_text";
    /**
     * The ticket title is read from name and the cost from amount, the same strings as KEY_NAME
     * and KEY_AMOUNT.
     */
    public static final String KEY_TICKETTITLE = "name";
    public static final String KEY_TICKETCOST = "amount";
    public static final String KEY_TICKETSEATED = "seated_product";
    public static final String KEY_PAYMENT_METHODS = "payment_methods";
    public static final String KEY_TICKET_IDCART = "cart_id";


    public static final int NOTIF_CONNECTED = 0;
    public static final String MSG_NET_ERROR = "msg_error";
    public static final String MSG_NET = "msg";
    public static final String MSG_WSN = "wsn";
    public static final String MSG_ACTION = "act";
    public static final String MSG_RESULT = "r";
    public static final String MSG_ERROR_MSG = "emsg";

    /**
     * Request kinds numbered from 0 to 24 with no gaps or repeats, so a new kind takes 25. Reusing
     * a number makes two kinds equal to any code that dispatches on the value.
     */
    public static final int WS_REGISTERBYEMAIL = 0;
    public static final int WS_REGISTERBYFACEBOOK = 1;
    public static final int WS_REGISTERBYPAYLOGIC = 2;
    public static final int WS_LOGIN = 3;
    public static final int WS_LOGOUT = 4;
    public static final int WS_FORGOTPWD = 5;
    public static final int WS_GETPROFILE = 6;
    public static final int WS_SETPROFILE = 7;
    public static final int WS_GETEVENTS = 8;
    public static final int WS_GETTICKETS = 9;
    public static final int WS_DELETEPROFILE = 10;
    public static final int WS_MODIFYTICKETS = 11;
    public static final int WS_GETSHOPINGBASKET = 12;
    public static final int WS_GETNOTIFICATIONSSETTINGS = 13;
    public static final int WS_SETNOTIFICATIONSSETTINGS = 14;
    public static final int WS_LOGINSOCIALNETWORK = 15;
    public static final int WS_GCM_REGISTRATION = 16;
    public static final int WS_CHECKIN_SOCIAL = 17;
    public static final int WS_CHECK_STATUS_SOCIAL = 18;
    public static final int WS_POST_MESSAGE = 19;
    public static final int WS_PEOPLE_CHECKIN = 20;
    public static final int WS_BUZZ = 21;
    public static final int WS_GET_NEWS = 22;
    public static final int WS_PAYMENT_PAYLOGIC = 23;
    public static final int WS_PAYMENT_METHODS = 24;

    /**
     * The values 200, 400, 401, 403, 405 and 500 are standard HTTP status values, so a server
     * status can be compared against them directly. The negative values are local states that no
     * HTTP status can collide with.
     */
    public static final int WS_RESULT_OK = 200;
    public static final int WS_RESULT_FAIL = 400;
    public static final int WS_RESULT_UNAUTHORIZED = 401;
    public static final int WS_RESULT_AUTHINVALID = 403;
    public static final int WS_RESULT_NOTIMPLEMENTED = 405;
    public static final int WS_RESULT_INTERNALSERVERERROR = 500;
    public static final int WS_RESULT_ERRORMSG = -2;
    public static final int WS_RESULT_UNKNOWN = -1;
    public static final int WS_RESULT_NO_CONNECTION = -100;
    public static final int DEFAULT_BACKOFF = 30000;

    /**
     * Only the string values reach the store. Renaming a constant changes nothing at run time, but
     * changing a value means anything saved under the old string is no longer found.
     */
    public static final String SP_TOKEN = "token";
    public static final String SP_TOKEN_AUTHENTICATION = "token_authentication";
    public static final String SP_ISFIRSTSPLASH = "isFirstTimeSplash";
    public static final String SP_IS_FIRST_STARTUP = "isFirstStartup";
    /**
     * Stored as isRegistrationInSystem, which shares no wording with the constant name; trace
     * stored data by the value.
     */
    public static final String SP_IS_REGISTRATION_NOTIFICATION_ELOGIC = "isRegistrationInSystem";
    public static final String SP_PROG_STAGENAME = "SP_STAGENAME";
    public static final String SP_SCHEDULE_SEL_DAY = "scheduleSelDay";
    public static final String SP_SCHEDULE_FAV_ONLY = "scheduleFavOnly";
    public static final String SP_REGISTRATION_KEY = "registrationKey";
    public static final String SP_PREF_APP_VER = "appVersion";
    public static final String SP_PREF_NOTIF_NEW = "NOTIFICATION-NEW";
    public static final String SP_PREF_NOTIF_PROGRAM = "NOTIFICATION-PROGRAM";
    public static final String SP_LAST_NEWS_UPDATE = "SP_LAST_NEWS_UPDATE";
    public static final String SP_LAST_BUZZ_UPDATE = "SP_LAST_BUZZ_UPDATE";
    public static final String SP_LAST_CHECKIN_UPDATE = "SP_LAST_CHECKIN_UPDATE";

    public static final String SP_IS_CONNECTED_FACEBOOK = "connected_facebook";
    public static final String SP_IS_CONNECTED_TWITTER = "connected_twitter";



    /**
     * One version key per content kind: application, events list, single event, program, info and
     * map. The events-list key is stored as JSON_VERSION_EVENTS, not under its constant's wording.
     */
    public static final String SP_JSON_VERSION_APPLICATION = "JSON_VERSION_APPLICATION";
    public static final String SP_JSON_VERSION_MULTIPLE_EVENTS = "JSON_VERSION_EVENTS";
    public static final String SP_JSON_VERSION_EVENT = "JSON_VERSION_EVENT";
    public static final String SP_JSON_VERSION_PROGRAM = "JSON_VERSION_PROGRAM";
    public static final String SP_JSON_VERSION_INFO = "JSON_VERSION_INFO";
    public static final String SP_JSON_VERSION_MAP = "JSON_VERSION_MAP";
    /**
     * URL_TIMESTAMPS and URL_UPDATE repeat the value of API_VERSION_M2 as a literal final segment
     * instead of referring to it, so changing API_VERSION_M2 leaves them unchanged.
     */
    public static final String URL_TIMESTAMPS ="http://dashboard.festival.example/update/last_modified/100";
    public static final String URL_UPDATE = "http://dashboard.festival.example/update/update/100";
    /**
     * Uses its own version segment, 1.0, rather than API_VERSION (0.1), so this and
     * url_GetApplicationsProperties reach different versions of the application path.
     */
    public static String URL_UPDATE_BASE = Constants.URL_BASE + "/1.0/application";

    public static final String DATABASE_NAME = "telrerel_db";
    public static final int DATABASE_VERSION = 4;


    /**
     * PAYLOGIC_BASE and URL_BASE_M2 end with '/', so addresses built on them append API_VERSION
     * directly, as in PAYLOGIC_BASE + "0.1" + "/event" for url_GetEvents.
     */
    public static final String PAYLOGIC_BASE = "https://api.ticketing.example/";
    public static final String URL_BASE_M2 = "http://dashboard.festival.example/";
    public static final String API_VERSION = "0.1";
    public static final String API_VERSION_M2 = "100";
    public static final String URL_IMAGES = "http://images.festival.example/";
    public static final String URL_PARAMETER_BUNDLE = "url_parameter";

    /**
     * None of the url_ fields is final. Each is computed once when Constants is initialized, and
     * because they are not compile-time constants, other classes read the field itself rather than
     * a copy inlined when they were compiled.
     */
    public static String url_registerbyfacebook = URL_BASE + "/" + API_VERSION + "/social/new";
    public static String url_login = PAYLOGIC_BASE + API_VERSION + "/user/login";
    public static String url_login_paylogic = PAYLOGIC_BASE + API_VERSION + "/user/login";
    public static String url_login_social_Network = URL_BASE + "/" + API_VERSION + "/user/linksocialnetwork";
    public static String url_logout = URL_BASE_HTTPS + "/" + API_VERSION + "/user/logout";
    /**
     * Getting and setting the profile share one address. So do url_forgotPass and url_recover,
     * url_SetCheckIn and url_GetPeopleCheckIn, and the two application-properties fields; nothing
     * in the string tells each pair apart.
     */
    public static String url_getprofile = URL_BASE_HTTPS + "/" + API_VERSION + "/user/profile";
    public static String url_setprofile = URL_BASE_HTTPS + "/" + API_VERSION + "/user/profile";
    public static String url_deleteProfile = URL_BASE_HTTPS + "/" + API_VERSION + "/user/profile/delete";
    public static String url_forgotPass = URL_BASE_HTTPS + "/" + API_VERSION + "/password/recover";
    public static String url_changePass = URL_BASE_HTTPS + "/" + API_VERSION + "/password/change";
    public static String url_GetEvents = PAYLOGIC_BASE + API_VERSION + "/event";
    public static String url_ModifyShoppingBasket = PAYLOGIC_BASE + API_VERSION + "/lock";
    public static String url_GetShoppingBasket = PAYLOGIC_BASE + API_VERSION + "/cart";
    public static String url_GetPaymentMethods = PAYLOGIC_BASE + API_VERSION + "/paymentmethods";
    public static String url_GetPaymentMethods_LoginPaylogic  = PAYLOGIC_BASE + API_VERSION + "/paymentmethods?cart_id=1";
    /**
     * The notification, buzz and news addresses carry no API_VERSION segment, so changing
     * API_VERSION does not move them.
     */
    public static String url_GetNotificationsSetting = URL_BASE + "/notifications/is_subscribed";
    public static String url_RegisterNotifications = URL_BASE + "/notifications/subscribe";
    public static String url_UnregisterNotifications = URL_BASE + "/notifications/remove_subscription";
    public static String url_GetApplicationsProperties = URL_BASE + "/" + API_VERSION + "/application";
    public static String url_SetApplicationsProperties = URL_BASE + "/" + API_VERSION + "/application";
    public static String url_GetBuzz = URL_BASE + "/buzz/feed";
    public static String url_recover = URL_BASE_HTTPS + "/" + API_VERSION + "/password/recover";
    public static String url_SetCheckIn = URL_BASE + "/" + API_VERSION + "/checkin";
    public static String url_GetPeopleCheckIn = URL_BASE + "/" + API_VERSION + "/checkin";
    public static String url_GetUserInfo = PAYLOGIC_BASE + API_VERSION + "/user";
    public static String url_PostMessage = URL_BASE + "/" + API_VERSION + "/message";
    public static String url_GetNews = URL_BASE + "/news/get_news";
    public static String url_payment = PAYLOGIC_BASE + API_VERSION + "/payment";


	/*-----Fragment IDs------*/
    public static final String FR_HEADER = "header";
    /**
     * FR_REGISTER and FR_MORE_REGISTER hold the same string, so a lookup by either tag finds
     * whatever was registered under it.
     */
    public static final String FR_HOME = "home";
    public static final String FR_DOCK = "dock";
    public static final String FR_TICKETS = "tickets";
    public static final String FR_MORE = "more";
    public static final String FR_TICKETSOVERVIEW = "tickets_overview";
    public static final String FR_TICKETSAMOUNT = "tickets_amount";
    public static final String FR_TICKETSPAYMENTMETHOD = "tickets_payment_method";
    public static final String FR_TICKETSPAYMENT = "tickets_payment";
    public static final String FR_TICKETS_DETAILS = "tickets_details";
    public static final String FR_TICKETSFINISH = "tickets_finish";
    public static final String FR_TICKETSLOGIN = "tickets_login";
    public static final String FR_STAGES = "stages";
    public static final String FR_REGISTER = "register";
    public static final String FR_API = "api";
    public static final String FR_MORE_REGISTER = "register";
    public static final String FR_MORE_LOGIN = "login";
    public static final String FR_MORE_FORGOTPWD = "forgotpassword";
    public static final String FR_MORE_LOGOUT = "logout";
    public static final String FR_MORE_CHANGEPASSWORD = "changepassword";
    public static final String FR_MORE_MYACCOUNT = "myaccount";
    public static final String FR_MORE_SPONSORS = "moreSponsors";
    public static final String FR_MORE_ARTIST_INFO_LINKS = "more_artist_info_links";
    public static final String FR_MORE_NOTIFICATIONS = "notifications";
    public static final String FR_MORE_REGISTERBYFACEBOOK = "registerbyfacebook";
    public static final String FR_MORE_REGISTERBYTWITTER = "registerbytwitter";
    public static final String FR_MORE_REGISTERBYEMAIL = "registerbyemail";
    public static final String FR_MORE_REGISTERBYPAYLOGIC = "registerbypaylogic";
    public static final String FR_MORE_PRIVACY = "more_privacy";
    public static final String FR_MYPROGRAM = "myprogram";
    public static final String FR_SCHEDULE = "schedule";
    public static final String FR_PNR = "pnr";
    public static final String FR_PLANNER = "planner";
    public static final String FR_MAP = "map";
    public static final String FR_INFO = "info";
    public static final String FR_INFOITEMDETAIL = "info_detail";
    public static final String FR_NEWS = "news";
    public static final String FR_NEWS_HERE = "news_here";
    public static final String FR_NEWS_NEWS = "news_news";
    public static final String FR_NEWS_BUZZ = "news_buzz";
    public static final String FR_NOTIFICATION = "notification";
    public static final String FR_YOUTUBE = "youtube_playlist";
    public static final String FR_YOUTUBE_PLAYER = "youtube_player";
    public static final String FR_SHARE = "share";
    public static final String FR_POIS_LIST = "pois_list";
    public static final String FR_CHECKIN = "check_in";
    public static final String FR_ARTIST = "artist";
    public static final String FR_ARTIST_INFO = "artist_info";
    public static final String FR_ARTIST_BUZZ = "artist_buzz";
    public static final String FR_ARTIST_INFO_LINK = "artist_info_link";
    public static final String FR_NEWS_CONTENT = "news_content";
    public static final String FR_EVENTSLIST = "events_list";

    /**
     * Names of update kinds, one per cached content kind plus UPDATE_CONTENT.
     */
    public static final String UPDATE_EVENT = "update_event";
    public static final String UPDATE_EVENTS = "update_events";
    public static final String UPDATE_PROGRAM = "update_program";
    public static final String UPDATE_INFO = "update_info";
    public static final String UPDATE_MAP = "update_map";
    public static final String UPDATE_CONTENT = "update_content";
    public static final String YOUTUBE_PLAYLIST = "youtube_playlist";
    public static final String YOUTUBE_NEXT_PAGE_TOKEN = "youtube_next_page_token";
    public static final String EVENTLIST_FIRST_START = "eventlist_first_start";


    /**
     * Notification kinds 0 to 3. NOTE_TYPE_UNKNOWN is 0, which is also Java's default for an unset
     * int field, so a field that was never assigned reads as unknown.
     */
    public static final int NOTE_TYPE_UNKNOWN = 0;
    public static final int NOTE_TYPE_NEWS = 1;
    public static final int NOTE_TYPE_GENERIC = 2;
    public static final int NOTE_TYPE_PERFORMANCE = 3;
    public static final String MSG_REGISTERED_FOR_NEWS_NOTIFICATIONS = "receive_on_new_items";
    public static final String MSG_CHECK_FOR_UPDATES = "check_for_updates";

    /**
     * Five distinct, consecutive ids from 124 to 128; a new loader takes 129 to keep them
     * distinct.
     */
    public static final int LOADER_DAYS = 124;
    public static final int LOADER_SELECT_DAY = 125;
    public static final int LOADER_STAGES = 126;
    public static final int LOADER_SELECT_STAGE = 127;
    public static final int LOADER_StagesInner = 128;

    public static final int NEWS_LIMIT = 3;

    /**
     * Each row pairs a label in column 0 with a key in column 1. The mapping is many-to-one: VISA,
     * Visa Delta and VISA Electron all give pay_visa, so a key cannot be turned back into a unique
     * label. A comparison against column 0 sees the exact text, including case and the backquote
     * in ING Home`Pay.
     */
    public static final String[][] PAYMENT_METHODS = { { "iDeal", "pay_ideal" }, { "Mastercard", "pay_mastercard" },
            { "VISA", "pay_visa" }, { "Bank transfer", "pay_banktransfer" }, { "ING Home`Pay", "pay_ing" },
            { "Direct Debit (Online) NL", "pay_directdebit" }, { "Giropay", "pay_giropay" }, { "PayPal", "pay_paypal" },
            { "American Express", "pay_americanexpress" }, { "Visa Delta", "pay_visa" },
            { "Sofortuberweisung", "pay_sofortuberweisung" }, { "VISA Electron", "pay_visa" }, { "Maestro", "pay_maestro" },
            { "Carte Bleue", "pay_cartebleue" }, { "Solo", "pay_solo" }, { "EPS Austria", "pay_eps" },
            { "Bancontact/Mr. Cash", "pay_bancontact" }, { "Dummy method", "pay_default_method" } };
}
