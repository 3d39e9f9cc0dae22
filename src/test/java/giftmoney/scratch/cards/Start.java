package giftmoney.scratch.cards;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start, not a test (the README's start command runs it): launches MainActivity in
 * Robolectric with the share server stand-in answering, waits for the share link, prints the
 * texts that the main screen shows and saves a screenshot of it to target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        // Needs http.proxyPort set, like the tests.
        HttpServer server = MainActivityTest.serve(MainActivityTest.SHARE_FILES);
        try {
            MainActivity activity = MainActivityTest.launch();
            View screen = activity.getWindow().getDecorView();
            print(screen);
            System.out.println("share link: " + activity.share_link);
            // Sized from the decor view after setup has laid it out.
            Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(shot));
            // FileOutputStream throws if the target folder does not exist.
            try (FileOutputStream out = new FileOutputStream("target/start.png")) {
                // PNG is lossless, so the quality of 100 is ignored.
                shot.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        } finally {
            server.stop(0);
        }
    }

    private static void print(View view) {
        // isShown is false if the view or any ancestor is not visible, so hidden texts are
        // skipped; buttons print too, being TextViews.
        if (view instanceof TextView && view.isShown()) {
            System.out.println(((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
