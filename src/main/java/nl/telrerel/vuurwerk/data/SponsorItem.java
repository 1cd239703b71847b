package nl.telrerel.vuurwerk.data;

import java.io.Serializable;

import nl.telrerel.vuurwerk.app.MyLog;

/**
 * Serialized data reads back only while serialVersionUID matches the stored value.
 */
public class SponsorItem implements Serializable {
    private static final String LOG_TAG = "SponsorItem";

    // NOTE: the uid needs to be changed when the class is changed.
    // to remind myself, get this from the shell: serialver -classpath bin/classes nl.telrerel.vuurwerk.data.SponsorItem
    private static final long serialVersionUID = 1614098734340283148L;

    public String id;
    @Deprecated
    public String img_name;
    public String image;
    public String name;
    public String url;

    public SponsorItem(String pId, String pName, String pImage, String pUrl) {
        id = pId;
        name = pName;
        image = pImage;
        url = pUrl;
    }

    /**
     * Logs at verbose level. img_name is not logged.
     */
    public void debugLog() {
        MyLog.v(LOG_TAG, "==========");
        MyLog.v(LOG_TAG, "id: " + id);
        MyLog.v(LOG_TAG, "name: " + name);
        MyLog.v(LOG_TAG, "image: " + image);
        MyLog.v(LOG_TAG, "url: " + url);
        MyLog.v(LOG_TAG, "==========");
    }
}
