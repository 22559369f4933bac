/*
 * One launch method builds the activity through a Robolectric controller and advances the main
 * looper in steps so late work can settle. It then uses the decor view twice: for a depth-first
 * text dump in printTexts, and for the bitmap it draws.
 */
package com.norvedex.waxs;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (see README): runs the app as its host does. The application class comes up first,
 * then the launcher activity that the manifest names is started through its launcher intent (or
 * -Dlaunch.activity=FQCN); the main looper runs, the shown texts are printed and the window is saved as
 * target/screenshots/NAME.png. Not a test: surefire's default includes don't match this name.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ScreenLauncher {

    @Test
    public void launch() throws Exception {
        android.content.Context app = RuntimeEnvironment.getApplication();
        // An empty property means no override, and the manifest's launcher intent is used.
        String name = System.getProperty("launch.activity", "");
        Intent intent;
        if (name.isEmpty()) {
            intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            if (intent == null) throw new IllegalStateException("the manifest names no launcher activity");
        } else {
            intent = new Intent(app, Class.forName(name));
        }
        // Loads the component's class in both branches, so the controller builds the activity as
        // its real type.
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
        // 20 rounds of 250 ms of looper time plus 100 ms of real sleep: 5 s of posted and delayed
        // work runs, and background threads get about 2 s to deliver.
        for (int i = 0; i < 20; i++) {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(250));
            Thread.sleep(100);
        }
        View root = activity.getWindow().getDecorView();
        // The configured screen of 360x640 dp at xhdpi (density 2) is 720x1280 px.
        int w = root.getWidth(), h = root.getHeight();
        System.out.println("== " + cls.getName() + " (" + w + "x" + h + " px)");
        printTexts(root);
        // createBitmap rejects zero sizes, so a view that was never laid out still yields a 1x1
        // image.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(w, 1), Math.max(h, 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screenshots");
        // Creates target/screenshots along with any missing parent directories.
        dir.mkdirs();
        File png = new File(dir, cls.getSimpleName() + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("PNG: " + png.getPath());
    }

    private static void printTexts(View view) {
        // Skips an invisible or gone view together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                int[] at = new int[2];
                // The coordinates are in px, relative to the window's top left corner.
                view.getLocationInWindow(at);
                System.out.println("  [" + view.getClass().getSimpleName() + " @" + at[0] + "," + at[1] + "] " + text);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) printTexts(group.getChildAt(i));
        }
    }
}
