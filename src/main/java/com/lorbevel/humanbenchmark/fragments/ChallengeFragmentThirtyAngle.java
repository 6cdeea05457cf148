/*
 * Runs a tilt round and scores it. A tap on the action button starts a spinning indicator and
 * locks paging. The next tap reads the pitch from SensorsManager, turns it into an angle of 90
 * minus the absolute pitch in degrees, and shows that angle with its points. That stop tap may
 * save the points as the best score in PreferencesManager, stores the angle through GameScoreDao
 * and calls GameActivity.setGameCount. The results icon toggles a score list loaded from the same
 * DAO, and sensor listeners are live only from onResume to onPause.
 */
package com.lorbevel.humanbenchmark.fragments;

import android.animation.ObjectAnimator;
import android.os.Bundle;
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
import com.lorbevel.humanbenchmark.managers.SensorsManager;
import com.lorbevel.humanbenchmark.pojos.Score;
import com.lorbevel.humanbenchmark.utils.Constants;
import com.lorbevel.humanbenchmark.view.CustomViewPager;

import java.sql.SQLException;
import java.util.List;

/**
 * This fragment is attached to game activity.
 *
 * It starts a game by pressing a button and game will return the mobile tiltable angle when we press stop button.
 *
 */

public class ChallengeFragmentThirtyAngle extends Fragment {

    private int challengeName;
    private int challengeDesc;
    private TextView result;
    private TextView action;
    private ImageView gameIcon;
    private LinearLayout layoutGame;
    private ProgressBar progressBar;
    /**
     * Created in onActivityCreated, so it is still null while onCreateView runs; onResume and
     * onPause register and unregister its listeners.
     */
    private SensorsManager sensorsManager;
    private RelativeLayout gameScore;
    private RelativeLayout playingField;
    private CustomViewPager viewPager;
    private TextView challenge_desc;
    private TextView bestPoint;
    private ObjectAnimator animator;
    private ImageView scoreList;
    private GameScoreDao datasource;
    private ListView listView;
    private BestScoreListAdapter bestscorelistAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_challenge, container, false);
        listView = (ListView) view.findViewById(R.id.scoreListview);
        scoreList = (ImageView) view.findViewById(R.id.results);
        // The gallery_position extra from the hosting activity's intent indexes every Constants
        // array used here, for the results icon, game icon and background; a missing extra falls
        // back to index 0.
        scoreList.setImageResource(Constants.GAME_RESULTS_ICON[getActivity().getIntent().getIntExtra("gallery_position", 0)]);
        result = (TextView) view.findViewById(R.id.result);
        action = (TextView) view.findViewById(R.id.action_button);
        challenge_desc = (TextView) view.findViewById(R.id.challenge_desc);
        bestPoint = (TextView) view.findViewById(R.id.best_point);
        // Shows the stored best points truncated to an int, followed by the fixed text "/1250 sp".
        bestPoint.setText((int) PreferencesManager.getInstance(getActivity()).getThirtyDegree() + "/1250" + " sp");
        gameIcon = (ImageView) view.findViewById(R.id.game_icon);
        gameIcon.setImageResource(Constants.GAME_ICON[getActivity().getIntent().getIntExtra("gallery_position", 0)]);
        progressBar = (ProgressBar) view.findViewById(R.id.circle_progress_bar);
        // A fixed partial progress value leaves an arc that the animator below rotates, so the bar
        // looks like a spinner while a round runs.
        progressBar.setProgress(65);
        animator = ObjectAnimator.ofFloat(progressBar, "rotation", 0f, 360f);
        animator.setRepeatMode(ObjectAnimator.RESTART);
        animator.setRepeatCount(ObjectAnimator.INFINITE);
        animator.setDuration(800);
        // A null interpolator makes the rotation linear; with RESTART and INFINITE repeats the bar
        // turns once every 800 ms until cancel is called.
        animator.setInterpolator(null);
        layoutGame = (LinearLayout) view.findViewById(R.id.layout_game);
        layoutGame.setBackgroundResource(Constants.GAME_BACKGROUND_COLOR[getActivity().getIntent().getIntExtra("gallery_position", 0)]);
        gameScore = (RelativeLayout) view.findViewById(R.id.game_score);
        gameScore.setVisibility(View.INVISIBLE);
        playingField = (RelativeLayout) view.findViewById(R.id.playing_field);
        // The pager is looked up from the container view passed in, not from this fragment's own
        // layout, so this page can lock paging during a round.
        viewPager = (CustomViewPager) container.findViewById(R.id.viewpager_challenge);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // onResume, which registers this manager's listeners, runs after this point, so the
        // manager exists by the time it is used there.
        sensorsManager = new SensorsManager(getActivity());
        progressBar.setVisibility(View.INVISIBLE);
        // challengeDesc is used as a string resource id: initFragment sets it before this, and a
        // restored page takes it back from its saved state.
        if (savedInstanceState != null)
            challengeDesc = savedInstanceState.getInt("challengeDesc");
        challenge_desc.setText(getActivity().getResources().getString(challengeDesc));
        // The results icon toggles between the score list and the playing controls; while the list
        // shows, the action button is disabled and hidden so no round can be started behind it.
        scoreList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (gameScore.getVisibility() == View.VISIBLE) {
                    gameScore.setVisibility(View.INVISIBLE);
                    action.setEnabled(true);
                    action.setVisibility(View.VISIBLE);
                } else {
                    // The stored "thirty_angle" scores are reloaded each time the list opens, so
                    // rounds saved since the last opening appear; a null result keeps the previous
                    // adapter.
                    List<Score> listScore = datasource.getGameScores("thirty_angle", Constants.GAME_VALUE_LIMIT[1]);
                    if (listScore != null) {
                        bestscorelistAdapter = new BestScoreListAdapter(getActivity(), R.layout.fragment_challenge, listScore, true);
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
                // The button's current text holds the round state: "Start" begins a round, and any
                // other text ends one.
                if (action.getText().toString().equals("Start")) {
                    progressBar.setVisibility(View.VISIBLE);
                    animator.start();
                    // Paging stays locked until the stop branch turns it back on, so a swipe
                    // cannot leave the page in the middle of a round.
                    viewPager.setPagingEnabled(false);
                    result.setText("");
                    action.setBackgroundResource(Constants.GAME_BACKGROUND_COLOR[Constants.PAGE_5]);
                    action.setText("Stop");
                } else {
                    progressBar.setVisibility(View.INVISIBLE);
                    animator.cancel();
                    viewPager.setPagingEnabled(true);
                    // The angle is 90 minus the absolute pitch in degrees, so a pitch of 1.0472
                    // rad (60°) gives 30.00° and a pitch of 0 gives 90.00°. The angle is passed to
                    // calculatePoint multiplied by 1000, and calculatePoint divides it back.
                    result.setText(String.format("%.2f\u00B0", (90.0 - Math.abs(Math.toDegrees(sensorsManager.getPitch()))))
                            + " / " + (int) calculatePoint((float) (90.0 - Math.abs(Math.toDegrees(sensorsManager.getPitch()))) * 1000.0f)
                            + " sp");
                    // This check runs before createScore, so the list holds only earlier rounds. A
                    // new angle replaces the saved best points only if it is closer to
                    // GAME_VALUE_LIMIT[1] than the first entry the DAO returns.
                    List<Score> listScores = datasource.getGameScores("thirty_angle", Constants.GAME_VALUE_LIMIT[1]);
                    if (listScores.size() != 0) {
                        if ((Math.abs(Constants.GAME_VALUE_LIMIT[1] - (90.0 - Math.abs(Math.toDegrees(sensorsManager.getPitch()))))
                                < (Math.abs(Constants.GAME_VALUE_LIMIT[1] - listScores.get(0).getScore())))) {
                            PreferencesManager.getInstance(getActivity()).saveThirtyDegree(calculatePoint((float) (90.0 - Math.abs(Math.toDegrees(sensorsManager.getPitch()))) * 1000.0f));
                            bestPoint.setText((int) PreferencesManager.getInstance(getActivity()).getThirtyDegree() + "/1250" + " sp");
                        }
                    } else {
                        // With no stored rounds the first result always becomes the best, even
                        // when it earns zero points.
                        PreferencesManager.getInstance(getActivity()).saveThirtyDegree(calculatePoint((float) (90.0 - Math.abs(Math.toDegrees(sensorsManager.getPitch()))) * 1000.0f));
                        bestPoint.setText((int) PreferencesManager.getInstance(getActivity()).getThirtyDegree() + "/1250" + " sp");
                    }
                    // The database keeps the raw angle, not the points, and the score list is
                    // built from these values.
                    datasource.createScore("thirty_angle", 90.0 - (Math.abs(Math.toDegrees(sensorsManager.getPitch()))));
                    action.setBackgroundResource(R.drawable.circle_progress_background);
                    action.setText("Start");
                    ((GameActivity)getActivity()).setGameCount();
                }
            }
        });
    }

    /**
     * On a new instance this must run before onActivityCreated, which passes challengeDesc to
     * getString.
     */
    public void initFragment(int challengeId, int challengeDesc) {
        this.challengeDesc = challengeDesc;
        this.challengeName = challengeId;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // A restored fragment gets no initFragment call, so it takes its description from here.
        outState.putInt("challengeDesc", challengeDesc);
    }

    /**
     * Gets an angle scaled by 1000. It first divides back and rounds to two decimals, and exactly
     * 30.00 earns MAX_GAME_POINT: 29997 becomes 29.997, which rounds to 30.00 and gets full
     * points. Otherwise points fall by a quarter per unit of distance between the scaled angle and
     * GAME_VALUE_LIMIT[2], and the result is 0 once that distance is beyond GAME_POINT_CALCULATE.
     */
    private float calculatePoint(float angle) {
        float points = 0f;
        double point = (Math.round((angle / 1000.0f) * 100.0)) / 100.0;
        if (point == 30.0) {
            points = Constants.MAX_GAME_POINT;
        } else if ((int) Math.abs(Constants.GAME_VALUE_LIMIT[2] - angle) <= Constants.GAME_POINT_CALCULATE) {
                points = Constants.MAX_GAME_POINT - Math.abs(Constants.GAME_VALUE_LIMIT[2] - angle) / 4.0f;
            }
        return points;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Sensor updates stop while the page is paused; onResume registers them again.
        sensorsManager.unregisterListeners();
    }

    @Override
    public void onResume() {
        super.onResume();
        sensorsManager.registerListeners();
        // The DAO is made once, opened on every resume and closed in onStop, so it can be used
        // only between the two. A failed open is only printed.
        if (datasource == null)
            datasource = new GameScoreDao(getActivity());
        try {
            datasource.open();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Pairs with the open in onResume; the click handlers query this DAO, so they depend on it
        // being open.
        datasource.close();
    }
}
