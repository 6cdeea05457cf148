package com.lorbevel.humanbenchmark.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.lorbevel.humanbenchmark.R;
import com.lorbevel.humanbenchmark.pojos.Score;
import com.lorbevel.humanbenchmark.utils.Constants;

import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Shows one stored Score per row as the raw result plus its points ("sp"). doubleValue picks
 * distance and angle formatting over millisecond timing.
 */
public class BestScoreListAdapter extends ArrayAdapter<Score> {
	private List<Score> list;
	private Context context;
	private LayoutInflater inflater;

	private boolean doubleValue;

	public BestScoreListAdapter(Context context, int resource, List<Score> list,
			boolean doubleValue) {
		super(context, resource, list);
		this.context = context;
		this.inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.list = list;

		this.doubleValue = doubleValue;
	}

	/**
	 * Holds the row's TextView so a recycled row skips findViewById.
	 */
	protected class ViewHolder {
		TextView game_result;

		public void setHolder(Score item) {
			if (doubleValue) {
				// one_km scores are divided by 1000 for display, e.g. 1523 shows as "1.52 km".
				if (item.getGameName().equals("one_km"))
					game_result.setText(String.format("%.2f km",
							item.getScore() / 1000.0)
							+ " / "
							+ (int) calculatePoint(item.getGameName(),
									item.getScore())
							+ " sp");
				else if (item.getGameName().equals("thirty_angle")) {
					game_result
							.setText(String.format("%.2f\u00b0", item.getScore())
									+ " / "
									+ (int) calculatePoint(item.getGameName(),
											item.getScore()) + " sp");
				} else if (item.getGameName().equals("thirty_cm"))
					game_result.setText(String.format("%.2f cm", item.getScore())
							+ " / "
							+ (int) calculatePoint(item.getGameName(),
									item.getScore()) + " sp");
			} else {
				// The score is read as milliseconds, e.g. 12345 shows as "12.345 sec".
				game_result
						.setText(String.format(
								"%d.%03d sec",
								TimeUnit.MILLISECONDS.toSeconds((long) item
										.getScore()),
								(long) item.getScore() % 1000)
								+ " / "
								+ (int) calculatePoint(item.getGameName(),
										item.getScore()) + " sp");
			}

		}

		/**
		 * Points top out at 1250; names not matched here get 0. Callers truncate the result to
		 * int.
		 */
		private float calculatePoint(String gameName, float result) {

			if (gameName.equals("thirty_tap")) {
				// Results up to 2500 earn full points and each unit above costs one, so 3000 gives
				// 750 and 3750 or more gives 0.
				if (result - Constants.THIRTY_TAP_LIMIT >= Constants.MAX_GAME_POINT)
					return (0);
				else if (result - Constants.THIRTY_TAP_LIMIT <= 0)
					return Constants.MAX_GAME_POINT;
				else
					return Constants.MAX_GAME_POINT
							- (result - Constants.THIRTY_TAP_LIMIT);
			} else if (gameName.equals("one_km")) {
				// A zero result scores nothing, even when it falls within 1250 of the limit.
				if (Math.abs(Constants.GAME_VALUE_LIMIT[0] - result) <= Constants.MAX_GAME_POINT
						&& result != 0)
					return Constants.MAX_GAME_POINT
							- Math.abs(Constants.GAME_VALUE_LIMIT[0]
									- result);
				else
					return 0;
			} else if (gameName.equals("thirty_angle")) {
				// The angle is stored in degrees and the rule works in thousandths of a degree.
				result = result * 1000;
				// Rounds result/1000 to two decimals, so 30004 becomes 30.0 and earns 1250 without
				// the distance rule.
				double valueChanged = (double) Math.round(result / 1000
						* 100.0) / 100;
				if (valueChanged == 30) {
					return Constants.MAX_GAME_POINT;
				}else{
				// Within 5000 of the limit, one point is lost per 4 units, so 2000 away gives 750.
				// The 5000 bound keeps this at or above 0.
				if (Math.abs(Constants.GAME_VALUE_LIMIT[2] - result) <= Constants.GAME_POINT_CALCULATE)
					return Constants.MAX_GAME_POINT
							- (Math.abs(Constants.GAME_VALUE_LIMIT[2] - result) / 4);
				else
					return 0;
				}

			} else if (gameName.equals("thirty_cm")) {
				// Here the thirty_cm score is scaled by 1000 before it is compared with the limit.
				if (Math.abs(Constants.GAME_VALUE_LIMIT[2] - (result * 1000)) <= Constants.GAME_POINT_CALCULATE)
					return Constants.MAX_GAME_POINT
							- (Math.abs(Constants.GAME_VALUE_LIMIT[2]
									- (result * 1000)) / 4);
				else
					return 0;
			} else if (gameName.equals("thirty_sec")) {
				if (Math.abs(Constants.GAME_VALUE_LIMIT[2] - result) <= Constants.GAME_POINT_CALCULATE)
					return Constants.MAX_GAME_POINT
							- (Math.abs(Constants.GAME_VALUE_LIMIT[2] - result) / 4);
				else
					return 0;
			} else if (gameName.equals("reaction_ears")
					|| gameName.equals("reaction_touch")
					|| gameName.equals("reaction_eye")) {
				// Reaction times up to 300 earn 1250, 800 gives 750, and 1550 or more gives 0.
				if ((result - 300) >= Constants.MAX_GAME_POINT)
					return (0);
				else if ((result - 300) <= 0)
					return Constants.MAX_GAME_POINT;
				else
					return Constants.MAX_GAME_POINT - (result - 300);
			}
			return 0;

		}

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// get the score for the current position
		Score item = getItem(position);

		// check if there is a recycled view (convert view)
		if (convertView == null) {
			// If there's no convert view just create a new one by inflating the
			// layout
			convertView = inflater.inflate(R.layout.list_item_game_score, null);
			// get objects for the view and keep them in a object holder to be
			// reused later in case we have recycled view; it's faster later to
			// get them
			holder = new ViewHolder();
			holder.game_result = (TextView) convertView
					.findViewById(R.id.game_result);

			// add the holder to the view as tag
			convertView.setTag(holder);
		} else {
			// If the current view is recycled we can reuse it
			holder = (ViewHolder) convertView.getTag();
		}
		holder.setHolder(item);
		return convertView;
	}
}
