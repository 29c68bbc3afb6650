package com.br.cybevel.mentor;

import android.app.Activity;
import android.app.Application;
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
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.IOException;

import stubs.StandInServer;

/**
 * The app's start here (not part of the plain test run): mvn -B test -Dtest=StartApp. Starts the
 * server stand-in, launches the manifest's launcher activity, prints the texts on its screen and
 * writes a picture of it to target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws IOException {
        StandInServer.start();
        try {
            Application app = RuntimeEnvironment.getApplication();
            // The intent is the manifest's launcher entry, so Main is started with the same extras
            // and flags a normal launch would give it.
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            // visible() attaches the window so the decor view is laid out with a real size;
            // createBitmap below throws on a zero width or height.
            Activity activity = Robolectric.buildActivity(Main.class, launch).setup().visible().get();
            View screen = activity.getWindow().getDecorView();
            print(screen);
            Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(picture));
            // Try-with-resources closes the file even if compress throws; the target directory is
            // resolved against the working directory and must already exist.
            try (FileOutputStream out = new FileOutputStream("target/start.png")) {
                picture.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("screen written to target/start.png");
        } finally {
            StandInServer.stop();
        }
    }

    /**
     * Walks the tree depth-first, printing each TextView (EditText and Button included) before
     * descending into a group's children in index order; an empty text prints its hint in brackets
     * instead.
     */
    private static void print(View view) {
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            System.out.println(view.getClass().getSimpleName() + ": "
                    + (text.getText().length() > 0 ? text.getText() : "[" + text.getHint() + "]"));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
