/*
 * Shows the about screen and fills the version text view with this package's installed version
 * name, formatted through the about_app_version string.
 */
package com.melsavio.filemanager.activities;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import com.melsavio.filemanager.R;

public class AboutUsActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about_us_activity);

        TextView tvAppVersion = (TextView) findViewById(R.id.tv_app_version);
        PackageManager packageManager = getPackageManager();
        // If looking up this package throws NameNotFoundException, the exception is swallowed and
        // the text view keeps whatever text the layout gave it.
        try {
            PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(), 0);
            tvAppVersion.setText(getString(R.string.about_app_version, packInfo.versionName));
        } catch (PackageManager.NameNotFoundException e) {
        }

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
