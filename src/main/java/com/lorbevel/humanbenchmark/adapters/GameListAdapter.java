/*
 * Shows one row per game, with its best stored score looked up in the database each time a row is
 * bound. getView inflates or reuses a row and caches its views in a ViewHolder, and setHolder
 * fills it. When a score exists and showScore is set, the row shows the number with its unit;
 * otherwise it shows the game icon. In both cases the ring image turns green only when
 * calculatePoint gives the game's full points. calculatePoint mirrors the per-game rules used by
 * the best score list.
 */
package com.lorbevel.humanbenchmark.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorbevel.humanbenchmark.R;
import com.lorbevel.humanbenchmark.dao.GameScoreDao;
import com.lorbevel.humanbenchmark.pojos.Game;
import com.lorbevel.humanbenchmark.pojos.Score;
import com.lorbevel.humanbenchmark.utils.Constants;

import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Lists games with each game's best stored score. showScore picks between showing the score
 * with its unit and showing the game icon.
 */
public class GameListAdapter extends ArrayAdapter<Game> {
	private List<Game> list;
	private Context context;
	private LayoutInflater inflater;
	/**
	 * Created in both constructors and never opened here; each GameScoreDao query opens the
	 * database itself.
	 */
	private GameScoreDao datasource;

	/**
	 * Left false by the three-argument constructor, so those lists always show icons rather than
	 * numbers.
	 */
	private boolean showScore;

	public GameListAdapter(Context context, int resource, List<Game> list) {
		super(context, resource, list);
		this.context = context;
		this.inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.list = list;
		datasource = new GameScoreDao(context);
	}

	public GameListAdapter(Context context, int resource, List<Game> list,
			boolean showScore) {
		super(context, resource, list);
		this.context = context;
		this.inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.list = list;
		this.showScore = showScore;
		datasource = new GameScoreDao(context);
	}

	/**
	 * Holds the looked-up views of one row so a recycled row is not searched with findViewById
	 * again; setHolder reads showScore and datasource from the enclosing adapter.
	 */
	protected class ViewHolder {
		TextView gameName;
		TextView gameResult;
		TextView gameResultUnit;
		RelativeLayout layoutSolved;
		RelativeLayout layoutUnsolved;
		ImageView imageGameTypeIcon;
		ImageView imageRingSolved;
		ImageView imageRingUnSolved;

		public void setHolder(Game item) {

			gameName.setText(item.getGameDesc());
			Score score;
			// Proximate games have a target value, and their best score is the one closest to
			// getNumberProximate() rather than the lowest one.
			if (item.isProximate())
				score = datasource.getGameBestScore(item.getGameName(),
						item.getNumberProximate());
			else
				score = datasource.getGameBestScore(item.getGameName());

			// A null score means the game has no stored rows, which is the case handled by the
			// final else.
			if (score != null) {
				if (showScore) {
					// These three games store plain measurements, which are shown to two decimals,
					// with one_km divided by 1000 first. All other games store milliseconds, shown
					// as seconds plus three-digit millis; for example, 12345 becomes "12.345".
					if (item.getGameName().equals("one_km")
							|| item.getGameName().equals("thirty_cm")
							|| item.getGameName().equals("thirty_angle"))
						gameResult
								.setText(item.getGameName().equals("one_km") ? String
										.format("%.2f", score.getScore() / 1000)
										: String.format("%.2f", score.getScore()));
					else
						gameResult
								.setText(String.format(
										"%d.%03d",
										TimeUnit.MILLISECONDS
												.toSeconds((long) score
														.getScore()),
										(long) score.getScore() % 1000));

					// The ring reflects whether the shown score earned full points, independent of
					// which layout is visible.
					if (isProResult(item, score))
						imageRingSolved
								.setImageResource(R.drawable.level_outline_green);
					else
						imageRingSolved
								.setImageResource(R.drawable.level_outline_done);

					// getUnit() is a string resource id, resolved through the adapter's context.
					gameResultUnit.setText(context.getResources().getText(
							item.getUnit()));
					// Only one of the two overlapping layouts is visible at a time. Both are set
					// on every bind because a recycled row may still show the other state.
					layoutSolved.setVisibility(View.VISIBLE);
					layoutUnsolved.setVisibility(View.INVISIBLE);
				} else {
					// The ring is still coloured when only the icon is shown, so a row with a
					// score differs from a row without one.
					if (isProResult(item, score))
						imageRingUnSolved
								.setImageResource(R.drawable.level_outline_green);
					else
						imageRingUnSolved
								.setImageResource(R.drawable.level_outline_done);
					imageGameTypeIcon.setImageResource(item
							.getGameIconResource());
					layoutUnsolved.setVisibility(View.VISIBLE);
					layoutSolved.setVisibility(View.INVISIBLE);
				}

			} else {
				// The unsolved ring image is not set here, so a recycled row keeps whatever ring
				// image it was last given.
				imageGameTypeIcon.setImageResource(item.getGameIconResource());
				layoutUnsolved.setVisibility(View.VISIBLE);
				layoutSolved.setVisibility(View.INVISIBLE);
			}

		}

		/**
		 * The point is truncated to int before it is compared, so a point with a fractional
		 * shortfall does not count as the maximum.
		 */
		public boolean isProResult(Game game, Score score) {
			boolean result = false;
			if ((int) calculatePoint(game, score.getScore()) == Constants.MAX_GAME_POINT)
				result = true;
			return result;
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// get the game for the current position
		Game item = getItem(position);

		// check if there is a recycled view (convert view)
		if (convertView == null) {
			// If there's no convert view just create a new one by inflating the
			// layout
			convertView = inflater.inflate(R.layout.list_item_game, null);
			// get objects for the view and keep them in a object holder to be
			// reused later in case we have recycled view; it's faster later to
			// get them
			holder = new ViewHolder();
			holder.layoutSolved = (RelativeLayout) convertView
					.findViewById(R.id.layout_game_solved);
			holder.layoutUnsolved = (RelativeLayout) convertView
					.findViewById(R.id.layout_game_unsolved);

			holder.gameResultUnit = (TextView) convertView
					.findViewById(R.id.tv_unit);
			holder.gameResult = (TextView) convertView
					.findViewById(R.id.tv_score);
			holder.gameName = (TextView) convertView
					.findViewById(R.id.tv_game_name);
			holder.imageGameTypeIcon = (ImageView) convertView
					.findViewById(R.id.iv_game_type_icon);
			holder.imageRingSolved = (ImageView) convertView
					.findViewById(R.id.iv_pink_ring);
			holder.imageRingUnSolved = (ImageView) convertView
					.findViewById(R.id.iv_ring);

			// A new row starts with the solved layout hidden until setHolder decides.
			holder.layoutSolved.setVisibility(View.INVISIBLE);
			holder.layoutSolved.setVisibility(View.INVISIBLE);

			// add the holder to the view as tag
			convertView.setTag(holder);
		} else {
			// If the current view is recycled we can reuse it
			holder = (ViewHolder) convertView.getTag();
		}

		// now we give values to the objects
		holder.setHolder(item);

		return convertView;
	}

	/**
	 * Same point rules as the best score list: 1250 at most and 0 for unknown names. thirty_cm
	 * and thirty_angle are stored in cm and degrees, so they are scaled by 1000 first, and
	 * thirty_cm then shares the thirty_sec rule.
	 */
	private float calculatePoint(Game item, float result) {
		float point = 0;
		// Scaled before any rule runs, so every branch below sees thousandths for these two games.
		if (item.getGameName().equals("thirty_cm")
				|| item.getGameName().equals("thirty_angle"))
			result = result * 1000;
		if (item.getGameName().equals("one_km")) {
			if (Math.abs(Constants.GAME_VALUE_LIMIT[0] - result) <= Constants.MAX_GAME_POINT
					&& result != 0)
				point = Constants.MAX_GAME_POINT
						- Math
								.abs(Constants.GAME_VALUE_LIMIT[0] - result);
			else
				point = 0;
		} else if (item.getGameName().equals("thirty_tap")) {
			if (result - Constants.THIRTY_TAP_LIMIT >= Constants.MAX_GAME_POINT)
				point = (0);
			else if (result - Constants.THIRTY_TAP_LIMIT <= 0)
				point = Constants.MAX_GAME_POINT;
			else
				point = Constants.MAX_GAME_POINT
						- (result - Constants.THIRTY_TAP_LIMIT);
		} else if (item.getGameName().equals("thirty_angle")) {

			// The scaled value is turned back into degrees rounded to two decimals. For example,
			// 29.996 degrees becomes 29996, then 2999.6, which rounds to 3000 and gives 30.0, so
			// it scores full points even though it is not exactly 30.
			double valueChanged = (double) Math.round(result / 1000
					* 100.0) / 100;
			if (valueChanged == 30)
				point = Constants.MAX_GAME_POINT;
			else if ((int) (Math.abs(Constants.GAME_VALUE_LIMIT[2] - result)) <= Constants.GAME_POINT_CALCULATE)
				point = Constants.MAX_GAME_POINT
						- (Math.abs(Constants.GAME_VALUE_LIMIT[2] - result) / 4);
			else
				point = 0;

		} else if (item.getGameName().equals("thirty_cm")
				|| item.getGameName().equals("thirty_sec")) {

			// Points fall by one for every four units of distance from the target, down to the
			// cutoff; beyond the cutoff the game scores 0.
			if ((int) (Math
					.abs(Constants.GAME_VALUE_LIMIT[2] - result)) <= Constants.GAME_POINT_CALCULATE)
				point = Constants.MAX_GAME_POINT
						- (Math.abs(Constants.GAME_VALUE_LIMIT[2] - result) / 4);
			else
				point = 0;
		} else if (item.getGameName().equals("reaction_ears")
				|| item.getGameName().equals("reaction_touch")
				|| item.getGameName().equals("reaction_eye")) {
			// Reaction times up to 300 score full points, and each unit above that costs one
			// point. For example, 450 gives the maximum minus 150, and the score never goes below
			// 0.
			if ((result - 300) >= Constants.MAX_GAME_POINT)
				point = (0);
			else if ((result - 300) <= 0)
				point = Constants.MAX_GAME_POINT;
			else
				point = Constants.MAX_GAME_POINT
						- (result - 300);
		}
		// Unknown game names fall through every branch and keep the initial 0.
		return point;

	}
}
