/*
 * Shows one line made of the app name, a space and the version name that HttpParamValue reads for
 * this context.
 */
package tv.fun.math.ui;

import android.os.Bundle;
import android.widget.TextView;

import tv.fun.math.R;
import tv.fun.math.http.HttpParamValue;

/**
 * About page: shows the app name and the installed version.
 */
public class AboutActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        TextView tvVersion = findViewById(R.id.tv_about_version);
        // For an app name "X" and a version "2.3", the text reads "X 2.3".
        tvVersion.setText(getString(R.string.app_name) + " " + HttpParamValue.getInstance().getAppVersionName(this));
    }
}
