/*
 * Looks up the app's launcher activity through the package manager, then runs it through
 * Robolectric's full create, start, resume and visible lifecycle, with a fixed device id already
 * in place. The action-bar title and each row label of the features list go to standard output.
 * The decor view is then drawn into an ARGB bitmap and written out as a PNG. Each step depends on
 * the one before it: the device id is set before setup() runs the activity's own code, and the
 * main looper is drained before any view is read or drawn.
 */
package host;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

/**
 * Starts the app in its host, as a phone's launcher would: the launcher intent opens the main
 * activity, the main looper settles, and the home screen is printed and saved to
 * target/home.png. Run it with the README's start command; it is not one of the tests.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        // A phone has a device id; the host leaves it empty.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class))
                .setDeviceId("host-device-id");
        // getLaunchIntentForPackage finds the activity that the loaded manifest declares for the
        // launcher. When there is none it returns null, and getComponent() below then throws.
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The class name from the intent is loaded reflectively, so the main activity is not
        // hard-coded here. The same intent is passed to buildActivity, so the activity's
        // getIntent() returns it.
        Activity activity = Robolectric.buildActivity(
                Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class), launcher)
                .setup().get();
        // Runs tasks posted to the main looper during setup, so the views read below reflect them.
        shadowOf(Looper.getMainLooper()).idle();

        // getActionBar() returns null when the activity's theme has no action bar, so this line
        // relies on the theme providing one.
        System.out.println("Screen: " + activity.getActionBar().getTitle());
        ListView list = (ListView) activity.findViewById(res.R.id.features);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is built straight from the adapter with no convertView rather than taken
            // from the ListView's children. Every item is therefore printed, even one that would
            // be off screen.
            View row = list.getAdapter().getView(i, null, list);
            System.out.println("  row " + i + ": " + ((TextView) row.findViewById(res.R.id.row_label)).getText());
        }

        View screen = activity.getWindow().getDecorView();
        // The size comes from the laid-out decor view. createBitmap throws when either side is
        // zero, so this depends on the layout pass done by setup() and the idle above.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The relative path resolves against the working directory, so the target folder must
        // already exist there. The quality value 100 is ignored for PNG, which is lossless.
        try (FileOutputStream out = new FileOutputStream("target/home.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/home.png");
    }
}
