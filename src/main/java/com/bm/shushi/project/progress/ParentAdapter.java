/*
 * Binds a list of project nodes to list rows: every entry but the last is drawn as a node row with
 * its name, a status colour, photo, comment and event counters, an acceptance button and its
 * payment items, while the last entry is drawn as a summary row with three ratings and one action
 * button. At the start of each getView, flags are computed from the whole list and from the lable1
 * score held on ShuShiApplication; these flags decide how the summary row and its button look.
 * Clicks on row widgets read the row position from view tags. They then open other screens, start
 * checkout with the chosen payment stored on the application object, or post requests through
 * HttpVolleyRequest. Confirming an acceptance records the row in index and posts
 * update_node_check, and the success handler marks that node accepted and refreshes the list. The
 * photo counter posts get_img_list and fills the application's shared image list before the viewer
 * opens.
 */
package com.bm.shushi.project.progress;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.bm.shushi.R;
import com.bm.shushi.ShuShiApplication;
import com.bm.shushi.bean.BaseData;
import com.bm.shushi.bean.ImageBean;
import com.bm.shushi.bean.ProjectDetail;
import com.bm.shushi.http.HttpVolleyRequest;
import com.bm.shushi.share.HorizonDetailActivity;
import com.bm.shushi.share.SharepictureActivity;
import com.bm.shushi.utils.DialogUtils;
import com.bm.shushi.utils.EncryptionMap;
import com.bm.shushi.utils.ImageUtils;
import com.bm.shushi.utils.ViewHolder;
import com.bm.shushi.view.WebViewActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.List;

/**
 * Reads and writes shared state on ShuShiApplication: rating labels, the comment text, project,
 * dic and user ids, the payment chosen for checkout, and the image list for the viewer.
 */
public class ParentAdapter extends BaseAdapter {

	/**
	 * True when lable1's score is any string other than "0"; set() uses it to choose between the
	 * share action and the comment action.
	 */
	public boolean isDianping;
	/**
	 * Set together with isDianping; controls whether the summary row shows item_line and the
	 * comment text.
	 */
	private boolean isScore;
	/**
	 * True when any payment item on a node row has state "0"; recomputed at the start of every
	 * getView.
	 */
	public boolean isPay;
	/**
	 * True when any node row has an ischeck other than "1"; the summary button is enabled only
	 * when this and isPay are both false.
	 */
	public boolean isYanshou;
	private Context context;
	/**
	 * Prefixed to the node name in the checkout intent, and passed on as the name extra to the
	 * comment and photo screens.
	 */
	private String name;
	/**
	 * Running sum of the measured heights of the payment explanations in the row being bound; it
	 * is reset for each row and sizes parent_view.
	 */
	private int detailHeight = 0;
	private List<ProjectDetail> list;
	/**
	 * Row whose acceptance was last confirmed; the update_node_check success handler reads it to
	 * mark that node accepted.
	 */
	private int index;
	private int page;


	public ParentAdapter(Context context, String name,
			List<ProjectDetail> list, int page) {
		this.context = context;
		this.name = name;
		// Keeps the caller's list itself, so the ischeck values written by the success handler
		// also show up in it.
		this.list = list;
		this.page = page;
	}

	@Override
	public int getCount() {
		// Includes the summary row: a list of n entries gives n-1 node rows plus one summary row.
		return list.size();
	}

	@Override
	public Object getItem(int pos) {

		return null;
	}

	@Override
	public long getItemId(int pos) {

		return 0;
	}

	@Override
	public View getView(int position, View v, ViewGroup parent) {
		if (v == null) {
			v = View.inflate(context, R.layout.item_parent, null);
		}

		View item_parent_one = ViewHolder.get(v, R.id.item_parent_one);
		View item_parent_two = ViewHolder.get(v, R.id.item_parent_two);
		View item_layy = ViewHolder.get(v, R.id.item_layy);
		item_layy.setEnabled(false);
		TextView item_commit = ViewHolder.get(v, R.id.item_commit);
		// The flags change only when lable1 and its score are both non-null; otherwise they keep
		// what the previous call set. A score of "0" clears both flags, and any other string sets
		// both.
		if (ShuShiApplication.getInstance().lable1 != null
				&& ShuShiApplication.getInstance().lable1.score != null) {
			if (ShuShiApplication.getInstance().lable1.score.equals("0")) {
				isDianping = false;
				isScore = false;
			} else {//有评论
				isDianping = true;
				isScore = true;
				
			}
		}
		// 按整个列表算: 有节点未验收或有款项未支付, 点评按钮就不可用(未画出的行也算)
		isYanshou = false;
		isPay = false;
		// Stops before the last entry because that entry is the summary row; for example, with 4
		// entries only indexes 0 to 2 are checked. ischeck and every state must be non-null, or
		// equals throws.
		for (int i = 0; i < list.size() - 1; i++) {
			if (!list.get(i).ischeck.equals("1")) {
				isYanshou = true;
			}
			for (int j = 0; j < list.get(i).moneylist.size(); j++) {
				if (list.get(i).moneylist.get(j).state.equals("0")) {
					isPay = true;
				}
			}
		}

		// Every position but the last shows the node layout and hides the summary layout; the last
		// position does the reverse.
		if (position != list.size() - 1) {
			item_parent_one.setVisibility(View.VISIBLE);
			item_parent_two.setVisibility(View.GONE);
			final View detail_point = ViewHolder.get(v, R.id.detail_imp);//节点要点

			final View parent_view = ViewHolder.get(v, R.id.parent_view);
			View parent_iv = ViewHolder.get(v, R.id.parent_iv);
			View parent_lay = ViewHolder.get(v, R.id.parent_lay);
			View parent1 = ViewHolder.get(v, R.id.parent1);

			TextView detail_name = ViewHolder.get(v, R.id.detail_name);
			TextView detail_datu = ViewHolder.get(v, R.id.detail_foot_photo);
			TextView detail_pinlun = ViewHolder.get(v, R.id.detail_foot_tlack);
			TextView detail_shijian = ViewHolder.get(v, R.id.detail_foot_save);
			final ImageView detail_show = ViewHolder.get(v, R.id.detail_foot_face);
			final TextView detail_commint = ViewHolder.get(v, R.id.detail_result);
			detail_name.setText(list.get(position).nodename);

			// Status "0" gives the grey, inert look: reSet sets the grey icons and the event
			// count, the photo and comment texts are then blanked, and the acceptance button is
			// hidden.
			if (list.get(position).status.equals("0")) {
				v.setEnabled(false);
				detail_show.setEnabled(false);
				detail_show.setVisibility(View.GONE);
				reSet(detail_datu, detail_pinlun, detail_shijian,list.get(position).subcount);
				detail_datu.setEnabled(false);
				detail_pinlun.setEnabled(false);
				parent_iv.setBackgroundColor(context.getResources().getColor(
						R.color.huise));
				parent_view.setBackgroundColor(context.getResources().getColor(
						R.color.huise));
				detail_commint.setVisibility(View.GONE);
				detail_datu.setText("");
				detail_pinlun.setText("");
				
			} else {
				// The row itself is disabled in every status, so only its inner widgets take
				// clicks.
				v.setEnabled(false);//整个不可点击
			
				if (list.get(position).status.equals("1")) {//待完成
				// Statuses "1" and "2" share the normal icons and counts from setByNotStart, but
				// only "2" shows the check photo and the acceptance button. Any other status
				// string leaves these widgets as the recycled view had them.
				setByNotStart(list.get(position).ischeck,
							list.get(position).imgcount,list.get(position).comcount,
							list.get(position).subcount,
							detail_datu,detail_pinlun,detail_shijian);
					detail_show.setEnabled(false);
					detail_show.setVisibility(View.GONE);
					parent_iv.setBackgroundColor(context.getResources().getColor(
							R.color.red));
					parent_view.setBackgroundColor(context.getResources().getColor(
							R.color.red));
					detail_commint.setVisibility(View.GONE);
				} else if (list.get(position).status.equals("2")) {//已完成
					setByNotStart(list.get(position).ischeck,
							list.get(position).imgcount,list.get(position).comcount,
							list.get(position).subcount,
							detail_datu,detail_pinlun,detail_shijian);
					detail_show.setEnabled(true);
					detail_show.setVisibility(View.VISIBLE);
					parent_iv.setBackgroundColor(context.getResources().getColor(
							R.color.yellow));
					parent_view.setBackgroundColor(context.getResources().getColor(
							R.color.yellow));
					detail_commint.setVisibility(View.VISIBLE);
					// Cleared first so that a recycled view does not keep the previous row's photo
					// when this row has no checkimg.
					detail_show.setImageBitmap(null);
					if (!TextUtils.isEmpty(list.get(position).checkimg)) {
						ImageLoader.getInstance().displayImage(
								"http://oa.example" + list.get(position).checkimg,
								detail_show, ImageUtils.getSpecialOptions());
					}
					
				}

			}
			// The button's look depends only on ischeck: an accepted node gets a disabled grey
			// button, and any other value gets an enabled blue one that opens the confirmation set
			// up below.
			if (list.get(position).ischeck.equals("1")) {//已验收
				detail_commint.setEnabled(false);
				detail_commint.setBackgroundColor(context.getResources().getColor(R.color.huise));
				detail_commint.setText("已验收");
			}else{//未验收
				isYanshou = true;
				detail_commint.setEnabled(true);
				detail_commint.setBackgroundColor(context.getResources().getColor(R.color.blue));
				detail_commint.setText("节点验收");
			}
			// The row position travels on detail_point's tag so the payment listeners, which only
			// know their own money index, can find the node. The tag is rewritten on every bind,
			// so a recycled view points at its current row.
			detail_point.setTag(position);
			LayoutInflater inflater = LayoutInflater.from(context);
			LinearLayout detail_list = ViewHolder.get(v, R.id.detail_parent_list);
			// Removes the children left from an earlier bind of this recycled view; without this,
			// each rebind would append another copy of the payment items.
			detail_list.removeAllViews();
			// 每个条目中的订单点的高度
			detailHeight = 0;
			// 设置各个子布局
			for (int i = 0; i < list.get(position).moneylist.size(); i++) {
				
				// A fresh item_detail_child is inflated for each payment item, so each one starts
				// from its layout defaults.
				View view = inflater.inflate(R.layout.item_detail_child, null);
				detail_list.addView(view);
				
				final TextView detail_money = ViewHolder.get(view,R.id.detail_lay_count1);
				TextView detail_time = ViewHolder.get(view,R.id.detail_lay_count2);
				TextView detail_say = ViewHolder.get(view,R.id.detail_lay_count3);
				TextView detail_status = ViewHolder.get(view,R.id.detail_lay_count4);
				View detail_child_rel = ViewHolder.get(view,R.id.detail_child_rel);
				final View detail_pay = ViewHolder.get(view,R.id.detail_lay_pay);
			
				detail_money.setText(list.get(position).moneylist.get(i).amount+ "元");
				detail_time.setText(list.get(position).moneylist.get(i).okdate);
				if (list.get(position).moneylist.get(i).explain.length() > 0) {
					detail_say.setText(list.get(position).moneylist.get(i).explain);
					// measure(0, 0) passes UNSPECIFIED specs, so the text is measured without a
					// width limit. For example, explanations measuring 40 and 60 pixels add 100 to
					// detailHeight.
					detail_say.measure(0, 0);
					detailHeight += detail_say.getMeasuredHeight();
					detail_child_rel.setVisibility(View.VISIBLE);
				} else {
					detail_child_rel.setVisibility(View.GONE);
				}
				// Only state "0" changes the status text and shows the pay button; other states
				// keep the child's layout defaults.
				if (list.get(position).moneylist.get(i).state.equals("0")) {
					isPay = true;
					detail_status.setText("未完成");
					detail_status.setTextColor(context.getResources().getColor(R.color.huise));
					detail_pay.setVisibility(View.VISIBLE);
				}

				detail_pay.setTag(i);
				detail_pay.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Combines the money index from the pay view's tag with the row read from
						// detail_point. The chosen item is stored on ShuShiApplication.money
						// before CheckstandActivity starts, and the intent carries its amount and
						// the node name with name prepended.
						int moneyIndex = (Integer) v.getTag();
						int pos = (Integer) detail_point.getTag();
						Intent intent = new Intent(context,CheckstandActivity.class);
						ShuShiApplication.getInstance().money = list.get(pos).moneylist
								.get(moneyIndex);
						intent.putExtra("nodename",
								name
										+ list.get(pos).nodename);
						intent.putExtra("money",
								ShuShiApplication.getInstance().money.amount);
						context.startActivity(intent);
					}
				});
			}

			detail_show.setTag(position);
			detail_show.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					int position = (Integer) v.getTag();
					// Only a row with a non-empty checkimg passes that image path to DialogUtils.
					if (!TextUtils.isEmpty(list.get(position).checkimg)) {
						new DialogUtils(context, list.get(position).checkimg);
					}
				}
			});
			
			detail_datu.setTag(position);
			detail_datu.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					int position = (Integer) v.getTag();
					// Uses the project and dic ids held on ShuShiApplication with this row's
					// inodeid; the viewer opens later, in successlistener_images, and only if
					// images come back.
					getImages(ShuShiApplication.getInstance().projectid,
								ShuShiApplication.getInstance().dicid,list.get(position).inodeid,name);
				
				}
			});
		
			detail_pinlun.setTag(position);
			detail_pinlun.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					int position = (Integer) v.getTag();
					// Comments open only for accepted nodes, with from set to 1 when sumscore is
					// "0" and 2 otherwise. An unaccepted node only gets a toast, and only when its
					// status is "2" or "1".
					if (list.get(position).ischeck.equals("1")) {
						Intent intent = new Intent(context, ProgressCommentActivity.class);
						intent.putExtra("inodeid", list.get(position).inodeid);
						intent.putExtra("dickname", name);
						if (list.get(position).sumscore.equals("0")) {
							intent.putExtra("from", 1);
						} else {
							intent.putExtra("from", 2);
						}
						intent.putExtra("title", list.get(position).nodename);
						intent.putExtra("count",list.get(position).comcount);
						context.startActivity(intent);
					} else {
						if (list.get(position).status.equals("2")) {
							Toast.makeText(context, "您还未验收哦!",
									Toast.LENGTH_SHORT).show();
						}else if(list.get(position).status.equals("1")){
							Toast.makeText(context, "施工正在进行中,完成后才能点评哦!",Toast.LENGTH_SHORT).show();
						}
					}
				}
			});
			
			detail_shijian.setTag(position);
			detail_shijian.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					int position = (Integer) v.getTag();
					// A subcount of "0" shows a toast instead of opening the event list.
					if (list.get(position).subcount.equals("0")) {
						Toast.makeText(context, "暂未添加事件哦~", Toast.LENGTH_SHORT).show();
					}else{
						Intent intent = new Intent(context,ProgessCaseActivity.class);
						intent.putExtra("inodeid",list.get(position).inodeid);
						context.startActivity(intent);
					}
				}
			});
			
			detail_commint.setTag(position);
			detail_commint.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {//节点验收
					// Only the confirm button stores the row in index and posts the acceptance. It
					// passes the clicked TextView along so the success handler can restyle it.
					final int p = (Integer) v.getTag();
					final DialogUtils dialog = new DialogUtils(context);
					final TextView tv = (TextView) v;
					dialog.setTitle("是否确认验收?");
					dialog.setNoOnclickListener("取消", new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
				dialog.setOkOnclickListener("确定",new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						index = p;
						sendData(list.get(p).inodeid,tv);
						dialog.dismiss();
					}
				});
					
				}
			});

			detail_point.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					int position = (Integer) v.getTag();
					Intent intent = new Intent(context, WebViewActivity.class);// 要点
					intent.putExtra("flag", "节点要点");
					// Opens the row's standard URL in WebViewActivity.
					intent.putExtra("url", list.get(position).standard);
					context.startActivity(intent);
				}
			});

			// getMeasuredHeight is only filled after measure, so parent1 is measured first.
			// parent_view then spans the node block plus the payment explanations; for example,
			// 120 + 100 gives 220 pixels.
			parent1.measure(0, 0);
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) parent_view
					.getLayoutParams();
			lp.height = parent1.getMeasuredHeight() + detailHeight;
			parent_view.setLayoutParams(lp);
		}else{
			item_parent_one.setVisibility(View.GONE);
			item_parent_two.setVisibility(View.VISIBLE);
			
			RatingBar s_bar = ViewHolder.get(v, R.id.s_bar);
			RatingBar f_bar = ViewHolder.get(v, R.id.f_bar);
			RatingBar sh_bar = ViewHolder.get(v, R.id.sh_bar);
			TextView count1 = ViewHolder.get(v, R.id.tv_one_leve);
			TextView count2 = ViewHolder.get(v, R.id.tv_two_leve);
			TextView count3 = ViewHolder.get(v, R.id.tv_three_leve);
			TextView content = ViewHolder.get(v, R.id.item_content);
			TextView tv_one = ViewHolder.get(v, R.id.tv_one);
			TextView tv_two = ViewHolder.get(v, R.id.tv_two);
			TextView tv_three = ViewHolder.get(v, R.id.tv_three);
			View item_iv = ViewHolder.get(v, R.id.item_iv);
			View item_view = ViewHolder.get(v, R.id.item_view);
			View item_line = ViewHolder.get(v, R.id.item_line);
			// The summary colours follow the last entry's status with the same grey, red and
			// yellow scheme as the node rows; any other status leaves the recycled colours.
			if (list.get(position).status.equals("2")) {
				item_iv.setBackgroundColor(context.getResources().getColor(R.color.yellow));
				item_view.setBackgroundColor(context.getResources().getColor(R.color.yellow));
			} else if (list.get(position).status.equals("1")) {
				item_iv.setBackgroundColor(context.getResources().getColor(R.color.red));
				item_view.setBackgroundColor(context.getResources().getColor(R.color.red));
			} else if (list.get(position).status.equals("0")) {
				item_iv.setBackgroundColor(context.getResources().getColor(R.color.huise));
				item_view.setBackgroundColor(context.getResources().getColor(R.color.huise));
			}
			if (ShuShiApplication.getInstance().lable1 !=null) {
				count1.setVisibility(View.INVISIBLE);
				tv_one.setText(ShuShiApplication.getInstance().lable1.dicname);
				// Each label that is set hides its count text and shows its name and rating. An
				// empty score gives 0, and a score that is not an integer makes Integer.parseInt
				// throw NumberFormatException.
				s_bar.setRating(TextUtils.isEmpty(ShuShiApplication.getInstance().lable1.score) ? 0 : Integer.parseInt(ShuShiApplication.getInstance().lable1.score));
			}
			if (ShuShiApplication.getInstance().lable2 !=null) {
				count2.setVisibility(View.INVISIBLE);
				tv_two.setText(ShuShiApplication.getInstance().lable2.dicname);
				f_bar.setRating(TextUtils.isEmpty(ShuShiApplication.getInstance().lable2.score) ? 0 : Integer.parseInt(ShuShiApplication.getInstance().lable2.score));
			}
			if (ShuShiApplication.getInstance().lable3 !=null) {
				count3.setVisibility(View.INVISIBLE);
				tv_three.setText(ShuShiApplication.getInstance().lable3.dicname);
				sh_bar.setRating(TextUtils.isEmpty(ShuShiApplication.getInstance().lable3.score) ? 0 : Integer.parseInt(ShuShiApplication.getInstance().lable3.score));
			}

			// item_line and the comment text appear only when isYanshou is false and isScore is
			// true.
			if(isYanshou){
				item_line.setVisibility(View.GONE);
			}else{
				if(!isScore){
					item_line.setVisibility(View.GONE);
				}else{
					item_line.setVisibility(View.VISIBLE);
					content.setText(ShuShiApplication.getInstance().comment);
				}
			}
			set(item_commit);
		}

		return v;
	}



	/**
	 * Gives the three counters of a status "0" row their grey icons. When count is "0", the event
	 * counter gets the grey event icon, empty text and is disabled; otherwise it gets the normal
	 * icon, shows the count and is enabled. setBounds must come before setCompoundDrawables,
	 * because that call does not size the drawables.
	 */
	private void reSet(TextView text1,TextView text2,TextView text3,String count){
		Drawable drable1 = context.getResources().getDrawable(
				R.drawable.bigimg3);
		// 要设置图片的宽和高
		drable1.setBounds(0, 0, drable1.getMinimumWidth(),
				drable1.getMinimumHeight());
		// 指定图片的位置，有4个值：左、上、右、下(对应0,1,2,3)
		text1.setCompoundDrawables(drable1, null, null, null);

		Drawable drable2 = context.getResources().getDrawable(
				R.drawable.pinlun3);
		drable2.setBounds(0, 0, drable2.getMinimumWidth(),
				drable2.getMinimumHeight());
		text2.setCompoundDrawables(drable2, null, null, null);

		if (count.equals("0")) {
			Drawable drable3 = context.getResources().getDrawable(
					R.drawable.shijian3);
			drable3.setBounds(0, 0, drable3.getMinimumWidth(),
					drable3.getMinimumHeight());
			text3.setCompoundDrawables(drable3, null, null, null);
			count = "";
			text3.setEnabled(false);
		} else {
			Drawable drable3 = context.getResources().getDrawable(
					R.drawable.shijian);
			drable3.setBounds(0, 0, drable3.getMinimumWidth(),
					drable3.getMinimumHeight());
			text3.setCompoundDrawables(drable3, null, null, null);
			text3.setEnabled(true);
		}
		text3.setText(count);
	}

	/**
	 * Gives the counters of a status "1" or "2" row their normal icons, enables all three, and
	 * shows each count, with "0" shown as empty text.
	 */
	private void setByNotStart(String ischeck,String count1,String count2,String count3,
			TextView detail_datu,TextView detail_pinlun,TextView detail_shijian) {
		Drawable drable = context.getResources()
				.getDrawable(R.drawable.datu);
		drable.setBounds(0, 0, drable.getMinimumWidth(),
				drable.getMinimumHeight());
		detail_datu.setCompoundDrawables(drable, null, null, null);
		detail_datu.setEnabled(true);
		detail_datu.setText(count1.equals("0") ? "":count1);

		Drawable drable1 = context.getResources().getDrawable(
				R.drawable.pinlun);
		drable1.setBounds(0, 0, drable1.getMinimumWidth(),
				drable1.getMinimumHeight());
		detail_pinlun.setCompoundDrawables(drable1, null, null, null);
		detail_pinlun.setEnabled(true);
		detail_pinlun.setText(count2.equals("0") ? "":count2);

		Drawable drable3 = context.getResources().getDrawable(
				R.drawable.shijian);
		drable3.setBounds(0, 0, drable3.getMinimumWidth(),
				drable3.getMinimumHeight());
		detail_shijian.setCompoundDrawables(drable3, null, null, null);
		detail_shijian.setEnabled(true);
		detail_shijian.setText(count3.equals("0") ? "" : count3);

	}

	/**
	 * Passes the node's inodeid through EncryptionMap.encryptMaps and posts it to
	 * update_node_check. The button is restyled and the list updated only in the success listener.
	 */
	private void sendData(String inodeid,final TextView commit) {

		HashMap<String, String> map = new HashMap<String, String>();
		map.put("inodeid", inodeid);
		map = EncryptionMap.getInstance().encryptMaps(map, false);

		HttpVolleyRequest<BaseData> request = new HttpVolleyRequest<BaseData>(context);
		request.HttpVolleyRequestPost("http://oa.example/service/project.asmx/update_node_check", map, BaseData.class, null,successlistener_check(commit,inodeid), null);
	}

	
	/**
	 * On success, restyles the clicked button at once and then asks whether to comment. Either
	 * answer marks the node at index as accepted in the shared list and calls
	 * notifyDataSetChanged, whose getView recomputes isYanshou and isPay. Answering "是" also opens
	 * ProgressCommentActivity for this inodeid with from 1 and count "0". The response body is not
	 * inspected.
	 */
	private Response.Listener<BaseData> successlistener_check(final TextView commit,final String inodeid) {
		return new Response.Listener<BaseData>() {
			@Override
			public void onResponse(BaseData arg0) {
				Toast.makeText(context,"验收成功", Toast.LENGTH_SHORT).show();
				commit.setText("已验收");
				commit.setBackgroundColor(context.getResources().getColor(R.color.huise));
				final DialogUtils dialog = new DialogUtils(context);
				dialog.setTitle("是否进行点评?");
				dialog.setNoOnclickListener("否", new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						list.get(index).ischeck = "1";
						isYanshou = false;
						notifyDataSetChanged();
					}
				});
			dialog.setOkOnclickListener("是",new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					list.get(index).ischeck = "1";
					notifyDataSetChanged();
					Intent intent = new Intent(context, ProgressCommentActivity.class);// 用户点评
					intent.putExtra("from", 1);
					intent.putExtra("count", "0");
					intent.putExtra("inodeid", inodeid);
					context.startActivity(intent);
				}
			});
			}
			
		};
	}

	/**
	 * Asks get_img_list for this node's images, with the items parsed as ImageBean; name is
	 * carried through to the viewer's dicname extra.
	 */
	private void getImages(String projectid, String dicid,String inodeid,final String name) {// 获取图片
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("projectid", projectid);
		map.put("showid", "0");
		map.put("dicid", dicid);
		map.put("isbind", "0");
		map.put("inodeid", inodeid);
		map.put("userid", ShuShiApplication.getInstance().userid);
		map = EncryptionMap.getInstance().encryptMaps(map, false);


		HttpVolleyRequest<BaseData> request = new HttpVolleyRequest<BaseData>(
				context);
		request.HttpVolleyRequestPost("http://oa.example/service/project.asmx/get_img_list", map, BaseData.class,
				ImageBean.class, successlistener_images(name),null);
	}

	private Response.Listener<BaseData> successlistener_images(final String name) {
		return new Response.Listener<BaseData>() {
			@Override
			public void onResponse(BaseData result) {
				// An empty result leaves listImage untouched and only shows a toast. Otherwise
				// listImage is replaced with the returned images, in order, and the viewer opens
				// at index "0".
				if (result.data.list.size() != 0) {
					ShuShiApplication.getInstance().listImage.clear();
					for (int i = 0; i < result.data.list.size(); i++) {
						ImageBean image = (ImageBean) result.data.list.get(i);
						ShuShiApplication.getInstance().listImage.add(image);
					}

					Intent intent = new Intent(context,
							HorizonDetailActivity.class);
					intent.putExtra("dicname", name);
					intent.putExtra("current", "0");
					intent.putExtra("from", 1111);
					context.startActivity(intent);
				} else {
					Toast.makeText(context,"暂无施工图片，请耐心等待工人师傅上传哦~", Toast.LENGTH_SHORT).show();
				}
			}
		};
	}
	
	/**
	 * Enables the summary button only when isPay and isYanshou are both false. isDianping then
	 * picks sharing through SharepictureActivity or commenting through ProgressCommentActivity
	 * with from 0. In any other case the button is disabled, grey and reads 去点评.
	 */
	public void set(TextView tview){
		if(!isPay && !isYanshou){//全部已支付且已验收
			tview.setBackgroundColor(context.getResources().getColor(R.color.blue));
			tview.setEnabled(true);
			if(isDianping){
				tview.setText("去晒图");
				tview.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context,SharepictureActivity.class);
						intent.putExtra("from", 0);
						context.startActivity(intent);
						
					}
				});
			}else{
				tview.setText("去点评");
				tview.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context, ProgressCommentActivity.class);// 用户点评
						intent.putExtra("from", 0);
						context.startActivity(intent);
					}
				});
			}
		}else{
			tview.setEnabled(false);
			tview.setText("去点评");
			tview.setBackgroundColor(context.getResources().getColor(R.color.huise));
		}
	}

}
