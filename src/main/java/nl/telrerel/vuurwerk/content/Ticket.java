/*
 * Describes one ticket or ticket product: display text, QR code content and bitmap, price fields
 * and purchase limits. Strings default to empty, the bitmap to null.
 */
package nl.telrerel.vuurwerk.content;

import android.graphics.Bitmap;

public class Ticket{
	
	   public String eventTitle = "";
	   public String eventDate = "";
	   public String qrContent = "";
       public String eventSubTitle = "";
       public String currency = "";
       public String cost = "";
       public String customSoldOutText = "";
       public String id = "";
       
       public boolean seatedProduct = false;
       public boolean notSeparatelySellable = false;
       public Bitmap qrBitmap;
       
       /**
        * Default purchase range is 1 to 5 per order unless overwritten.
        */
       public int maxAmount = 5;
       public Integer minAmount = 1;
       
       public Ticket(){	
       }
       
       /**
        * The second argument is stored in eventDate; eventSubTitle stays empty.
        */
       public Ticket(String _title, String _subtitle, String _code){
		   this.eventTitle = _title;
		   this.eventDate = _subtitle;
		   this.qrContent = _code;
       }
       
       /**
        * Lists titles, date and the amount limits only; price, currency and QR data are left out.
        */
       @Override
       public String toString(){
    	   String tmp = "";
    	   tmp += "eventTitle: " + this.eventTitle + "; ";
    	   tmp += "eventSubTitle: " + this.eventSubTitle + "; ";
    	   tmp += "eventDate: " + this.eventDate + "; ";
    	   tmp += "maxAmount: " + this.maxAmount + "; ";
    	   tmp += "minAmount: " + this.minAmount + "; ";
    	   return tmp;
       }
}
