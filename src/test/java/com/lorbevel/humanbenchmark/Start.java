/*
 * Renders the main activity under Robolectric on a 360 by 800 dp screen with native graphics. It
 * prints one line per game list row, then writes the window's pixels to a PNG. It sets its own
 * runner and screen configuration through the annotations on the class.
 */
package com.lorbevel.humanbenchmark;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lorbevel.humanbenchmark.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Starts the app under Robolectric: `mvn -q test -Dtest=Start` opens the game list, prints each
 * row and saves the screen as target/game-list.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h800dp")
public class Start {

    @Test
    public void start() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = activity.getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            // Each row is built fresh from the adapter. A visible solved layout means its score
            // and unit are printed; otherwise the placeholder is printed.
            String score = row.findViewById(R.id.layout_game_solved).getVisibility() == View.VISIBLE
                    ? ((TextView) row.findViewById(R.id.tv_score)).getText() + " "
                    + ((TextView) row.findViewById(R.id.tv_unit)).getText() : "(no score yet)";
            System.out.println(((TextView) row.findViewById(R.id.tv_game_name)).getText() + " | " + score);
        }
        View screen = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, which setup() has already produced.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new android.graphics.Canvas(bitmap));
        // FileOutputStream fails if the target directory does not exist, and try-with-resources
        // closes the file even if compress throws.
        try (FileOutputStream out = new FileOutputStream("target/game-list.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen saved as target/game-list.png");
    }
}
