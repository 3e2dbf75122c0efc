/*
 * Shows one piece of content in a WebView, picked by a JSON parameters string: a remote URL, an
 * HTML file or image from the app assets, or an FAQ answer given as an HTML fragment. newInstance
 * stores the JSON, onCreateView binds the views, and onViewCreated parses the JSON into fields
 * before setupWebView configures and loads the page. Tapped http links open in a Custom Tab
 * instead of the WebView.
 */
package com.solviria.adisales.fragments;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.customtabs.CustomTabsIntent;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.solviria.adisales.R;
import com.solviria.adisales.utils.AppGlobal;

import org.json.JSONObject;

public class WebViewFragment extends AdiBaseFragment {

	/**
	 * Prefix for asset content: the html and image types put it before the url parameter, so
	 * "help.html" becomes PATH_ASSETS + "help.html".
	 */
	public static final String PATH_ASSETS = "file:///android_asset/";
	/**
	 * Accepted contentType values; any other value is loaded like TYPE_URL.
	 */
	public static final String TYPE_HTML = "html";
	public static final String TYPE_IMAGE = "image";
	public static final String TYPE_URL = "url";
	public static final String TYPE_FAQ_ANSWER = "faq_answer";
	private ProgressBar progress;
	private WebView webView;
	private String url, answerHtml, contentType;
	private boolean isZoomable;
	private int scale;


	/**
	 * Use this factory method to create a new instance
	 * of this fragment using the provided parameters.
	 *
	 * @return A new instance of fragment WebViewFragment.
	 */
	public static WebViewFragment newInstance(String parameters) {
		WebViewFragment fragment = new WebViewFragment();
		Bundle args = new Bundle();
		// parameters must be a JSON object string with at least "contentType" and "isZoomable".
		// onViewCreated fails without them.
		args.putString("parameters", parameters);
		fragment.setArguments(args);
		return fragment;
	}

	public WebViewFragment() {
		// Required empty public constructor
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_web_view, container, false);
		return setViews(view);
	}

	private View setViews(View view) {
		webView = view.findViewById(R.id.webView);
		progress = view.findViewById(R.id.progress);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		try {
			// Missing arguments, bad JSON or a missing required key all land in the catch below,
			// which skips setupWebView, so nothing loads. optString yields an empty string when
			// url is absent.
			JSONObject jsonObject = new JSONObject((String) getArguments().get("parameters"));
			url = jsonObject.optString("url");
			contentType = jsonObject.getString("contentType");
			//Enables image zooming/panning or not.
			isZoomable = jsonObject.getBoolean("isZoomable");
			//Initial scale of the web view; 1 when not given.
			scale = jsonObject.has("initScale") ? jsonObject.getInt("initScale") : 1;
			//If a html comes from faq page
			if (contentType.equals(TYPE_FAQ_ANSWER)) {
				answerHtml = jsonObject.getString("answerHtml");
			}
			setupWebView();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Needs the fragment attached, since getContext supplies the toolbar colours and getActivity
	 * launches the tab.
	 */
	private void openWebLink(Uri uri) {
		CustomTabsIntent customTabsIntent = new CustomTabsIntent.Builder()
				.setToolbarColor(ContextCompat.getColor(getContext(), R.color.colorPrimary))
				.setSecondaryToolbarColor(ContextCompat.getColor(getContext(), R.color.colorPrimaryDark))
				.build();
		customTabsIntent.launchUrl(getActivity(), uri);
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void setupWebView() {
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setJavaScriptEnabled(true);
		// The client returns true for links it hands off and false to let the WebView load them
		// itself.
		webView.setWebViewClient(new WebViewClient() {
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// Hides the spinner shown before loading; this runs after each finished page,
				// including later navigations.
				progress.setVisibility(View.GONE);
			}


			@TargetApi(Build.VERSION_CODES.N)
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest webResourceRequest) {
				try {
					// This overload is only called from API 24 on, so the check passes there and
					// other paths return false.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
						Uri uri = webResourceRequest.getUrl();
						if (uri == null) {
							return false;
						}
						if (uri.toString().startsWith("http")) {
							openWebLink(uri);
							return true;
						} else if (uri.toString().contains("tel:")) {
							AppGlobal.requestDialCall(getActivity(), uri.toString());
							return true;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					return super.shouldOverrideUrlLoading(view, webResourceRequest);
				}
				return false;
			}


			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				try {
					// Below API 24 only this overload decides, opening http links in a Custom Tab;
					// from API 24 on it returns false and leaves the choice to the request
					// overload.
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
						AppGlobal.Log("override_url", "url= " + url);
						if (url != null && url.startsWith("http")) {
							openWebLink(Uri.parse(url));
						} else {
							return false;
						}
						return true;
					} else {
						return false;
					}
				} catch (Exception e) {
					e.printStackTrace();
					return super.shouldOverrideUrlLoading(view, url);
				}
			}
		});

		// Shown before the load starts and hidden again in onPageFinished.
		progress.setVisibility(View.VISIBLE);
		// Replaces the earlier true setting, so pinch zoom follows isZoomable, while the on-screen
		// zoom buttons stay hidden.
		webView.getSettings().setBuiltInZoomControls(isZoomable);
		webView.getSettings().setDisplayZoomControls(false);
		switch (contentType) {
			case TYPE_URL:
			// Unknown content types fall into this branch and load url as given.
			default:
				webView.loadUrl(url);
				break;

			case TYPE_HTML:
				webView.loadUrl(PATH_ASSETS + url);
				break;

			case TYPE_IMAGE:
				// scale is the initScale parameter, passed as the percentage setInitialScale
				// takes.
				webView.setInitialScale(scale);
				webView.getSettings().setLoadWithOverviewMode(true);
				webView.getSettings().setUseWideViewPort(true);
				// Wraps the asset image in a page whose img is 100% wide with no margin, so the
				// image fills the view width.
				String htmlImage = "<html><head></head><body style=\"margin: 0; border: 0;\"><img style=\"width: 100%\" src=\"" + PATH_ASSETS + url + "\"></body></html>";
				webView.loadDataWithBaseURL(null, htmlImage, "text/html", "utf-8", null);
				break;

			case TYPE_FAQ_ANSWER:
				webView.getSettings().setUseWideViewPort(true);
				webView.getSettings().setLoadWithOverviewMode(true);
				// answerHtml is a format argument, not the pattern, so a percent sign inside it is
				// kept; the viewport tag sizes the page to the device width.
				webView.loadDataWithBaseURL(null, String.format("<html><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"></head><body>%s</body></html>", answerHtml), "text/html", "UTF-8", null);
				break;
		}
	}

	/**
	 * webView stays null until onCreateView runs, so before that this reports no history.
	 */
	public boolean canGoBack() {
		if (webView != null)
			return webView.canGoBack();
		return false;
	}

	public void goBack() {
		if (webView != null)
			webView.goBack();

	}


}
