package com.norvevo.timesaverz;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Looper;
import android.widget.TextView;
import android.view.View;

import com.norvevo.timesaverz.server.BackendServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The start (tools/start.sh): runs the backend stand-in, creates the real Application from the
 * manifest and launches its launcher activity under Robolectric, then prints what the screen
 * shows and writes a PNG of it to target/screens/. With -Dstart.city=NAME it picks that city on
 * the intro's city page, as a user would, and shows the home screen that follows.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h780dp")
public class StartApp {

    @Test
    public void start() throws Exception {
        BackendServer backend = Device.startBackend();
        try {
            Activity home = Device.launch(null);
            show(home, "1-launch");
            String city = System.getProperty("start.city", "");
            if (!city.isEmpty()) {
                View screen = Device.screen(home);
                Device.click(screen, "Next");
                Device.click(screen, "Next");
                Device.clickItem(screen, city);
                Device.click(screen, "Got it");
                Device.waitForHome(home);
                show(home, "2-home");
            }
        } finally {
            backend.stop();
        }
    }

    /** The shown text views under view that lie on the screen (not on a pager's other pages). */
    private static List<View> onScreen(View view, List<View> out) {
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) return out;
        if (view instanceof TextView && ((TextView) view).getText().toString().trim().length() > 0) out.add(view);
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) onScreen(group.getChildAt(i), out);
        }
        return out;
    }

    private static void show(Activity activity, String name) throws Exception {
        // images arrive from Picasso's threads in batches posted on the main looper
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        }
        View screen = Device.screen(activity);
        List<String> texts = new ArrayList<>();
        for (View view : onScreen(screen, new ArrayList<View>())) {
            texts.add(((TextView) view).getText().toString().trim());
        }
        File png = Device.snapshot(screen, name);
        System.out.println("=== " + activity.getClass().getSimpleName() + " (" + png + ")");
        for (String text : texts) System.out.println("  " + text);
    }
}
