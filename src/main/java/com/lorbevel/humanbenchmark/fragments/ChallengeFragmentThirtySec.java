/*
 * Runs a timing challenge. The first tap on the action button records a start time and spins a
 * progress ring, and the second records the stop time. The elapsed milliseconds are then scored by
 * how close they fall to a target value. Each run is stored through a GameScoreDao that is opened
 * in onResume and closed in onStop. A points value kept in PreferencesManager is replaced when the
 * run lands nearer the target than the first score the DAO returns. The results icon toggles a
 * list of past scores over the playing area.
 */
package com.lorbevel.humanbenchmark.fragments;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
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

import java.sql.SQLException;
import java.util.List;

public class ChallengeFragmentThirtySec extends Fragment {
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
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_challenge, container, false);
		listView = (ListView) rootView.findViewById(R.id.scoreListview);
		scoreList = (ImageView) rootView.findViewById(R.id.results);
		// The launching intent's "gallery_position" extra, defaulting to 0, picks this game's
		// entry in the Constants arrays. The same index is read again for the game icon and the
		// background colour.
		scoreList.setImageResource(Constants.GAME_RESULTS_ICON[getActivity().getIntent().getIntExtra("gallery_position", 0)]);
		result = (TextView) rootView.findViewById(R.id.result);
		action = (TextView) rootView.findViewById(R.id.action_button);
		challenge_desc = (TextView) rootView.findViewById(R.id.challenge_desc);
		bestPoint = (TextView) rootView.findViewById(R.id.best_point);
		bestPoint.setText((int) PreferencesManager.getInstance(getActivity()).getThirtySec()+"/1250 sp");
		gameIcon = (ImageView) rootView.findViewById(R.id.game_icon);
		gameIcon.setImageResource(Constants.GAME_ICON[getActivity().getIntent().getIntExtra("gallery_position", 0)]);
		progressBar = (ProgressBar) rootView.findViewById(R.id.circle_progress_bar);
		progressBar.setProgress(65);
		// A partly filled ring (progress 65) that turns a full 360 degrees every 800 ms, repeating
		// without end, acts as a spinner. The null interpolator makes the turn linear, so there is
		// no easing at each restart.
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
		// The pager is looked up in the container that hosts this fragment, so paging can be
		// switched off while a round is being timed.
		viewPager = (CustomViewPager) container.findViewById(R.id.viewpager_challenge);
		return rootView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		progressBar.setVisibility(ProgressBar.INVISIBLE);
		if (savedInstanceState != null)
			challengeDesc = savedInstanceState.getInt("challengeDesc");
		// challengeDesc comes from initFragment or from the saved state. It must be set by one of
		// them before this point: left at 0, it is not a string resource id, and getString throws.
		challenge_desc.setText(getActivity().getResources().getString(challengeDesc));
		
		scoreList.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// If the list is showing, this click hides it and restores the Start button, also
				// stopping any spin and re-enabling paging.
				if(gameScore.getVisibility() == RelativeLayout.VISIBLE) {
					gameScore.setVisibility(RelativeLayout.INVISIBLE);
					action.setEnabled(true);
					action.setVisibility(TextView.VISIBLE);
					progressBar.setVisibility(ProgressBar.INVISIBLE);
					animator.cancel();
					viewPager.setPagingEnabled(true);
					action.setBackgroundResource(R.drawable.circle_progress_background);
					action.setText(getResources().getString(R.string.start));
				} else {
				// Otherwise the stored thirty_sec scores are fetched and shown. The action button
				// is disabled and hidden while the list covers the field.
				List<Score> list = datasource.getGameScores("thirty_sec", Constants.GAME_VALUE_LIMIT[2]);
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
				// The button's own label holds the round state: "Start" means idle, and any other
				// label means a round is being timed.
				if (action.getText().toString().equals("Start")) {
					progressBar.setVisibility(ProgressBar.VISIBLE);
					animator.start();
					viewPager.setPagingEnabled(false);
					result.setText("");
					startTime = System.currentTimeMillis();
					action.setBackgroundResource(Constants.GAME_BACKGROUND_COLOR[Constants.PAGE_2]);
					action.setText(R.string.stop);
				} else {
					progressBar.setVisibility(ProgressBar.INVISIBLE);
					animator.cancel();
					viewPager.setPagingEnabled(true);
					stopTime = System.currentTimeMillis();
					long elapsedTime = stopTime - startTime;
					// The list is read before createScore below, so the comparison is only against
					// earlier runs. An empty list makes this run the stored best outright.
					List<Score> list = datasource.getGameScores("thirty_sec", Constants.GAME_VALUE_LIMIT[2]);
					if(list.size() != 0) {
						// a new best is the one closer to the target time
						if (Math.abs(Constants.GAME_VALUE_LIMIT[2]-elapsedTime) < Math.abs(Constants.GAME_VALUE_LIMIT[2] - list.get(0).getScore())) {
							PreferencesManager.getInstance(getActivity()).saveThirtySec(calculatePoint(elapsedTime));
							bestPoint.setText((int) (PreferencesManager.getInstance(getActivity()).getThirtySec())+"/1250 sp");
						}
					} else {
						PreferencesManager.getInstance(getActivity()).saveThirtySec(calculatePoint(elapsedTime));
						bestPoint.setText((int) (PreferencesManager.getInstance(getActivity()).getThirtySec())+"/1250 sp");
					}
					// The elapsed time is stored raw in milliseconds, and points are recomputed
					// from it for display.
					datasource.createScore("thirty_sec", elapsedTime);
					// Integer division and remainder split the seconds from the zero-padded
					// milliseconds, so 1234 ms shows as "1.234 sec".
					result.setText(String.format("%d.%03d sec", elapsedTime / 1000, elapsedTime
							% 1000) + " / " +(int) calculatePoint(elapsedTime)+ " sp");
					action.setBackgroundResource(R.drawable.circle_progress_background);
					action.setText(R.string.start);
					((GameActivity)getActivity()).setGameCount();
				}
			}
		});
	}
	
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
	
	/**
	 * Scores a time by its distance d in ms from the target. Within GAME_POINT_CALCULATE it earns
	 * MAX_GAME_POINT minus d/4, and beyond that it earns 0. For example, 200 ms early or late
	 * gives MAX_GAME_POINT minus 50. Callers cast the result to int, which drops any fraction.
	 */
	private float calculatePoint(float result) {
		if (Math.abs(Constants.GAME_VALUE_LIMIT[2]-result) <= Constants.GAME_POINT_CALCULATE) {
			return (Constants.MAX_GAME_POINT - Math.abs(Constants.GAME_VALUE_LIMIT[2]-result)/4);
		}
		return 0;
	}
	
  @Override
  public void onResume() {
    super.onResume();
    // The DAO is made once, opened on every resume and closed in onStop. If open throws, the error
    // is only printed and datasource stays set.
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
    // Pairs with the open call in onResume, which runs again before the fragment is next in the
    // foreground.
    datasource.close();
  }
}
