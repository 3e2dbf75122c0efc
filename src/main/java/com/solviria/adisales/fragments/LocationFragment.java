/*
 * Shows the event location as one marker on a Google map, with a radio group that switches between
 * satellite and normal map types. When no position is cached, it chains two requests: the event's
 * address, looked up by its location code, and then a geocoding call that turns that address into
 * coordinates. Both results go into preferences, so later openings skip the network. The map
 * arrives asynchronously through onMapReady. setupMap redraws the marker from the location field
 * and is called from onMapReady, onResume and after geocoding, doing nothing until the map exists.
 */
package com.solviria.adisales.fragments;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import com.solviria.adisales.R;
import com.solviria.adisales.activity.MainActivity;
import com.solviria.adisales.api.APIs;
import com.solviria.adisales.api.AdiSalesApiClient;
import com.solviria.adisales.utils.AppGlobal;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

@SuppressWarnings("unused")
public class LocationFragment extends AdiBaseFragment
        implements OnMapReadyCallback, GoogleMap.OnMarkerClickListener {
    /**
     * Stays null until onMapReady; each use in this class checks it first.
     */
    private GoogleMap mMap;
    private Marker locationMarker;

    private MainActivity parent;

    private RadioGroup radioGroup;

    /**
     * Starts at 0,0 so setupMap can place a marker before a cached or geocoded position is known.
     */
    private LatLng location = new LatLng(0, 0);

    /**
     * The request ids tell the shared callback in requestJson which response shape to parse.
     */
    private static final int REQUEST_GET_ADDRESS = 0;
    private static final int REQUEST_GET_LATLNG = 1;

    public LocationFragment() {

    }

    public static LocationFragment newInstance() {
        return new LocationFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_location, container, false);
        // The host is cast to MainActivity because requestJson shows and dismisses that activity's
        // myProgressDialog.
        parent = (MainActivity) getActivity();
        radioGroup = view.findViewById(R.id.toggle);
        return view;
    }

    void mapToggleListener() {
        // Called only from onMapReady, so the map type can be toggled only once the map exists.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                if (mMap != null) {
                    mMap.setMapType(checkedId == R.id.satellite_rb ?
                            GoogleMap.MAP_TYPE_SATELLITE : GoogleMap.MAP_TYPE_NORMAL);
                }
            }
        });
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        FragmentManager fm = getChildFragmentManager();
        // Looking the map fragment up by tag lets a recreated fragment reuse the one the child
        // manager kept, instead of adding a second.
        SupportMapFragment mapFragment = (SupportMapFragment) fm.findFragmentByTag("mapFragment");

        if (mapFragment == null) {
            mapFragment = new SupportMapFragment();
            FragmentTransaction ft = fm.beginTransaction();
            ft.replace(R.id.map, mapFragment, "mapFragment");
            ft.commit();
            // Running the pending transaction right away attaches the new map fragment before
            // getMapAsync is called on it.
            fm.executePendingTransactions();
        }

        mapFragment.getMapAsync(this);

        // Resolve the event address first when no location is cached yet
        if (prefsInstance().getLocation() == null) {
            Map<String, String> params = new HashMap<>();
            requestJson("https://app.certain.com/certainExternal/service/v1/", String.format("Location/usfaetraining/%s",
                    prefsInstance().getEvent().getLocationCode()), params, REQUEST_GET_ADDRESS);
        } else location = prefsInstance().getLocation();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        AppGlobal.Log("usm_map", "Map is ready");
        mMap = googleMap;
        setupMap();
        mapToggleListener();
    }

    @Override
    public void onResume() {
        super.onResume();
        setupMap();
    }

    private void setupMap() {
        if (mMap != null) {
            // Clearing first removes the previous marker, so repeated calls leave exactly one.
            mMap.clear();
            mMap.setOnMarkerClickListener(this);
            locationMarker = mMap.addMarker(
                    new MarkerOptions().position(location).title(prefsInstance().getFullAddress())
                            .icon(getBitmapDescriptor(R.color.red, R.drawable.location)));
            // Zoom level 15 frames the location at roughly street scale.
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(location, 15));
        }
    }

    /**
     * Rasterises a drawable resource into a marker icon tinted with the given color; mutate keeps
     * the tint from reaching other users of the same drawable. The width is 80% of the height, so
     * a 50 px height gives a 40 px width.
     */
    private BitmapDescriptor getBitmapDescriptor(int color, int id) {
        Drawable vectorDrawable = ContextCompat.getDrawable(getActivity(), id);
        vectorDrawable.mutate().setColorFilter(
                ContextCompat.getColor(getActivity(), color), PorterDuff.Mode.SRC_ATOP);
        int h = (int) getResources().getDimension(R.dimen.loading_icon_size);
        int w = (int) (h * 0.8);
        vectorDrawable.setBounds(0, 0, w, h);
        Bitmap bm = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bm);
        vectorDrawable.draw(canvas);
        return BitmapDescriptorFactory.fromBitmap(bm);
    }

    private void requestJson(String baseUrl, String suffixUrl, Map<String, String> params, final int requestId) {
        // For an address request the success branch does not dismiss the dialog, because the
        // chained geocode request keeps it open until coordinates arrive or an error occurs.
        parent.myProgressDialog.show();

        // A Retrofit instance is built for each call because the two requests use different base
        // URLs; both share the OkHttp client and the callback executor from AdiSalesApiClient.
        APIs.GetJsonObject api = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .client(AdiSalesApiClient.OK_HTTP_CLIENT)
                .callbackExecutor(AdiSalesApiClient.MAIN_THREAD)
                .build().create(APIs.GetJsonObject.class);
        Call<JsonObject> call = api.getObject(suffixUrl, params);
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                try {
                    JsonObject jsonObject = response.body();
                    AppGlobal.Log("usm_result", "result= " + jsonObject);

                    if (requestId == REQUEST_GET_ADDRESS) {
                        // The address fields are joined with " ,", so line1 "1 Main St", city
                        // "Springfield" and country "US" give "1 Main St ,Springfield ,US"; that
                        // string becomes both the marker title and the geocoding query.
                        JsonObject addressData = jsonObject.getAsJsonObject("address");
                        JSONObject obj = new JSONObject(addressData.toString());
                        String address = obj.getString("line1") + " ," + obj.getString("city")
                                + " ," + obj.getString("country");

                        prefsInstance().setFullAddress(address);

                        Map<String, String> params = new HashMap<>();
                        params.put("address", address);
                        params.put("key", getString(R.string.google_maps_key));
                        // The address and the maps API key are sent as params to the Google Maps
                        // geocoding service, and that response re-enters this callback under
                        // REQUEST_GET_LATLNG.
                        requestJson("https://maps.googleapis.com/maps/api/", "geocode/json", params, REQUEST_GET_LATLNG);

                    } else if (requestId == REQUEST_GET_LATLNG) {
                        JSONObject obj = new JSONObject(jsonObject.toString());
                        // Only the first geocoding result is used; an empty results array throws
                        // here and ends in the catch below, leaving the location unchanged.
                        JSONObject geometry = ((JSONObject) obj.getJSONArray("results")
                                .get(0)).getJSONObject("geometry");
                        AppGlobal.Log("usm_geometry", "geometry= " + geometry);
                        JSONObject locationObj = geometry.getJSONObject("location");
                        location = new LatLng(locationObj.getDouble("lat"), locationObj.getDouble("lng"));
                        // Caching the coordinates makes the next onActivityCreated skip both
                        // requests.
                        prefsInstance().setLocation(location);
                        setupMap();
                        parent.myProgressDialog.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    parent.myProgressDialog.dismiss();
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                t.printStackTrace();
                parent.myProgressDialog.dismiss();
            }
        });
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        marker.getId().equals(locationMarker.getId());
        // Returning false lets the map run its default marker behaviour, centring on the marker
        // and opening its info window with the address title.
        return false;
    }
}
