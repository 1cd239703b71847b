/*
 * Sends the request runnables' HTTP calls through one shared client and turns each reply into
 * JSON, a string or the raw response. Every method shares a host-failure gate: each
 * UnknownHostException raises a counter and stamps the time. Once two have occurred, a request is
 * made only if the backoff period has passed since the last one; otherwise the method returns an
 * empty result without using the network. Nothing in this class lowers the counter. A non-200
 * status becomes an "error" entry holding the status as text, in a shape that depends on the
 * method.
 */
package nl.telrerel.vuurwerk.api;

import java.io.ByteArrayOutputStream;
import java.net.UnknownHostException;

import nl.telrerel.vuurwerk.app.MyLog;
import nl.telrerel.vuurwerk.data.Constants;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerPNames;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.SingleClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The class that sends the messages through the network.
 */
public final class NetworkMsgSender {
    private static final String LOG_TAG = "NetworkMsgSender";
    /**
     * Time of the last unknown-host failure, starting at construction time, which the backoff gate
     * measures from.
     */
    private long time;
    /**
     * Count of unknown-host failures; requests pass freely while it is below 2.
     */
    private int nrHostEx;
    /**
     * One client for every request made through this sender, so all callers share its connection
     * manager and timeouts.
     */
    private DefaultHttpClient mHttpClient;

    public NetworkMsgSender() {
        MyLog.i(LOG_TAG, "----- constructor#NetworkMsgSender() -----");
        this.time = System.currentTimeMillis();
        this.nrHostEx = 0;

        // create a connection manager
        HttpParams params = new BasicHttpParams();
        // Connecting and waiting for data each give up after 60000 ms; the resulting exception is
        // caught in the request methods and becomes an empty result.
        HttpConnectionParams.setConnectionTimeout(params, 60000);
        HttpConnectionParams.setSoTimeout(params, 60000);

        SchemeRegistry schemeRegistry = new SchemeRegistry();
        schemeRegistry.register(new Scheme("http", PlainSocketFactory
                .getSocketFactory(), 80));
        schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(),
                443));

        params.setParameter(ConnManagerPNames.MAX_TOTAL_CONNECTIONS, 30);
        params.setParameter(ConnManagerPNames.MAX_CONNECTIONS_PER_ROUTE,
                new ConnPerRouteBean(30));
        // With Expect: 100-continue off, a POST sends its body at once instead of waiting for the
        // server's go-ahead.
        params.setParameter(CoreProtocolPNames.USE_EXPECT_CONTINUE, false);
        HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);

        // This manager keeps one connection; each method except getRequest reads the reply body
        // fully before returning, which frees it for the next request.
        ClientConnectionManager cm = new SingleClientConnManager(params,
                schemeRegistry);

        // create an HTTP client
        mHttpClient = new DefaultHttpClient(cm, params);
    }

    public JSONObject postRequest(NetworkRequest nr, HttpPost request) {
        MyLog.i(LOG_TAG, "----- postRequest() -----");

        JSONObject result = new JSONObject();
        // Example: unknown-host failures at t=0 and t=1000 leave the count at 2 and the time at
        // 1000, so a request at t=5000 runs only if 4000 ms exceeds DEFAULT_BACKOFF; otherwise the
        // empty object is returned.
        if (nrHostEx < 2 || System.currentTimeMillis() - time > Constants.DEFAULT_BACKOFF) {
            MyLog.v(LOG_TAG, "New request(" + Thread.currentThread().getName() + "): "
                    + nr.getURL());
            try {
                HttpResponse response = mHttpClient.execute(request);
                int status = response.getStatusLine().getStatusCode();
                MyLog.d(LOG_TAG, "postRequest response status: " + status);
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                response.getEntity().writeTo(baos);
                String data = new String(baos.toByteArray());
                MyLog.d(LOG_TAG, "postRequest response: " + data);
                // For a non-200 reply whose body is JSON with an "error" string, the result
                // becomes the status and that message: 401 with {"error":"Invalid token"} becomes
                // {"error":"401","message":"Invalid token"}. If the body is not JSON or lacks
                // "error", the exception is printed and the body is parsed below as if it were a
                // success. A body that is not JSON leaves the empty object.
                if (status != 200) {
                    try {
                        JSONObject errResult = new JSONObject(data);
                        String message = errResult.getString("error");
                        result = new JSONObject();
                        result.put("error", String.valueOf(status));
                        result.put("message", message);

                        return result;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                result = new JSONObject(data);
            } catch (UnknownHostException e) {
                nrHostEx++;
                time = System.currentTimeMillis();
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    public JSONObject getRequestObject(NetworkRequest networkRequest, HttpGet request) {
        MyLog.i(LOG_TAG, "----- getRequestObject() -----");

        JSONObject result = new JSONObject();
        if (nrHostEx < 2 || System.currentTimeMillis() - time > Constants.DEFAULT_BACKOFF) {
            MyLog.d(LOG_TAG, "networkRequest.getURL(): "
                    + networkRequest.getURL());
            try {
                HttpResponse response = mHttpClient.execute(request);

                int statusCode = response.getStatusLine().getStatusCode();
                MyLog.d(LOG_TAG, "statusCode: " + statusCode);

                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                response.getEntity().writeTo(baos);
                String data = new String(baos.toByteArray());
                MyLog.d(LOG_TAG, "getRequest response: " + data);

                // For any non-200 status the body is dropped and only the status is kept: 404
                // gives {"error":"404"}, and callers read that text as their result code.
                if (statusCode != 200) {
                    result = new JSONObject("{\"error\":\"" + statusCode + "\"}");
                } else {
                    // A 200 body that is not a JSON object throws here, and the caught exception
                    // leaves the empty object as the result.
                    result = new JSONObject(data);
                }
            } catch (UnknownHostException e) {
                nrHostEx++;
                time = System.currentTimeMillis();
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    public JSONArray getRequestArray(NetworkRequest nr, HttpGet request) {
        MyLog.i(LOG_TAG, "----- getRequestArray() -----");

        JSONArray result = new JSONArray();
        if (nrHostEx < 2 || System.currentTimeMillis() - time > Constants.DEFAULT_BACKOFF) {
            MyLog.v(LOG_TAG, "New request(" + Thread.currentThread().getName()
                    + "): " + nr.getURL());
            try {
                HttpResponse response = mHttpClient.execute(request);
                int status = response.getStatusLine().getStatusCode();
                MyLog.d(LOG_TAG, "getRequestArray response status: " + status);

                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                response.getEntity().writeTo(baos);
                String data = new String(baos.toByteArray());
                MyLog.d(LOG_TAG, "getRequestArray response: " + data);
                // The error is wrapped as a one-element array, as in [{"error":"500"}], so callers
                // that loop over elements meet it as an element with "error".
                if (status != 200) {
                    result = new JSONArray("[{\"error\":\"" + status
                            + "\"}]");
                } else {
                    result = new JSONArray(data);
                }
            } catch (UnknownHostException e) {
                nrHostEx++;
                time = System.currentTimeMillis();
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    public String getRequestString(NetworkRequest nr, HttpGet request) {
        MyLog.i(LOG_TAG, "----- getRequestString() -----");

        if (nrHostEx < 2 || System.currentTimeMillis() - time > Constants.DEFAULT_BACKOFF) {
            MyLog.v(LOG_TAG, "New request(" + Thread.currentThread().getName()
                    + "): " + nr.getURL());
            try {
                HttpResponse response = mHttpClient.execute(request);
                int statusCode = response.getStatusLine().getStatusCode();
                MyLog.d(LOG_TAG, "getRequestString response status: " + statusCode);

                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                response.getEntity().writeTo(baos);
                String data = new String(baos.toByteArray());

                MyLog.d(LOG_TAG, "getRequestString response: " + data);
                // A non-200 status replaces the body with the same error-array text that
                // getRequestArray would parse.
                if (statusCode != 200) {
                    data = new String("[{\"error\":\"" + statusCode + "\"}]");
                }
                return data;
            } catch (UnknownHostException e) {
                nrHostEx++;
                time = System.currentTimeMillis();
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Reached when the gate is closed or the request threw, so "" means no answer.
        return "";
    }

    public HttpResponse getRequest(NetworkRequest nr, HttpGet request) {
        MyLog.i(LOG_TAG, "----- getRequest() -----");

        // This gate uses a fixed 10000 ms window instead of DEFAULT_BACKOFF. After two
        // unknown-host failures, a call 5000 ms after the last one is skipped and returns null,
        // while one 12000 ms after it goes ahead.
        if (nrHostEx < 2 || System.currentTimeMillis() - time > 10000) {
            MyLog.d(LOG_TAG, "nr: " + nr.getURL());
            try {
                // The response is returned unread; the caller owns its entity and should consume
                // it so the single managed connection can serve the next request.
                return mHttpClient.execute(request);
            } catch (UnknownHostException e) {
                nrHostEx++;
                time = System.currentTimeMillis();
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }
}
