/*
 * Full-screen, title-less dialog showing an animated loading indicator and a message text. The
 * constructor inflates and binds the layout and sets up the window; show starts the indicator
 * before displaying the dialog, and cancelling hides it.
 */
package com.solviria.adisales.widgets;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.solviria.adisales.R;
import com.wang.avi.AVLoadingIndicatorView;

public class MyProgressDialog extends Dialog {

    private TextView message_tv;
    private AVLoadingIndicatorView loadingIndicator;

    public MyProgressDialog(final Context context) {
        super(context, R.style.DialogTransparentTheme);

        View contentView = LayoutInflater.from(context).inflate(R.layout.progress_dialog,null);

        // Must run before setContentView, since Android rejects window feature requests once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(context, R.color.progress_dialog_bg)));
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        setTitle(null);
        setCancelable(true);
        // The listener reads loadingIndicator, which is assigned only below; this works because
        // cancellation can only happen after the constructor returns.
        setOnCancelListener(new OnCancelListener() {

            public void onCancel(DialogInterface dialog) {
                loadingIndicator.hide();
                cancel();
            }
        });

        message_tv = contentView.findViewById(R.id.message_tv);
        loadingIndicator = contentView.findViewById(R.id.loadingIndicator);
        setContentView(contentView);
    }

    @Override
    public void show() {
        // Any exception from starting the indicator or showing the window is dropped, so the
        // dialog may simply not appear.
        try {
            this.loadingIndicator.show();
            super.show();
        } catch (Exception ex) {

        }
    }

    public void setMessage(String message) {
        message_tv.setText(message);
    }
}
