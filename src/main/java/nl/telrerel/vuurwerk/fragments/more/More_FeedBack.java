/*
 * Shows a feedback web form in a WebView with JavaScript on, keeping the page behind a progress
 * bar until the WebView first reports progress or an error.
 */
package nl.telrerel.vuurwerk.fragments.more;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import nl.telrerel.vuurwerk.R;
import nl.telrerel.vuurwerk.fragments.MyFragment;

public class More_FeedBack extends MyFragment
{
   private WebView             feedbackWeb;
   private ProgressBar         progressBar;

   /**
    * The annotation silences the lint warning raised by setJavaScriptEnabled(true) below.
    */
   @SuppressLint("SetJavaScriptEnabled")
   @Override
   public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
   {

      final View v = inflater.inflate(R.layout.more_feedback, container, false);

      feedbackWeb = (WebView) v.findViewById(R.id.FeedbackWeb);
      progressBar = (ProgressBar) v.findViewById(R.id.progressBar);

      feedbackWeb.getSettings().setJavaScriptEnabled(true);

      feedbackWeb.setWebChromeClient(new WebChromeClient()
      {
         @Override
         public void onProgressChanged(final WebView view, final int progress)
         {
            // Runs on the first progress report of any value, not only at 100, so the page can
            // become visible while it is still loading.
            progressBar.setVisibility(View.INVISIBLE);
            feedbackWeb.setVisibility(View.VISIBLE);
         }
      });

      feedbackWeb.setWebViewClient(new WebViewClient()
      {

         @Override
         public void onReceivedError(final WebView view, final int errorCode, final String description, final String failingUrl)
         {
            // The toast puts a fixed prefix before the WebView's own error description. The page
            // is shown anyway so the screen is not left on the spinner.
            Toast.makeText(getActivity(), "Oh no! " + description, Toast.LENGTH_SHORT).show();

            progressBar.setVisibility(View.INVISIBLE);
            feedbackWeb.setVisibility(View.VISIBLE);
         }
      });

      // The page starts hidden with the spinner shown; one of the two client callbacks above
      // reverses this.
      feedbackWeb.setVisibility(View.INVISIBLE);
      progressBar.setVisibility(View.VISIBLE);

      feedbackWeb.loadUrl("https://spreadsheets.google.com/a/feedback-org.example/spreadsheet/embeddedform?formkey=FORM_KEY_PLACEHOLDER");

      return v;
   }

   @Override
   public void onResume()
   {
      super.onResume();

   }
}
