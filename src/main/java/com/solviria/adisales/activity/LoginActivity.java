package com.solviria.adisales.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.solviria.adisales.R;
import com.solviria.adisales.fragments.LoginFragment;

/**
 * Hosts LoginFragment for a user who is not logged in, at start and after logout. The fragment
 * moves on to MainActivity itself.
 */
public class LoginActivity extends AdiBaseActivity {

    public static void start(Context context) {
        context.startActivity(new Intent(context, LoginActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // A recreated activity gets its fragment back from the saved state.
        if (savedInstanceState == null)
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.contentPanel, LoginFragment.newInstance()).commit();
    }
}
