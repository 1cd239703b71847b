/*
 * A news article that Gson fills from short JSON keys, with REQUEST_KEYS naming the limit, offset
 * and event parameters for a request.
 */
package nl.telrerel.vuurwerk.data;

import com.google.gson.annotations.SerializedName;

public class NewsItemJson extends BaseResponse {
    public static final int REFRESH_FLAG = -1;

    public static final class REQUEST_KEYS {
        public static final String VERSION  = "v";
        public static final String APPLICATION_ID = "aid";
        public static final String LIMIT = "lt";
        public static final String OFFSET = "of";
        public static final String EVENT_ID = "eid";
    }

    @SerializedName("eid") public String event_id;
    @SerializedName("nid") public String news_id;
    @SerializedName("d") public String date;
    @SerializedName("tt") public String title;
    @SerializedName("cn") public String content;
    @SerializedName("img") public String image_path;
    @SerializedName("ths") public String thumbnail;
    /**
     * isDeleted is a boxed Boolean, so it reads null rather than false when the idl key is
     * missing.
     */
    @SerializedName("idl") public Boolean isDeleted;
}
