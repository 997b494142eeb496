/*
 * Runs the whole startup path once, printing results instead of asserting them: the StandInServer,
 * the splash, then the home screen built from the intent the splash started. It waits for the home
 * data and the slider image, forces a final layout, prints the slider count, the listed latest
 * titles and the note, and writes a PNG of the window. The qualifiers give a 360 by 1000 dp
 * window, so more of the home screen fits in the picture.
 */
package com.evnono.flowers;

import static com.evnono.flowers.AppTestSupport.waitFor;
import static com.evnono.flowers.AppTestSupport.waitForStartedActivity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.evnono.flowers.activity.MainActivity;
import com.evnono.flowers.activity.SplashActivity;
import com.evnono.flowers.stubserver.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Starts the app as its host would: the stand-in server, then the launcher activity under
 * Robolectric, then the home screen that it opens. Prints what the home screen shows and saves a
 * screenshot of it to target/home.png. Run with: mvn test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h1000dp")
public class Start {

    @Test
    public void start() throws Exception {
        StandInServer server = StandInServer.start();
        System.out.println("Stand-in server at " + server.url(""));
        Robolectric.buildActivity(SplashActivity.class).setup();
        // Robolectric records the splash's start of home rather than launching it. Home is
        // therefore built here from that intent, which keeps its extras such as the note.
        Intent home = waitForStartedActivity();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, home).setup().get();
        RecyclerView latest = main.findViewById(R.id.rvLatest);
        // The slider widget holds its ViewPager as its first child, so the pager is reached
        // through it.
        ViewPager slider = (ViewPager) ((ViewGroup) main.findViewById(R.id.sliderView)).getChildAt(0);
        waitFor(() -> latest.getAdapter() != null && slider.getChildCount() > 0);
        // Glide loads the slider image from the stand-in server off the main thread.
        ImageView image = slider.getChildAt(0).findViewById(R.id.imageView);
        waitFor(() -> image.getDrawable() != null && image.getDrawable().getIntrinsicWidth() >= 320);
        View decor = main.getWindow().getDecorView();
        // Measures and lays out the window again at its present size, so views filled in since the
        // last pass are placed before drawing.
        decor.measure(View.MeasureSpec.makeMeasureSpec(decor.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(decor.getHeight(), View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, decor.getWidth(), decor.getHeight());

        System.out.println("Slider images: " + slider.getAdapter().getCount());
        System.out.println("Latest videos:");
        // Only rows attached to the RecyclerView are printed, not the adapter's full count.
        for (int i = 0; i < latest.getChildCount(); i++) {
            System.out.println("  " + ((TextView) latest.getChildAt(i).findViewById(R.id.itemName)).getText());
        }
        System.out.println("Note: " + ((TextView) main.findViewById(R.id.appNote)).getText());

        // Under the NATIVE graphics mode, drawing onto this bitmap produces real pixels.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // The path is relative to the working directory, so the target folder must already exist
        // there.
        try (OutputStream out = new FileOutputStream("target/home.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/home.png");
        server.stop();
    }
}
