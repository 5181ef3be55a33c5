/*
 * Boots StartActivity under Robolectric with native graphics on a 640x360 dp landscape screen,
 * then advances the main looper until the start menu shows. It draws the whole window into a
 * bitmap and walks the view tree to print the visible text. The levels provider has to be
 * registered before the activity is built.
 */
package com.telleza.fooldurak4;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telleza.fooldurak4.database.LevelsProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Starts the app with Robolectric as the host: `mvn -B -ntp test -Dtest=Start`. It writes
 * target/start.png and prints the texts on the screen. Not one of the tests.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w640dp-h360dp-land")
public class Start {

    @Test
    public void start() throws Exception {
        // Android creates the provider when the app starts, before any activity.
        Robolectric.setupContentProvider(LevelsProvider.class, "com.example.durak.database");
        // setup() runs the activity through create, start and resume, so its views are laid out
        // and measured.
        StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
        View menu = activity.findViewById(R.id.llStartMenu);
        // This polls at most 300 times, advancing the paused main looper 100 ms each time. That
        // caps the wait at 30 s of looper time. If the menu never appears, whatever is on screen
        // still gets captured.
        for (int i = 0; i < 300 && menu.getVisibility() != View.VISIBLE; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        View root = activity.getWindow().getDecorView();
        // The decor view's laid-out size is used, so the image covers the full window.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to target/start.png; texts on it:");
        printTexts(root);
    }

    /**
     * This is a depth-first walk that prints each visible non-empty TextView, and so also buttons,
     * in tree order.
     */
    private static void printTexts(View view) {
        // Returning here skips both INVISIBLE and GONE views along with their whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
