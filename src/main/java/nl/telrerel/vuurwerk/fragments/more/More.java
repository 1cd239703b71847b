/*
 * Builds the More menu, a list of entries from the moreItems string array, and opens the matching
 * fragment through the activity when a row is tapped. The sponsors entry is left out when the
 * current event has none. onCreateView sets isNoSponsors first, initData then builds
 * moreStringArray, and only then is MoreAdapter created, because the adapter takes that list when
 * it is constructed. itemAt translates shown rows back to array positions for both the click
 * handler and the row icons.
 */
package nl.telrerel.vuurwerk.fragments.more;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import nl.telrerel.vuurwerk.R;
import nl.telrerel.vuurwerk.app.TelreRelActivity;
import nl.telrerel.vuurwerk.app.MyLog;
import nl.telrerel.vuurwerk.fragments.MyFragment;

public final class More extends MyFragment
{
   private static final String      LOG_TAG                 = "More";
   /**
    * Positions in R.array.moreItems. The click switch and the icon switch in MoreAdapter both
    * match on these values, after itemAt maps a shown row to them.
    */
   private static final int         MORE_NOTIFICATIONS      = 0;
   private static final int         MORE_SPONSORS           = 1;
   private static final int         MORE_FEEDBACK           = 2;

   private ListView                 list;
   /**
    * The shown row texts, in order. MoreAdapter keeps the list it finds here when it is built, so
    * replacing this field later would not reach an existing adapter.
    */
   private ArrayList<String>        moreStringArray;
   private MoreAdapter              adapter_more;

   /**
    * True when the event has no sponsors; set in onCreateView.
    */
   private boolean                  isNoSponsors            = true;

   @Override
   public void onCreate(final Bundle savedInstanceState)
   {
      super.onCreate(savedInstanceState);
   }

   @Override
   public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
   {
      // Inflate the layout for this fragment
      final View v = inflater.inflate(R.layout.more, container, false);

      // A null sponsors list counts the same as an empty one. TelreRelActivity.event is static and
      // must be set before this view is created, or this line throws.
      isNoSponsors = TelreRelActivity.event.sponsors == null || TelreRelActivity.event.sponsors.size() < 1;

      // initData needs isNoSponsors from the line above and must finish before the adapter takes
      // its list.
      initData();
      adapter_more = new MoreAdapter(inflater);
      list = (ListView) v.findViewById(R.id.moreList);
      list.setAdapter(adapter_more);
      list.setOnItemClickListener(listenerList);

      return v;
   }

   private void initData()
   {
      moreStringArray = new ArrayList<String>();

      final String[] data = getResources().getStringArray(R.array.moreItems);
      final int length = data.length;
      // Example: with three array entries and no sponsors, indexes 0 and 2 are kept, giving two
      // rows; with sponsors all three are kept. Entries past index 2 are kept as well.
      for (int i = 0; i < length; i++)
      {
         if (i == MORE_SPONSORS && isNoSponsors)
         {

         }
         else
         {
            moreStringArray.add(data[i]);
         }
      }
   }

   @Override
   public void onResume()
   {
      super.onResume();
      setTitle(R.string.moreTitle);
   }

   protected AdapterView.OnItemClickListener listenerList = new AdapterView.OnItemClickListener()
                                              {

                                                 @Override
                                                 public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id)
                                                 {
                                                    MyLog.i(LOG_TAG, "----- onItemClick(" + position + ") -----");
                                                    MyLog.d(LOG_TAG, "position: " + position);
                                                    // The shown row is mapped to its MORE_ item, as the
                                                    // sponsors row may be left out.
                                                    switch (itemAt(position))
                                                    {

                                                       // Array entries past MORE_FEEDBACK match no case, so
                                                       // tapping them does nothing.
                                                       case MORE_NOTIFICATIONS:
                                                          telrerelActivity.startMainFragment(new More_Notifications(), "notifications");
                                                          break;
                                                       case MORE_SPONSORS:
                                                          MyLog.d(LOG_TAG, "More sponsored pressed");
                                                          telrerelActivity.startMainFragment(new More_Sponsors(), "myaccount");
                                                          break;
                                                       case MORE_FEEDBACK:
                                                          telrerelActivity.startMainFragment(new More_FeedBack(), "");
                                                          break;
                                                    }
                                                 }
                                              };

   /**
    * The MORE_ item of a shown row: rows after a left-out sponsors entry stand one further on.
    */
   private int itemAt(final int position)
   {
      // Example: with no sponsors the rows are notifications and feedback, so position 1 gives 2
      // (MORE_FEEDBACK) and position 0 stays 0. With sponsors every position maps to itself.
      return isNoSponsors && position >= MORE_SPONSORS ? position + 1 : position;
   }

   class MoreAdapter extends BaseAdapter
   {
      private LayoutInflater        mInflater;
      /**
       * Taken from the enclosing fragment when the adapter is created, so initData must already
       * have run or this is null.
       */
      private ArrayList<String>     data   = moreStringArray;

      public MoreAdapter(final LayoutInflater inflater)
      {
         mInflater = inflater;
      }

      @Override
      public int getCount()
      {
         return data.size();
      }

      @Override
      public Object getItem(final int position)
      {
         return data.get(position);
      }

      @Override
      public long getItemId(final int position)
      {
         // Row ids are the shown positions, not the MORE_ values.
         return position;
      }

      @Override
      public View getView(final int position, final View convertView, final ViewGroup parent)
      {
         // Rows are recycled. The icon is set anew for the three MORE_ items only, so any other
         // row keeps the icon of the recycled row.
         View row = convertView;

         if (row == null)
         {
            row = mInflater.inflate(R.layout.more_row, null);
         }
         final ImageView icon = (ImageView) row.findViewById(R.id.moreIcon);

         switch (itemAt(position))
         {
            case MORE_NOTIFICATIONS:
               icon.setImageDrawable(getResources().getDrawable(R.drawable.more_notifications));
               break;
            case MORE_SPONSORS:
               icon.setImageDrawable(getResources().getDrawable(R.drawable.more_sponsors));
               break;
            case MORE_FEEDBACK:
               icon.setImageDrawable(getResources().getDrawable(R.drawable.more_feedback));
               break;
         }

         // Every row's icon is tinted with the default text color, whatever drawable it shows.
         icon.setColorFilter(getResources().getColor(R.color.textDefault));

         final TextView moreText = (TextView) row.findViewById(R.id.moreRowText);
         // The text comes from the shown position directly, unlike the icon, which goes through
         // itemAt.
         moreText.setText(data.get(position));
         return row;
      }
   }

}
