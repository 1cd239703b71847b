/*
 * Response shape for a subscription check. The JSON key sub maps to a Boolean that stays null when
 * absent, and REQUEST_KEYS lists the key names used for the request.
 */
package nl.telrerel.vuurwerk.data;

import com.google.gson.annotations.SerializedName;

public class IsSubscribedJson extends BaseResponse {
    public static final class REQUEST_KEYS {
        public static final String VERSION  = "v";
        public static final String APPLICATION_ID = "aid";
        public static final String TOKEN = "did";
    }

    @SerializedName("sub")
    public Boolean isSubscribed;
}
