/*
 * One buzz feed post that Gson fills from short JSON keys into readable fields. REQUEST_KEYS holds
 * the request parameter names, including a limit and an offset for paging.
 */
package nl.telrerel.vuurwerk.data;

import com.google.gson.annotations.SerializedName;

public class NewsBuzzItemJson extends BaseResponse {
    public static final class REQUEST_KEYS {
        public static final String VERSION  = "v";
        public static final String APPLICATION_ID = "aid";
        public static final String LIMIT  = "lt";
        public static final String OFFSET = "of";
    }

    @SerializedName("apid") public String application_id;
    /**
     * feed_id is a boxed Integer, so it stays null rather than 0 when the bfid key is missing.
     */
    @SerializedName("bfid") public Integer feed_id;
    @SerializedName("psi") public String post_id;
    @SerializedName("pst") public String post_text;
    @SerializedName("fun") public String from_user_name;
    @SerializedName("fui") public String from_user_id;
    @SerializedName("src") public String source;
    @SerializedName("piu") public String profile_image_user;
    @SerializedName("cra") public String created_at;
}
