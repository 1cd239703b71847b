/*
 * Adds the key names of a subscribe request, and "a" as the value for Android, to the fields of
 * BaseResponse.
 */
package nl.telrerel.vuurwerk.data;

public class SubscribeJson extends BaseResponse {

    public static final String ANDROID = "a";

    public static final class REQUEST_KEYS {
        public static final String TOKEN = "did";
        public static final String APPLICATION_ID = "aid";
        public static final String OPERATING_SYSTEM = "os";
        public static final String VERSION = "v";
    }
}
