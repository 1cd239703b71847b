package nl.telrerel.vuurwerk.api;

import java.util.HashMap;

/**
 * Generic request to the server.
 */
public final class NetworkRequest {
    protected String mURL;
    protected HashMap<String, String> mParameters;

    /**
     * The parameters map is kept by reference, not copied. The empty map is overwritten at once,
     * so getParameters returns whatever the caller passed, including null.
     */
    public NetworkRequest(String _URL, HashMap<String, String> _parameters) {
        this.mURL = _URL;
        this.mParameters = new HashMap<String, String>();
        this.mParameters = _parameters;
    }

    public String getURL() {
        return mURL;
    }

    public HashMap<String, String> getParameters() {
        return mParameters;
    }
}
