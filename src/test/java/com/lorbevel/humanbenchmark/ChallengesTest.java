/*
 * Plays each challenge as a player would, opening it from the game list and running on
 * Robolectric's paused clock. Each test checks the result text, the best points and the rounds
 * stored in the database. GPS fixes, sensor events, media players and the vibrator are driven
 * through Robolectric shadows, so each signal or reading arrives at a known moment. Further tests
 * cover the score panel, the swipe lock during a round, the Back key, leaving mid-round and
 * rebuilding the game screen from saved state.
 */
package com.lorbevel.humanbenchmark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.os.Vibrator;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lorbevel.humanbenchmark.activities.GameActivity;
import com.lorbevel.humanbenchmark.dao.GameScoreDao;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

public class ChallengesTest extends AppTest {

    @Test
    public void thirtySecondsScoresTheStopTimeAndKeepsTheBestPoints() {
        // Row 1 opens the seconds game. The first press starts the round, and after 30000 ms of
        // clock the second press stops it exactly on target.
        GameActivity activity = open(1);
        View page = page(activity, 1);
        press(page);
        idle(30000);
        press(page);
        assertEquals("30.000 sec / 1250 sp", text(page, R.id.result));
        assertEquals("1250/1250 sp", text(page, R.id.best_point));

        press(page);
        // Two seconds over costs 500 points, from 1250 down to 750, while the best points stay at
        // the earlier 1250.
        idle(32000);
        press(page);
        assertEquals("32.000 sec / 750 sp", text(page, R.id.result));
        assertEquals("1250/1250 sp", text(page, R.id.best_point));
        // Both rounds are stored, and for the target of 30000 the 30000 round is the one returned.
        assertEquals(30000, new GameScoreDao(activity).getGameBestScore("thirty_sec", 30000).getScore(), 0);
    }

    @Test
    public void thirtyTwoTapsEndTheRoundAndRestTheButtonForThreeSeconds() {
        GameActivity activity = open(2);
        View page = page(activity, 2);
        // The first press starts the round, and each later press comes 100 ms after the last. The
        // 32nd press below therefore comes at 31 × 100 = 3100 ms and ends the round.
        for (int i = 0; i < 31; i++) {
            press(page);
            idle(100);
        }
        assertEquals("TAP", text(page, R.id.action_button));
        press(page);
        // 3100 ms scores 100 points below the 750 that 3000 ms gets in AdaptersTest.
        assertEquals("3.100 sec / 650 sp", text(page, R.id.result));
        assertEquals("650/1250 sp", text(page, R.id.best_point));

        // A field tap straight after the round leaves the label at Start, because the button
        // rests. After 3000 ms the same tap starts a new round and the label turns to TAP.
        tap(page);
        assertEquals("Start", text(page, R.id.action_button));
        idle(3000);
        tap(page);
        assertEquals("TAP", text(page, R.id.action_button));
    }

    @Test
    public void thirtyCmMeasuresTheDragAcrossTheField() {
        GameActivity activity = open(3);
        View page = page(activity, 3);
        View field = page.findViewById(R.id.playing_field);
        // 300 mm is converted to pixels with the display metrics and added to the start at y 20,
        // so the drag spans 30 cm.
        float end = 20 + 300 * TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_MM, 1,
                activity.getResources().getDisplayMetrics());
        // The first field tap starts the round and the last one stops it, with the drag in
        // between.
        tap(page);
        touch(field, MotionEvent.ACTION_DOWN, 20, 20);
        touch(field, MotionEvent.ACTION_MOVE, 20, end);
        touch(field, MotionEvent.ACTION_UP, 20, end);
        tap(page);
        // Either 1249 or 1250 points is accepted, since the float mm-to-pixel conversion may leave
        // the length a hair off 30.
        assertTrue(text(page, R.id.result), text(page, R.id.result).matches("30\\.00 cm / 12(49|50) sp"));
        assertEquals(30, new GameScoreDao(activity).getGameBestScore("thirty_cm", 30).getScore(), 0.01);
    }

    @Test
    public void reactionEyesTimesTheColourChange() {
        GameActivity activity = open(5);
        final View field = page(activity, 5).findViewById(R.id.playing_field);
        // An orange background is the eye round's signal.
        final int orange = activity.getResources().getColor(R.color.orange);
        playReaction(activity, 5, "reaction_eye", new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return field.getBackground() instanceof ColorDrawable
                        && ((ColorDrawable) field.getBackground()).getColor() == orange;
            }
        });
    }

    @Test
    public void reactionEarsTimesTheSound() {
        Context context = RuntimeEnvironment.getApplication();
        // Gives sound_3 a 200 ms duration and no preparation delay, so the shadow media player can
        // prepare and play it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context, Uri.parse("android.resource://"
                + context.getPackageName() + "/" + R.raw.sound_3)), new ShadowMediaPlayer.MediaInfo(200, 0));
        final List<MediaPlayer> players = new ArrayList<MediaPlayer>();
        // Every player the game creates is recorded, so the check below looks at all of them, not
        // only the latest.
        ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
            @Override
            public void onCreate(MediaPlayer player, ShadowMediaPlayer shadow) {
                players.add(player);
            }
        });
        BooleanSupplier sound = new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                for (MediaPlayer player : players) {
                    // The ear round's signal counts as on while any recorded player is both
                    // playing and looping.
                    if (player.isPlaying() && player.isLooping()) {
                        return true;
                    }
                }
                return false;
            }
        };
        GameActivity activity = open(6);
        playReaction(activity, 6, "reaction_ears", sound);

        // the next round's player takes the place of the last one, and leaving silences it
        press(page(activity, 6));
        idle(5000);
        for (MediaPlayer player : players.subList(0, players.size() - 1)) {
            assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        }
        game.pause().stop();
        assertFalse(sound.getAsBoolean());
    }

    @Test
    public void reactionTouchTimesTheVibration() {
        GameActivity activity = open(7);
        final Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        playReaction(activity, 7, "reaction_touch", new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return shadowOf(vibrator).isVibrating();
            }
        });
    }

    /** A stop before the signal fails and saves nothing; a stop 450 ms after it scores. */
    private void playReaction(GameActivity activity, int position, String game, BooleanSupplier signal) {
        // The first round is stopped 1000 ms after its start, before any signal, so it shows the
        // fail text. The 5000 ms that follow check that no late signal fires and no round was
        // stored.
        View page = page(activity, position);
        press(page);
        idle(1000);
        press(page);
        assertEquals(activity.getString(R.string.fail), text(page, R.id.result));
        idle(5000);
        assertFalse(signal.getAsBoolean());
        assertTrue(new GameScoreDao(activity).getGameScores(game).isEmpty());

        press(page);
        // The signal is polled one millisecond at a time from 1999 ms, so the 450 ms wait starts
        // on the exact millisecond the signal appears. The loop gives up after 3000 more tries.
        idle(1999);
        for (int waited = 0; !signal.getAsBoolean(); waited++) {
            assertTrue("no signal", waited < 3000);
            idle(1);
        }
        idle(450);
        // Stopping 450 ms after the signal ends it and scores 1100. This result text shows two
        // decimals, while the stored-score row in AdaptersTest shows 0.450.
        press(page);
        assertFalse(signal.getAsBoolean());
        assertEquals("0.45 sec / 1100 sp", text(page, R.id.result));
        assertEquals("1100/1250 sp", text(page, R.id.best_point));
        // Reaction games are read with the one-argument form of getGameBestScore.
        assertEquals(450, new GameScoreDao(activity).getGameBestScore(game).getScore(), 0);
    }

    @Test
    public void scorePanelListsTheStoredRoundsInPlaceOfTheButton() {
        // Stored before the screen opens, so the panel has one round to list: 31 s, one second
        // over, worth 1000 points.
        new GameScoreDao(RuntimeEnvironment.getApplication()).createScore("thirty_sec", 31000);
        GameActivity activity = open(1);
        View page = page(activity, 1);
        // The results view toggles the panel. The first click shows game_score and hides the
        // button, and the second click restores both.
        page.findViewById(R.id.results).performClick();
        ListView list = (ListView) page.findViewById(R.id.scoreListview);
        assertEquals(View.VISIBLE, page.findViewById(R.id.game_score).getVisibility());
        assertEquals(View.INVISIBLE, page.findViewById(R.id.action_button).getVisibility());
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("31.000 sec / 1000 sp",
                ((TextView) list.getAdapter().getView(0, null, list)).getText().toString());

        page.findViewById(R.id.results).performClick();
        assertEquals(View.INVISIBLE, page.findViewById(R.id.game_score).getVisibility());
        assertEquals(View.VISIBLE, page.findViewById(R.id.action_button).getVisibility());
    }

    @Test
    public void swipingIsOffDuringARound() {
        GameActivity activity = open(1);
        View page = page(activity, 1);
        ViewPager pager = (ViewPager) activity.findViewById(R.id.viewpager_challenge);
        // During a round, a right-to-left swipe leaves the pager on page 1. After the stop, the
        // same swipe moves it to page 2.
        press(page);
        swipe(pager);
        assertEquals(1, pager.getCurrentItem());
        press(page);
        swipe(pager);
        assertEquals(2, pager.getCurrentItem());
    }

    /**
     * A left swipe: down at 90% of the width, then eight moves of 10% each, 10 ms apart, then up
     * at 10% after 90 ms, then 1000 ms for the page to settle.
     */
    private static void swipe(ViewPager pager) {
        long start = SystemClock.uptimeMillis();
        float y = pager.getHeight() / 2f;
        float width = pager.getWidth();
        pager.dispatchTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, width * 0.9f, y, 0));
        for (int i = 1; i <= 8; i++) {
            pager.dispatchTouchEvent(MotionEvent.obtain(start, start + i * 10, MotionEvent.ACTION_MOVE,
                    width * (0.9f - i * 0.1f), y, 0));
        }
        pager.dispatchTouchEvent(MotionEvent.obtain(start, start + 90, MotionEvent.ACTION_UP, width * 0.1f, y, 0));
        idle(1000);
    }

    @Test
    public void backDuringAReactionRoundCancelsTheSignal() {
        GameActivity activity = open(7);
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        // The press starts a touch reaction round, and Back follows at once, before the signal.
        // The 6000 ms after it bring no vibration, while the screen finishes.
        press(page(activity, 7));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle(6000);
        assertFalse(shadowOf(vibrator).isVibrating());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void leavingDuringAReactionRoundDropsItsSignal() {
        GameActivity activity = open(7);
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        press(page(activity, 7));
        idle(1000);
        // Stopping the screen 1000 ms into the round drops the pending signal. When the screen
        // returns, the button reads Start again.
        game.pause().stop();
        idle(6000);
        assertFalse(shadowOf(vibrator).isVibrating());
        game.start().resume();
        assertEquals("Start", text(page(activity, 7), R.id.action_button));
    }

    @Test
    public void aRestoredGameScreenKeepsItsPages() {
        open(7);
        Bundle state = new Bundle();
        // The saved state goes to a fresh activity built from the same intent, and page 7 must
        // still carry its reaction-touch description.
        game.pause().saveInstanceState(state).stop().destroy();
        GameActivity activity = Robolectric.buildActivity(GameActivity.class, game.getIntent()).setup(state).get();
        idle(100);
        assertEquals(activity.getString(R.string.game_reaction_touch), text(page(activity, 7), R.id.challenge_desc));
    }

    @Test
    public void oneKmAsksForGpsThenScoresTheWalk() {
        Application app = RuntimeEnvironment.getApplication();
        // With the permission granted but GPS off, opening the km game shows the settings alert.
        // GPS is then turned on and the game is opened again.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        open(0);
        assertEquals(app.getString(R.string.gps_settings_title),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        GameActivity activity = open(0);
        View page = page(activity, 0);
        // A fix at latitude 0 before the start gives the starting point. The two later fixes move
        // about 0.51 km each along the meridian, for 1.02 km and 1230 points, with 20 m off
        // costing 20 points.
        walkTo(locationManager, 0);
        press(page);
        walkTo(locationManager, 0.0046);
        walkTo(locationManager, 0.00922);
        press(page);
        assertEquals("1.02 km / 1230 sp", text(page, R.id.result));
        assertEquals("1230/1250 sp", text(page, R.id.best_point));

        // a miss by 2 km is worth nothing, not less
        press(page);
        // From the last fix at 0.00922 to 0.03635 is 0.02713 degrees of latitude, about 3.00 km,
        // which is 2 km over the target.
        walkTo(locationManager, 0.03635);
        press(page);
        assertEquals("3.00 km / 0 sp", text(page, R.id.result));
        assertEquals("1230/1250 sp", text(page, R.id.best_point));
        page.findViewById(R.id.results).performClick();
        ListView list = (ListView) page.findViewById(R.id.scoreListview);
        // The panel lists both rounds, with the 1.02 km round first and the 3.00 km round second.
        assertEquals("1.02 km / 1230 sp",
                ((TextView) list.getAdapter().getView(0, null, list)).getText().toString());
        assertEquals("3.00 km / 0 sp",
                ((TextView) list.getAdapter().getView(1, null, list)).getText().toString());
    }

    private static void walkTo(LocationManager locationManager, double latitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(0);
        location.setTime(System.currentTimeMillis());
        shadowOf(locationManager).simulateLocation(location);
        // Idling lets the simulated fix be delivered to the tracker before the next step.
        idle(1000);
    }

    @Test
    public void thirtyAngleScoresTheTilt() {
        SensorManager sensorManager = (SensorManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.SENSOR_SERVICE);
        // Both sensor types are added so the manager's getDefaultSensor lookups find them and the
        // round gets readings.
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        Sensor magnetometer = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
        shadowOf(sensorManager).addSensor(accelerometer);
        shadowOf(sensorManager).addSensor(magnetometer);
        GameActivity activity = open(4);
        View page = page(activity, 4);

        press(page);
        // Readings for a 60 degree pitch show as 30.00°, and 60.698 shows as 29.30°. The shown
        // angle matches 90 minus the pitch, since 90 − 60.698 = 29.302, and being 0.7 off costs
        // 175 points.
        pitch(sensorManager, accelerometer, magnetometer, 60);
        press(page);
        assertEquals("30.00\u00b0 / 1250 sp", text(page, R.id.result));
        assertEquals("1250/1250 sp", text(page, R.id.best_point));

        press(page);
        pitch(sensorManager, accelerometer, magnetometer, 60.698);
        press(page);
        assertEquals("29.30\u00b0 / 1075 sp", text(page, R.id.result));
        assertEquals("1250/1250 sp", text(page, R.id.best_point));
        // The 30 degree round stays the stored best for a target of 30.
        assertEquals(30, new GameScoreDao(activity).getGameBestScore("thirty_angle", 30).getScore(), 0.01);
    }

    /** Gravity and a magnetic field as a phone pitched by the given degrees reads them. */
    private static void pitch(SensorManager sensorManager, Sensor accelerometer, Sensor magnetometer,
            double degrees) {
        double radians = Math.toRadians(degrees);
        // Gravity lies in the y–z plane at the given angle, and the fixed magnetic vector is not
        // parallel to it, so a rotation matrix can be formed.
        float[] gravity = {0, (float) (9.81 * Math.sin(radians)), (float) (9.81 * Math.cos(radians))};
        shadowOf(sensorManager).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(gravity).build());
        shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(magnetometer).setValues(new float[] {0, 20, -40}).build());
    }
}
