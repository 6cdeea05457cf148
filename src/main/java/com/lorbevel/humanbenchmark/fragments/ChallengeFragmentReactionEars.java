/*
 * Runs a hearing-reaction challenge. Start arms a Handler that begins a looping sound after a
 * random delay, and Stop measures the time from the sound's start to the tap. A Stop before the
 * delay has passed counts as a fail. Otherwise the time is scored by calculatePoint and stored
 * through the DAO, and the best point in preferences is replaced when the time beats the first
 * stored score. The two button branches, the delayed task and myOnKeyDown, which cancels a round,
 * share handler, myRunnable, mp, startGame, randomTime and startTime.
 */
package com.lorbevel.humanbenchmark.fragments;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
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

public class ChallengeFragmentReactionEars extends Fragment
{

	private ImageView gameIcon;
	private TextView result;
	private TextView action;
	private ProgressBar progressBar;
	private ObjectAnimator animator;
	private RelativeLayout gameScore;
	private TextView challenge_desc;
	private TextView bestPoint;
	private CustomViewPager viewPager;

	private ListView listView;
	private ImageView scoreList;
	private BestScoreListAdapter bestscorelistAdapter;
	/**
	 * Created on each Start; being non-null marks that a round was ever begun, which myOnKeyDown
	 * checks.
	 */
	private Handler handler;
	/**
	 * Replaced by a fresh looping player each time the delayed task fires; the previous player is
	 * released first.
	 */
	private MediaPlayer mp;
	/**
	 * Time the sound began, set by the delayed task; the reaction is measured from here.
	 */
	private long startTime;
	private long stopTime;
	/**
	 * Time of the Start tap; together with randomTime it tells at Stop whether the sound was due
	 * yet.
	 */
	private long startGame;
	private long randomTime;
	private Runnable myRunnable;
	private GameScoreDao datasource;
	
	private LinearLayout layoutGame;
	private RelativeLayout playingField;
	private int challengeName;
	private int challengeDesc;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.fragment_challenge, container, false);
		listView = (ListView) view.findViewById(R.id.scoreListview);
		scoreList = (ImageView) view.findViewById(R.id.results);
		// gallery_position (0 when absent) indexes the icon, results icon and background arrays.
		scoreList.setImageResource(Constants.GAME_RESULTS_ICON[getActivity().getIntent().getIntExtra("gallery_position", 0)]);
		result = (TextView) view.findViewById(R.id.result);
		action = (TextView) view.findViewById(R.id.action_button);
		challenge_desc = (TextView) view.findViewById(R.id.challenge_desc);
		bestPoint = (TextView) view.findViewById(R.id.best_point);
		bestPoint.setText((int) PreferencesManager.getInstance(getActivity()).getReactionEars() + "/1250 sp");
		gameIcon = (ImageView) view.findViewById(R.id.game_icon);
		gameIcon.setImageResource(Constants.GAME_ICON[getActivity().getIntent().getIntExtra("gallery_position", 0)]);
		progressBar = (ProgressBar) view.findViewById(R.id.circle_progress_bar);
		progressBar.setProgress(65);
		animator = ObjectAnimator.ofFloat(progressBar, "rotation", 0f, 360f);
		animator.setRepeatMode(ValueAnimator.RESTART);
		animator.setRepeatCount(ValueAnimator.INFINITE);
		animator.setDuration(800);
		animator.setInterpolator(null);
		layoutGame = (LinearLayout) view.findViewById(R.id.layout_game);
		layoutGame.setBackgroundResource(Constants.GAME_BACKGROUND_COLOR[getActivity().getIntent().getIntExtra("gallery_position", 0)]);
		
		gameScore = (RelativeLayout) view.findViewById(R.id.game_score);
		gameScore.setVisibility(View.INVISIBLE);
		
		playingField = (RelativeLayout) view.findViewById(R.id.playing_field);
		// Looked up from the container so paging can be locked while a round runs.
		viewPager = (CustomViewPager)container.findViewById(R.id.viewpager_challenge);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		// An empty player, so the first run of the delayed task has one to release and myOnKeyDown
		// has one to stop.
		mp = new MediaPlayer();
		progressBar.setVisibility(View.INVISIBLE);
		if (savedInstanceState != null)
			challengeDesc = savedInstanceState.getInt("challengeDesc");
		// Needs initFragment to have run first, unless the saved state supplied the id just above.
		challenge_desc.setText(getActivity().getResources().getString(challengeDesc));
		scoreList.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// Hiding the list also ends any running round through myOnKeyDown.
				if (gameScore.getVisibility() == View.VISIBLE)
				{
					gameScore.setVisibility(View.INVISIBLE);
					action.setEnabled(true);
					action.setVisibility(View.VISIBLE);
					progressBar.setVisibility(View.INVISIBLE);
					animator.cancel();
					action.setBackgroundResource(R.drawable.circle_progress_background);
					action.setText(getResources().getString(R.string.start));
					myOnKeyDown();
				} 
				else
				{
					// All stored reaction_ears scores, with no target value; the adapter gets
					// false here where the distance challenge passes true.
					List<Score> list = datasource.getGameScores("reaction_ears");
					if (list != null)
					{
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
		action.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// The label picks the branch: Start begins a round and Stop ends it, so any other
				// text does nothing.
				if (action.getText().toString().equals("Start"))
				{
					progressBar.setVisibility(View.VISIBLE);
					animator.start();
					viewPager.setPagingEnabled(false);
					action.setBackgroundResource(Constants.GAME_BACKGROUND_COLOR[Constants.PAGE_7]);
					action.setText("Stop");
					startGame = System.currentTimeMillis();
					handler = new Handler();
					myRunnable = new Runnable()
					{
						@Override
						public void run()
						{
							// Releasing the previous player before creating the next keeps only
							// one open at a time.
							mp.release();
							mp = MediaPlayer.create(getActivity(), R.raw.sound_3);
							mp.setLooping(true);
							mp.start();
							// Stamped right after start, so the reaction counts from when the
							// sound began.
							startTime = System.currentTimeMillis();
						}
					};
					// Kept in a field so Stop can compare it with the time elapsed since
					// startGame.
					randomTime = randomGenerate();
					handler.postDelayed(myRunnable, randomTime);

				} 
				else if (action.getText().toString().equals("Stop"))
				{
					// Less time than the delay since Start means the sound was not due yet. The
					// tap is a fail, the pending task is dropped and nothing is stored.
					if ((System.currentTimeMillis() - startGame) < randomTime)
					{
						handler.removeCallbacks(myRunnable);
						mp.stop();
						progressBar.setVisibility(View.INVISIBLE);
						animator.cancel();
						stopTime = System.currentTimeMillis();
						result.setText(R.string.fail);
						action.setBackgroundResource(R.drawable.circle_progress_background);
						action.setText(R.string.start);
						((GameActivity) getActivity()).setGameCount();
					} 
					else
					{
						mp.stop();
						progressBar.setVisibility(View.INVISIBLE);
						animator.cancel();
						stopTime = System.currentTimeMillis();
						// Example: sound at 10000 ms and tap at 10450 ms give 450 ms, shown as
						// 0.45 sec.
						float finalTime = stopTime - startTime;
						List<Score> list = datasource.getGameScores("reaction_ears");
						if(list.size()!=0)
						{
							// Lower is better here, so the point is replaced only if this time is
							// under the first stored score.
							if (finalTime < list.get(0).getScore())
							{
								PreferencesManager.getInstance(getActivity()).saveReactionEars(calculatePoint(finalTime));
								bestPoint.setText((int) PreferencesManager.getInstance(getActivity()).getReactionEars() + "/1250 sp");
							}
						}
						else
						{
							PreferencesManager.getInstance(getActivity()).saveReactionEars(calculatePoint(finalTime));
							bestPoint.setText((int) PreferencesManager.getInstance(getActivity()).getReactionEars() + "/1250 sp");
						}
						
						// Stored after the comparison, so the list read above held only earlier
						// rounds.
						datasource.createScore("reaction_ears", finalTime);
						result.setText(String.format("%.2f sec", (finalTime / 1000)) + " / " + (int)calculatePoint(finalTime) + " sp");
						action.setBackgroundResource(R.drawable.circle_progress_background);
						action.setText(R.string.start);
						((GameActivity) getActivity()).setGameCount();
					}
					// Paging is unlocked after either outcome.
					viewPager.setPagingEnabled(true);
				}
			}
		});
	}
	
	public void initFragment(int nameRes, int descRes) 
	{
		this.challengeDesc = descRes;
		this.challengeName = nameRes;
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// A restored fragment gets no initFragment call, so it takes its description from here.
		outState.putInt("challengeDesc", challengeDesc);
	}
	
	public void myOnKeyDown()
	{
		// Does nothing before the first Start. After that, it drops every pending task on the
		// handler, stops the sound and resets the button, even when no round is running.
		if (handler != null)
		{
			handler.removeCallbacksAndMessages(null);
			mp.stop();
			progressBar.setVisibility(View.INVISIBLE);
			animator.cancel();
			viewPager.setPagingEnabled(true);
			action.setText(R.string.start);
			action.setBackgroundResource(R.drawable.circle_progress_background);
		}
	}

	// Delay before the sound starts, in milliseconds (2000 to 4999)
	private int randomGenerate()
	{
		Random random = new Random();
		return random.nextInt(Constants.RANDOM_GENERATE_MAX_SEC) + Constants.RANDOM_GENERATE_MIN_SEC;
	}
	
	/**
	 * Times up to 300 ms earn the full MAX_GAME_POINT. Above that, each extra millisecond costs
	 * one point, and the result is 0 once the excess passes MAX_GAME_POINT. Example: 500 ms gives
	 * MAX_GAME_POINT minus 200.
	 */
	private float calculatePoint(float result)
	{
		float point;
		if((result-300)>Constants.MAX_GAME_POINT)
		{
			point = 0;
		}
		else if((result-300)<=0)
		{
			point = Constants.MAX_GAME_POINT;
		}
		else
		{
			point = Constants.MAX_GAME_POINT - (result-300);
		}
		
		return point;
		
	}
	
	@Override
	public void onStop()
	{
		super.onStop();
		// A round does not go on out of sight: its pending or looping sound ends here.
		myOnKeyDown();
		datasource.close();
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// null on a restored page that never showed
		if (mp != null)
		{
			mp.release();
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// The DAO is made once, opened on every resume and closed in onStop. If open throws, the
		// error is only printed and the fragment goes on with that DAO.
		if (datasource == null)
			datasource = new GameScoreDao(getActivity());
		try
		{
			datasource.open();
		} 
		catch (SQLException e)
		{
			e.printStackTrace();
		}
	}
}
