package com.selnolin.yiteli;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import backend.Backend;

/**
 * The start (not a test; see README): the backend stand-in, then the program as a new user meets
 * it. The first start waits 2 s on SplishActivity, shows the guide and, at a tap on its last page,
 * the main screen; the second start goes from SplishActivity straight to the main screen. Each
 * screen is saved as target/start-N-name.png and its visible text printed.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample {
    /**
     * Numbers the pictures in the order they are taken.
     */
    private int shots;

    @Test
    public void start() throws Exception {
        Backend.start();
        System.out.println("First start:");
        Activity splish = show(Robolectric.buildActivity(SplishActivity.class).setup().get());
        Activity guide = show(open(Splish_PagerActivity.class, next(splish)));
        ViewPager pager = (ViewPager) guide.findViewById(R.id.viewpager);
        // Jumps to the last page without animation so its button can be tapped.
        pager.setCurrentItem(2, false);
        show(guide);
        pager.findViewById(R.id.item_03).performClick();
        show(home(next(guide)));

        System.out.println("Second start:");
        // Preferences saved by the first start remain, so this start skips the guide.
        splish = show(Robolectric.buildActivity(SplishActivity.class).setup().get());
        show(home(next(splish)));
    }

    /** The main screen, once the home tab has loaded. */
    private static Activity home(Intent intent) {
        Activity main = open(MainActivity.class, intent);
        GridView scenes = (GridView) main.findViewById(R.id.lay2_gridview);
        // The grid's adapter is set only once the home data has arrived.
        Screens.waitFor(() -> scenes.getAdapter() != null);
        return main;
    }

    /** The next screen the activity starts, once its wait has passed. */
    private static Intent next(Activity activity) {
        Intent[] next = new Intent[1];
        // The array carries the intent out of the lambda; reading it also removes it from
        // Robolectric's queue.
        Screens.waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        // Fails with the screen actually started, instead of building the wrong activity.
        if (!intent.getComponent().getClassName().equals(screen.getName())) {
            throw new AssertionError("opened " + intent.getComponent().getClassName());
        }
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Saves the screen as a picture under target/ and prints its visible text. */
    private Activity show(Activity activity) throws Exception {
        // Runs pending main-looper tasks once, so the picture shows the screen's latest state.
        Screens.waitFor(() -> true);
        View decor = activity.getWindow().getDecorView();
        // The decor must have been laid out; createBitmap throws on a width or height of zero.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // Relative to the working directory; the target directory must already exist.
        String name = "target/start-" + (++shots) + "-" + activity.getClass().getSimpleName() + ".png";
        try (FileOutputStream out = new FileOutputStream(name)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        List<String> text = new ArrayList<>();
        texts(decor, text);
        System.out.println(name + ": " + String.join(" | ", text));
        return activity;
    }

    private static void texts(View view, List<String> text) {
        // Hidden views and everything inside them are left out.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            text.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }
}
