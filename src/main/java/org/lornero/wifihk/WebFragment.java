/*
 * Shows one web page, given as the ArgumentKeyURL fragment argument, in a WebView with JavaScript
 * on. onCreate reads the URL and sends an analytics screen view named by which page it is;
 * onCreateView loads it. Once loaded, each link the page follows is handed to another app through
 * a chooser rather than opened in the WebView. The host must be MainActivity.
 */
package org.lornero.wifihk;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.MailTo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import org.lornero.wifihk.utilities.Log;

public class WebFragment extends Fragment {
	private static final String GAScreenNameUserGuide = "UserGuidePage";
	private static final String GAScreenNameAboutUs = "AboutUsPage";
	private static final String Tag = "WebFragment";
	public static final String FragmentTag = "WebFragment";
	public static final String ArgumentKeyURL = "URL";

	private Bundle args;
	private String url;
	private MainActivity mainActivity;
	private WebView webview;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		mainActivity = (MainActivity) getActivity();
		args = this.getArguments();

		try {

			url = args.getString(ArgumentKeyURL);

		} catch (Exception e) {

			e.printStackTrace();

		}
		// Get tracker.
		Tracker t = ((WiFiHKApplication) mainActivity.getApplication())
				.getTracker(WiFiHKApplication.TrackerName.APP_TRACKER);
		// Instructions and FAQ URLs count as the user guide; any other URL counts as the about
		// page.
		if (url.contentEquals(this.getString(R.string.url_web_instructions))
				|| url.contentEquals(this.getString(R.string.url_web_faq))) {

			// Set screen name.
			t.setScreenName(GAScreenNameUserGuide);

		} else {

			// Set screen name.
			t.setScreenName(GAScreenNameAboutUs);

		}

		// Send a screen view.
		t.send(new HitBuilders.AppViewBuilder().setNewSession().build());

	}

	@Override
	public void onStart() {
		super.onStart();
		GoogleAnalytics.getInstance(mainActivity).reportActivityStart(mainActivity); // GA
	}

	@Override
	public void onStop() {
		super.onStop();
		GoogleAnalytics.getInstance(mainActivity).reportActivityStop(mainActivity); // GA
	}

    @SuppressLint("SetJavaScriptEnabled")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_web, container, false);

		webview = (WebView) view.findViewById(R.id.webview);

		try {

			webview.getSettings().setJavaScriptEnabled(true);
			// The nested WebViewClient class below, which shadows android.webkit.WebViewClient in
			// this file.
			WebViewClient webViewClient = new WebViewClient();
			webview.setWebViewClient(webViewClient);
			webview.setWebChromeClient(new WebChromeClient());
			webview.loadUrl(url);

		} catch (Exception e) {

			e.printStackTrace();

		}

		return view;

	}

	/**
	 * Returns true for every URL, so the WebView never navigates itself and only the page given to
	 * loadUrl is shown.
	 */
	private class WebViewClient extends android.webkit.WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {

			if (url.startsWith("mailto:")) {

				MailTo mt;

				try {

					// The parsed recipient goes into EXTRA_EMAIL, and the message/rfc822 type lets
					// the chooser offer mail apps.
					mt = MailTo.parse(url);
					Intent i = new Intent(Intent.ACTION_SEND);
					i.setData(Uri.parse("mailto:"));
					i.putExtra(Intent.EXTRA_EMAIL, new String[] { mt.getTo() });
					i.setType("message/rfc822");
					startActivity(Intent.createChooser(i, ""));

				} catch (Exception e) {

					e.printStackTrace();

				} finally {

					// Runs whether or not the chooser started, redrawing the current page.
					view.reload();

				}

				return true;

			} else {

				try {
					Log.d(Tag, "url: " + url);
					// Any other link opens through an ACTION_VIEW chooser; a failure to start one
					// is only printed.
					Intent i = new Intent(Intent.ACTION_VIEW);
					i.setData(Uri.parse(url));
					startActivity(Intent.createChooser(i, ""));

				} catch (Exception e) {

					e.printStackTrace();

				}

			}

			return true;
		}
	}
}
