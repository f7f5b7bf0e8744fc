/*
 * Lists rating rows, each showing a label's name, its score followed by 分, and a star bar. A row
 * whose score is empty or "0" gets an editable bar, and any other score is shown read-only. When a
 * bar changes, RatingBarListener puts the label's dicid and the new whole-number score into one of
 * two lists on the ShuShiApplication instance, chosen by the from value given at construction.
 */
package com.bm.shushi.project.progress;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import com.bm.shushi.R;
import com.bm.shushi.ShuShiApplication;
import com.bm.shushi.bean.LableBean;
import com.bm.shushi.utils.ViewHolder;

import java.util.HashMap;
import java.util.List;

public class RatingBarAdapter extends BaseAdapter {

	private Context context;
	private List<LableBean> list;
	/**
	 * Picks the target list for the listener: 1 appends to maplist, 0 appends to listmap, and any
	 * other value records nothing.
	 */
	private int from;

	public RatingBarAdapter(Context context, List<LableBean> list, int from) {
		this.context = context;
		this.list = list;
		this.from = from;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup arg2) {
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_ratingbar, null);
		}

		TextView name = ViewHolder.get(convertView, R.id.item_ratingbar_name);
		TextView score = ViewHolder.get(convertView, R.id.item_ratingbar_score);
		RatingBar star = ViewHolder.get(convertView, R.id.item_ratingbar_star);
		name.setText(list.get(position).dicname);
		// The listener a recycled row still holds is taken off first, so setting the rating below
		// reports nothing; a row without a score is cleared.
		star.setOnRatingBarChangeListener(null);
		// The score string must parse as an integer here; for example, "4" shows "4分" and four
		// stars.
		if (!TextUtils.isEmpty(list.get(position).score)&&!list.get(position).score.equals("0")) {
			score.setText(list.get(position).score + "分");
			int res = Integer.parseInt(list.get(position).score);
			star.setRating(res);
		} else {
			score.setText("");
			star.setRating(0);
		}
		if(TextUtils.isEmpty(list.get(position).score)||list.get(position).score.equals("0")){
			star.setIsIndicator(false);
		}else {
			star.setIsIndicator(true);
		}
		star.setOnRatingBarChangeListener(new RatingBarListener(score, position));
		return convertView;
	}

	public class RatingBarListener implements RatingBar.OnRatingBarChangeListener {
		private TextView score;
		private int position;

		public RatingBarListener(TextView score, int position) {
			this.score = score;
			this.position = position;
		}

		@Override
		public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
			// The cast happens before the division, so the result is the rating cut down to a
			// whole number: 3.5 gives 35000 / 10000 = 3.
			int result = (int) (rating * 10000) / 10000;
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("dicid", list.get(position).dicid);
			map.put("score", result + "");
			score.setText(result + "分");
			if (from == 1) {
				// Every change appends a new map, and earlier entries for the same dicid stay in
				// the list.
				ShuShiApplication.getInstance().maplist.add(map);
			} else if (from == 0) {
				ShuShiApplication.getInstance().listmap.add(map);
			}
		}

	}

}
