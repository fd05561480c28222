/*
 * Runs a guitar tuner screen with six string rows bound to buttons, a spinner of tunings, and an
 * image-based readout of frequency, note and deviation. In onStart it builds an AudioConfig and
 * PitchDetector, handing the detector the main-looper handler, and runs a PitchRecorder on its own
 * thread. The handler receives Messages carrying a Note, a variation and a frequency, and draws
 * them. A MonitorThread shows idle animations after 4 seconds, and each drawn note interrupts it
 * so the countdown starts over. Up to five recent custom tunings are loaded from shared
 * preferences in onCreate and saved in onDestroy.
 */
package com.ixbevel.tunadroid.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import com.ixbevel.tunadroid.R;

import app.audio.AudioConfig;
import app.audio.PitchRecorder;

import device.PhoneInfo;

import tuner.PitchDetector;

import guitar.tuning.Note;
import guitar.tuning.Tuning;

import app.ui.AppRater;
import app.ui.TipsDialog;
import app.ui.TuningRow;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

public class MainActivity extends Activity {

	/**
	 * Recording runnable. onStart replaces it each time, and releaseAudio stops it.
	 */
	private PitchRecorder audioTask;
	/**
	 * Created and started anew in each onStart, and asked to stop in onStop.
	 */
	private MainActivity.MonitorThread monitor;

	private AudioConfig audioConfig;
	private PitchDetector pitchDetector;
	/**
	 * Six TuningRow objects in string order, E2 up to E4. applyTuning indexes them 0 to 5 against
	 * the tuning's note array, so this order must match it.
	 */
	private List stringSlots;

	/**
	 * Null means free tuning mode, where rows are unlocked and keep their current notes.
	 */
	private Tuning lockedTuning;

	/**
	 * The row whose note the detector is locked to, or null when no string is locked.
	 */
	private TuningRow lockedString;

    /**
     * Newest first and capped at five by addRecentTuning, matching the keys lasttuning1 to
     * lasttuning5.
     */
    LinkedList recentTunings = new LinkedList();
    /**
     * Filled once in onCreate, so tunings added to recentTunings later only reach the spinner on
     * the next create.
     */
    LinkedList spinnerEntries = new LinkedList();

	private Toast toast;

	/**
	 * Counts applyTuning calls. The first two calls (counts 0 and 1) show no toast, and toasts
	 * start from the third call on.
	 */
	private int lockCount=0;

	/**
	 * Bound to the main looper so handleMessage may touch views.
	 */
	private Handler handler;

    /**
     * Maps a digit character to its drawable, and any other character to -1.
     */
    private int digitImageRes(char c) {
        switch (c) {
            case '0': return R.drawable.d0;
            case '1': return R.drawable.d1;
            case '2': return R.drawable.d2;
            case '3': return R.drawable.d3;
            case '4': return R.drawable.d4;
            case '5': return R.drawable.d5;
            case '6': return R.drawable.d6;
            case '7': return R.drawable.d7;
            case '8': return R.drawable.d8;
            case '9': return R.drawable.d9;
            default:  return -1;
        }
    }

    /**
     * tuned selects the "_up" image, which is used when variation is 0. "?" maps to the empty image
     * whatever tuned is, and any other name returns -1.
     */
    private int noteImageRes(Note n, boolean tuned) {
        final String name = n.getNoteName();

        if (name.equalsIgnoreCase("A"))  return tuned ? R.drawable.a_up   : R.drawable.a_down;
        if (name.equalsIgnoreCase("A#")) return tuned ? R.drawable.aup_up : R.drawable.aup_down;
        if (name.equalsIgnoreCase("B"))  return tuned ? R.drawable.b_up   : R.drawable.b_down;
        if (name.equalsIgnoreCase("C"))  return tuned ? R.drawable.c_up   : R.drawable.c_down;
        if (name.equalsIgnoreCase("C#")) return tuned ? R.drawable.cup_up : R.drawable.cup_down;
        if (name.equalsIgnoreCase("D"))  return tuned ? R.drawable.d_up   : R.drawable.d_down;
        if (name.equalsIgnoreCase("D#")) return tuned ? R.drawable.dup_up : R.drawable.dup_down;
        if (name.equalsIgnoreCase("E"))  return tuned ? R.drawable.e_up   : R.drawable.e_down;
        if (name.equalsIgnoreCase("F"))  return tuned ? R.drawable.f_up   : R.drawable.f_down;
        if (name.equalsIgnoreCase("F#")) return tuned ? R.drawable.fup_up : R.drawable.fup_down;
        if (name.equalsIgnoreCase("G"))  return tuned ? R.drawable.g_up   : R.drawable.g_down;
        if (name.equalsIgnoreCase("G#")) return tuned ? R.drawable.gup_up : R.drawable.gup_down;
        if (name.equalsIgnoreCase("?"))  return R.drawable.empty;

        return -1;
    }


	/**
	 * Keys are read in order 1 to 5 and missing ones are skipped, so the newest-first order
	 * written by saveLastTunings is kept.
	 */
	private void loadLastTunings() {
		SharedPreferences sp = getSharedPreferences("com.example.tunadroid",Context.MODE_PRIVATE);
		for(int i=1;i<6;i++) //max size is 5
		{
			String lt = sp.getString("lasttuning"+i, null);
			if (lt!= null) this.recentTunings.add(lt);
		}
	}

	/**
	 * Called before each new recorder in onStart, in onStop and in onDestroy. An
	 * IllegalStateException from stopRecording is shown as a toast instead of being thrown.
	 */
	private void releaseAudio() {
		try{
			if (audioTask!=null)
			{
				audioTask.stopRecording();
			}
		}catch(IllegalStateException e)
		{
			Log.d("MAIN","RELEASE AUDIOMANAGER");
			Toast.makeText(getApplicationContext(), "Error with AudioRecording. Try restarting your device.\n Your device recorder could be unsupported", Toast.LENGTH_LONG).show();
			
		}
	}


	/**
	 * Writes entry n under lasttuning(n), starting at 1. This is the same key scheme
	 * loadLastTunings reads.
	 */
	private void saveLastTunings() {
		SharedPreferences sp = getSharedPreferences("com.example.tunadroid",Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = sp.edit();
		int i=1;
		for (Object tun : recentTunings)
		{
			ed.putString(("lasttuning"+i),(String)tun);
			i++;
		}
		ed.commit();
	}
	/**
	 * Method that updates the display of the frequency onscreen ( All digits )
	 * @param frequency	Frequency to display
	 */
	private void showFrequency(double frequency) {
		// Rounds to one decimal. Example: 82.41 becomes Math.round(824.1) = 824, then 82.4, which
		// gives "82.4", integer part "82" and decimal "4". The input 0.0 gives "0.0", integer part
		// "0".
		String frequencyString=Double.toString(Math.round(frequency *10.0)/10.0);
		// The regex escapes the dot, so the split is on the literal decimal point.
		String integer = frequencyString.split("\\.")[0];
		String decimal = frequencyString.split("\\.")[1].substring(0, 1);
		ImageView dec = (ImageView) findViewById(R.id.decimale);
		ImageView dd1 = (ImageView) findViewById(R.id.dd1);
		ImageView dd2 = (ImageView) findViewById(R.id.dd2);
		ImageView dd3 = (ImageView) findViewById(R.id.dd3);
		ImageView dd4 = (ImageView) findViewById(R.id.dd4);
		char decimalChar = decimal.charAt(0);
		dec.setImageResource(digitImageRes(decimalChar));

		// Digits are right-aligned, with dd4 holding the units and unused leading places set to
		// anull. Example: "82" shows anull, anull, 8, 2. An integer part with five or more digits
		// matches no case and leaves the digits as they were.
		switch(integer.length()){
			case 1:
				dd1.setImageResource(R.drawable.anull);
				dd2.setImageResource(R.drawable.anull);
				dd3.setImageResource(R.drawable.anull);
				dd4.setImageResource(digitImageRes(integer.charAt(0)));
				break;
			case 2:
				dd1.setImageResource(R.drawable.anull);
				dd2.setImageResource(R.drawable.anull);
				dd3.setImageResource(digitImageRes(integer.charAt(0)));
				dd4.setImageResource(digitImageRes(integer.charAt(1)));
				break;
			case 3:
				dd1.setImageResource(R.drawable.anull);
				dd2.setImageResource(digitImageRes(integer.charAt(0)));
				dd3.setImageResource(digitImageRes(integer.charAt(1)));
				dd4.setImageResource(digitImageRes(integer.charAt(2)));
				break;
			case 0:
				dd1.setImageResource(R.drawable.anull);
				dd2.setImageResource(R.drawable.anull);
				dd3.setImageResource(R.drawable.anull);
				dd4.setImageResource(digitImageRes('0'));
				break;
			case 4:
				dd1.setImageResource(digitImageRes(integer.charAt(0)));
				dd2.setImageResource(digitImageRes(integer.charAt(1)));
				dd3.setImageResource(digitImageRes(integer.charAt(2)));
				dd4.setImageResource(digitImageRes(integer.charAt(3)));
				break;
		}
	}

	/**
	 * Method that adds new tunings to the recentTunings
	 * @param str	Tuning name
	 */
	private void addRecentTuning(String str) {
		// The fixed spinner entries are matched case-insensitively, so "Chromatic mode" is
		// excluded too. A name already in the list is ignored rather than moved.
		if(!str.equalsIgnoreCase("Standard") && !str.equalsIgnoreCase("Chromatic Mode"))
		{
			for(Object tuning : this.recentTunings)
			{
				if (str.equalsIgnoreCase((String)tuning)) return;
			}

			// When the list is full, the oldest entry at the tail is dropped before the new name
			// goes to the front.
			if (this.recentTunings.size()>=5)
				this.recentTunings.removeLast();

			this.recentTunings.addFirst(str);
		}

	}

	/**
	 * Each loop sleeps 4000 ms and then posts showIdle. An interrupt during the sleep skips that
	 * showIdle and starts a new sleep, so idle appears only after 4 s with no stopDisplay.
	 */
	private class MonitorThread extends Thread
	{
		/**
		 * Set by requestStop and checked only between loop passes. The thread may still post one
		 * showIdle after it is set.
		 */
		private boolean abort=false;

		/**
		 * Posts stopAnimations to the UI thread, then interrupts the sleep to restart the
		 * countdown.
		 */
		public void stopDisplay(){
			runOnUiThread(new Runnable() {

				public void run() {
					stopAnimations();
				}
			});
			// If the thread is between sleeps, the interrupt flag stays set, and Java's next
			// Thread.sleep throws at once, so the restart still happens.
			interrupt();
		}

		public void requestStop(){
			abort=true;
		}

		@Override
		public void run() {
			while(!abort)
			{
				try {
					Thread.sleep(4000);
					runOnUiThread(new Runnable() {
						public void run() {
							showIdle();
						}
					});
				} catch (InterruptedException e) {
					// interrupted by stopDisplay(): restart the idle countdown
				}
			}
		}
	}

	/**
	 * The detector gets the locked note, or null, before the rows are redrawn. pitchDetector is
	 * null until the first onStart, so then only the UI changes.
	 */
	private void setActiveString(TuningRow tr) {
		if (tr == null) // release lock
			lockedString = null;
		else
			lockedString = tr;

		if (pitchDetector != null) {
			pitchDetector.setLockedNote(lockedString != null ? lockedString.getNote() : null);// update the string lock
		}
        updateLockState();
    }


	/**
	 * The string lock is cleared first, which resets the detector's locked note and shows no lock
	 * toast, before the new tuning is applied.
	 */
	private void setTuning(Tuning t) {
		setActiveString(null);
		lockedTuning = t;
		pitchDetector.setTuning(lockedTuning);
        applyTuning();
	}

	/**
	 * Example: variation -2 shows the "down" note image, arrow_hintb on the left (dl), and
	 * verymist on the right (dr). For +3 the sides swap: arrow_hint on dr and almostthereplus on
	 * dl. Values beyond ±4 set only the arrow side.
	 */
	private void showNoteStatus(Note note, int variation) {
		// This also restarts the 4-second idle countdown. Because this runs on the UI thread,
		// runOnUiThread runs stopAnimations right away.
		monitor.stopDisplay(); // stop the Idle active mode
		// An undetected note ("?") goes straight back to the idle display.
		if (note.getNoteName().equalsIgnoreCase("?")) {
			showIdle();
			return;
		}

		if (variation == 0) { // bas je hebt het
			ImageView b1 = (ImageView) findViewById(R.id.dl);
			ImageView b2 = (ImageView) findViewById(R.id.dr);
			ImageView b3 = (ImageView) findViewById(R.id.d);
			b1.setImageResource(R.drawable.tuned_left);
			b2.setImageResource(R.drawable.tuned_right);
			b3.setImageResource(noteImageRes(note, true));
		}
		else {
			ImageView b3 = (ImageView) findViewById(R.id.d);
			b3.setImageResource(noteImageRes(note, false));
			if (variation < 0) { // tune up naar beneden
				ImageView b1 = (ImageView) findViewById(R.id.dl);
				b1.setImageResource(R.drawable.arrow_hintb);
			}
			else {
				ImageView b2 = (ImageView) findViewById(R.id.dr);
				b2.setImageResource(R.drawable.arrow_hint);
			}
		}
		// The magnitude image is drawn on the side opposite the arrow hint set above.
		switch (variation) {
		case -4:
			ImageView b5 = (ImageView) findViewById(R.id.dr);
			b5.setImageResource(R.drawable.reachedmist);
			break;
		case -3:
			ImageView b7 = (ImageView) findViewById(R.id.dr);
			b7.setImageResource(R.drawable.almosttherem);
			break;
		case -2:
			ImageView b9 = (ImageView) findViewById(R.id.dr);
			b9.setImageResource(R.drawable.verymist);
			break;
		case -1:
			ImageView b10 = (ImageView) findViewById(R.id.dr);
			b10.setImageResource(R.drawable.vagemist);
			break;
		case 1:
			ImageView b4 = (ImageView) findViewById(R.id.dl);
			b4.setImageResource(R.drawable.vageplus);
			break;
		case 2:
			ImageView b6 = (ImageView) findViewById(R.id.dl);
			b6.setImageResource(R.drawable.veryplus);
			break;
		case 3:
			ImageView b8 = (ImageView) findViewById(R.id.dl);
			b8.setImageResource(R.drawable.almostthereplus);
			break;
		case 4:
			ImageView b11 = (ImageView) findViewById(R.id.dl);
			b11.setImageResource(R.drawable.reachedplus);
			break;
		}

	}

	/**
	 * Method that starts the idle mode
	 */

	private void showIdle(){
		ImageView empty = (ImageView) findViewById(R.id.d);
		empty.setImageResource(R.drawable.empty);
		ImageView left = (ImageView) findViewById(R.id.dl);
		ImageView right = (ImageView) findViewById(R.id.dr);
		// Resets the readout to 0.0, shown as a single 0 and a decimal 0.
		showFrequency(0.0);
		// The foreground image is cleared so the animated background shows. The cast below needs
		// left_anim and right_anim to be animation drawables.
		left.setImageDrawable(null);
		left.setBackgroundResource(R.drawable.left_anim);
		right.setImageDrawable(null);
		right.setBackgroundResource(R.drawable.right_anim);
		AnimationDrawable rightAnimation = (AnimationDrawable) right.getBackground();
		AnimationDrawable leftAnimation = (AnimationDrawable) left.getBackground();
		leftAnimation.start();
		rightAnimation.start();
	}

	/**
	 * Method that stops the idle mode animations
	 */

	private void stopAnimations() {
		ImageView left = (ImageView) findViewById(R.id.dl);
		ImageView right=(ImageView)findViewById(R.id.dr);
		// Backgrounds are only set by showIdle, so they can be null before the first idle display.
		// Stopping leaves the current frame in place behind later images.
		AnimationDrawable	rightAnimation	=(AnimationDrawable)right.getBackground();
		AnimationDrawable leftAnimation=(AnimationDrawable)left.getBackground();
		if (leftAnimation!= null) leftAnimation.stop();
		if (rightAnimation!= null) rightAnimation.stop();

	}

	/**
	 * Reapplies the selected tuning and the string lock to the UI
	 */
	private void refreshState() {
		// Notes and lock flags are set first, and the highlight is applied after the refresh pass.
		applyTuning();
        updateLockState();
	}

    /**
     * Every row is refreshed, and then only the locked row is highlighted. The lock toast shows on
     * each call while a lock exists, including the refresh in onStart.
     */
    private void updateLockState() {
        refreshAll();
        if (lockedString != null) {
            this.lockedString.highlight();
            Note n = lockedString.getNote();
            toast.setText(n.getLabel() + " locked");
            toast.show();
        }
    }


	/**
	 * In free mode the rows are unlocked but keep their notes. In locked mode row i takes note i
	 * of the tuning, which needs at least six notes.
	 */
	private void applyTuning() {
		if (lockedTuning == null) {
			if (lockCount>=2) // prevent 'init stage' toast reponse 
			{
				toast.setText("Free tuning mode set");
				toast.show();
			}
			for (Object o : stringSlots) {
				TuningRow s = (TuningRow) o;
				s.setTuningLocked(false);//unlock
				s.refresh();
			}
		}
		else {
			if (lockCount>=2) // prevent 'init stage' toast reponse 
			{
				toast.setText(lockedTuning.toString() + "\nLocked frequencies");
				toast.show();
			}

			for (int i = 0; i < 6; i++) {
				TuningRow s = (TuningRow) stringSlots.get(i);
				s.setNote(lockedTuning.getNotes()[i]);
				s.setTuningLocked(true);//lock
				s.refresh();
			}
		}
		lockCount++;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires requestWindowFeature before setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE); // Hide the window title.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); // HOW it will work with audioService/Manager??

		setContentView(R.layout.activity_main);
		Button b1 = (Button) findViewById(R.id.b1);
		Button b2 = (Button) findViewById(R.id.b2);
		Button b3 = (Button) findViewById(R.id.b3);
		Button b4 = (Button) findViewById(R.id.b4);
		Button b5 = (Button) findViewById(R.id.b5);
		Button b6 = (Button) findViewById(R.id.b6);
		
		// Rows start on standard tuning notes until a tuning is applied.
		TuningRow stringE2 = new TuningRow(Note.parse("E2"),b1);
		TuningRow stringA2 = new TuningRow(Note.parse("A2"),b2);
		TuningRow stringD3 = new TuningRow(Note.parse("D3"),b3);
		TuningRow stringG3 = new TuningRow(Note.parse("G3"),b4);
		TuningRow stringB3 = new TuningRow(Note.parse("B3"),b5);
		TuningRow stringE4 = new TuningRow(Note.parse("E4"),b6);
		Spinner current = (Spinner)findViewById(R.id.spinner_tunings);
		
		stringSlots = new ArrayList<TuningRow>();
		stringSlots.add(stringE2);
		stringSlots.add(stringA2);
		stringSlots.add(stringD3);
		stringSlots.add(stringG3);
		stringSlots.add(stringB3);
		stringSlots.add(stringE4);
		
		// One toast is reused, so each new text replaces the last one instead of queuing.
		toast = Toast.makeText(getApplicationContext(), "",Toast.LENGTH_LONG);
		
		// Tapping a locked row releases the lock. Tapping any other row locks it and replaces a
		// previous lock.
		for(Object o : stringSlots) {
			final TuningRow slot = (TuningRow)o;
			slot.getButton().setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (slot.isLocked()) { //string lock release
						toast.setText(slot.getNote().getLabel() + " unlocked");
						toast.show();
						setActiveString(null);
					}
					else setActiveString(slot);
				}
			});
		}

		Spinner spinner = (Spinner) findViewById(R.id.spinner_tunings);
		String[] availableTunings = getResources().getStringArray(R.array.tunings_array);

		// Loaded before the entries are built, so recent tunings sit between the fixed entries and
		// the resource list.
		loadLastTunings();

		spinnerEntries.add("Standard");
		spinnerEntries.add("Chromatic mode");
		spinnerEntries.addAll(recentTunings);
		spinnerEntries.addAll(Arrays.asList(availableTunings));

		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item,spinnerEntries);

		dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		spinner.setAdapter(dataAdapter);
		// If Tuning.forName yields null, applyTuning treats it as free tuning mode.
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				String str = (String)parent.getItemAtPosition(position);
				Tuning tun = Tuning.forName(str);
				setTuning(tun);
				addRecentTuning(str);
			}

			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		ImageButton about = (ImageButton)findViewById(R.id.about);
		about.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MainActivity.this, AboutActivity.class);
				MainActivity.this.startActivity(intent);
			}
		});

		// The message obj is the Note, and the data Bundle holds "variation" (int) and "frequency"
		// (double). Bundle.getInt returns 0 for a missing key, which would draw as in tune.
		handler=new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message inputMessage) {
				// Gets the detected note from the incoming Message object.
				Note note=(Note) inputMessage.obj;
				int variation=inputMessage.getData().getInt("variation");
				double frequency=inputMessage.getData().getDouble("frequency");
				showFrequency(frequency);
				showNoteStatus(note, variation);
			}
		};
		AppRater.maybeShowRatePrompt(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public void onDestroy() {

		Log.d("MAIN","ONDESTROY");
		// Recording is stopped before the recent tunings are written.
		releaseAudio();
		saveLastTunings();
		super.onDestroy();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		Log.d("MAIN","onNewIntent Main");
		super.onNewIntent(intent);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		super.onOptionsItemSelected(item);
		// Only action_about is handled, and any other item returns false.
		int id=item.getItemId();

		switch(id)
		{
		case R.id.action_about:

			Intent intent = new Intent(this, AboutActivity.class);
			startActivity(intent);
			return true;
		}
		return false;
	}

	/**
	 * Sets up the audio configuration and the pitch detection, then starts recording
	 */
	@Override
	protected void onStart() {
		super.onStart();

		TipsDialog.showTipsIfNeeded(this);

		int coreCount=AudioConfig.countCpuCores();
		Log.d("MAIN", "cores: "+coreCount);

		int sampleRate=AudioConfig.pickSampleRate();
		Log.d("MAIN", "sampleRate: "+sampleRate);

		// create Tuner config based on CPU cores and supported samplerate
		audioConfig=AudioConfig.create(coreCount, sampleRate);

		// Stops a recorder left from an earlier start before the new detector is created.
		releaseAudio();

		// The detector is seeded with the current tuning and string lock, so both survive a stop
		// and start.
		pitchDetector=new PitchDetector(handler,audioConfig,this.lockedTuning,lockedString!=null?lockedString.getNote():null);
		refreshState(); // Update UI state to user's  tuning preferences

		try
		{
			audioTask=new PitchRecorder(pitchDetector,audioConfig,this);
			new Thread(audioTask).start();
			// A recorder already finished right after its thread starts is treated as a failure
			// and handled by the same dialog.
			if (audioTask.isFinished()) throw new IllegalStateException();
		}
		catch(final IllegalStateException e)
		{		
			// OK closes the activity. "Send email" opens a mailto with the phone model, app
			// version and stack trace, and then closes the activity.
			AlertDialog reqAlert = new AlertDialog.Builder(MainActivity.this).create();
			reqAlert.setTitle("Error with microphone" );
			reqAlert.setMessage("Restarting the app or your device might solve the issue.\nIf the problem persists you can email us using the button below");
			reqAlert.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							MainActivity.this.finish(); // Close MainActivity
						}
					});

			reqAlert.setButton(DialogInterface.BUTTON_NEGATIVE,"Send email",new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					String version = "unknown release\n";
					try {
						version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
					} catch (PackageManager.NameNotFoundException e1) {
					}
					StringWriter sw = new StringWriter();
					e.printStackTrace(new PrintWriter(sw));
					String bodytext="Phone Model:"+PhoneInfo.model()+"\n"
							+ "App Release:"+version+"\n"
							+sw.toString();
					MainActivity.this.startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse("mailto:feedback@app.example"+
							"?subject="+Uri.encode("Recorder error")+"&"+"body="+Uri.encode(bodytext))));
					MainActivity.this.finish();
				}
			});
			reqAlert.show();
		}

        // The monitor from the previous start was only asked to stop in onStop, so a new one is
        // started here.
        monitor = new MonitorThread();
        monitor.start();
	}
	/**
	 * Call onStop before releaseAudio
	 */
	@Override
	protected void onStop() {
		Log.d("MAIN","ONSTOP");
		super.onStop();
		releaseAudio();
		// The monitor ends at its next loop check, which can be up to 4 s later.
		monitor.requestStop();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// The idle display is shown each time the window gains focus.
		if(hasFocus){
			showIdle();
		}
	}

	/**
	 * Redraws every row without changing its note or lock.
	 */
	public void refreshAll() {
		for (Object o : stringSlots) {
			TuningRow s = (TuningRow) o;
			s.refresh();
		}
	}
}
