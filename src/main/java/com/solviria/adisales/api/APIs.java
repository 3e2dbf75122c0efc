/*
 * Groups six single-method Retrofit services, each taking its full URL through @Url so that one
 * Retrofit instance can reach any path. The GET services add query parameters from a map, and the
 * POST services send a body converted by that Retrofit's converter.
 */
package com.solviria.adisales.api;

import com.solviria.adisales.models.AdiSalesEvent;
import com.solviria.adisales.models.request.ContactRequest;
import com.solviria.adisales.models.request.RatingRequest;
import com.google.gson.JsonObject;

import java.util.Map;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

/**
 * Retrofit interfaces of the app. Each url is relative to the Retrofit's base URL or absolute.
 */
public interface APIs {

    interface GetJsonObject {
        @GET
        Call<JsonObject> getObject(@Url String url, @QueryMap Map<String, String> params);
    }

    interface CertainAPI {
        @GET
        Call<AdiSalesEvent> getEvent(@Url String url, @QueryMap Map<String, String> params);
    }

    /**
     * ResponseBody is returned unconverted, so the caller reads it and must close it.
     */
    interface GetResponseBody {
        @GET
        Call<ResponseBody> getResponse(@Url String url, @QueryMap Map<String, String> params);
    }

    /**
     * Posts the map as a JSON object.
     */
    interface PostDataService {
        @POST
        Call<JsonObject> submitData(@Url String url, @Body Map<String, String> data);
    }

    interface RatingsCommentsService {
        @POST
        Call<JsonObject> sendRating(@Url String url, @Body RatingRequest request);
    }

    interface ContactService {
        @POST
        Call<JsonObject> sendRequest(@Url String url, @Body ContactRequest request);
    }
}
