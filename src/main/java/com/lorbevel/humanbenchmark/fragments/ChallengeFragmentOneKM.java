/*
 * Runs a distance challenge in which the user tries to cover the target distance
 * GAME_VALUE_LIMIT[0] between two taps. Start zeroes the distance the GPS tracker reports. Stop
 * reads that distance, scores it with calculatePoint, stores it through the DAO and may replace
 * the best point kept in preferences. One action button switches between the two modes by its
 * label, and a results button swaps the playing view for a list of past scores. The DAO is opened
 * in onResume and closed in onStop, and on PAGE_1 the tracker is started and stopped in that same
 * pair of callbacks.
 */
package com.lorbevel.humanbenchmark.fragments;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.location.Location;
import android.os.Bundle;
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
import com.lorbevel.humanbenchmark.managers.GPSTracker;
import com.lorbevel.humanbenchmark.managers.PreferencesManager;
import com.lorbevel.humanbenchmark.pojos.Score;
import com.lorbevel.humanbenchmark.utils.Constants;
import com.lorbevel.humanbenchmark.view.CustomViewPager;

import java.sql.SQLException;
import java.util.List;

public class ChallengeFragmentOneKM extends Fragment
{
	private GPSTracker gpsTracker;
	/**
	 * Filled from the tracker's coordinates at Start and Stop, only while a location is available;
	 * the score itself comes from the tracker's distance, not from these two points.
	 */
	private Location startLocation;
	private Location endLocation;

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
	 * Meters reported by the tracker at the last Stop; it is shown divided by 1000 as km, so 1180
	 * reads 1.18 km.
	 */
	private double distance;
	private GameScoreDao datasource;
	
	private LinearLayout layoutGame;
	private RelativeLayout playingField;
	private int challengeName;
	/**
	 * String resource id of the description text, set by initFragment or restored from the saved
	 * state under challengeDesc.
	 */
	private int challengeDesc;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.fragment_challenge, container, false);
		listView = (ListView) view.findViewById(R.id.scoreListview);
		scoreList = (ImageView) view.findViewById(R.id.results);
		// The gallery_position extra (0 when absent) picks the entry in each Constants array used
		// for the results icon, game icon and background below.
		scoreList.setImageResource(Constants.GAME_RESULTS_ICON[getActivity().getIntent().getIntExtra("gallery_position", 0)]);
		result = (TextView) view.findViewById(R.id.result);
		action = (TextView) view.findViewById(R.id.action_button);
		challenge_desc = (TextView) view.findViewById(R.id.challenge_desc);
		bestPoint = (TextView) view.findViewById(R.id.best_point);
		bestPoint.setText((int) PreferencesManager.getInstance(getActivity()).getOneKmPoint() + "/1250 sp");
		gameIcon = (ImageView) view.findViewById(R.id.game_icon);
		gameIcon.setImageResource(Constants.GAME_ICON[getActivity().getIntent().getIntExtra("gallery_position", 0)]);
		progressBar = (ProgressBar) view.findViewById(R.id.circle_progress_bar);
		progressBar.setProgress(65);
		// A full turn every 800 ms, repeated without end and timed linearly since the interpolator
		// is null, spins the partly filled ring as a busy sign while a round runs.
		animator = ObjectAnimator.ofFloat(progressBar, "rotation", 0f, 360f);
		animator.setRepeatMode(ValueAnimator.RESTART);
		animator.setRepeatCount(ValueAnimator.INFINITE);
		animator.setDuration(800);
		animator.setInterpolator(null);
		layoutGame = (LinearLayout) view.findViewById(R.id.layout_game);
		layoutGame.setBackgroundResource(Constants.GAME_BACKGROUND_COLOR[getActivity().getIntent().getIntExtra("gallery_position", 0)]);
		
		gameScore = (RelativeLayout) view.findViewById(R.id.game_score);
		// The score list starts hidden; its visibility is what the results button toggles.
		gameScore.setVisibility(View.INVISIBLE);
		
		playingField = (RelativeLayout) view.findViewById(R.id.playing_field);
		// Looked up from the container rather than from this view, so paging can be locked while a
		// round runs.
		viewPager = (CustomViewPager)container.findViewById(R.id.viewpager_challenge);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		gpsTracker = GPSTracker.getInstance(getActivity());
		// Only on PAGE_1 does the fragment ask for a location; without one, the user gets the
		// tracker's settings prompt.
		if (getActivity().getIntent().getIntExtra("gallery_position", 0) == Constants.PAGE_1)
		{
			if (!gpsTracker.canGetLocation())
			{
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
				gpsTracker.showSettingsAlert(alertDialog);
			}
		}
		progressBar.setVisibility(View.INVISIBLE);
		if (savedInstanceState != null)
			challengeDesc = savedInstanceState.getInt("challengeDesc");
		// Needs challengeDesc from initFragment beforehand, or from the saved state just above.
		challenge_desc.setText(getActivity().getResources().getString(challengeDesc));
		scoreList.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// Showing the list hides and disables the action button; hiding it brings the
				// button back as Start and unlocks paging.
				if (gameScore.getVisibility() == View.VISIBLE)
				{
					gameScore.setVisibility(View.INVISIBLE);
					action.setVisibility(View.VISIBLE);
					action.setEnabled(true);
					progressBar.setVisibility(View.INVISIBLE);
					animator.cancel();
					viewPager.setPagingEnabled(true);
					action.setBackgroundResource(R.drawable.circle_progress_background);
					action.setText(getResources().getString(R.string.start));
				} else
				{
					// Reads the stored one_km scores for the target distance; a null result leaves
					// the old adapter in place.
					List<Score> list = datasource.getGameScores("one_km", Constants.GAME_VALUE_LIMIT[0]);
					if (list != null)
					{
						bestscorelistAdapter = new BestScoreListAdapter(getActivity(), R.layout.fragment_challenge, list, true);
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
				// The mode is chosen by the button's visible label, so the text of R.string.start
				// must read exactly Start for a new round to begin.
				if (action.getText().toString().equals("Start"))
				{
					animator.start();
					// Zeroing here makes the reading taken at Stop cover only this round.
					gpsTracker.setDistance(0.0f);
					progressBar.setVisibility(View.VISIBLE);
					if (gpsTracker.canGetLocation())
					{
						startLocation = new Location("");
						startLocation.setLatitude(gpsTracker.getLatitude());
						startLocation.setLongitude(gpsTracker.getLongitude());
					}
					viewPager.setPagingEnabled(false);
					result.setText("");
					action.setBackgroundResource(Constants.GAME_BACKGROUND_COLOR[Constants.PAGE_1]);
					action.setText(getResources().getString(R.string.stop));
				} else
				{

					// Without a location at Stop, nothing is scored or saved, but the UI is still
					// reset below.
					if (gpsTracker.canGetLocation())
					{
						endLocation = new Location("");
						endLocation.setLongitude(gpsTracker.getLongitude());
						endLocation.setLatitude(gpsTracker.getLatitude());
						distance = gpsTracker.getDistance();
						
						// The first stored score counts as the best so far. The new distance
						// replaces the preferences point only if it lies closer to the target:
						// with a target of 1000, a new 1100 (miss of 100) beats a stored 1300
						// (miss of 300).
						List<Score> list = datasource.getGameScores("one_km", Constants.GAME_VALUE_LIMIT[0]);
						if(list.size()!=0)
						{
							double absDistance = Math.abs(Constants.GAME_VALUE_LIMIT[0] - distance);
							double absDiff = Math.abs(Constants.GAME_VALUE_LIMIT[0] - list.get(0).getScore());
							if (absDistance < absDiff)
							{
								PreferencesManager.getInstance(getActivity()).saveOneKmPoint(calculatePoint((float)distance));
								bestPoint.setText((int) PreferencesManager.getInstance(getActivity()).getOneKmPoint() + "/1250 sp");
							}
						}
						else
						{
							
							// With no earlier score, the first round always sets the point.
							PreferencesManager.getInstance(getActivity()).saveOneKmPoint(calculatePoint((float)distance));
							bestPoint.setText((int) PreferencesManager.getInstance(getActivity()).getOneKmPoint() + "/1250 sp");
						}
						
						// Saved only after the comparison, so the list read above held just the
						// earlier rounds.
						datasource.createScore("one_km", distance);
						// Example: 1180 m shows as 1.18 km, followed by its points cut down to a
						// whole number.
						result.setText(String.format("%.2f km", (distance / 1000)) + " / " + (int)calculatePoint((float)distance) + " sp");
						((GameActivity) getActivity()).setGameCount();
					}
					viewPager.setPagingEnabled(true);
					progressBar.setVisibility(View.INVISIBLE);
					animator.cancel();
					action.setBackgroundResource(R.drawable.circle_progress_background);
					action.setText(getResources().getString(R.string.start));
				}

			}
		});
	}
	/**
	 * Points fall off one for one with the distance from GAME_VALUE_LIMIT[0]: an exact hit gives
	 * 1250, and a miss by 200 gives 1050. Missing by 1250 or more, or a result of exactly 0
	 * (nothing tracked), gives 0.
	 */
	private float calculatePoint(float result)
	{
		float point = 0;
		// This local shadows the distance field and holds the miss in meters.
		float distance = Math.abs(Constants.GAME_VALUE_LIMIT[0]-result);
		if(distance <= Constants.MAX_GAME_POINT && !(result==0)){
			point = Constants.MAX_GAME_POINT - distance;}
		else
		{
			point = 0;
		}
		return point;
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

	@Override
	public void onStop()
	{
		super.onStop();
		if (getActivity().getIntent().getIntExtra("gallery_position", 0) == Constants.PAGE_1)
		{
			gpsTracker.stopUsingGPS();
		}
		// The DAO is opened again in every onResume, so each close here pairs with that open.
		datasource.close();
	}

	@Override
	public void onResume()
	{
		super.onResume();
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
		if (getActivity().getIntent().getIntExtra("gallery_position", 0) == Constants.PAGE_1)
		{
			// Tracking restarts on every resume and pairs with stopUsingGPS in onStop; gpsTracker
			// was already set in onActivityCreated, which runs first.
			gpsTracker.init();
		}
	}
}
