/*
 * Renders one info item as styled HTML in a WebView, using the title and contents passed as
 * fragment arguments. onCreate reads the arguments. When the sponsor flag is set, it replaces the
 * contents with HTML built from TelreRelActivity.info.mSponsorItems. onCreateView wraps the
 * contents in a page whose style block comes from getCss and loads it. Only the getting-there item
 * gets an options menu, and its map action opens directions to the event location.
 */
package nl.telrerel.vuurwerk.fragments.info;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import nl.telrerel.vuurwerk.R;
import nl.telrerel.vuurwerk.app.TelreRelActivity;
import nl.telrerel.vuurwerk.app.MyLog;
import nl.telrerel.vuurwerk.data.SponsorItem;
import nl.telrerel.vuurwerk.fragments.MyFragment;

public final class Info_itemDetail extends MyFragment {

	// CONSTANTS
	private final String LOG_TAG = "Info_itemDetail";

	// UI ELEMENTS
	private WebView webView;

	// DATA
	private String title = "";
	private String contents = "";
    private boolean isSponsor = false;
	/**
	 * The page is built as HEAD + css + BODY + contents + FOOT. The CSS lands inside the style
	 * element, and the contents go inside div.webview, followed by two line breaks of bottom
	 * space.
	 */
	private final String HEAD = "<html><head><style type=\"text/css\">";
	private final String BODY = "</style></head><body><div class=\"webview\">";
	private final String FOOT = "</div><br/><br/></body></html>";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The arguments must be set before creation; the three callers in this package always put
		// title and contents. title must not be null, because isGettingThere calls
		// equalsIgnoreCase on it.
		Bundle b = getArguments();
		title = b.getString("title");
		contents = b.getString("contents");

		if (b.containsKey("sponsor") && b.getBoolean("sponsor") == true) {

				MyLog.d(LOG_TAG, "item is sponsor");
                // The passed contents are cleared first, because the sponsor HTML is appended with
                // +=.
                contents = "";
                isSponsor = true;

                // build the sponsor list as html
                for (SponsorItem sponsor : TelreRelActivity.info.mSponsorItems) {

                    // Each sponsor becomes a centered block: its image from the app's assets,
                    // linked to its url, with its name below.
                    contents += "<center>";
                    contents += "<a href='" + sponsor.url + "'>";
                    contents += "<img src='file:///android_asset/images/sponsors/" + sponsor.image + "' alt='No image'/>"; 
                    contents += "</a>";
                    contents += "<p>" + sponsor.name + "</p>";
                    contents += "</center>";                	
                }
                
		} else {
			MyLog.d(LOG_TAG, "item is not a sponsor");
		}

	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflator) {

		// This runs only when onCreateView has enabled the options menu, which happens just for
		// the getting-there item.
		inflator.inflate(R.menu.menu_info_item_detail, menu);
		
		MenuItem item = menu.findItem(R.id.openMaps);
		// Tints the map icon with the header text color. SRC_ATOP keeps the icon's shape and
		// transparency but replaces its colors.
		item.getIcon().setColorFilter(getResources().getColor(R.color.textHeader), PorterDuff.Mode.SRC_ATOP);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Returning false for any other item leaves it to the activity and other handlers.
		boolean result = false;

		if (item.getItemId() == R.id.openMaps) {

			openMaps();
			result = true;
		}

		return result;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		MyLog.i(LOG_TAG, "----- onCreateView() -----");

		View v = inflater.inflate(R.layout.info_detail, container, false);

		// update the interface elements
		if(isGettingThere()){
			setHasOptionsMenu(true);
		}else{
			setHasOptionsMenu(false);
		}

		webView = (WebView) v.findViewById(R.id.infoWebView);
		webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		
		WebSettings settings = webView.getSettings();

		// SINGLE_COLUMN lays the text out to fit the view's width.
		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

		String html = HEAD + getCss(getResources()) + BODY + contents + FOOT;

		MyLog.v(LOG_TAG, "*" + contents);

		webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);

		setBackgroundTransparent();

		return v;
	}
	
	@Override
	public void onResume() {
		super.onResume();

		// Shows the action bar if it is hidden, so the item title set below is visible.
		if( !getSherlockActivity().getSupportActionBar().isShowing() ){
			getSherlockActivity().getSupportActionBar().show();
		}

		setTitle(title);
	}

	@SuppressLint("InlinedApi")
	private void setBackgroundTransparent(){

		// set the background color of the webview (the area behind the content of the webview ) to transparent
		webView.setBackgroundColor(Color.TRANSPARENT);
	}

	private boolean isGettingThere() {
		boolean result = false;

		if (title.equalsIgnoreCase(getString(R.string.gettingThereID)) || title.equalsIgnoreCase(getString(R.string.gettingThere))) {
			result = true;
		}

		return result;
	}

	private void openMaps() {

		// Joins the coordinates as "lat,long". For example, 52.1 and 5.1 give "52.1,5.1", which
		// the Google Maps URL takes as the directions destination (daddr).
		String latLong = TelreRelActivity.event.location.latitude + "," + TelreRelActivity.event.location.longitude;

		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/maps?daddr=" + latLong));

		startActivity(intent);
	}

	private String getCss(Resources r) {

		String font = r.getString(R.string.font_fancy);
		String fontBold = r.getString(R.string.font_fancy);
		String fontItalic = r.getString(R.string.font_fancy);

		// Masking with 0xFFFFFF drops the alpha byte, and %06X pads to six uppercase hex digits.
		// For example, 0xFF0A0B0C becomes "#0A0B0C".
		String textDefault = String
				.format("#%06X", (0xFFFFFF & r.getColor(R.color.textDefault)));
		String textSub = String.format("#%06X",
				(0xFFFFFF & r.getColor(R.color.textSub)));
		String bg1 = String.format("#%06X",
				(0xFFFFFF & r.getColor(R.color.background_color1)));
		String bg2 = String.format("#%06X",
				(0xFFFFFF & r.getColor(R.color.background_color2)));

		StringBuffer css = new StringBuffer("h1{ font-size:20px }");
		css.append("@font-face { font-family: 'telrerel_font';src: url('file:///android_asset/fonts/"
				+ font + "');}");
		css.append("@font-face { font-family: 'telrerel_font_bold';src: url('file:///android_asset/fonts/"
				+ fontBold + "');}");
		css.append("@font-face { font-family: 'telrerel_font_italic';src: url('file:///android_asset/fonts/"
				+ fontItalic + "');}");

		css.append("b{font-weight: bold; font-family: telrerel_font_bold;}");
		css.append("i{font-style: italic; font-family: telrerel_font_italic;}");
		css.append("h2{ font-size:18px; margin-bottom: 0px; }");
		css.append("h2{ font-size:18px; margin-bottom: 0px; }");

		// All four link states use textSub, so visited links look the same as unvisited ones.
		css.append("a:link" + " {color:" + textSub + ";}");
		css.append("a:visited" + " {color:" + textSub + ";}");
		css.append("a:hover" + " {color:" + textSub + ";}");
		css.append("a:active" + " {color:" + textSub + ";}");

		css.append("body{ line-height:120%; font-size: 15px; font-style: normal; padding-top: 1em; margin-left: 1em; margin-right: 1em;  -webkit-box-sizing: border-box; -moz-box-sizing: border-box; box-sizing: border-box;");
		css.append("font-family:telrerel_font, sans-serif;");
		css.append("color:" + textDefault + ";");

		return css.toString();

	}
}
