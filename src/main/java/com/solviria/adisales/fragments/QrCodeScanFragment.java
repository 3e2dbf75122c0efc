/*
 * A base fragment for screens that scan one QR code with the camera through CompoundBarcodeView;
 * subclasses decide what to do with the text. onCreateView sets the view to scan QR codes only,
 * using the subclass's inverted choice, arms a single decode, and then asks for camera permission
 * if it is not held. onResume and onPause start and stop the camera view. A good read calls
 * proceedQrCodeData with the text. A null result shows a dialog whose button arms another single
 * decode. Two showInformationDialog overloads give subclasses alert dialogs whose buttons dismiss
 * by default.
 */
package com.solviria.adisales.fragments;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solviria.adisales.R;
import com.solviria.adisales.activity.MainActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.ResultPoint;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.CompoundBarcodeView;

import java.util.List;

/**
 * Abstract: subclasses must answer isInvertedScan before the view is built and handle each decoded
 * text.
 */
public abstract class QrCodeScanFragment extends AdiBaseFragment {

    /**
     * Matched in onRequestPermissionsResult; support fragments only accept request codes that fit
     * in the lower 16 bits, and 10213 does.
     */
    private static final int CAMERA_PERMISSION_REQUEST_CODE = 10213;

    /**
     * Null before onCreateView and after onDetach, which is why onResume and onPause check it
     * before use.
     */
    protected CompoundBarcodeView compoundBarcodeView;
    protected String contactQrCodeText;

    /**
     * Host activity, cast in onCreateView; it is package-private, so subclasses in this package
     * can reach it.
     */
    MainActivity parent;

    /**
     * decodeSingle delivers at most one result per call, so every path that should keep scanning
     * has to arm it again.
     */
    protected BarcodeCallback barcodeCallback = new BarcodeCallback() {
        @Override
        public void barcodeResult(BarcodeResult result) {
            // A read counts only when both the result and its text are non-null; anything else
            // goes to the error dialog.
            if (result != null && result.getText() != null) {
                proceedQrCodeData(result.getText());
            } else {
                showInformationDialog(getString(R.string.add_contact_camera_cant_read_qr_code_error_title),
                        getString(R.string.add_contact_camera_cant_read_qr_code_error_msg),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // Arms a new single decode once the user acknowledges the error,
                                // so the camera keeps scanning.
                                compoundBarcodeView.decodeSingle(barcodeCallback);
                            }
                        });
            }

        }

        @Override
        public void possibleResultPoints(List<ResultPoint> resultPoints) {
            // Candidate points are only logged and have no effect on the result.
            Log.d("Possible", "res");
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_qr_code_scan, container, false);
        parent = (MainActivity) getActivity();
        // This Intent is never started; it only carries the extras that initializeFromIntent
        // reads: QR_CODE as the only format, and the subclass's inverted flag.
        Intent i = new Intent();
        i.putExtra("SCAN_FORMATS", BarcodeFormat.QR_CODE.name());
        i.putExtra("INVERTED_SCAN", isInvertedScan());
        compoundBarcodeView = view.findViewById(R.id.barCodeView);

        compoundBarcodeView.setStatusText("");
        compoundBarcodeView.initializeFromIntent(i);
        compoundBarcodeView.decodeSingle(barcodeCallback);

        // The return value is ignored here; a denial is handled in onRequestPermissionsResult, and
        // the camera itself runs only between onResume and onPause.
        handlePermission(Manifest.permission.CAMERA, CAMERA_PERMISSION_REQUEST_CODE);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (compoundBarcodeView != null)
            compoundBarcodeView.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (compoundBarcodeView != null)
            compoundBarcodeView.pause();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the view reference once the fragment is detached, which the null checks in
        // onResume and onPause rely on.
        compoundBarcodeView = null;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == CAMERA_PERMISSION_REQUEST_CODE) {
            // An empty result array, which comes from an interrupted request, counts as a denial;
            // only a message is shown, and permission is not asked for again.
            if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                showInformationDialog(getString(R.string.add_contact_camera_permission_error_title),
                        getString(R.string.add_contact_camera_permission_error_msg), null);
            }
        }
    }

    /**
     * Returns true if the permission is already held; otherwise it starts the request and returns
     * false, leaving the outcome to onRequestPermissionsResult.
     */
    protected boolean handlePermission(String permission, int permissionRequestCode) {
        if (ContextCompat.checkSelfPermission(getContext(), permission)
                == PackageManager.PERMISSION_DENIED) {
            requestPermissions(new String[]{permission}, permissionRequestCode);
            return false;
        } else {
            return true;
        }
    }

    protected void showInformationDialog(String title,
                                         String message,
                                         String posButton,
                                         String negButton,
                                         DialogInterface.OnClickListener posButtonClick,
                                         DialogInterface.OnClickListener negButtonClick) {
        // Either listener may be null; a null one is replaced by a listener that only dismisses
        // the dialog.
        new AlertDialog.Builder(getContext()).setCancelable(true)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(posButton, posButtonClick != null ? posButtonClick : new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(negButton, negButtonClick != null ? negButtonClick : new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create()
                .show();
    }

    /**
     * One-button version with the done label; the failed-read path passes a listener here that
     * restarts decoding.
     */
    protected void showInformationDialog(String title, String message, DialogInterface.OnClickListener doneButtonListener) {
        new AlertDialog.Builder(getContext()).setCancelable(true)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(getString(R.string.done), doneButtonListener != null ? doneButtonListener : new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create()
                .show();
    }

    public abstract void sendQRCodeToApi(String qrCode);

    /**
     * Called from barcodeCallback with the text of each good read.
     */
    public abstract void proceedQrCodeData(String qrCode);

    /**
     * Read once in onCreateView and passed as the INVERTED_SCAN extra.
     */
    public abstract boolean isInvertedScan();
}
