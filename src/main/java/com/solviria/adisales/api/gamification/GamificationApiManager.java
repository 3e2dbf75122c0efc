/*
 * Each public method wraps its Retrofit request in a CallMaker and passes it to call together with
 * the listeners. call either uses the stored token straight away or first posts to "token" and
 * stores the new token and expiration, and then hands over to send. send builds the request with
 * the current token and routes a non-null body to onSuccess and anything else to onFailure. All
 * calls share one service instance and the token kept in MySharedPreferences.
 */
package com.solviria.adisales.api.gamification;

import android.content.Context;

import com.solviria.adisales.api.AdiSalesApiClient;
import com.solviria.adisales.api.gamification.model.AchievementData;
import com.solviria.adisales.api.gamification.responses.GetUserByIdResponse;
import com.solviria.adisales.api.gamification.responses.LeaderBoardResponse;
import com.solviria.adisales.utils.MySharedPreferences;
import com.google.gson.JsonObject;

import java.util.Collections;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * Calls of the gamification API. Each call first gets a token when the stored one is missing or
 * expired and stores it in MySharedPreferences, then sends it as a bearer token. Listeners are
 * called on the main thread, failures with a message.
 */
public class GamificationApiManager {

    private static final String BASE_URL = "https://gamification-api.example/";
    /**
     * The same fixed body is posted on every token request.
     */
    private static final Map<String, String> TOKEN_REQUEST = Collections.singletonMap("client", "adisales");

    /**
     * Paths are relative to BASE_URL, and the Authorization header is passed on each call because
     * the stored token can change from one call to the next.
     */
    private interface GamificationService {
        @POST("token")
        Call<JsonObject> getToken(@Body Map<String, String> body);

        @POST("achievements")
        Call<JsonObject> sendAchievement(@Header("Authorization") String authorization, @Body AchievementData data);

        @GET("leaderboard")
        Call<LeaderBoardResponse> getLeaderBoard(@Header("Authorization") String authorization);

        @GET("user")
        Call<GetUserByIdResponse> getUserById(@Header("Authorization") String authorization, @Query("id") String id);
    }

    /**
     * Makes one call given the "Authorization" header value.
     */
    private interface CallMaker<T> {
        /**
         * Putting off building the request lets call obtain a token first, so the request is made
         * only once the header value is known.
         */
        Call<T> make(String authorization);
    }

    /**
     * Uses the app's shared OkHttpClient, so its server-redirecting interceptor applies here too,
     * and callbacks are posted to the main looper.
     */
    private static final GamificationService SERVICE = new Retrofit.Builder()
            .baseUrl(BASE_URL)
            .client(AdiSalesApiClient.OK_HTTP_CLIENT)
            .addConverterFactory(GsonConverterFactory.create())
            .callbackExecutor(AdiSalesApiClient.MAIN_THREAD)
            .build().create(GamificationService.class);

    /**
     * Posts the achievement. Success gets the response JSON as text.
     */
    public static void sendAchievementOrContact(Context context, final AchievementData data,
                                                final GamificationApiResponseListeners.onSuccessListener<String> onSuccess,
                                                GamificationApiResponseListeners.onFailureListener<String> onFailure) {
        call(context, new CallMaker<JsonObject>() {
            @Override
            public Call<JsonObject> make(String authorization) {
                return SERVICE.sendAchievement(authorization, data);
            }
        }, new GamificationApiResponseListeners.onSuccessListener<JsonObject>() {
            @Override
            public void onResponse(JsonObject response) {
                // The success listener gets the body's JSON text, not the parsed object.
                onSuccess.onResponse(response.toString());
            }
        }, onFailure);
    }

    public static void getLeaderBoard(Context context,
                                      GamificationApiResponseListeners.onSuccessListener<LeaderBoardResponse> onSuccess,
                                      GamificationApiResponseListeners.onFailureListener<String> onFailure) {
        call(context, new CallMaker<LeaderBoardResponse>() {
            @Override
            public Call<LeaderBoardResponse> make(String authorization) {
                return SERVICE.getLeaderBoard(authorization);
            }
        }, onSuccess, onFailure);
    }

    public static void getUserById(Context context, final String id,
                                   GamificationApiResponseListeners.onSuccessListener<GetUserByIdResponse> onSuccess,
                                   GamificationApiResponseListeners.onFailureListener<String> onFailure) {
        call(context, new CallMaker<GetUserByIdResponse>() {
            @Override
            public Call<GetUserByIdResponse> make(String authorization) {
                return SERVICE.getUserById(authorization, id);
            }
        }, onSuccess, onFailure);
    }

    private static <T> void call(Context context, final CallMaker<T> maker,
                                 final GamificationApiResponseListeners.onSuccessListener<T> onSuccess,
                                 final GamificationApiResponseListeners.onFailureListener<String> onFailure) {
        final MySharedPreferences prefs = MySharedPreferences.getInstance(context);
        // The expiration is compared with currentTimeMillis, so it is read as epoch milliseconds.
        // An expiration that has already passed, or an empty token, leads to a token request
        // first.
        if (!prefs.getToken().isEmpty() && prefs.getTokenExpiration() > System.currentTimeMillis()) {
            send(prefs, maker, onSuccess, onFailure);
            return;
        }
        SERVICE.getToken(TOKEN_REQUEST).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                JsonObject body = response.body();
                // A missing token or expiration fails even on a 2xx response, for example as "HTTP
                // 200 OK".
                if (body == null || !body.has("token") || !body.has("expiration")) {
                    onFailure.onResponse(errorMessage(response));
                    return;
                }
                prefs.setToken(body.get("token").getAsString());
                prefs.setTokenExpiration(body.get("expiration").getAsLong());
                // send reads the token back from the preferences rather than from this body, so
                // the value just stored is the one sent.
                send(prefs, maker, onSuccess, onFailure);
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // String.valueOf turns a null message into "null", so the failure listener always
                // gets a string.
                onFailure.onResponse(String.valueOf(t.getMessage()));
            }
        });
    }

    private static <T> void send(final MySharedPreferences prefs, CallMaker<T> maker,
                                 final GamificationApiResponseListeners.onSuccessListener<T> onSuccess,
                                 final GamificationApiResponseListeners.onFailureListener<String> onFailure) {
        // The header is built when the request is made, for example "Bearer abc" for a stored
        // "abc".
        maker.make("Bearer " + prefs.getToken()).enqueue(new Callback<T>() {
            @Override
            public void onResponse(Call<T> call, Response<T> response) {
                T body = response.body();
                // Retrofit leaves the body null for a non-2xx response and for an empty 2xx
                // response, and both of these go to onFailure.
                if (body != null) {
                    onSuccess.onResponse(body);
                    return;
                }
                // A refused token is dropped, so the next call gets a new one.
                if (response.code() == 401)
                    prefs.setToken("");
                onFailure.onResponse(errorMessage(response));
            }

            @Override
            public void onFailure(Call<T> call, Throwable t) {
                onFailure.onResponse(String.valueOf(t.getMessage()));
            }
        });
    }

    private static String errorMessage(Response<?> response) {
        // Example: a 404 response with the message "Not Found" gives "HTTP 404 Not Found".
        return "HTTP " + response.code() + " " + response.message();
    }
}
