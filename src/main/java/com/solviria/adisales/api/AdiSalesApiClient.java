package com.solviria.adisales.api;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.concurrent.Executor;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The app's HTTP client and the Retrofit instances of the registration API.
 */
public class AdiSalesApiClient {

    private static final String BASE_URL = "https://app.certain.com/certainExternal/service/v1/";

    /**
     * When the system property "adisales.server" holds a URL such as http://127.0.0.1:8089, every
     * request goes to its scheme, host and port, with path and query kept. Unset, the named hosts
     * stay.
     */
    public static final OkHttpClient OK_HTTP_CLIENT = new OkHttpClient.Builder()
            .addInterceptor(new Interceptor() {
                @Override
                public Response intercept(Chain chain) throws IOException {
                    Request request = chain.request();
                    HttpUrl server = HttpUrl.parse(System.getProperty("adisales.server", ""));
                    if (server == null)
                        return chain.proceed(request);
                    HttpUrl url = request.url().newBuilder().scheme(server.scheme())
                            .host(server.host()).port(server.port()).build();
                    return chain.proceed(request.newBuilder().url(url).build());
                }
            })
            .build();

    /**
     * Delivers callbacks on the main thread, as Retrofit does on a device, also where Retrofit does
     * not detect Android.
     */
    public static final Executor MAIN_THREAD = new Executor() {
        @Override
        public void execute(Runnable command) {
            new Handler(Looper.getMainLooper()).post(command);
        }
    };

    /**
     * Gson's converter when converterFactory is null.
     */
    public static Retrofit retrofit(Converter.Factory converterFactory) {
        return build(OK_HTTP_CLIENT, converterFactory != null ? converterFactory : GsonConverterFactory.create());
    }

    /**
     * Sends the token as "Authorization: Bearer token" on every request.
     */
    public static Retrofit retrofitForToken(final String token) {
        OkHttpClient client = OK_HTTP_CLIENT.newBuilder()
                .addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        return chain.proceed(chain.request().newBuilder()
                                .header("Authorization", "Bearer " + token).build());
                    }
                })
                .build();
        return build(client, GsonConverterFactory.create());
    }

    private static Retrofit build(OkHttpClient client, Converter.Factory converterFactory) {
        return new Retrofit.Builder()
                .baseUrl(BASE_URL)
                .client(client)
                .addConverterFactory(converterFactory)
                .callbackExecutor(MAIN_THREAD)
                .build();
    }
}
