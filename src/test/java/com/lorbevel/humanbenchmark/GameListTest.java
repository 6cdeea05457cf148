/*
 * Drives the game list end to end. It opens the main activity, checks that the list has eight rows
 * and that the second row is unsolved, clicks that row and follows the resulting intent into the
 * game activity. There it presses the shown page twice, with idle(30000) between the presses. It
 * then pauses and resumes the main activity and expects the same row to show the recorded 30.000
 * sec score.
 */
package com.lorbevel.humanbenchmark;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.lorbevel.humanbenchmark.activities.GameActivity;
import com.lorbevel.humanbenchmark.activities.MainActivity;
import com.lorbevel.humanbenchmark.utils.Constants;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class GameListTest extends AppTest {

    @Test
    public void listShowsTheGamesAndTheirBestScoresAndOpensAGame() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        ListView list = controller.get().getListView();
        assertEquals(8, list.getAdapter().getCount());
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("Stop the clock at 30 seconds", text(row, R.id.tv_game_name));
        assertEquals(View.VISIBLE, row.findViewById(R.id.layout_game_unsolved).getVisibility());

        shadowOf(list).performItemClick(1);
        Intent intent = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(GameActivity.class.getName(), intent.getComponent().getClassName());
        // The default of 0 differs from the clicked position 1, so a missing extra would fail
        // here.
        assertEquals(1, intent.getIntExtra(Constants.GALLERY_POSITION, 0));
        GameActivity game = Robolectric.buildActivity(GameActivity.class, intent).setup().get();
        idle(100);
        assertEquals(1, ((ViewPager) game.findViewById(R.id.viewpager_challenge)).getCurrentItem());
        View page = page(game, 1);
        press(page);
        idle(30000);
        press(page);

        // The score assertions below read the row only after this pause and resume cycle of the
        // main activity.
        controller.pause().resume();
        idle(100);
        row = list.getChildAt(1);
        assertEquals(View.VISIBLE, row.findViewById(R.id.layout_game_solved).getVisibility());
        assertEquals("30.000", text(row, R.id.tv_score));
        assertEquals("sec", text(row, R.id.tv_unit));
    }
}
