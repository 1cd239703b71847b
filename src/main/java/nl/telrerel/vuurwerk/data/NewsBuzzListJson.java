/*
 * Wraps the list of buzz posts found under JSON key bf.
 */
package nl.telrerel.vuurwerk.data;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class NewsBuzzListJson extends BaseResponse {
    @SerializedName("bf") public ArrayList<NewsBuzzItemJson> items;
}
