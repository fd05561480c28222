/*
 * Shows intro animations, increments a launch counter in shared preferences, and after 2500 ms
 * branches on PermissionChecker.status(). Status 1 opens MainActivity and finishes the splash.
 * Statuses 0, 2 and 3 lead to permissionChecker.proceed(), with 2 and 3 first showing an
 * explaining dialog. onRequestPermissionsResult runs the same check again, so the flow repeats
 * until status 1 launches the tuner or the splash is finished.
 */
package com.ixbevel.tunadroid.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ixbevel.tunadroid.R;

import tuner.PermissionChecker;

public class SplashScreenActivity extends Activity {

	/**
	 * Read, incremented and written back on each onCreate under "launch_count". Example: a first
	 * launch stores 1.
	 */
	private long launchCount=0;
	private PermissionChecker permissionChecker;


	/**
	 * Status values other than 0 to 3 do nothing.
	 */
	private void checkPermission() {

		switch (permissionChecker.status()) {
			case 0:
				permissionChecker.proceed();
				break;
			case 1:
				// Even with delay 0 the launch is posted, so it runs after this call returns.
				launchMainDelayed(0);//launch the main intent without delay and finish the Splash Activity;
				break;
			case 3:
				System.out.println("Permission required");
				AlertDialog reqAlert = new AlertDialog.Builder(this).create();
				reqAlert.setTitle("Permission Required");
				reqAlert.setMessage("Tuna'Droid requires access to your microphone in order to capture the sound of your guitar. It won't work otherwise. \n\nPlease allow RECORD_AUDIO permissions in the following screen");
				reqAlert.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					permissionChecker.proceed();// test again
					}
				});
				// Cancelling is treated like OK, so the check is retried either way.
				reqAlert.setOnCancelListener(new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						dialog.dismiss();
						permissionChecker.proceed(); //test again
					}
				});
				reqAlert.show();
				break;
			case 2: // permission permanently denied
				AlertDialog noAlert = new AlertDialog.Builder(this).create();
				noAlert.setTitle("Permission Disabled");
				noAlert.setMessage("You permanently disabled RECORD_AUDIO permissions."
						+"\nTuna'Droid requires access to your microphone to capture the sound of your guitar or it can't work.\n\nEither allow this permission in the Android settings or reinstall the application");
				noAlert.setButton(DialogInterface.BUTTON_NEGATIVE, "OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						permissionChecker.proceed();//test again
					}
				});
				// Cancelling this dialog finishes the splash without opening the tuner, while OK
				// retries.
				noAlert.setOnCancelListener(new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						dialog.dismiss();
						SplashScreenActivity.this.finish();
					}
				});
				noAlert.show();
				break;
		}
	}

	/**
	 * Each animation is cleared before starting, so a view's earlier animation is replaced.
	 */
	private void startIntroAnimations()
	{

		Animation anim2rotate = AnimationUtils.loadAnimation(this, (R.anim.rotate));
		anim2rotate.reset();
		RelativeLayout l=(RelativeLayout) findViewById(R.id.top);
		l.clearAnimation();
		l.startAnimation(anim2rotate);

		Animation anim2left = AnimationUtils.loadAnimation(this, R.anim.movefromleft);
		anim2left.reset();


		Animation anim2right = AnimationUtils.loadAnimation(this, R.anim.movefromright);
		anim2left.reset();

		ImageView logo1 =(ImageView) findViewById(R.id.tunadroid_left);
		ImageView logo2 =(ImageView) findViewById(R.id.tunadroid_right);
		logo1.clearAnimation();
		logo1.startAnimation(anim2left);
		logo2.clearAnimation();
		logo2.startAnimation(anim2right);

	}

	/**
	 * Uses the calling thread's looper, which is the UI thread for both callers here. The fade
	 * transition is set after the start and finish calls.
	 */
	public void launchMainDelayed(int delay)
	{
		new Handler().postDelayed(new Runnable() {
			public void run() {
				Intent intentFinal = new Intent(SplashScreenActivity.this, MainActivity.class);
				SplashScreenActivity.this.startActivity(intentFinal);
				SplashScreenActivity.this.finish();
				SplashScreenActivity.this.overridePendingTransition(R.anim.fadein, R.anim.fadeout);
			}
		},delay);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE); // Hide the window title.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.activity_splash);

		SharedPreferences prefs = getSharedPreferences("com.example.tunadroid", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		launchCount=prefs.getLong("launch_count",0);
		launchCount++;
		editor.putLong("launch_count", launchCount);
		editor.commit();

		// Created before the delayed check posted below runs.
		permissionChecker=new PermissionChecker(this);

		startIntroAnimations();

		Handler handler=new Handler(Looper.getMainLooper());

		// The 2500 ms delay lets the intro animations play before any dialog or launch. A splash
		// left or recreated in the meantime skips the check; a recreated one posts its own.
		handler.postDelayed(new Runnable() { //delay the permission check

			@Override
			public void run() {

				if (!isFinishing() && !isDestroyed()) checkPermission();

		}},	2500);
	}

	@Override
	protected void onNewIntent(Intent intent) {
			Log.d("MAIN","onNewIntent Splash");
			super.onNewIntent(intent);
	}

	/**
	 * The request code and results are ignored, and status() is queried again.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		checkPermission();
	}
}
