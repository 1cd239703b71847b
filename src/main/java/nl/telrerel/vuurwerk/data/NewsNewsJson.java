/*
 * Wraps the list of news articles found under JSON key ne.
 */
package nl.telrerel.vuurwerk.data;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class NewsNewsJson extends BaseResponse {
    @SerializedName("ne") public ArrayList<NewsItemJson> items;
}
