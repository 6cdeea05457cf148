/*
 * Runs a tactile reaction-time round. Start spins a progress ring and posts a runnable after a
 * random delay; the runnable stamps the start time and starts a looping vibration. Stop fails the
 * round if pressed before that delay has passed. Otherwise it measures the reaction, scores it,
 * updates the best-point preference and stores the time through GameScoreDao under
 * "reaction_touch". The button label carries the round state, and myOnKeyDown is the shared abort
 * path used by the panel toggle and by onStop.
 */
package com.lorbevel.humanbenchmark.fragments;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorbevel.humanbenchmark.R;
import com.lorbevel.humanbenchmark.activities.GameActivity;
import com.lorbevel.humanbenchmark.adapters.BestScoreListAdapter;
import com.lorbevel.humanbenchmark.dao.GameScoreDao;
import com.lorbevel.humanbenchmark.managers.PreferencesManager;
import com.lorbevel.humanbenchmark.pojos.Score;
import com.lorbevel.humanbenchmark.utils.Constants;
import com.lorbevel.humanbenchmark.view.CustomViewPager;

import java.sql.SQLException;
import java.util.List;
import java.util.Random;

public class ChallengeFragmentReactionTouch extends Fragment {

    private RelativeLayout gameScore;
    private ProgressBar progressBar;
    private TextView result;
    private TextView challenge_desc;
    private TextView action;
    /**
     * Created anew on each Start press; it stays null until the first round, which lets
     * myOnKeyDown skip its reset.
     */
    private Handler handler;
    private Runnable myRunnable;
    /**
     * startGame marks the Start press, startTime the moment vibration is requested and stopTime
     * the Stop press; the reaction is stopTime minus startTime in ms.
     */
    private long startGame;
    private long startTime;
    private long stopTime;
    private RelativeLayout playingField;
    private CustomViewPager viewPager;
    private ObjectAnimator animator;
    private LinearLayout layoutGame;
    private ImageView gameIcon;
    private int challengeName;
    private int challengeDesc;
    /**
     * Obtained in onActivityCreated; the runnable starts its pattern, and every stop or abort path
     * cancels it.
     */
    private Vibrator vibrator;
    private ListView listView;
    private TextView bestPoint;
    private BestScoreListAdapter bestscorelistAdapter;
    private ImageView scoreList;
    /**
     * Delay in ms between Start and the vibration; Stop compares the time since startGame against
     * it to spot an early press.
     */
    private long randomTime;
    private GameScoreDao datasource;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_challenge, container, false);

        listView = (ListView) v.findViewById(R.id.scoreListview);
        scoreList = (ImageView) v.findViewById(R.id.results);


        // gallery_position from the launching intent (0 if absent) indexes the per-game icon and
        // background arrays.
        scoreList.setImageResource(Constants.GAME_RESULTS_ICON[getActivity().getIntent().getIntExtra("gallery_position", 0)]);
        result = (TextView) v.findViewById(R.id.result);
        action = (TextView) v.findViewById(R.id.action_button);
        challenge_desc = (TextView) v.findViewById(R.id.challenge_desc);

       bestPoint = (TextView) v.findViewById(R.id.best_point);
        // The stored best is cut to an int for display, so 930.6 shows as "930/1250 sp".
        bestPoint.setText((int)PreferencesManager.getInstance(getActivity()).getReactionTouch() + "/1250 sp");
        gameIcon = (ImageView) v.findViewById(R.id.game_icon);
        gameIcon.setImageResource(Constants.GAME_ICON[getActivity().getIntent().getIntExtra("gallery_position", 0)]);

        progressBar = (ProgressBar) v.findViewById(R.id.circle_progress_bar);
        progressBar.setProgress(65);

        // Rotates the 65% ring from 0 to 360 degrees every 800 ms until cancel(); a null
        // interpolator gives linear timing and a steady spin.
        animator = ObjectAnimator.ofFloat(progressBar, "rotation", 0f, 360f);
        animator.setRepeatMode(ValueAnimator.RESTART);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setDuration(800);
        animator.setInterpolator(null);

        layoutGame = (LinearLayout) v.findViewById(R.id.layout_game);
        layoutGame.setBackgroundResource(Constants.GAME_BACKGROUND_COLOR[getActivity().getIntent().getIntExtra("gallery_position", 0)]);

        gameScore = (RelativeLayout) v.findViewById(R.id.game_score);
        gameScore.setVisibility(View.INVISIBLE);
        playingField = (RelativeLayout) v.findViewById(R.id.playing_field);

        // Found through the container view, outside the fragment's own layout; paging is turned
        // off for the length of a round.
        viewPager = (CustomViewPager) container.findViewById(R.id.viewpager_challenge);

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        progressBar.setVisibility(View.INVISIBLE);
        // On recreation the description id comes from onSaveInstanceState, since initFragment is
        // not called again.
        if (savedInstanceState != null)
            challengeDesc = savedInstanceState.getInt("challengeDesc");
        challenge_desc.setText(getActivity().getResources().getString(challengeDesc));
        vibrator = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);

        scoreList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the stored-times panel. Hiding it restores the Start button and runs
                // myOnKeyDown, which also stops vibration. Showing it reloads the list and hides
                // and disables the action button so no round starts behind it.
                if (gameScore.getVisibility() == View.VISIBLE) {
                    gameScore.setVisibility(View.INVISIBLE);
                    action.setEnabled(true);
                    action.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.INVISIBLE);
                    animator.cancel();
                    action.setBackgroundResource(R.drawable.circle_progress_background);
                    action.setText(getResources().getString(R.string.start));
                    myOnKeyDown();


                } else {
                    // Read again on every opening; a null list keeps the previous adapter.
                    List<Score> list = datasource.getGameScores("reaction_touch");
                    if (list != null) {
                        bestscorelistAdapter = new BestScoreListAdapter(getActivity(), R.layout.fragment_challenge, list, false);
                        listView.setAdapter(bestscorelistAdapter);
                    }
                    gameScore.setVisibility(View.VISIBLE);
                    action.setEnabled(false);
                    action.setVisibility(View.INVISIBLE);
                    progressBar.setVisibility(View.INVISIBLE);
                }
            }
        });

        action.setText(R.string.start);
        action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A press while the label reads "Start" begins a round, a press on "Stop" ends it,
                // and any other label does nothing.
                if (action.getText().toString().equals("Start")) {
                    progressBar.setVisibility(View.VISIBLE);
                    animator.start();
                    viewPager.setPagingEnabled(false);
                    // Only the button changes background here; the playing field keeps its look,
                    // and the vibration is the cue.
                    action.setBackgroundResource(Constants.GAME_BACKGROUND_COLOR[Constants.PAGE_8]);
                    action.setText("Stop");
                    startGame = System.currentTimeMillis();
                    handler = new Handler();

                    myRunnable = new Runnable() {
                        @Override
                        public void run() {

                            // Taken before the pattern's opening wait, so that wait is counted in
                            // the measured reaction.
                            startTime = System.currentTimeMillis();
                            // The pattern alternates off and on times, starting with off:
                            // VIBRATE_DELAY off, VIBRATE_MILLISEC on, VIBRATE_SLEEP off. Repeat
                            // index 0 loops the whole pattern until cancel().
                            long[] pattern = {Constants.VIBRATE_DELAY, Constants.VIBRATE_MILLISEC, Constants.VIBRATE_SLEEP};
                            vibrator.vibrate(pattern, 0);
                        }
                    };

                    randomTime = randomGenerate();
                    handler.postDelayed(myRunnable, randomTime);

                } else if (action.getText().toString().equals("Stop")) {

                    // Time since Start; with randomTime at 3000 a press at 2500 ms takes the first
                    // branch and fails.
                    long stopGame = System.currentTimeMillis() - startGame;

                    if (stopGame < randomTime) {

                        // Removing the callback stops the vibration from starting after an early
                        // press; cancel() then covers any vibration already running.
                        handler.removeCallbacks(myRunnable);
                        vibrator.cancel();

                        progressBar.setVisibility(View.INVISIBLE);
                        animator.cancel();

                        viewPager.setPagingEnabled(true);
                        action.setText(R.string.start);
                        action.setBackgroundResource(R.drawable.circle_progress_background);

                        result.setText(R.string.fail);

                        ((GameActivity) getActivity()).setGameCount();

                    } else {

                        // Ends the loop the runnable started; with repeat index 0 it would
                        // otherwise keep repeating.
                        vibrator.cancel();
                        progressBar.setVisibility(View.INVISIBLE);
                        animator.cancel();

                        // The button and pager are reset before the score work, so the label
                        // already reads Start when the result appears.
                        viewPager.setPagingEnabled(true);
                        action.setText(R.string.start);
                        action.setBackgroundResource(R.drawable.circle_progress_background);

                        stopTime = System.currentTimeMillis();
                        float finalTime = stopTime - startTime;

                        // Fetched before createScore below, so the new time is compared with
                        // earlier results only.
                        List<Score> list = datasource.getGameScores("reaction_touch");
                        if (list.size() != 0) {

                            // Only a time lower than the first stored score updates the best
                            // points. For 650 ms against a first entry of 500 ms nothing is saved,
                            // but the time is still recorded.
                            if (finalTime < list.get(0).getScore()) {

                                PreferencesManager.getInstance(getActivity())
                                        .saveReactionTouch(calculatePoint(finalTime));
                                bestPoint.setText((int)PreferencesManager.getInstance(getActivity()).getReactionTouch() + "/1250 sp");
                            }

                        } else {

                            // With no stored times, the first result always becomes the best.
                            PreferencesManager.getInstance(getActivity())
                                    .saveReactionTouch(calculatePoint(finalTime));
                            bestPoint.setText((int)PreferencesManager.getInstance(getActivity()).getReactionTouch() + "/1250 sp");
                        }

                        datasource.createScore("reaction_touch", finalTime);
                        // For 650 ms this shows "0.65 sec" and MAX_GAME_POINT minus 350 points.
                        result.setText(String.format("%.2f sec", finalTime / 1000) + " / " + (int)calculatePoint(finalTime) + " sp");

                        ((GameActivity) getActivity()).setGameCount();
                    }

                }
            }
        });
    }

    /**
     * Called on a new instance before its view is built. descRes is what onActivityCreated shows;
     * nameRes is only stored.
     */
    public void initFragment(int nameRes, int descRes) {

        challengeDesc = descRes;
        challengeName = nameRes;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // A restored fragment gets no initFragment call, so it takes its description from here.
        outState.putInt("challengeDesc", challengeDesc);
    }

    /**
     * Aborts any round: removeCallbacksAndMessages(null) drops the pending vibration start,
     * cancel() stops a looping one, and the button returns to idle. Before the first Start it does
     * nothing, as handler is null.
     */
    public void myOnKeyDown() {

        if (handler != null) {

            handler.removeCallbacksAndMessages(null);
            vibrator.cancel();
            progressBar.setVisibility(View.INVISIBLE);
            animator.cancel();
            viewPager.setPagingEnabled(true);
            action.setText(R.string.start);
            action.setBackgroundResource(R.drawable.circle_progress_background);
        }
    }

    /**
     * Scores a reaction in ms against a 300 ms baseline, taking off one point per ms above it and
     * giving 0 once the excess passes MAX_GAME_POINT. A 280 ms reaction has an excess of -20 and
     * gets the full MAX_GAME_POINT.
     */
    private float calculatePoint(float time) {

        float diffFromOptim = time - 300;
        return diffFromOptim > Constants.MAX_GAME_POINT ? 0 : diffFromOptim <= 0 ? Constants.MAX_GAME_POINT : Constants.MAX_GAME_POINT - (diffFromOptim);
    }

    /**
     * Builds a new Random on each call; the value goes to postDelayed as milliseconds.
     */
    private int randomGenerate() {

        Random rand = new Random();
        // The bound of nextInt is exclusive, so the delay falls in 2000–4999.
        return rand.nextInt(Constants.RANDOM_GENERATE_MAX_SEC) + Constants.RANDOM_GENERATE_MIN_SEC;
    }

    @Override
    public void onStop() {
        super.onStop();
        // A round does not go on out of sight: its pending or looping vibration ends here.
        myOnKeyDown();
        // Closed here and reopened in onResume, so the DAO is open only between resume and stop.
        datasource.close();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The DAO is built once per instance but reopened on every resume to match the close in
        // onStop.
        if (datasource == null)
            datasource = new GameScoreDao(getActivity());
        try {
            datasource.open();
        } catch (SQLException e) {
            // A failed open is only printed, not rethrown, and the fragment carries on.
            e.printStackTrace();
        }
    }
}
