package com.solviria.adisales.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.solviria.adisales.activity.AdiBaseActivity;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Static helpers shared by the screens: logging, date texts, toasts, the dialer and mail intents
 * and the notes export.
 */
public class AppGlobal {

    public static void Log(String tag, String msg) {
        android.util.Log.d(tag, msg);
    }

    /**
     * Reformats a date text from inPattern to outPattern in the default locale. For example
     * "2019-03-05T14:05:00" with "yyyy-MM-dd'T'HH:mm:s" and "hh:mm a" gives "02:05 PM". A null or
     * unparseable value gives "", so the result can be compared and shown without a null check.
     */
    public static String formatDate(String inPattern, String outPattern, String value) {
        try {
            Date date = new SimpleDateFormat(inPattern, Locale.getDefault()).parse(value);
            return new SimpleDateFormat(outPattern, Locale.getDefault()).format(date);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Milliseconds of a raw "yyyy-MM-dd'T'HH:mm:s" value in the device's time zone, 0 when it
     * cannot be parsed.
     */
    public static Long getMillis(String value) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:s", Locale.getDefault()).parse(value).getTime();
        } catch (Exception e) {
            return 0L;
        }
    }

    public static long getCurrentTime() {
        return System.currentTimeMillis();
    }

    /**
     * True when a "yyyy-MM-dd hh:mm a" text lies in the past. An unparseable text counts as not
     * passed.
     */
    public static boolean checkIfDateIsPassed(String dateTime) {
        try {
            Date date = new SimpleDateFormat("yyyy-MM-dd hh:mm a", Locale.getDefault()).parse(dateTime);
            return date.getTime() < getCurrentTime();
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Now as "yyyy-MM-dd HH:mm:ss".
     */
    public static String currentDate() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());
    }

    /**
     * Opens the dialer with a "tel:" uri, without calling.
     */
    public static void requestDialCall(Activity activity, String uri) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse(uri)));
        } catch (ActivityNotFoundException e) {
            Toast(activity, "No phone app found");
        }
    }

    public static void requestSendEmail(Activity activity, String address) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", address, null)));
        } catch (ActivityNotFoundException e) {
            Toast(activity, "No email app found");
        }
    }

    /**
     * Writes the lines one after the other to name.txt in the shared Documents folder and tells
     * where. Without the storage permission it only asks for it; the user exports again once it is
     * granted.
     */
    public static void WriteFile(Activity activity, List<String> lines, String name) {
        if (activity instanceof AdiBaseActivity) {
            AdiBaseActivity baseActivity = (AdiBaseActivity) activity;
            if (!baseActivity.hasPermission(baseActivity.REQUEST_STORAGE_PERMISSION))
                return;
        }
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS);
        dir.mkdirs();
        File file = new File(dir, name + ".txt");
        FileWriter writer = null;
        try {
            writer = new FileWriter(file);
            for (String line : lines)
                writer.write(line);
            writer.flush();
            Toast(activity, "Notes saved to " + file.getAbsolutePath());
        } catch (IOException e) {
            e.printStackTrace();
            Toast(activity, "The notes could not be saved");
        } finally {
            try {
                if (writer != null) writer.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static void Toast(Context context, String text) {
        android.widget.Toast.makeText(context, text, android.widget.Toast.LENGTH_SHORT).show();
    }
}
