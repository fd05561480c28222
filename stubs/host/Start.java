/*
 * The start: Robolectric stands in for Android, the host that runs the app. It starts the launcher
 * activity with the microphone permission granted, runs past the splash into the main screen and
 * lets it listen to the microphone stand-in playing -Dfrequency Hz, then prints what the main
 * screen shows and saves a screenshot to target/screenshot.png.
 */
package host;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.ixbevel.tunadroid.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    private static ActivityController<? extends Activity> launch(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> activity =
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(activity, intent).setup();
    }

    @Test
    public void start() throws Exception {
        double frequency = Double.parseDouble(System.getProperty("frequency", "110"));
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        Microphone.play(frequency);

        Activity splash = launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).get();
        // This advances the main looper's clock by 2.5 s, so work the splash delayed by up to that
        // long runs and the activity it starts is recorded.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        // Robolectric records started intents without launching them, so launch builds the
        // activity named by the splash's recorded intent.
        ActivityController<? extends Activity> main = launch(shadowOf(splash).getNextStartedActivity());
        Screen.listen(2000);

        Activity activity = main.get();
        System.out.println("Playing " + frequency + " Hz, the main screen shows:");
        int[] images = {R.id.dl, R.id.d, R.id.dr, R.id.dd1, R.id.dd2, R.id.dd3, R.id.dd4, R.id.decimale};
        for (int id : images) {
            System.out.println("  " + app.getResources().getResourceEntryName(id) + ": "
                    + Screen.image((ImageView) activity.findViewById(id)));
        }
        StringBuilder strings = new StringBuilder("  strings:");
        for (int id : new int[]{R.id.b1, R.id.b2, R.id.b3, R.id.b4, R.id.b5, R.id.b6}) {
            strings.append(' ').append(((Button) activity.findViewById(id)).getText());
        }
        System.out.println(strings);

        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream("target/screenshot.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  screenshot: target/screenshot.png");
        main.pause().stop().destroy();
    }
}
