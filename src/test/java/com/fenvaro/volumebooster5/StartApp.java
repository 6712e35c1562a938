/*
 * Runs the app's start-up path outside a device. main passes the screenshot path to the single
 * start test through a system property and runs that test with JUnitCore. The test launches
 * through AppHost, lets the main looper finish pending work, and prints the visible view tree with
 * ids, text, check state, progress and disabled marks. It then draws the decor view into an ARGB
 * bitmap and writes it as PNG.
 */
package com.fenvaro.volumebooster5;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;

/**
 * Starts the app as Android would (application class, launcher activity, its service), prints
 * what the screen shows and saves a screenshot. Run it with `mvn -B test-compile exec:exec@start`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    public static void main(String[] args) {
        // Without an argument the screenshot goes to screen.png in the working directory.
        System.setProperty("start.screenshot", args.length > 0 ? args[0] : "screen.png");
        // Request.method runs only the start method, so the exit code reflects that one test.
        boolean ok = new JUnitCore().run(Request.method(StartApp.class, "start")).wasSuccessful();
        // Robolectric leaves threads behind.
        System.exit(ok ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        View root = AppHost.launch().get().getWindow().getDecorView();
        // Posted layout and service work has to run before the tree is printed and drawn, or sizes
        // and texts may still be unset.
        ShadowLooper.idleMainLooper();
        print(root, "");
        // The root must already be laid out: Bitmap.createBitmap rejects a zero width or height.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        String path = System.getProperty("start.screenshot");
        try (FileOutputStream out = new FileOutputStream(path)) {
            // PNG is lossless, so the quality value of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + path);
    }

    private static void print(View view, String indent) {
        // A view that is not VISIBLE is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        StringBuilder line = new StringBuilder(indent).append(view.getClass().getSimpleName());
        // Only ids in the app's own resource package, above 0x7f000000, are named; framework and
        // generated ids print without a name.
        if (view.getId() != View.NO_ID && view.getId() > 0x7f000000) {
            line.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
        }
        // Empty text is left out so plain containers don't print a pair of quotes.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            line.append(" \"").append(((TextView) view).getText()).append('"');
        }
        if (view instanceof CompoundButton) {
            line.append(((CompoundButton) view).isChecked() ? " [on]" : " [off]");
        }
        if (view instanceof ProgressBar) {
            line.append(" ").append(((ProgressBar) view).getProgress()).append('/').append(((ProgressBar) view).getMax());
        }
        if (!view.isEnabled()) {
            line.append(" (disabled)");
        }
        System.out.println(line);
        if (view instanceof ViewGroup) {
            // Each level of depth adds two spaces of indent.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
