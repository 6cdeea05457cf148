/*
 * Runs a distance round and scores it. The action button starts a spinner, locks paging and zeroes
 * the distance held by the TouchHandlerLayout playing field. The next tap reads that distance
 * back, divides it by 10 and shows it with a cm label and its points. That stop tap compares the
 * round with stored scores, may save new best points in PreferencesManager, stores the cm value
 * through GameScoreDao and calls GameActivity.setGameCount. The results icon toggles a score list
 * from the same DAO, and hiding that list also resets a running round.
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
import com.lorbevel.humanbenchmark.pojos.Score;
import com.lorbevel.humanbenchmark.utils.Constants;
import com.lorbevel.humanbenchmark.view.CustomViewPager;
import com.lorbevel.humanbenchmark.view.TouchHandlerLayout;

import java.sql.SQLException;
import java.util.List;

/**
 * This fragment is attached to game activity.
 *
 * It starts a game by pressing a button and game will return the measured touch distance when we press stop button.
 *
 */


public class ChallengeFragmentThirtyCM extends Fragment {

    private int challengeName;
    private int challengeDesc;
    private TextView result;
    private TextView action;
    private ImageView gameIcon;
    private LinearLayout layoutGame;
    private ProgressBar progressBar;
    private RelativeLayout gameScore;
    /**
     * The touch layout keeps the measured distance between taps; this class only resets it at
     * start and reads it at stop.
     */
    private TouchHandlerLayout playingField;
    private CustomViewPager viewPager;
    private TextView challenge_desc;
    private TextView bestPoint;
    private ObjectAnimator animator;
    private GameScoreDao datasource;
    private ImageView scoreList;
    private ListView listView;
    private BestScoreListAdapter bestscorelistAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_challenge, container, false);
        listView = (ListView) view.findViewById(R.id.scoreListview);
        scoreList = (ImageView) view.findViewById(R.id.results);
        // The gallery_position extra indexes the Constants arrays for the results icon, game icon
        // and background; a missing extra falls back to index 0.
        scoreList.setImageResource(Constants.GAME_RESULTS_ICON[getActivity().getIntent().getIntExtra("gallery_position", 0)]);
        result = (TextView) view.findViewById(R.id.result);
        action = (TextView) view.findViewById(R.id.action_button);
        challenge_desc = (TextView) view.findViewById(R.id.challenge_desc);
        bestPoint = (TextView) view.findViewById(R.id.best_point);
        // Shows the stored best points truncated to an int, followed by the fixed text "/1250 sp".
        bestPoint.setText((int) PreferencesManager.getInstance(getActivity()).getThirtyCm() + "/1250" + " sp");
        gameIcon = (ImageView) view.findViewById(R.id.game_icon);
        gameIcon.setImageResource(Constants.GAME_ICON[getActivity().getIntent().getIntExtra("gallery_position", 0)]);
        progressBar = (ProgressBar) view.findViewById(R.id.circle_progress_bar);
        // A fixed partial progress value leaves an arc that the animator below spins.
        progressBar.setProgress(65);
        animator = ObjectAnimator.ofFloat(progressBar, "rotation", 0f, 360f);
        animator.setRepeatMode(ObjectAnimator.RESTART);
        animator.setRepeatCount(ObjectAnimator.INFINITE);
        animator.setDuration(800);
        // A null interpolator makes the rotation linear; it repeats every 800 ms until cancelled.
        animator.setInterpolator(null);
        layoutGame = (LinearLayout) view.findViewById(R.id.layout_game);
        layoutGame.setBackgroundResource(Constants.GAME_BACKGROUND_COLOR[getActivity().getIntent().getIntExtra("gallery_position", 0)]);
        gameScore = (RelativeLayout) view.findViewById(R.id.game_score);
        gameScore.setVisibility(View.INVISIBLE);
        playingField = (TouchHandlerLayout) view.findViewById(R.id.playing_field);
        // The pager is taken from the container view, not from this layout, so the page can lock
        // paging during a round.
        viewPager = (CustomViewPager) container.findViewById(R.id.viewpager_challenge);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        progressBar.setVisibility(View.INVISIBLE);
        // challengeDesc is used as a string resource id: initFragment sets it before this, and a
        // restored page takes it back from its saved state.
        if (savedInstanceState != null)
            challengeDesc = savedInstanceState.getInt("challengeDesc");
        challenge_desc.setText(getActivity().getResources().getString(challengeDesc));
        scoreList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hiding the list also cancels the spinner, unlocks paging and puts the button
                // back to Start. A round that was running when the list opened ends here and
                // stores no score.
                if (gameScore.getVisibility() == View.VISIBLE) {
                    gameScore.setVisibility(View.INVISIBLE);
                    action.setEnabled(true);
                    action.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.INVISIBLE);
                    animator.cancel();
                    viewPager.setPagingEnabled(true);
                    action.setBackgroundResource(R.drawable.circle_progress_background);
                    action.setText(getResources().getString(R.string.start));
                } else {
                    // The "thirty_cm" scores are reloaded on every opening; a null result keeps
                    // the previous adapter.
                    List<Score> listScore = datasource.getGameScores("thirty_cm", Constants.GAME_VALUE_LIMIT[1]);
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
                // The button text is the round state: "Start" begins a round, and any other text
                // ends it.
                if (action.getText().toString().equals("Start")) {
                    progressBar.setVisibility(View.VISIBLE);
                    animator.start();
                    action.setBackgroundResource(Constants.GAME_BACKGROUND_COLOR[Constants.PAGE_4]);
                    action.setText("Stop");
                    viewPager.setPagingEnabled(false);
                    result.setText("");
                    // Zeroing the layout's distance here makes the value read at stop cover only
                    // this round.
                    playingField.setDistanceMmResult(0.0);
                } else {
                    action.setBackgroundResource(R.drawable.circle_progress_background);
                    action.setText("Start");
                    viewPager.setPagingEnabled(true);
                    // This check runs before createScore, so only earlier rounds are compared. The
                    // new cm value saves best points only if it is closer to GAME_VALUE_LIMIT[1]
                    // than the first entry the DAO returns.
                    List<Score> listScores = datasource.getGameScores("thirty_cm", Constants.GAME_VALUE_LIMIT[1]);
                    if(listScores.size() != 0){
                        if (Math.abs(Constants.GAME_VALUE_LIMIT[1] - (playingField.getDistanceMmResult() / 10.0))
                                < Math.abs(Constants.GAME_VALUE_LIMIT[1] - listScores.get(0).getScore())) {
                            // calculatePoint gets the distance times 100, which is the cm value
                            // times 1000: 305 mm shows as 30.50 cm and is scored as 30500.
                            PreferencesManager.getInstance(getActivity()).saveThirtyCm(calculatePoint((float) playingField.getDistanceMmResult() * 100.0f));
                            bestPoint.setText((int) PreferencesManager.getInstance(getActivity()).getThirtyCm() + "/1250" + " sp");
                        }
                    } else {
                        // With no stored rounds the first result always becomes the best, even
                        // with zero points.
                        PreferencesManager.getInstance(getActivity()).saveThirtyCm(calculatePoint((float) playingField.getDistanceMmResult() * 100.0f));
                        bestPoint.setText((int) PreferencesManager.getInstance(getActivity()).getThirtyCm() + "/1250" + " sp");
                    }
                    // The database keeps the cm value, not the points, and the score list is built
                    // from these values.
                    datasource.createScore("thirty_cm", playingField.getDistanceMmResult() / 10.0);
                    // The result text is built last, after the best score and stored score are
                    // updated, and shows two decimals of cm and the points truncated to an int.
                    result.setText(String.format("%.2f cm", (playingField.getDistanceMmResult() / 10.0)) + " / " +
                            (int)calculatePoint((float) playingField.getDistanceMmResult() * 100.0f) + " sp");
                    progressBar.setVisibility(View.INVISIBLE);
                    animator.cancel();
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
     * There is no rounding shortcut to full points and no int cast. Points are MAX_GAME_POINT
     * minus a quarter of the distance between result and GAME_VALUE_LIMIT[2], so a distance of 400
     * costs 100 points. The result is 0 when the distance exceeds GAME_POINT_CALCULATE.
     */
    private float calculatePoint(float result) {
        float point = 0;
        if( Math.abs(Constants.GAME_VALUE_LIMIT[2] - result) <= Constants.GAME_POINT_CALCULATE)
            point = (Constants.MAX_GAME_POINT - (Math.abs(Constants.GAME_VALUE_LIMIT[2] - result))/4.0f);
        return point;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Pairs with the open in onResume; the click handlers query this DAO, so they depend on it
        // being open.
        datasource.close();
    }

    @Override
    public void onResume() {
        super.onResume();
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
}
