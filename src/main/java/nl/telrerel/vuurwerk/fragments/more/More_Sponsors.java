/*
 * Lists the current event's sponsors from TelreRelActivity.event. An inner BaseAdapter reads the
 * same sponsors list as the click listener, so a row's position is its index in that list. Each
 * row shows the sponsor's name and its image, loaded through FileManager from SPONSOR_DIR plus the
 * item's image name. A tap hands the sponsor's url to whichever app handles ACTION_VIEW.
 */
package nl.telrerel.vuurwerk.fragments.more;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import nl.telrerel.vuurwerk.R;
import nl.telrerel.vuurwerk.app.MyLog;
import nl.telrerel.vuurwerk.app.TelreRelActivity;
import nl.telrerel.vuurwerk.data.SponsorItem;
import nl.telrerel.vuurwerk.fragments.MyFragment;
import nl.telrerel.vuurwerk.storage.FileManager;

/**
 * The event's sponsors, each with its image from the sponsor folder and its name. A tap opens the
 * sponsor's url.
 */
public final class More_Sponsors extends MyFragment
{
   private static final String LOG_TAG = "More_Sponsors";

   /**
    * Taken from the static event in onCreateView and shared by the adapter and the click listener;
    * it is the event's own list object.
    */
   private List<SponsorItem>   sponsors;

   @Override
   public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
   {
      final View v = inflater.inflate(R.layout.more_sponsors, container, false);
      // More only offers this screen when the event has sponsors.
      sponsors = TelreRelActivity.event.sponsors;

      final ListView list = (ListView) v.findViewById(R.id.sponsorsList);
      list.setAdapter(new SponsorsAdapter(inflater));
      list.setOnItemClickListener(new AdapterView.OnItemClickListener()
      {
         @Override
         public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id)
         {
            // The list has no header rows, so position indexes sponsors directly.
            final SponsorItem sponsor = sponsors.get(position);
            MyLog.d(LOG_TAG, "open sponsor " + sponsor.url);
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(sponsor.url)));
         }
      });
      return v;
   }

   @Override
   public void onResume()
   {
      super.onResume();
      // Set in onResume so the title is applied again when the user returns from the app that
      // opened the url, which does not recreate the view.
      setTitle(R.string.moreSponsors);
   }

   class SponsorsAdapter extends BaseAdapter
   {
      private LayoutInflater mInflater;

      public SponsorsAdapter(final LayoutInflater inflater)
      {
         mInflater = inflater;
      }

      @Override
      public int getCount()
      {
         return sponsors.size();
      }

      @Override
      public Object getItem(final int position)
      {
         return sponsors.get(position);
      }

      @Override
      public long getItemId(final int position)
      {
         // The position doubles as the id, since sponsors carry no id in this adapter.
         return position;
      }

      @Override
      public View getView(final int position, final View convertView, final ViewGroup parent)
      {
         View row = convertView;
         // A recycled row is reused and only a missing one is inflated; image and name are always
         // set again below, so no stale content stays.
         if (row == null)
         {
            row = mInflater.inflate(R.layout.more_sponsors_row, null);
         }
         final SponsorItem sponsor = sponsors.get(position);
         ((ImageView) row.findViewById(R.id.sponsorImage)).setImageBitmap(FileManager.loadImage(FileManager.SPONSOR_DIR + sponsor.image, getActivity()));
         ((TextView) row.findViewById(R.id.sponsorName)).setText(sponsor.name);
         return row;
      }
   }
}
