/*
 * Checks that scores saved through one GameScoreDao are read back by a new instance. Without a
 * target they come back in ascending order; with a target they are ordered by distance from it. A
 * game with no saved rows yields an empty list and a null best score.
 */
package com.lorbevel.humanbenchmark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lorbevel.humanbenchmark.dao.GameScoreDao;
import com.lorbevel.humanbenchmark.pojos.Score;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GameScoreDaoTest extends AppTest {

    @Test
    public void roundsComeBackLowestFirstOrClosestToTheTarget() {
        GameScoreDao dao = new GameScoreDao(RuntimeEnvironment.getApplication());
        for (double time : new double[] {5200, 3100, 4000}) {
            dao.createScore("thirty_tap", time);
        }
        for (double cm : new double[] {28, 31, 35}) {
            dao.createScore("thirty_cm", cm);
        }
        dao.close();

        GameScoreDao fresh = new GameScoreDao(RuntimeEnvironment.getApplication());
        assertEquals(Arrays.asList(3100f, 4000f, 5200f), values(fresh.getGameScores("thirty_tap")));
        // With target 30 the distances are 1, 2 and 5, so 31 comes before 28, which comes before
        // 35.
        assertEquals(Arrays.asList(31f, 28f, 35f), values(fresh.getGameScores("thirty_cm", 30)));
        assertEquals(3100, fresh.getGameBestScore("thirty_tap").getScore(), 0);
        assertEquals(31, fresh.getGameBestScore("thirty_cm", 30).getScore(), 0);

        assertTrue(fresh.getGameScores("one_km", 1000).isEmpty());
        assertNull(fresh.getGameBestScore("reaction_eye"));
        assertNull(fresh.getGameBestScore("one_km", 1000));
    }

    /**
     * Reduces each Score to its float value, keeping the DAO's order, so the result can be
     * compared with Arrays.asList.
     */
    private static List<Float> values(List<Score> scores) {
        List<Float> values = new ArrayList<Float>();
        for (Score score : scores) {
            values.add(score.getScore());
        }
        return values;
    }
}
