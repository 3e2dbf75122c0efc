/*
 * Login screen that validates two text fields and then signs in through two chained requests. The
 * first sends the username and password to a session endpoint and takes the response text as a
 * registration code. The second looks up the registration list by username to get the attendee
 * profile. On success it stores a login flag and the profile, then starts MainActivity, with
 * AboutActivity stacked on top the first time. Each failure in the request chain closes the
 * progress dialog and shows a login error dialog, while cancel leaves without logging in.
 */
package com.solviria.adisales.fragments;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.TaskStackBuilder;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.solviria.adisales.R;
import com.solviria.adisales.activity.AboutActivity;
import com.solviria.adisales.activity.MainActivity;
import com.solviria.adisales.adapters.AgendaListAdapter;
import com.solviria.adisales.api.APIs;
import com.solviria.adisales.api.AdiSalesApiClient;
import com.solviria.adisales.models.Profile;
import com.solviria.adisales.utils.AppGlobal;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

@SuppressWarnings("ALL")
public class LoginFragment extends AdiBaseFragment implements View.OnClickListener {

    private EditText username_et, password_et;
    private TextView appVersion_tv;
    /**
     * The trimmed values from isValid are kept in fields because the request callbacks still read
     * the username after the call has been sent.
     */
    private String username, password;

    private ProgressDialog myProgressDialog;

    public LoginFragment() {

    }

    public static LoginFragment newInstance() {
        LoginFragment fragment = new LoginFragment();

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_login, container, false);

        // One dialog spans both requests: requestGetRegCode shows it, and goToMainActivity or
        // showError closes it.
        myProgressDialog = new ProgressDialog(getActivity());

        return setViews(view);
    }

    private View setViews(View view) {
        username_et = view.findViewById(R.id.username_et);
        password_et = view.findViewById(R.id.password_et);
        appVersion_tv = view.findViewById(R.id.appVersion_tv);

        // The logo is drawn below the title at loading_icon_size; index 3 of getCompoundDrawables
        // is the bottom drawable, and mutate keeps the tint from reaching other uses of the logo.
        int h = (int) getActivity().getResources().getDimension(R.dimen.loading_icon_size);
        TextView title_tv = view.findViewById(R.id.title_tv);
        title_tv.setCompoundDrawables(null, null, null,
                AgendaListAdapter.setDrawableSize(getContext(), R.drawable.ic_logo, h));
        Drawable drawable = title_tv.getCompoundDrawables()[3];
        drawable.mutate().setColorFilter(ContextCompat.getColor(getContext(),
                R.color.colorPrimary), PorterDuff.Mode.SRC_ATOP);

        view.findViewById(R.id.cancel_iv).setOnClickListener(this);
        view.findViewById(R.id.login_btn).setOnClickListener(this);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setVersionAndBuildNumber();
    }

    private void setVersionAndBuildNumber() {
        PackageInfo pInfo = null;
        try {
            pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
            // Fills the app_version format string with versionName and then versionCode; a lookup
            // failure only logs, and the text view stays as it is.
            String version = String.format(Locale.getDefault(), getString(R.string.app_version), pInfo.versionName, pInfo.versionCode);
            appVersion_tv.setText(version);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Both fields are trimmed, so whitespace-only input counts as empty; the username is checked
     * first, so only one toast appears at a time.
     */
    private boolean isValid() {
        username = username_et.getText().toString().trim();
        password = password_et.getText().toString().trim();

        if (username.isEmpty()) {
            showToast(R.string.fill_username);
            return false;
        }
        if (password.isEmpty()) {
            showToast(R.string.fill_password);
            return false;
        }

        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login_btn:
                // Nothing reaches the network unless both fields are filled.
                if (isValid()) requestGetRegCode();
                break;
            case R.id.cancel_iv:
                // Leaves login without logging in: back to the screen before it, or on as a guest.
                if (getActivity() instanceof MainActivity)
                    ((MainActivity) getActivity()).fragmentManager.popBackStack();
                else {
                    startActivity(new Intent(getActivity(), MainActivity.class));
                    getActivity().finish();
                }
                break;
        }
    }

    private void goToMainActivity() {
        // Login successful
        if (myProgressDialog.isShowing()) myProgressDialog.dismiss();
        Intent main = new Intent(getActivity(), MainActivity.class);
        // The back stack is built with MainActivity first and AboutActivity above it when
        // showAbout is set, so leaving About lands on the main screen; the flag is cleared first
        // so About appears only once.
        TaskStackBuilder builder = TaskStackBuilder.create(getActivity());
        builder.addNextIntent(main);
        if (prefsInstance().showAbout()) {
            prefsInstance().setShowAbout(false);
            Intent about = new Intent(getActivity(), AboutActivity.class);
            builder.addNextIntent(about);
        }
        builder.startActivities();
        // Finishing the host removes the login screen from the task, and the fade replaces the
        // default transition.
        getActivity().finish();
        getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    private void showError() {
        myProgressDialog.dismiss();
        showBasicDialog(R.string.title_error, R.string.message_login_error);
    }

    private void requestGetRegCode() {
        // The shared dialog is shown before either request and stays up through both.
        myProgressDialog.show();

        APIs.GetResponseBody api = new Retrofit.Builder()
                .baseUrl("https://app.certain.com/")
                .addConverterFactory(GsonConverterFactory.create())
                .client(AdiSalesApiClient.OK_HTTP_CLIENT)
                .callbackExecutor(AdiSalesApiClient.MAIN_THREAD)
                .build().create(APIs.GetResponseBody.class);
        // The credentials go out with fixed account and event codes, and the response text is
        // taken as the registration code.
        HashMap<String, String> params = new HashMap<>();
        params.put("accountCode", "usfaetraining");
        params.put("eventCode", "analogdeviceadvanced-2701");
        params.put("username", username);
        params.put("password", password);
        Call<ResponseBody> call = api.getResponse("https://app.certain.com/ssoSession/attendee", params);
        call.enqueue(new retrofit2.Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    ResponseBody body = response.body();
                    // A null body becomes an empty string and is treated the same as an empty
                    // reply; reading the body can throw IOException, which is caught below.
                    String result = body != null ? body.string() : "";
                    // Only the length of the result is logged, not its content.
                    AppGlobal.Log("result", "= [" + result.length() + " chars]");

                    if (!result.isEmpty()) {
                        // The code is trimmed before storage, and the username is saved because
                        // the next request reads it back from preferences as the pin.
                        prefsInstance().setRegCode(result.trim());
                        prefsInstance().setUsername(username);
                        requestViewRegistration();
                    } else
                        showError();
                } catch (IOException e) {
                    e.printStackTrace();
                    showError();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                t.printStackTrace();
                showError();
            }
        });
    }

    private void requestViewRegistration() {
        // This request uses the shared client from AdiSalesApiClient and asks for up to five
        // registrations matching the pin, limited to the listed profile fields.
        APIs.GetJsonObject api = AdiSalesApiClient
                .retrofit(null)
                .create(APIs.GetJsonObject.class);
        HashMap<String, String> params = new HashMap<>();
        params.put("accountCode", "usfaetraining");
        params.put("eventCode", "analogdeviceadvanced-2701");
        params.put("pin", prefsInstance().getUsername());
        params.put("listFields", "registrationCode,pkRegId,profile.firstName," +
                "profile.lastName,profile.email,profile.photo");
        params.put("max_results", "5");

        Call<JsonObject> call = api.getObject("RegistrationList/usfaetraining/analogdeviceadvanced-2701/", params);
        call.enqueue(new retrofit2.Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                try {
                    JsonObject resultJsonObject = response.body();
                    if (resultJsonObject != null) {
                        // A body without a registrationList gives null here, and the resulting
                        // exception ends in showError; an empty list also falls through to
                        // showError.
                        JsonArray jsonArray = resultJsonObject.getAsJsonArray("registrationList");
                        if (jsonArray.size() > 0) {
                            // Only the first registration is turned into a Profile with Gson, and
                            // the login flag is set before navigation begins.
                            prefsInstance().setIsUserLogin(true);
                            Profile profile = new Gson().fromJson(jsonArray.get(0), Profile.class);
                            prefsInstance().setUserProfile(profile);
                            goToMainActivity();
                            return;
                        }
                    }
                    showError();
                } catch (Exception e) {
                    e.printStackTrace();
                    showError();
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                t.printStackTrace();
                showError();
            }
        });
    }
}
