/*
 * Shows a dialog holding a WebView with JavaScript enabled, plus a close control that dismisses
 * it. The WebView loads either a URL or an HTML string. newInstance stores both values in the
 * argument Bundle, onCreate reads them back and onCreateView loads the page. Keeping them in the
 * arguments lets the framework restore them when it recreates the fragment.
 */
package com.solviria.adisales.fragments;

import android.annotation.SuppressLint;
import android.app.DialogFragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.solviria.adisales.R;

public class WebViewDialogFragment extends DialogFragment
{
    public static final String TAG = "WebViewDialogFragment";
    private static final String CONTENT_KEY = "content";
    private static final String IS_WEB_ADDRESS_KEY = "is_web_address";

    private String mContent;
    private boolean mLoadWebAddress;

    /**
     * content is loaded as a URL when isWebAddress is true, and as HTML markup otherwise.
     */
    public static WebViewDialogFragment newInstance(String content, boolean isWebAddress)
    {
        Bundle args = new Bundle();
        args.putString(CONTENT_KEY, content);
        args.putBoolean(IS_WEB_ADDRESS_KEY, isWebAddress);
        WebViewDialogFragment fragment = new WebViewDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.AchievementDetailDialogTheme);

        Bundle args = getArguments();
        // Without arguments, mContent stays null and mLoadWebAddress stays false, so the null is
        // handed to the WebView as HTML data.
        if (args != null)
        {
            mContent = args.getString(CONTENT_KEY);
            mLoadWebAddress = args.getBoolean(IS_WEB_ADDRESS_KEY);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.web_view_dialog_fragment_layout, container, false);
        initViewsAndData(view);
        return view;
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initViewsAndData(View view)
    {
        view.findViewById(R.id.webViewDialogFragmentCloseImageView).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dismiss();
            }
        });
        WebView webView = view.findViewById(R.id.webViewDialogFragmentWebView);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // another app.
        webView.setWebViewClient(new WebViewClient());
        if (mLoadWebAddress)
            webView.loadUrl(mContent);
        else
            webView.loadDataWithBaseURL(null, mContent, "text/html", "UTF-8", null);
    }
}
