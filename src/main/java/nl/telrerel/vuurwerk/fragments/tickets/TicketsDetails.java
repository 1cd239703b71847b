/*
 * Shows the user's tickets one per page in a swipeable Gallery, each page with title, date, QR
 * code image and raw QR text. onCreateView first turns each ticket's qrContent into a bitmap.
 * setIntent builds an encode Intent for one index and stores it in the shared intent field, then
 * doEncode reads that field and writes the bitmap back onto the same ticket, so the two must run
 * in that order for each index. GalleryAdapter then reads the activity's ticket Vector directly,
 * and a page indicator follows the selected page.
 */
package nl.telrerel.vuurwerk.fragments.tickets;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.WriterException;
import com.google.zxing.client.android.encode.QRCodeEncoder;

import java.util.Vector;

import nl.telrerel.vuurwerk.R;
import nl.telrerel.vuurwerk.app.MyLog;
import nl.telrerel.vuurwerk.content.Ticket;
import nl.telrerel.vuurwerk.fragments.MyFragment;
import nl.telrerel.vuurwerk.util.PageIndicator;

public class TicketsDetails extends MyFragment  {


	/**
	 * Index of the ticket to show first; the tickets list sets it from the tapped row before
	 * starting this fragment. It is not range-checked here.
	 */
	public int position;
	
	Gallery mGallery;			// the view gallery 
	GalleryAdapter mGalleryAdapter; // adapter for custom list view
	
	/**
	 * Static, so it refers to the indicator of the most recently created view; the selection
	 * listener below updates it.
	 */
	public static PageIndicator mPageInd;	// Paging 
	
	// QR encoding
	private QRCodeEncoder qrCodeEncoder;
	/**
	 * Holds the Intent last built by setIntent; doEncode reads it, so it carries the data of the
	 * last index passed to setIntent.
	 */
	public Intent intent;	
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
    }
	
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		View v = inflater.inflate(R.layout.tickets_details, container, false);
		
		// Cleared so that the next Tickets.onResume, when the user is logged in, reads the tickets
		// cached in the database instead of asking the API again.
		telrerelActivity.reloadTicketList = false;

		
		Display display = getActivity().getWindowManager().getDefaultDisplay();
	    int width = display.getWidth();
	    int height = display.getHeight();
		
		// encode a QR bitmap for every ticket
		int count = telrerelActivity.user.tickets.size();
		// With no tickets the loop does nothing, and the gallery and the indicator stay empty.
		for (int i = 0; i < count; i++) {
			setIntent(i);
			doEncode(i,width,height);			
		}
		
		
		// add a adapter to the gallery list
		mGallery = (Gallery) v.findViewById(R.id.gallery);
        // The gap between pages is a quarter of the screen width, e.g. 120 px on a 480 px wide
        // screen.
        mGallery.setSpacing(width / 4);
        mGallery.setAdapter(new GalleryAdapter(inflater));
        mGallery.setSelection(position);
        
        // Create page indicator and bind to the adapter.
        mPageInd = (PageIndicator) v.findViewById(R.id.pageIndicator);
        mPageInd.setDotCount(count);
        mPageInd.setActiveDot(position);
        mPageInd.setDotDrawable(getResources().getDrawable(R.drawable.page_indicator_dot));

        // Set up listener so that when the Gallery is scrolled, the active dot in
        // the page indicator will change. 
        mGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
        	
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // This position is the listener's parameter, not the field; the field keeps the
                // starting index.
                mPageInd.setActiveDot(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
            
        });
	
        return v;
	}

	@Override
	public void onResume() {
		super.onResume();

		
	}
	
	
	
	
	
	
	
	
/*
 * QR ENCODING WITH ZXING
 */
	
	private void setIntent(int newPosition) {
		
		Ticket tmpTicket = telrerelActivity.user.tickets.elementAt(newPosition);
		
		// The encoder takes its input from this Intent's extras: the type marks the data as plain
		// text, and the data is the ticket's qrContent.
		Intent newIntent = new Intent("com.google.zxing.client.android.ENCODE");
		newIntent.addCategory(Intent.CATEGORY_DEFAULT);
		
		newIntent.putExtra("ENCODE_TYPE", "TEXT_TYPE");
		
		newIntent.putExtra("ENCODE_DATA", tmpTicket.qrContent);
		
		MyLog.e("TicketDetails", "Intent set to barcode of ticket " + newPosition);
		
		intent = newIntent;
	
	}
	
	protected void doEncode(int encodePosition, int width, int height) {
		
		Bitmap bitmap = null;
	    
		// The QR side is seven eighths of the shorter screen edge; for 480x800 that is 480 * 7 / 8
		// = 420 px. Multiplying first keeps integer division from dropping the remainder early.
		int smallerDimension = width < height ? width : height;
	    smallerDimension = smallerDimension * 7 / 8;
	    
	    
	    try {
	    	MyLog.e("TicketsDetails", "doEncode on intent: " + intent.getExtras().getString("ENCODE_TYPE"));
	    	
	    	
	    	qrCodeEncoder = new QRCodeEncoder(getActivity(), intent, smallerDimension);
	    	bitmap = qrCodeEncoder.encodeAsBitmap();
	        
	        telrerelActivity.user.tickets.elementAt(encodePosition).qrBitmap = bitmap; 
	        
	    } catch (WriterException e) {
	      // On a failed encode the ticket's qrBitmap is left as it was, and the adapter shows a
	      // plain background when that bitmap is null.
	      qrCodeEncoder = null;
	      e.printStackTrace();
	    } catch (IllegalArgumentException e) {
	      qrCodeEncoder = null;
	      e.printStackTrace();
	    }
	    
	}
	

	
	/*
	 * OTHER CLASSES
	 */
	
	/**
	 * Gallery Adapter Class for showing the correct items
	 *
	 */
	class GalleryAdapter extends BaseAdapter {
		
        private LayoutInflater mInflater;    
        private Vector<Ticket> data;
        
        public GalleryAdapter(LayoutInflater inflater)
        {
                mInflater = inflater;
                data = telrerelActivity.user.tickets;	// make a pointer to Vector<Ticket> DataTickets where all the data is stored
                MyLog.i(TicketsDetails.class.getSimpleName(), "data size: " + data.size());
        }
        
        @Override public int getCount()
        {
                // Read on each call, so the count follows the shared Vector as it changes.
                return data.size();
        }
        
        @Override public Object getItem(int position)
        {
                return data.get(position);
        }
        
        @Override public long getItemId(int position)
        {
                return position;
        }
        
        /**
         * @returns QR Screen with the details of the ticket
         */
        @Override public View getView(int position, View convertView, ViewGroup parent)
        {
                View row = convertView;
                // Reuses a recycled page when the Gallery offers one, and inflates a new one only
                // otherwise.
                if (row == null)
                {
                        row = mInflater.inflate(R.layout.tickets_details_qr, null);
                }
                
                TextView ticketTitle = (TextView) row.findViewById(R.id.qr_title);
                ticketTitle.setText(data.elementAt(position).eventTitle);
                
                TextView ticketSubtitle = (TextView) row.findViewById(R.id.qr_subtitle);
                ticketSubtitle.setText(data.elementAt(position).eventDate);
                
                ImageView qr_code = (ImageView) row.findViewById(R.id.image_view);
                
                Bitmap qrBitmap = data.elementAt(position).qrBitmap;
                if (qrBitmap != null) {
                	qr_code.setImageBitmap(qrBitmap);
                }
                else {
                	qr_code.setBackgroundColor(getResources().getColor(R.color.tickets_qr_bg));
                }
                
                TextView ticketValue = (TextView) row.findViewById(R.id.qr_value);
                ticketValue.setText(data.elementAt(position).qrContent);
                
                return row;
        }
	}
	
	
}
