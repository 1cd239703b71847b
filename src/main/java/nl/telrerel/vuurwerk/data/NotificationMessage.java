/*
 * Holds one notification's fields. It can be built from an Intent's extras or from a Bundle, and
 * getBundle writes it back into a Bundle, so the message can be passed on and rebuilt. Both
 * constructors read the same keys and treat a missing type as generic. Which further key they read
 * depends on the type: performance messages read artist_id, while news and generic messages read
 * date. getTicketText picks either the title or the message body for display, based on the type.
 */
package nl.telrerel.vuurwerk.data;

import android.content.Intent;
import android.os.Bundle;

import nl.telrerel.vuurwerk.app.MyLog;

public class NotificationMessage {
    private final String LOG_TAG = "NotificationMessage";
    /**
     * These empty-string defaults last only for the no-argument constructor. The other
     * constructors overwrite them with the extras, which give null for any missing key.
     */
    public String message_id = "";
    public String title = "";
    public String message = "";
    public String time = "";
    public String from = "";
    /**
     * NOTE_TYPE_UNKNOWN remains only when the no-argument constructor is used; both other
     * constructors fall back to NOTE_TYPE_GENERIC.
     */
    public int type = Constants.NOTE_TYPE_UNKNOWN;
    public int artist_id = 0;

    public NotificationMessage() {

    }

    public NotificationMessage(Intent intent) {
        message_id = intent.getStringExtra("id");
        title = intent.getStringExtra("title");
        message = intent.getStringExtra("msg");
        type = intent.getIntExtra("telrerel_msg_type", Constants.NOTE_TYPE_GENERIC);
        // Any type other than performance, news or generic reads neither artist_id nor date,
        // leaving those fields at 0 and the empty string.
        switch(type) {
            case Constants.NOTE_TYPE_PERFORMANCE:
                artist_id = intent.getIntExtra("artist_id", 0);
                break;
            case Constants.NOTE_TYPE_NEWS:
            case Constants.NOTE_TYPE_GENERIC:
                time = intent.getStringExtra("date");
                break;
        }
        MyLog.d(LOG_TAG, "new notification: " + toString());
    }

    public NotificationMessage(Bundle bundle) {
        message_id = bundle.getString("id");
        title = bundle.getString("title");
        message = bundle.getString("msg");
        type = bundle.getInt("telrerel_msg_type", Constants.NOTE_TYPE_GENERIC);
        //get the rest
        switch(type) {
            case Constants.NOTE_TYPE_PERFORMANCE:
                artist_id = bundle.getInt("artist_id", 0);
                break;
            case Constants.NOTE_TYPE_NEWS:
            case Constants.NOTE_TYPE_GENERIC:
                time = bundle.getString("date");
                break;
        }

        MyLog.d(LOG_TAG, "new notification: " + toString());
    }

    /**
     * date is always written, even for performance messages whose time was never read, while from
     * is never written. A Bundle round trip therefore resets from to the empty string.
     */
    public Bundle getBundle() {
        Bundle extras = new Bundle();
        extras.putString("id", message_id);
        extras.putInt("telrerel_msg_type", type);
        extras.putString("title", title);
        extras.putString("msg", message);
        extras.putString("date", time);
        switch(type) {
            case Constants.NOTE_TYPE_PERFORMANCE:
                extras.putInt("artist_id", artist_id);
                break;
        }
        return extras;
    }

    /**
     * For example, a generic message titled "Update" with body "Gates open" yields "Gates open",
     * and a news message with the same fields yields "Update".
     */
    public String getTicketText() {
        String ticket_text;
        switch(type) {
            case Constants.NOTE_TYPE_NEWS:
                ticket_text = title;
                break;
            case Constants.NOTE_TYPE_GENERIC:
                ticket_text = message;
                break;
            case Constants.NOTE_TYPE_PERFORMANCE:
                ticket_text = title;
                break;
            default:
                ticket_text = message;
        }
        return ticket_text;
    }

    /**
     * message_id is not included. For performance messages the artist id is appended last, with no
     * trailing separator.
     */
    public String toString() {
        String tmp = "";

        tmp += "type = " + type + "; ";
        tmp += "title = " + title + "; ";
        tmp += "message = " + message + "; ";
        tmp += "date = " + time + "; ";
        tmp += "from = " + from + "; ";
        switch(type) {
            case Constants.NOTE_TYPE_PERFORMANCE:
                tmp += "artist id = " + artist_id;
                break;
            case Constants.NOTE_TYPE_NEWS:
            case Constants.NOTE_TYPE_GENERIC:
                break;
        }

        return tmp;
    }
}
