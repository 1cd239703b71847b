/*
 * Shows normal and delayed travel times for two routes, fetched as XML by a loader and written
 * into a fixed set of text views. A load starts from onResume the first time and from the refresh
 * menu item. loadTraffic shows spinners, and the loader's onLoadFinished hands the downloaded
 * string to parseRoutes. parseRoutes builds a Route from each of the first two route elements,
 * then setValues writes them out, or setValuesUnknown writes N/A when anything fails. Both writers
 * end with hideLoading, so every load that reaches parseRoutes brings the screen back from
 * spinners to text.
 */
package nl.telrerel.vuurwerk.fragments.map;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import java.util.ArrayList;
import java.util.List;

import nl.telrerel.vuurwerk.R;
import nl.telrerel.vuurwerk.api.TrafficLoader;
import nl.telrerel.vuurwerk.app.MyLog;
import nl.telrerel.vuurwerk.fragments.MyFragment;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public final class MapTraffic extends MyFragment
{
   public static final String FR_TRAFFIC          = "traffic";

   /**
    * Element names in the traffic XML. parseRoute reads the id, name, description and both
    * travel-time elements of each element named by KEY_ROUTE.
    */
   static final String        KEY_ROUTES          = "routes";
   static final String        KEY_ROUTE           = "route";
   static final String        KEY_NAME            = "name";
   static final String        KEY_ID              = "id";
   static final String        KEY_LASTUPDATE      = "lastupdate";
   static final String        KEY_DESCRIPTION     = "description";
   static final String        KEY_TIME            = "publicationTime";
   static final String        KEY_TRAVELTIMENORM  = "traveltimenorm";
   static final String        KEY_TRAVELTIMEDELAY = "traveltimedelay";

   /**
    * routeA and routeB hold the first and second parsed route. routeA also tells onResume whether
    * a parse has got that far.
    */
   private Route              routeA;
   private Route              routeB;
   private Route              routeC;
   private Route              routeD;

   private List<Route>        mRoutes             = new ArrayList<Route>();

   /**
    * Id of the traffic loader in the activity's LoaderManager. It must differ from every other
    * loader id used in that manager, because the id alone decides whether loadTraffic reuses a
    * loader.
    */
   private static final int   LOADER_TRAFFIC      = 3298273;

   @Override
   public void onCreate(final Bundle savedInstanceState)
   {
      super.onCreate(savedInstanceState);
   }

   @Override
   public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
   {
      final View v = inflater.inflate(R.layout.map_traffic, container, false);
      // Without this the fragment gets no onCreateOptionsMenu or onOptionsItemSelected calls, so
      // the refresh item would not appear.
      setHasOptionsMenu(true);
      return v;
   }

   @Override
   public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflator)
   {
      inflator.inflate(R.menu.menu_traffic, menu);
      // SRC_ATOP paints the header color only where the icon is opaque, so the icon keeps its
      // shape but takes that color.
      menu.findItem(R.id.refresh).getIcon().setColorFilter(getResources().getColor(R.color.textHeader), PorterDuff.Mode.SRC_ATOP);
   }

   @Override
   public boolean onOptionsItemSelected(final MenuItem item)
   {
      // Only refresh is handled here; any other item returns false and is left to other handlers.
      boolean b = false;
      switch (item.getItemId())
      {
         case R.id.refresh:
            loadTraffic();
            b = true;
            break;
      }
      return b;
   }

   @Override
   public void onResume()
   {
      super.onResume();


      getSherlockActivity().getSupportActionBar().setTitle(R.string.infoTitle);
      // routeA stays null until a parse returns the first route, so each resume retries the
      // download until then. After that, new data comes only from refresh.
      if (routeA == null) loadTraffic();

   }

   /**
    * Parsing XML response and setting it to the models
    * 
    * @param xmlResponse the traffic XML
    */
   private void parseRoutes(final String xmlResponse)
   {
      final XMLParser parser = new XMLParser();

      // Any failure while parsing or filling the views lands in the catch, which shows N/A instead
      // of values. This includes a failed download (null) and a non-numeric delay, since
      // getDelayTextColor throws NumberFormatException.
      try
      {
         final Document doc = parser.getDomElement(xmlResponse); // getting DOM element

         // Routes are taken by position: the first route element becomes A, the second becomes B,
         // and any further ones are ignored.
         final NodeList nl = doc.getElementsByTagName(KEY_ROUTE);

         // Get routes A and B
         routeA = parseRoute(parser, (Element) nl.item(0));
         routeB = parseRoute(parser, (Element) nl.item(1));
         setValues();

      }
      catch (final Exception e)
      {
         e.printStackTrace();
         setValuesUnknown();
         // Uses telrerelActivity as the context, not getActivity().
         Toast.makeText(telrerelActivity, getString(R.string.traffic_error), Toast.LENGTH_SHORT).show();
      }
   }

   /**
    * 
    * parse route and set values to Route model
    * 
    * @param parser the XML parser
    * @param element the route element
    * @return the parsed route
    */
   private Route parseRoute(final XMLParser parser, final Element element)
   {
      // Each field gets the text of the like-named child element from XMLParser.getValue. The
      // travel times stay strings and are parsed only to pick the delay color.
      final Route tmpRoute = new Route();
      tmpRoute.id = parser.getValue(element, KEY_ID);
      tmpRoute.name = parser.getValue(element, KEY_NAME);
      tmpRoute.description = parser.getValue(element, KEY_DESCRIPTION);
      tmpRoute.travelTimeNormal = parser.getValue(element, KEY_TRAVELTIMENORM);
      tmpRoute.travelTimeDelay = parser.getValue(element, KEY_TRAVELTIMEDELAY);

      return tmpRoute;
   }

   /**
    * Set the route values to the view's textfields - delay text color is red if > 0
    */
   private void setValues()
   {

      //route A
      ((TextView) getView().findViewById(R.id.route_a_normal)).setText(routeA.travelTimeNormal + " Min");
      ((TextView) getView().findViewById(R.id.route_a_delay)).setText("+ " + routeA.travelTimeDelay + " Min");
      ((TextView) getView().findViewById(R.id.route_a_delay)).setTextColor(getDelayTextColor(routeA.travelTimeDelay));

      //route B
      ((TextView) getView().findViewById(R.id.route_b_normal)).setText(routeB.travelTimeNormal + " Min");
      ((TextView) getView().findViewById(R.id.route_b_delay)).setText("+ " + routeB.travelTimeDelay + " Min");
      ((TextView) getView().findViewById(R.id.route_b_delay)).setTextColor(getDelayTextColor(routeB.travelTimeDelay));

      // The texts are written while still hidden, and hideLoading then swaps each spinner for its
      // text view. Example: normal "12" and delay "3" show as "12 Min" and "+ 3 Min", the latter
      // in red.
      hideLoading();
   }

   /**
    * Resets the delay color as well, so a red left by an earlier load does not stay on the N/A
    * text. Like setValues, it ends by hiding the spinners.
    */
   private void setValuesUnknown()
   {

      //route A
      ((TextView) getView().findViewById(R.id.route_a_normal)).setText("N/A");
      ((TextView) getView().findViewById(R.id.route_a_delay)).setText("N/A");
      ((TextView) getView().findViewById(R.id.route_a_delay)).setTextColor(getResources().getColor(R.color.textDefault));

      //route B
      ((TextView) getView().findViewById(R.id.route_b_normal)).setText("N/A");
      ((TextView) getView().findViewById(R.id.route_b_delay)).setText("N/A");
      ((TextView) getView().findViewById(R.id.route_b_delay)).setTextColor(getResources().getColor(R.color.textDefault));

      hideLoading();
   }

   /**
    * Check if delay is higher than 0 ( return color of red )
    * 
    * @param delay the delay in minutes
    * @return the text color for the delay
    */
   private int getDelayTextColor(final String delay)
   {
      // A null delay counts as no delay. Example: "5" parses to 5 > 0 and gives red, while "0" or
      // "-2" gives the default color.
      if (delay != null)
      {
         if (Integer.parseInt(delay) > 0) { return getResources().getColor(R.color.red); }
      }

      return getResources().getColor(R.color.textDefault);

   }

   /**
    * Show loading spinners and hide text
    */
   private void showLoading()
   {
      // Each value has a text view and a spinner view in the layout. Showing one hides the other,
      // and hideLoading does the reverse.
      getView().findViewById(R.id.route_a_normal).setVisibility(View.GONE);
      getView().findViewById(R.id.route_a_normal_loading).setVisibility(View.VISIBLE);
      getView().findViewById(R.id.route_a_delay).setVisibility(View.GONE);
      getView().findViewById(R.id.route_a_delay_loading).setVisibility(View.VISIBLE);

      getView().findViewById(R.id.route_b_normal).setVisibility(View.GONE);
      getView().findViewById(R.id.route_b_normal_loading).setVisibility(View.VISIBLE);
      getView().findViewById(R.id.route_b_delay).setVisibility(View.GONE);
      getView().findViewById(R.id.route_b_delay_loading).setVisibility(View.VISIBLE);
   }

   /**
    * Hide loading spinners and show text values
    */
   private void hideLoading()
   {
      //route A
      getView().findViewById(R.id.route_a_normal_loading).setVisibility(View.GONE);
      getView().findViewById(R.id.route_a_normal).setVisibility(View.VISIBLE);
      getView().findViewById(R.id.route_a_delay_loading).setVisibility(View.GONE);
      getView().findViewById(R.id.route_a_delay).setVisibility(View.VISIBLE);

      //route B
      getView().findViewById(R.id.route_b_normal_loading).setVisibility(View.GONE);
      getView().findViewById(R.id.route_b_normal).setVisibility(View.VISIBLE);
      getView().findViewById(R.id.route_b_delay_loading).setVisibility(View.GONE);
      getView().findViewById(R.id.route_b_delay).setVisibility(View.VISIBLE);

   }

   // ****************************************************************************************************
   // ****************************************** LOADERS ***********************************************
   // ****************************************************************************************************



   private void loadTraffic()
   {
      // The spinners go up first and come down only when onLoadFinished reaches parseRoutes, both
      // of whose branches call hideLoading.
      showLoading();
      final Loader<String> loader = telrerelActivity.getSupportLoaderManager().getLoader(LOADER_TRAFFIC);
      // On a new id, initLoader creates and starts the loader. Once one exists, restartLoader
      // drops its old result and starts a new download, where initLoader would hand back the old
      // data.
      if (loader == null)
      {
         telrerelActivity.getSupportLoaderManager().initLoader(LOADER_TRAFFIC, null, trafficLoader);
      }
      else
      {
         telrerelActivity.getSupportLoaderManager().restartLoader(LOADER_TRAFFIC, null, trafficLoader);
      }
   }

   /**
    * Callbacks for the traffic loader. The loader is built by TrafficLoader.newInstance with the
    * activity, and its string result goes to parseRoutes unchanged.
    */
   LoaderManager.LoaderCallbacks<String> trafficLoader = new LoaderManager.LoaderCallbacks<String>()
                                         {
                                            @Override
                                            public Loader<String> onCreateLoader(final int id, final Bundle args)
                                            {
                                               return TrafficLoader.newInstance( telrerelActivity);
                                            }

                                            @Override
                                            public void onLoadFinished(final Loader<String> loader, final String data)
                                            {
                                               MyLog.v("LoaderCallBack", "Traffic data received: " + data);
                                               parseRoutes(data);
                                            }

                                            @Override
                                            public void onLoaderReset(final Loader<String> loader)
                                            {

                                            }
                                         };

}
