/*
 * Lets the user switch two kinds of notifications: news, kept on the server for the device's
 * stored GCM registration id, and program, kept only in shared preferences. The news state is
 * requested when the view is created and changed through telrerelApi. onReceive handles the
 * results of the get and set calls from an intent carrying a web-service number and an HTTP
 * response code. While a news call is out, the toggles are hidden behind their progress bars.
 * isNewsEnabled changes only on a successful result, so after a failed change the image can be put
 * back.
 */
package nl.telrerel.vuurwerk.fragments.more;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import java.net.HttpURLConnection;

import nl.telrerel.vuurwerk.R;
import nl.telrerel.vuurwerk.app.MyLog;
import nl.telrerel.vuurwerk.data.Constants;
import nl.telrerel.vuurwerk.fragments.MyFragment;

public final class More_Notifications extends MyFragment implements View.OnClickListener
{
   private static final String LOG_TAG             = "More_Notifications";

   private SharedPreferences   mSharedPreferences;

   /**
    * isNewsEnabled is the last news state the server confirmed; isProgramEnabled mirrors the
    * stored program preference.
    */
   private boolean             isNewsEnabled;
   private boolean             isProgramEnabled;

   private ImageView           mImageViewNewsToggle;
   private ImageView           mImageViewProgramToggle;

   private ProgressBar         mNewsProgressBar;
   private ProgressBar         mProgramProgressBar;

   /**
    * Read from preferences in onCreateView. It may be null or empty, and then no news state is
    * requested.
    */
   private String              mGcmRegistrationId;

   @Override
   public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
   {
      // The private preferences file opened below holds both the registration id and the program
      // flag.
      final View view = inflater.inflate(R.layout.more_notifications, container, false);
      // Retrieve the shared preferences
      mSharedPreferences = this.telrerelActivity.getSharedPreferences("TELREREL-VUURWERK", Context.MODE_PRIVATE);

      mImageViewNewsToggle = (ImageView) view.findViewById(R.id.checkNews);
      mImageViewProgramToggle = (ImageView) view.findViewById(R.id.checkProgram);
      mNewsProgressBar = (ProgressBar) view.findViewById(R.id.moreProgressBarSwitchNews);
      mProgramProgressBar = (ProgressBar) view.findViewById(R.id.moreProgressBarSwitchProgram);

      mImageViewNewsToggle.setOnClickListener(this);
      mImageViewProgramToggle.setOnClickListener(this);

      // initToggleButtons reads mSharedPreferences, so it must come after the preferences are
      // opened.
      initToggleButtons(view);

      mGcmRegistrationId = mSharedPreferences.getString(Constants.GCM_CONSTANTS.GCM_REGISTRATION_ID, null);
      // Without a registration id nothing is requested, so the news toggle stays hidden behind the
      // spinner that initToggleButtons showed until some result reaches onReceive.
      if (!TextUtils.isEmpty(mGcmRegistrationId))
      {
         this.telrerelApi.getNotificationsSetting(mGcmRegistrationId);
      }
      else
      {
         MyLog.e(LOG_TAG, "GCM Registration not available.");
      }

      return view;
   }

   @Override
   public void onResume()
   {
      super.onResume();
      getSherlockActivity().getSupportActionBar().setTitle(R.string.moreNotifications);
   }

   @Override
   public void onReceive(final Context c, final Intent i)
   {
      MyLog.i(LOG_TAG, "----- onReceive() -----");

      mNewsProgressBar.setVisibility(View.GONE);
      mProgramProgressBar.setVisibility(View.GONE);
      mImageViewNewsToggle.setVisibility(View.VISIBLE);
      // Any result, success or error, ends the wait and shows both toggles again.
      mImageViewProgramToggle.setVisibility(View.VISIBLE);

      // *****************************
      // WEBSERVICENUMBER CHECK
      // *****************************
      final int webServiceType = i.getExtras().getInt("wsn");

      // *****************************
      // GET NOTIFICATIONS
      // *****************************
      if (webServiceType == Constants.WS_GETNOTIFICATIONSSETTINGS)
      {
         MyLog.d(LOG_TAG, "Result for WS_GETNOTIFICATIONSSETTINGS");
         // The extras carry the web-service number under "wsn" and the HTTP response code under
         // "r". Only HTTP_OK counts as success.
         final int responseCode = i.getExtras().getInt("r");

         if (responseCode != HttpURLConnection.HTTP_OK)
         {
            // handle error
            handleErrorMessage(responseCode);
         }
         else
         {
            // The flag is read from the intent extras, not from preferences. If it is missing,
            // getBoolean gives false and the toggle shows off.
            final boolean isSubscribed = i.getExtras().getBoolean(Constants.SP_PREF_NOTIF_NEW);
            MyLog.d(LOG_TAG, "isSubscribed: " + isSubscribed);
            isNewsEnabled = isSubscribed;
            setSwitchState(mImageViewNewsToggle, isSubscribed);
         }
      }
      // *****************************
      // SET NOTIFICATIONS
      // *****************************
      if (webServiceType == Constants.WS_SETNOTIFICATIONSSETTINGS)
      {
         MyLog.d(LOG_TAG, "Result for WS_SETNOTIFICATIONSSETTINGS");
         final int responseCode = i.getExtras().getInt("r");

         if (responseCode != HttpURLConnection.HTTP_OK)
         {
            // handle error; the image, switched at the tap, goes back to the state that was kept
            handleErrorMessage(responseCode);
            setSwitchState(mImageViewNewsToggle, isNewsEnabled);
         }
         else
         {
            // On success the server's reported state replaces the local one, which may differ from
            // the state asked for at the tap.
            final boolean isSubscribed = i.getExtras().getBoolean(Constants.MSG_REGISTERED_FOR_NEWS_NOTIFICATIONS);
            MyLog.d(LOG_TAG, "isSubscribed: " + isSubscribed);
            isNewsEnabled = isSubscribed;
            setSwitchState(mImageViewNewsToggle, isSubscribed);
         }
      }

   }

   @Override
   public void onClick(final View v)
   {
      MyLog.i(LOG_TAG, "----- onClick() -----");
      switch (v.getId())
      {
         case R.id.checkNews:
            // Asks for the opposite of the last confirmed state. Both toggles stay hidden until
            // onReceive, so a second tap cannot send another request meanwhile.
            switchNewsItems(!isNewsEnabled);
            mNewsProgressBar.setVisibility(View.VISIBLE);
            mProgramProgressBar.setVisibility(View.VISIBLE);
            mImageViewNewsToggle.setVisibility(View.GONE);
            mImageViewProgramToggle.setVisibility(View.GONE);
            break;
         case R.id.checkProgram:
            // The program setting is local only, so it changes at once, with no request or
            // spinner.
            switchMyProgram();
            break;
      }
   }

   private void initToggleButtons(final View view)
   {
      mImageViewNewsToggle.setVisibility(View.GONE); // Will be shown after call on server
      // Only the news row waits for the server; the program row is drawn at once from preferences.
      mNewsProgressBar.setVisibility(View.VISIBLE);

      isProgramEnabled = mSharedPreferences.getBoolean(Constants.SP_PREF_NOTIF_PROGRAM, false); // switch off by default
      setSwitchState(mImageViewProgramToggle, isProgramEnabled);
   }

   private void switchNewsItems(final boolean isSubscribed)
   {
      MyLog.i(LOG_TAG, "----- switchNewsItems(" + isSubscribed + ") -----");
      // The image switches before the server answers. onReceive later confirms it or restores
      // isNewsEnabled, which this method leaves unchanged.
      setSwitchState(mImageViewNewsToggle, isSubscribed);
      if (isSubscribed)
      {
         // Subscribe device for news
         this.telrerelApi.setNotificationsSetting(true, mGcmRegistrationId);
      }
      else
      {
         // Unsubscribe device from news
         this.telrerelApi.setNotificationsSetting(false, mGcmRegistrationId);
      }
   }

   private void setSwitchState(final ImageView toggleView, final boolean isActive)
   {
      MyLog.i(LOG_TAG, "----- setSwitchState(" + isActive + ") -----");
      if (isActive)
      {
         toggleView.setImageResource(R.drawable.toggle_on);
      }
      else
      {
         toggleView.setImageResource(R.drawable.toggle_off);
      }
   }

   private void switchMyProgram()
   {
      MyLog.i(LOG_TAG, "----- switchMyProgram() -----");
      if (isProgramEnabled)
      {
         isProgramEnabled = false;
         mImageViewProgramToggle.setImageResource(R.drawable.toggle_off);
      }
      else
      {
         isProgramEnabled = true;
         mImageViewProgramToggle.setImageResource(R.drawable.toggle_on);
      }
      // The new state is then written under SP_PREF_NOTIF_PROGRAM with commit, which writes
      // synchronously, so initToggleButtons reads it the next time the view is created.
      setSwitchState(mImageViewProgramToggle, isProgramEnabled);

      // Store value locally
      mSharedPreferences.edit().putBoolean(Constants.SP_PREF_NOTIF_PROGRAM, isProgramEnabled).commit();
   }
}
