package nl.telrerel.vuurwerk.api;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Generic request to the server.
 */
public final class NetworkRequest {
    protected String mURL;
    protected HashMap<String, String> mParameters;

    /**
     * The parameters map is kept by reference, not copied, so getParameters returns whatever the
     * caller passed, including null.
     */
    public NetworkRequest(String _URL, HashMap<String, String> _parameters) {
        this.mURL = _URL;
        this.mParameters = _parameters;
    }

    public String getURL() {
        return mURL;
    }

    public HashMap<String, String> getParameters() {
        return mParameters;
    }

    /**
     * The URL with the parameters as its query, for a GET.
     */
    public String getQueryURL() throws UnsupportedEncodingException {
        StringBuilder url = new StringBuilder(mURL);
        for (Map.Entry<String, String> p : mParameters.entrySet()) {
            url.append(url.length() == mURL.length() ? "?" : "&").append(p.getKey()).append('=')
                    .append(URLEncoder.encode(p.getValue(), "UTF-8"));
        }
        return url.toString();
    }
}
