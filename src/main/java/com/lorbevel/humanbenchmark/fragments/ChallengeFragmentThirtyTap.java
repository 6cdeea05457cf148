/*
 * Runs a tapping challenge. The Start tap records a start time, spins a progress ring and relabels
 * the button "TAP". The round ends on the click that finds the counter at 31, and the elapsed
 * milliseconds are then scored and stored. Shorter times are better: a points value in
 * PreferencesManager is replaced when the run is faster than the first score the DAO returns. A
 * new GameScoreDao is made and opened on every resume and closed on pause. The results icon
 * toggles a list of past scores.
 */
package com.lorbevel.humanbenchmark.fragments;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.os.Bundle;
import android.os.Handler;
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

public class ChallengeFragmentThirtyTap extends Fragment {
	private TextView action;
	private TextView result;
	private int challengeName;
	private int challengeDesc;
	private LinearLayout layoutGame;
	private RelativeLayout gameScore;
	private ProgressBar progressBar;
	private ImageView scoreList;
	private ListView listView;
	private GameScoreDao datasource;
	private RelativeLayout playingField;
	private BestScoreListAdapter bestscorelistAdapter;
	private TextView challenge_desc;
	private long startTime;
	private long stopTime;
	private ImageView gameIcon;
	private ObjectAnimator animator;
	private TextView bestPoint;
	private CustomViewPager viewPager;
	/**
	 * Counts clicks in the current round. It is raised after the end check, so it holds the number
	 * of earlier clicks, and it goes back to 0 when a round ends.
	 */
	private int tap = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_challenge, container, false);
		listView = (ListView) rootView.findViewById(R.id.scoreListview);
		scoreList = (ImageView) rootView.findViewById(R.id.results);
		scoreList.setImageResource(Constants.GAME_RESULTS_ICON[getActivity().getIntent().getIntExtra("gallery_position", 0)]);
		result = (TextView) rootView.findViewById(R.id.result);
		action = (TextView) rootView.findViewById(R.id.action_button);
		challenge_desc = (TextView) rootView.findViewById(R.id.challenge_desc);
		bestPoint = (TextView) rootView.findViewById(R.id.best_point);
		bestPoint.setText((int) PreferencesManager.getInstance(getActivity()).getThirtyTap()+"/1250 sp");
		gameIcon = (ImageView) rootView.findViewById(R.id.game_icon);
		gameIcon.setImageResource(Constants.GAME_ICON[getActivity().getIntent().getIntExtra("gallery_position", 0)]);
		progressBar = (ProgressBar) rootView.findViewById(R.id.circle_progress_bar);
		progressBar.setProgress(65);
		// A partly filled ring turns a full circle every 800 ms without end. The null interpolator
		// keeps the speed linear.
		animator = ObjectAnimator.ofFloat(progressBar, "rotation", 0f, 360f);
		animator.setRepeatMode(ValueAnimator.RESTART);
		animator.setRepeatCount(ValueAnimator.INFINITE);
		animator.setDuration(800);
		animator.setInterpolator(null);
		layoutGame = (LinearLayout) rootView.findViewById(R.id.layout_game);
		layoutGame.setBackgroundResource(Constants.GAME_BACKGROUND_COLOR[getActivity().getIntent().getIntExtra("gallery_position", 0)]);
		gameScore = (RelativeLayout) rootView.findViewById(R.id.game_score);
		gameScore.setVisibility(RelativeLayout.INVISIBLE);
		playingField = (RelativeLayout) rootView.findViewById(R.id.playing_field);
		// The pager comes from the hosting container, so swiping to another page can be blocked
		// mid-round.
		viewPager = (CustomViewPager) container.findViewById(R.id.viewpager_challenge);
		return rootView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		progressBar.setVisibility(ProgressBar.INVISIBLE);
		if (savedInstanceState != null)
			challengeDesc = savedInstanceState.getInt("challengeDesc");
		// challengeDesc must already be set by initFragment or by the saved state, since 0 is not
		// a valid string id and getString throws.
		challenge_desc.setText(getActivity().getResources().getString(challengeDesc));
		
		scoreList.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(gameScore.getVisibility() == RelativeLayout.VISIBLE) {
					gameScore.setVisibility(RelativeLayout.INVISIBLE);
					action.setEnabled(true);
					action.setVisibility(TextView.VISIBLE);
					progressBar.setVisibility(ProgressBar.VISIBLE);
				} else {
				// All stored thirty_tap scores are fetched, with no limit argument.
				List<Score> list = datasource.getGameScores("thirty_tap");
				if (list != null) {
					bestscorelistAdapter = new BestScoreListAdapter(getActivity(), R.layout.fragment_challenge, list, false);
					listView.setAdapter(bestscorelistAdapter);	
				}
				gameScore.setVisibility(RelativeLayout.VISIBLE);
				action.setEnabled(false);
				action.setVisibility(TextView.INVISIBLE);
				progressBar.setVisibility(ProgressBar.INVISIBLE);
			 }
			}
		});
		
		action.setText(R.string.start);
		action.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The "Start" branch does not return, so the starting click also falls through to
				// the counter below and counts as one tap.
				if (action.getText().toString().equals("Start")) {
					animator.start();
					viewPager.setPagingEnabled(false);
					progressBar.setVisibility(ProgressBar.VISIBLE);
					result.setText("");
					startTime = System.currentTimeMillis();
					action.setBackgroundResource(Constants.GAME_BACKGROUND_COLOR[Constants.PAGE_3]);
					action.setText("TAP");
				}

				// the start click counts as a tap, so the round ends on the 32nd click
				if (tap == 31) {
					animator.cancel();
					progressBar.setVisibility(ProgressBar.INVISIBLE);
					stopTime = System.currentTimeMillis();
					// Example: start at 1000 ms and stop at 5500 ms gives 4500 ms, shown as "4.500
					// sec".
					long elapsedTime = stopTime - startTime;
					result.setText(String.format("%d.%03d sec", elapsedTime / 1000, elapsedTime
							% 1000) + " / " +(int) calculatePoint(elapsedTime)+ " sp");
					action.setBackgroundResource(R.drawable.circle_progress_background);
					action.setText(R.string.start);
					// The button stays disabled for 3000 ms. Without this, quick extra taps
					// landing on the new "Start" label would begin another round at once.
					action.setEnabled(false);
					tap = 0;
					viewPager.setPagingEnabled(true);
					// The list is read before createScore, so this run is not part of the
					// comparison. An empty list stores this run's points outright.
					List<Score> list = datasource.getGameScores("thirty_tap");
					if(list.size() != 0) {
						// A lower elapsed time than the first returned score counts as a new best.
						if (elapsedTime < list.get(0).getScore()) {
							PreferencesManager.getInstance(getActivity()).saveThirtyTap(calculatePoint(elapsedTime));
							bestPoint.setText((int) (PreferencesManager.getInstance(getActivity()).getThirtyTap())+"/1250 sp");
						}
					} else {
						PreferencesManager.getInstance(getActivity()).saveThirtyTap(calculatePoint(elapsedTime));
						bestPoint.setText((int) (PreferencesManager.getInstance(getActivity()).getThirtyTap())+"/1250 sp");
					}
					
					datasource.createScore("thirty_tap", elapsedTime);
					((GameActivity)getActivity()).setGameCount();
					// The Handler is created on the UI thread, so the re-enable posted after 3000
					// ms also runs there.
					Handler handler = new Handler();
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							action.setEnabled(true);
						}
					}, 3000);
				} else if (tap <= 30) {
					tap++;
				}
			}
		});
	}
	
	/**
	 * Scores by the excess e = result minus THIRTY_TAP_LIMIT, in ms. If e is 0 or less, the full
	 * MAX_GAME_POINT is returned. If e is above MAX_GAME_POINT, the result is 0. Otherwise each
	 * millisecond over costs one point, so 300 ms over gives MAX_GAME_POINT minus 300.
	 */
	private float calculatePoint(float result) {
		if ((result-Constants.THIRTY_TAP_LIMIT) > Constants.MAX_GAME_POINT) {
		    return 0;
		} else if ((result-Constants.THIRTY_TAP_LIMIT) <= 0) {
			return Constants.MAX_GAME_POINT;
		}
		return (Constants.MAX_GAME_POINT - (result-Constants.THIRTY_TAP_LIMIT));
	}
	
	/**
	 * Sets the string ids that onActivityCreated reads. It must be called before the view is built
	 * on a fresh instance.
	 */
	public void initFragment(int name, int desc) {
		challengeDesc = desc;
		challengeName = name;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// A restored fragment gets no initFragment call, so it takes its description from here.
		outState.putInt("challengeDesc", challengeDesc);
	}
  
  @Override
  public void onResume() {
    super.onResume();
    // A fresh DAO is made on every resume and closed in onPause. If open throws, the error is only
    // printed.
    datasource = new GameScoreDao(getActivity());
    try {
      datasource.open();
    } catch (SQLException e) {
      e.printStackTrace();
    }
  }

  @Override
  public void onPause() {
    super.onPause();
    datasource.close();
  }
}
