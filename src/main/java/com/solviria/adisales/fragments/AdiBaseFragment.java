/*
 * Base fragment that gives subclasses lazily created helpers and guarded user messages. The
 * connection detector and preferences wrapper are built on first use and reused for the fragment's
 * lifetime. Toasts and dialogs are silently skipped when the fragment has no activity or is not
 * added.
 */
package com.solviria.adisales.fragments;

import android.support.annotation.StringRes;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.widget.Toast;

import com.solviria.adisales.utils.InternetConnectionDetector;
import com.solviria.adisales.utils.MySharedPreferences;

public class AdiBaseFragment extends Fragment {

    private InternetConnectionDetector mInternetConnectionDetector;
    private MySharedPreferences mPrefs;

    /**
     * The first call needs an attached activity, because the detector is built from its
     * application context.
     */
    protected InternetConnectionDetector internetConnectionDetector() {
        if (mInternetConnectionDetector == null) {
            mInternetConnectionDetector = new InternetConnectionDetector(getActivity().getApplicationContext());
        }
        return mInternetConnectionDetector;
    }

    protected MySharedPreferences prefsInstance() {
        if (mPrefs == null) {
            mPrefs = new MySharedPreferences(getContext());
        }
        return mPrefs;
    }

    /**
     * A null or empty message shows nothing.
     */
    protected void showToast(String message) {
        if (getActivity() == null || !isAdded()) return;
        if (!TextUtils.isEmpty(message)) Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
    }

    protected void showToast(@StringRes int message) {
        if (getActivity() == null || !isAdded()) return;
        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();

    }

    protected void showBasicDialog(String title, String message) {
        if(getActivity() == null || !isAdded()) return;
        new AlertDialog.Builder(getActivity()).setTitle(title).setMessage(message).
                setPositiveButton(android.R.string.ok, null).
                create().show();
    }

    /**
     * The attachment check comes before getString, which needs the fragment to be attached.
     */
    protected void showBasicDialog(@StringRes int title, @StringRes int message) {
        if(getActivity() == null || !isAdded()) return;
        showBasicDialog(getString(title), getString(message));
    }

}
