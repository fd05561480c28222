/*
 * Shows the about screen and fills its version field with the installed package's versionName, for
 * example "Version 1.0".
 */
package com.ixbevel.tunadroid.ui;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import com.ixbevel.tunadroid.R;

public class AboutActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		try {
			TextView version = (TextView) findViewById(R.id.version);
			// When the lookup throws NameNotFoundException, the catch leaves the view with the
			// text set by the layout.
			version.setText("Version " + getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
		} catch (PackageManager.NameNotFoundException e) {
		}
	}
}
