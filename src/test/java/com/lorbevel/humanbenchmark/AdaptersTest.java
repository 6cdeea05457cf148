/*
 * Checks the adapters directly: the text a stored-score row shows for several games, and the ring
 * drawable a game-list row picks once rounds are stored. The expected points fix the scale each
 * game uses. For example, 29.5 against a target of 30 gives 1125 of 1250, and 1020 m against 1 km
 * gives 1230.
 */
package com.lorbevel.humanbenchmark;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorbevel.humanbenchmark.adapters.BestScoreListAdapter;
import com.lorbevel.humanbenchmark.adapters.GameListAdapter;
import com.lorbevel.humanbenchmark.dao.GameScoreDao;
import com.lorbevel.humanbenchmark.pojos.Game;
import com.lorbevel.humanbenchmark.pojos.Score;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

public class AdaptersTest extends AppTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void storedRoundsGetThePointsTheirGameGaveThem() {
        // Read together, these expectations match 250 points per unit off for cm and degrees, 250
        // per second off for thirty_sec (28 s gives 750), and 1 point per metre off for the km
        // game.
        assertEquals("29.50\u00b0 / 1125 sp", row("thirty_angle", 29.5, true));
        assertEquals("29.50 cm / 1125 sp", row("thirty_cm", 29.5, true));
        assertEquals("1.02 km / 1230 sp", row("one_km", 1020, true));
        assertEquals("28.000 sec / 750 sp", row("thirty_sec", 28000, false));
        assertEquals("3.000 sec / 750 sp", row("thirty_tap", 3000, false));
        assertEquals("0.450 sec / 1100 sp", row("reaction_ears", 450, false));

        assertEquals(R.drawable.level_outline_green, ring("thirty_cm", 30.0, R.string.unit_cm));
        assertEquals(R.drawable.level_outline_done, ring("thirty_angle", 29.5, R.string.unit_degree));
        assertEquals(R.drawable.level_outline_green, ring("thirty_angle", 30.0, R.string.unit_degree));
    }

    /**
     * doubleValue goes to the adapter as its last argument. The rows built with true show two
     * decimals, and those built with false show three.
     */
    private String row(String game, double value, boolean doubleValue) {
        Score score = new Score();
        score.setGameName(game);
        score.setScore(value);
        BestScoreListAdapter adapter = new BestScoreListAdapter(context, R.layout.fragment_challenge,
                Arrays.asList(score), doubleValue);
        // A null convertView makes the adapter build a fresh row, which these asserts take to be a
        // TextView.
        return ((TextView) adapter.getView(0, null, new ListView(context))).getText().toString();
    }

    /** Stores a round and gives the ring that the game list's row then shows. */
    private int ring(String game, double value, int unit) {
        // Stored rounds add up within a test, so the last angle check sees both the 29.5 round and
        // the 30.0 round.
        new GameScoreDao(context).createScore(game, value);
        GameListAdapter adapter = new GameListAdapter(context, R.layout.list_item_game,
                Arrays.asList(new Game(game, R.string.game_thirty_cm, R.drawable.level_2_icon, unit, true, 30)), true);
        View row = adapter.getView(0, null, new ListView(context));
        // The shadow reports which drawable resource the ring image was created from.
        int ring = shadowOf(((ImageView) row.findViewById(R.id.iv_pink_ring)).getDrawable()).getCreatedFromResId();
        return ring;
    }
}
