/*
 * Runs the storage permission flow for its subclasses and lazily creates one preferences helper
 * per activity. hasPermission asks for both storage permissions when needed, and
 * onRequestPermissionsResult answers a refusal with a long toast.
 */
package com.solviria.adisales.activity;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.solviria.adisales.utils.MySharedPreferences;

public class AdiBaseActivity extends AppCompatActivity {
    /**
     * Ties the request in hasPermission to its result callback; any other code passed to
     * hasPermission makes it return true.
     */
    public final int REQUEST_STORAGE_PERMISSION = 11;
    private MySharedPreferences mPrefs;

    protected MySharedPreferences prefsInstance() {
        if (mPrefs == null) {
            mPrefs = new MySharedPreferences(this);
        }
        return mPrefs;
    }

    public boolean hasPermission(int requestCode) {
        boolean flag = true;
        if (requestCode == REQUEST_STORAGE_PERMISSION) {
            // A request is made only when neither write nor read access is granted; before Android
            // M nothing is requested and the method still returns true.
            if (ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                    && ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    flag = false;
                    String[] permissionArray = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
                    requestPermissions(permissionArray, REQUEST_STORAGE_PERMISSION);
                }
            }
        }
        return flag;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if(requestCode == REQUEST_STORAGE_PERMISSION){
            // Only the first result is checked, which is the write permission given the array
            // order above; an empty result array also shows the toast.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                return;
            }else{
                Toast.makeText(getApplicationContext(), "Please grant the permission for export the notes", Toast.LENGTH_LONG).show();
            }
        }
    }


}
