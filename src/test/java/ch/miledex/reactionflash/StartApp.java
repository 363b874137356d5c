/*
 * Renders the main activity offscreen at a fixed phone size and saves it as a PNG.
 */
package ch.miledex.reactionflash;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app in its host, Robolectric: ReactionFlashApplication and MainActivity from the
 * manifest, then writes the main screen to target/main-screen.png. Run it with the README's start
 * command; surefire does not pick it up by itself.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View root = activity.getWindow().getDecorView();
        // Exact 1080×1920 specs, then layout to the same bounds, give the view tree a real size
        // before drawing.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        // NATIVE graphics mode makes drawing into this bitmap produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and a missing target folder makes the
        // stream throw. PNG is lossless, so the quality value of 100 is ignored.
        try (FileOutputStream out = new FileOutputStream(new File("target/main-screen.png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
