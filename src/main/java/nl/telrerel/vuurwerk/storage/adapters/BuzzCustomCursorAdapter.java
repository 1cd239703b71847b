/*
 * Binds feed rows with a bold author name followed by the message, web links made clickable, the
 * source, the age of created_at, and a profile thumbnail. The constructor loads a placeholder
 * drawable, reads display metrics from the hosting activity and prepares a DateTimeUtils. newView
 * inflates whatever layout id the adapter was built with, and bindView fills it from the cursor's
 * named columns. Thumbnails go through ImageDownloader after the placeholder has been shown.
 */
package nl.telrerel.vuurwerk.storage.adapters;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.util.Linkify;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import java.util.Date;

import nl.telrerel.vuurwerk.R;
import nl.telrerel.vuurwerk.app.TelreRelActivity;
import nl.telrerel.vuurwerk.app.MyLog;
import nl.telrerel.vuurwerk.util.DateTimeUtils;
import nl.telrerel.vuurwerk.util.DateTools;
import nl.telrerel.vuurwerk.util.ImageDownloader;

public class BuzzCustomCursorAdapter extends SimpleCursorAdapter implements Filterable {

	/********** VARS **********/
	private static final String LOG_TAG = "BuzzCustomCursorAdapter";	
	
	private DateTimeUtils dateTimeUtils;

	private int layout;
	
	/**
	 * Static, so it is shared by all instances and reloaded by each constructor.
	 */
	private static Drawable defaultDrawable;
	private ImageDownloader imageDownloader;
	private ImageView imgView;
	private DisplayMetrics metrics;
	
	/********** METHODS **********/
	public BuzzCustomCursorAdapter(Context context, int layout, Cursor c,
			String[] from, int[] to) {
		// The context must be an TelreRelActivity, because the display metrics lookup below casts
		// it to one.
		super(context, layout, c, from, to);
		// Kept so newView inflates the caller's layout rather than a fixed one.
		this.layout = layout;
		
        /**
         *  LOAD DEFAULT IMG
         */
        defaultDrawable = context.getResources().getDrawable(R.drawable.no_image_thumb_news);
        
        /**
         *  RETRIEVING DISPLAY METRICS
         */
        this.metrics = new DisplayMetrics();
        ((TelreRelActivity) context).getWindowManager().getDefaultDisplay().getMetrics(this.metrics);
        
		/**
		 *  NEED A dateTimeUtils
		 */
		dateTimeUtils = new DateTimeUtils();
		dateTimeUtils.getInstance(context);

	}
	
	@Override
	public View newView(final Context context, final Cursor cursor, final ViewGroup parent) {
		final LayoutInflater inflater = LayoutInflater.from(context);
		final View v = inflater.inflate(layout, parent, false);
		return v;
	}
	
	@Override
	public void bindView(final View view, final Context context, final Cursor cursor) {
		MyLog.i(LOG_TAG, "----- bindView() -----");
		
		/**
		 *  RETRIEVING BUZZ TEXT
		 */
		TextView titleTextView = (TextView) view.findViewById(R.id.newsRowBuzzText);
		// Wrapped in <b> so Html.fromHtml renders the name bold; the message text is appended
		// unescaped, so markup inside it is rendered too.
		String name ="<b>"+cursor.getString(cursor.getColumnIndex("from_user_name"))+"</b> ";
		// The mask works on the text set after it, so it comes first.
		titleTextView.setAutoLinkMask(Linkify.WEB_URLS);	
		titleTextView.setText( Html.fromHtml(name + cursor.getString(cursor.getColumnIndex("text"))) ); 

		/**
		 *  RETRIEVING BUZZ MEDIA
		 */
		TextView sourceTextView = (TextView) view.findViewById(R.id.newsRowBuzzMedia);
		sourceTextView.setText( cursor.getString(cursor.getColumnIndex("source"))); 
		
		/**
		 *  RETRIEVING BUZZ TIME
		 */
        TextView dateTextView = (TextView) view.findViewById(R.id.newsRowBuzzTime);
        int dateIndex = cursor.getColumnIndex("created_at");
        // created_at must be non-null and parseable by DateTools, or the trim or d.getTime() call
        // throws; surrounding whitespace is trimmed first.
        Date d = DateTools.stringToDate(cursor.getString(dateIndex).trim());
        MyLog.d(LOG_TAG, "date: "+d);
        // getTimeDiffString takes epoch milliseconds from the parsed date.
        dateTextView.setText(dateTimeUtils.getTimeDiffString( d.getTime() ));
        
        /**
         *  RETRIEVING BUZZ THUMB
         */
        String urlIcon = cursor.getString(cursor.getColumnIndex("profile_image_url"));
        imgView = (ImageView) view.findViewById(R.id.newsBuzzThumb);
        // A new downloader is created for every bind, built from the shared
        // TelreRelActivity.event.
        imageDownloader = new ImageDownloader(TelreRelActivity.event);
        // The placeholder goes on first so a recycled view doesn't show the previous row's
        // thumbnail while the new one loads; the same resource is passed as the fallback.
        imgView.setImageDrawable(defaultDrawable);
        imageDownloader.download(urlIcon, imgView, context, R.drawable.no_image_thumb_news);   
	}
}
