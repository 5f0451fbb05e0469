/*
 * Starts the app from its launcher intent on a device with four running apps and one that is only
 * installed. Once the Tasks list has loaded, it prints the visible text and writes a PNG of the
 * screen. NATIVE graphics mode makes root.draw paint real pixels into the bitmap. waitForList is
 * shared with MainScreenTest, which uses it to wait for the list and lay out the screen at 480x800
 * before asserting.
 */
package com.talrora.taskkillerextremelite;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as Android would, from its launcher intent, on a device with a few apps running;
 * prints what the screen shows once the list has loaded and writes target/screenshot.png.
 * Run with: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Device.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        Device.memory(1536, 4096);
        Device.app("com.example.maps", "Maps", false, 1201, 184320);
        Device.app("com.example.music", "Music", false, 1202, 65536);
        Device.app("com.example.mail", "Mail", false, 1203, 20480);
        Device.app("com.example.clock", "Clock", true, 1204, 9000);
        // A pid of 0 installs Notes without a running process or memory entry.
        Device.app("com.example.notes", "Notes", false, 0, 0);
        // The activity class comes from the package manager's launch intent, so the test opens
        // whatever activity the manifest sets as the launcher.
        Intent launch = Device.context().getPackageManager().getLaunchIntentForPackage(Device.context().getPackageName());
        Activity screen = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        View root = waitForList(screen);
        print(root, "");
        // The width and height come from waitForList's 480x800 layout; without a layout both would
        // be 0 and createBitmap would throw.
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        // The path is relative to the working directory, so a target directory must already exist
        // there.
        try (FileOutputStream out = new FileOutputStream("target/screenshot.png")) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: target/screenshot.png");
    }

    /** Lets the main looper run until the Tasks list has rows, then lays the screen out. */
    static View waitForList(Activity screen) throws InterruptedException {
        ListView tasks = screen.findViewById(R.id.task_list);
        // At most 100 rounds. Each round sleeps 50 ms of real time so other threads can move on,
        // then advances the looper by 200 ms. If the list is still empty after that, layout goes
        // ahead anyway.
        for (int i = 0; i < 100 && tasks.getAdapter().getCount() == 0; i++) {
            Thread.sleep(50);
            shadowOf(screen.getMainLooper()).idleFor(Duration.ofMillis(200));
        }
        View root = screen.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        return root;
    }

    private static void print(View view, String indent) {
        // Invisible and gone views are skipped together with their whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // Indentation grows by two spaces only inside a ListView, so list rows print
                // nested under the text above them.
                print(((ViewGroup) view).getChildAt(i), indent + (view instanceof ListView ? "  " : ""));
            }
        }
    }
}
