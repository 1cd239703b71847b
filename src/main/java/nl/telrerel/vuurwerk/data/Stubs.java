/*
 * Supplies fixed JSON values for login, profile, tickets, events, news and check-ins, each parsed
 * from a string literal into a new org.json object or array, plus three public boolean flags.
 * Every getter follows one pattern: it starts from an empty object or array, replaces it with the
 * parsed literal, and on a JSONException prints the stack trace and returns the empty one, so none
 * of them returns null. The methods share no state and can be called in any order.
 */
package nl.telrerel.vuurwerk.data;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class Stubs {

	/**
	 * Compile-time constants; of the three, only the tickets flag is true.
	 */
	public static final boolean useStub = false;
	public static final boolean useStubGetTickets = true;
	public static final boolean useStubGetEvents = false;

	/**
	 * Returns an object with a single string field, token.
	 */
	public static JSONObject getStub_login() {
		JSONObject stub = new JSONObject();
		String stubstring = "{ \"token\":\"07655674343\"}";
		try {
			stub = new JSONObject(stubstring);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return stub;
	}

	/**
	 * An object of profile fields: first and last name, gender, a birthday string in yyyy-MM-dd
	 * form and a country.
	 */
	public static JSONObject getStub_getProfile() {
		JSONObject stub = new JSONObject();
		String stubstring = "{ \"firstname\":\"Jan\",\"lastname\":\"Modaal\",\"gender\":\"m\",\"birthday\":\"1979-09-28\",\"country\":\"nl\"}";
		try {
			stub = new JSONObject(stubstring);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return stub;
	}

	/**
	 * An object with r set to 200 and a tickets array of four entries, each with a title, a date
	 * given as a numeric string rather than a number, and a qrcode URL.
	 */
	public static JSONObject getStub_getTickets() {
		JSONObject stub = new JSONObject();
		String stubstring = "{ \"r\":200, \"tickets\":[{\"title\":\"Awesome Fest Ticket 1\", \"date\":\"1307048400000\", \"qrcode\":\"http://www.tickets.example\"},{\"title\":\"Awesome Fest Ticket 2\", \"date\":\"1307048400000\", \"qrcode\":\"http://www.tickets02.example\"},{\"title\":\"Awesome Fest Ticket 3\", \"date\":\"1307048400000\", \"qrcode\":\"http://www.tickets03.example\"},{\"title\":\"Awesome Fest Ticket 4\", \"date\":\"1307048400000\", \"qrcode\":\"http://www.tickets04.example\"}]}";
		try {
			stub = new JSONObject(stubstring);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return stub;
	}

	/**
	 * An object with a products array of two entries and an event_info object; names, subtitles
	 * and titles are maps keyed by language ("en"), amounts are decimal strings paired with a
	 * currency, and each product has min_amt and max_amt bounds and an integer id.
	 */
	public static JSONObject getStub_getEvents() {
		JSONObject stub = new JSONObject();
		String stubstring = "{\"products\": [{\"subtitle\": {\"en\": \"Entree\"},\"name\": {\"en\": \"entrance\"},\"seated_product\": true, \"max_amt\": 10,\"currency\": \"EUR\",\"amount\": \"12.0000\",\"not_separately_sellable\": false,\"custom_sold_out_text\": {},\"min_amt\": 1,\"id\": 1526},{\"subtitle\": {\"en\": \"VIPs\"},\"name\": {\"en\": \"VIP seating\"},\"seated_product\": true,\"max_amt\": 5,\"currency\": \"EUR\",\"amount\": \"25.0000\",\"not_separately_sellable\": false,\"custom_sold_out_text\": {},\"min_amt\": 1,\"id\": 1527}],\"event_info\": {\"sublocation\": \"O2 Arena\",\"subtitle\": {\"en\": \"O2 Arena Berlin\"},\"title\": {\"en\": \"Appasionata\"},\"start\": \"2011-09-19T00:00:00\",\"location\": \"O2 Arena\",\"timeout\": 20,\"end\": \"2011-12-19T00:00:00\",\"show_primera_banner\": false}}";
		try {
			stub = new JSONObject(stubstring);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return stub;
	}

	/**
	 * Parses "[]", so success and failure both give an empty array.
	 */
	public static JSONArray getStub_getNews() {
		JSONArray stub = new JSONArray();
		String stubstring = "[]";
		try {
			stub = new JSONArray(stubstring);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return stub;
	}

	/**
	 * A one-element array holding a news item with title, content, a date string, and images and
	 * thumbnails maps keyed by size; the thumbnails keys match the fields of ThumbnailsJson.
	 */
	public static JSONArray getStub_getNews_oneitem() {
		JSONArray stub = new JSONArray();
		String stubstring = "[{\"content\": \"Lorem ipsum dolor sit amet, \", \"date\": \"2012-04-19 16:23:28.562000\", \"images\": {\"image_large\": \"http://s3-eu-west-1.amazonaws.com/test-telrerel-static-newsitem-images/2012-04-19T16:23:29.207831-06f33083778a453dbcefab1aacaa7a3c-550x332\", \"image_medium\": \"http://s3-eu-west-1.amazonaws.com/test-telrerel-static-newsitem-images/2012-04-19T16:23:29.609074-f6cef6e2bb8a4203bf42b1528ca70a27-413x249\", \"image_small\": \"http://s3-eu-west-1.amazonaws.com/test-telrerel-static-newsitem-images/2012-04-19T16:23:30.422515-b71c6d9ca72a4b44a0f92844e6f92fc9-275x166\"}, \"thumbnails\": {\"thumbnail_large\": \"http://s3-eu-west-1.amazonaws.com/test-telrerel-static-newsitem-images/2012-04-19T16:23:30.130972-228270c9a7154ebe9181d36cebe39d43-140x140\", \"thumbnail_medium\": \"http://s3-eu-west-1.amazonaws.com/test-telrerel-static-newsitem-images/2012-04-19T16:23:29.894047-8412c4b9666d4551b285315a4c12ebcc-105x105\", \"thumbnail_small\": \"http://s3-eu-west-1.amazonaws.com/test-telrerel-static-newsitem-images/2012-04-19T16:23:30.691815-21f4428fe7df48ac801124b9e4e396e6-70x70\"}, \"title\": \"Submit doesnt work?\"}]";
		try {
			stub = new JSONArray(stubstring);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return stub;
	}

	/**
	 * A one-element array holding a check-in with a username and a time string.
	 */
	public static JSONArray getStub_getCheckins() {
		JSONArray stub = new JSONArray();
		String stubstring = "[{\"username\": \"Jan Modaal\", \"time\": \"2011-10-31T17:02:59.360000\"}]";
		try {
			stub = new JSONArray(stubstring);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return stub;
	}
}
