/*
 * Common base for server responses parsed with Gson.
 */
package nl.telrerel.vuurwerk.data;

import com.google.gson.annotations.SerializedName;

public abstract class BaseResponse {
    
    /**
     * Gson fills this from JSON key "r"; stays null when absent.
     */
    @SerializedName("r")
    public  Integer resultCode;
    
}
