package com.lorbevel.humanbenchmark;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.lorbevel.humanbenchmark.activities.GameActivity;
import com.lorbevel.humanbenchmark.activities.MainActivity;
import com.lorbevel.humanbenchmark.managers.GPSTracker;
import com.lorbevel.humanbenchmark.managers.PreferencesManager;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;

/**
 * Opens games the way a player does, from the game list, and plays them with taps and time.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /** The game screen that open() started last, for leaving and restoring it. */
    protected ActivityController<GameActivity> game;

    @Before
    public void forgetSharedManagers() {
        PreferencesManager.instance = null;
        GPSTracker.instance = null;
        // frames, the spinner's too, then wait for the clock instead of moving it, one a millisecond
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(1));
    }

    /** Taps the game list's row and opens the game screen that the tap starts. */
    protected GameActivity open(int row) {
        MainActivity list = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(list.getListView()).performItemClick(row);
        Intent intent = shadowOf(list).getNextStartedActivity();
        game = Robolectric.buildActivity(GameActivity.class, intent).setup();
        idle(100);
        return game.get();
    }

    protected View page(GameActivity activity, int position) {
        Fragment fragment = activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.viewpager_challenge + ":" + position);
        return fragment.getView();
    }

    protected static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    /** A click on the Start/Stop button. */
    protected static void press(View page) {
        page.findViewById(R.id.action_button).performClick();
    }

    /** A short touch on the playing field, which hands it to the Start/Stop button. */
    protected static void tap(View page) {
        View field = page.findViewById(R.id.playing_field);
        touch(field, MotionEvent.ACTION_DOWN, 20, 20);
        touch(field, MotionEvent.ACTION_UP, 20, 20);
        idle(1);
    }

    protected static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    protected static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }
}
