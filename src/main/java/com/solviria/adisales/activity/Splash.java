/*
 * Splash screen that starts a background fetch of event data and then opens the next screen after
 * a fixed delay. When the fetch succeeds, the parsed event is saved into preferences. On Android O
 * and later it also registers a high-importance notification channel. After two seconds it opens
 * either the main screen or the login screen, depending on the stored login flag. The fetch and
 * the timed navigation run independently: navigation never waits for the network reply, so the
 * event may be stored after the splash has closed, or not at all.
 */
package com.solviria.adisales.activity;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.solviria.adisales.R;
import com.solviria.adisales.api.APIs;
import com.solviria.adisales.api.AdiSalesApiClient;
import com.solviria.adisales.deserializer.AdiSalesEventDeserializer;
import com.solviria.adisales.models.AdiSalesEvent;
import com.google.gson.GsonBuilder;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class Splash extends AdiBaseActivity {

    /**
     * Delay in milliseconds before leaving the splash screen.
     */
    private static final int SPLASH_TIME_OUT = 2000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        getEvent();
        // Notification channels exist only from API 26 (O), so the block is skipped on older
        // versions; creating a channel whose id already exists does nothing.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            String channelId = getString(R.string.default_notification_channel_id);
            String channelName = getString(R.string.default_notification_channel_name);
            NotificationManager notificationManager =
                    getSystemService(NotificationManager.class);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(new NotificationChannel(channelId,
                        channelName, NotificationManager.IMPORTANCE_HIGH));
            }
        }
        // getEvent above returns at once because the request is only enqueued, so the network call
        // does not lengthen this delay.
        waitToGo();
    }

    private void getEvent() {
        // The converter's Gson instance has a custom deserializer registered for AdiSalesEvent, so
        // response bodies are parsed by that class rather than by Gson's default field mapping.
        Retrofit retrofit = AdiSalesApiClient.retrofit(GsonConverterFactory.create(new GsonBuilder()
                .registerTypeAdapter(AdiSalesEvent.class, new AdiSalesEventDeserializer())
                .create()));
        APIs.CertainAPI api = retrofit.create(APIs.CertainAPI.class);
        // Passed to getEvent as request parameters; it holds a single includeList entry.
        final Map<String, String> eventParams = new HashMap<String, String>();
        eventParams.put("includeList", "questions");
        retrofit2.Call<AdiSalesEvent> call = api.getEvent("Event/usfaetraining/analogdeviceadvanced-2701/", eventParams);
        // enqueue runs the request off the main thread, and Retrofit on Android delivers the
        // callbacks back on the main thread.
        call.enqueue(new Callback<AdiSalesEvent>()
        {
            @Override
            public void onResponse(Call<AdiSalesEvent> call, Response<AdiSalesEvent> response)
            {
                // Non-2xx responses are logged and dropped, leaving any previously stored event
                // unchanged.
                if (!response.isSuccessful())
                {
                    Log.w("GET_EVENT", "failure: " + response.errorBody().toString());
                    return;
                }
                AdiSalesEvent event = response.body();
                if (event == null)
                {
                    Log.w("GET_EVENT", "empty body");
                    return;
                }
                // Only a successful response with a non-null body replaces the stored event.
                prefsInstance().setEvent(event);
            }

            @Override
            public void onFailure(Call<AdiSalesEvent> call, Throwable t)
            {
                // Network or parsing errors are logged only; there is no retry.
                Log.e("GET_EVENT", "failure: " + t.getMessage(), t);
            }
        });
    }

    private void goToMainActivity() {
        startActivity(new Intent(Splash.this, MainActivity.class));
        // finish removes the splash from the back stack, so pressing Back on the next screen does
        // not return here.
        finish();
        // Called right after startActivity and finish so that a cross-fade replaces the default
        // transition.
        overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
    }

    private void goToLoginActivity() {
        LoginActivity.start(this);
        finish();
        overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
    }

    public void waitToGo(){
        // Read once, before the delay, so a login change during the two seconds is not seen.
        final boolean isLoggedIn = prefsInstance().getIsUserLogin();

        // new Handler() binds to the current thread's looper, which is the main thread because
        // waitToGo is called from onCreate.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Left during the wait: the user has gone, so nothing is opened.
                if (isFinishing()) return;
                if(isLoggedIn) {
                    goToMainActivity();
                } else {
                    goToLoginActivity();
                }
            }
        }, SPLASH_TIME_OUT);
    }
}
