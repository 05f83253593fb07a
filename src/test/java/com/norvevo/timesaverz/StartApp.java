package com.norvevo.timesaverz;

import android.app.Activity;
import android.view.View;
import android.widget.GridView;

import com.norvevo.timesaverz.server.BackendServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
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
                GridView grid = findGrid(screen);
                for (int i = 0; i < grid.getCount(); i++) {
                    View cell = grid.getChildAt(i);
                    if (cell != null && Device.texts(cell).contains(city)) {
                        grid.performItemClick(cell, i, grid.getItemIdAtPosition(i));
                    }
                }
                Device.click(screen, "Got it");
                Device.waitFor("the home tab", () -> Device.screen(home) == home.getWindow().getDecorView()
                        && Device.texts(home.getWindow().getDecorView()).size() > 3);
                show(home, "2-home");
            }
        } finally {
            backend.stop();
        }
    }

    private static GridView findGrid(View view) {
        if (view instanceof GridView && view.isShown()) return (GridView) view;
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                GridView found = findGrid(group.getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    private static void show(Activity activity, String name) throws Exception {
        View screen = Device.screen(activity);
        List<String> texts = Device.texts(screen);
        File png = Device.snapshot(screen, name);
        System.out.println("=== " + activity.getClass().getSimpleName() + " (" + png + ")");
        for (String text : texts) System.out.println("  " + text);
    }
}
