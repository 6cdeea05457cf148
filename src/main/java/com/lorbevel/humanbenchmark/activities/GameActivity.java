/*
 * Gives each challenge fragment its name from the constants table at its page index and its
 * description string, then serves the fragments to the pager by position. The screen opens on the
 * page whose index the intent carries. The list screen sends its row position as that index, so
 * the fragment array here, the PAGE_n indices and the list's row order must all keep one order.
 * Back key presses go to the three reaction fragments before the default handling.
 */
package com.lorbevel.humanbenchmark.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.KeyEvent;

import com.lorbevel.humanbenchmark.R;
import com.lorbevel.humanbenchmark.fragments.ChallengeFragmentOneKM;
import com.lorbevel.humanbenchmark.fragments.ChallengeFragmentReactionEars;
import com.lorbevel.humanbenchmark.fragments.ChallengeFragmentReactionEyes;
import com.lorbevel.humanbenchmark.fragments.ChallengeFragmentReactionTouch;
import com.lorbevel.humanbenchmark.fragments.ChallengeFragmentThirtyAngle;
import com.lorbevel.humanbenchmark.fragments.ChallengeFragmentThirtyCM;
import com.lorbevel.humanbenchmark.fragments.ChallengeFragmentThirtySec;
import com.lorbevel.humanbenchmark.fragments.ChallengeFragmentThirtyTap;
import com.lorbevel.humanbenchmark.utils.Constants;
import com.lorbevel.humanbenchmark.view.CustomViewPager;

/**
 * Holds the eight challenges in a pager, in page order, and opens at the page the game list
 * passed in.
 */
public class GameActivity extends FragmentActivity {

    /**
     * The fragments are built with the activity. The pager adapter only calls getItem for a
     * position whose fragment the fragment manager does not hold yet, under the tag
     * android:switcher:<pager id>:<position>, which the tests use to find pages.
     */
    private ChallengeFragmentOneKM oneKM = new ChallengeFragmentOneKM();
    private ChallengeFragmentThirtySec thirtySec = new ChallengeFragmentThirtySec();
    private ChallengeFragmentThirtyTap thirtyTap = new ChallengeFragmentThirtyTap();
    private ChallengeFragmentThirtyCM thirtyCM = new ChallengeFragmentThirtyCM();
    private ChallengeFragmentThirtyAngle thirtyAngle = new ChallengeFragmentThirtyAngle();
    private ChallengeFragmentReactionEyes reactionEyes = new ChallengeFragmentReactionEyes();
    private ChallengeFragmentReactionEars reactionEars = new ChallengeFragmentReactionEars();
    private ChallengeFragmentReactionTouch reactionTouch = new ChallengeFragmentReactionTouch();
    private int gameCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game);
        // initFragment runs before the adapter is set, so a page is named and described before the
        // pager first asks for it. The restore test reads this description back from
        // challenge_desc.
        oneKM.initFragment(Constants.GAME_CHALLENGE_NAME[Constants.PAGE_1], R.string.game_one_km);
        thirtySec.initFragment(Constants.GAME_CHALLENGE_NAME[Constants.PAGE_2], R.string.game_thirty_sec);
        thirtyTap.initFragment(Constants.GAME_CHALLENGE_NAME[Constants.PAGE_3], R.string.game_thirty_tap);
        thirtyCM.initFragment(Constants.GAME_CHALLENGE_NAME[Constants.PAGE_4], R.string.game_thirty_cm);
        thirtyAngle.initFragment(Constants.GAME_CHALLENGE_NAME[Constants.PAGE_5], R.string.game_thirty_angle);
        reactionEyes.initFragment(Constants.GAME_CHALLENGE_NAME[Constants.PAGE_6], R.string.game_reaction_eye);
        reactionEars.initFragment(Constants.GAME_CHALLENGE_NAME[Constants.PAGE_7], R.string.game_reaction_ears);
        reactionTouch.initFragment(Constants.GAME_CHALLENGE_NAME[Constants.PAGE_8], R.string.game_reaction_touch);
        // Array order is page order: index 0 is the km game and index 7 is the touch reaction
        // game.
        final Fragment[] pages = {oneKM, thirtySec, thirtyTap, thirtyCM, thirtyAngle, reactionEyes, reactionEars,
                reactionTouch};

        CustomViewPager viewPager = (CustomViewPager) findViewById(R.id.viewpager_challenge);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Positions run from 0 to getCount() − 1, so the count must not exceed this
                // array's eight entries, or the lookup throws.
                return pages[position];
            }

            @Override
            public int getCount() {
                // Taken from the constant rather than pages.length, so the two values must agree.
                return Constants.ALL_PAGES_NUMBER;
            }
        });
        // A missing extra opens page 0. Tapping list row 5, for example, arrives here as 5 and
        // opens the eye reaction page.
        viewPager.setCurrentItem(getIntent().getIntExtra(Constants.GALLERY_POSITION, 0));
    }

    /**
     * Counts the rounds played, finished or failed.
     */
    public void setGameCount() {
        gameCount++;
    }

    /**
     * Back cancels a pending reaction signal before the screen goes.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // All three reaction pages are told, whichever page is showing. The call to super
        // afterwards keeps the default Back behaviour, so the screen still finishes.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            reactionEyes.myOnKeyDown();
            reactionEars.myOnKeyDown();
            reactionTouch.myOnKeyDown();
        }
        return super.onKeyDown(keyCode, event);
    }
}
