/*
 * Shows one shared-picture post: an author header, a horizontal strip of its images, a comment
 * list and, unless it is opened with "from" equal to 1, a bar for posting a comment. onCreate
 * builds every view in Init and shows a dialog. Every onResume calls ShareDetailRequest, whose
 * success listener fills the header and refills the image and comment lists. That listener also
 * stores dicid, dicname, title and content, which are reused later: the edit button passes them to
 * SentActivity, an image tap passes dicname on, and CommentRequest sends dicid. A successful
 * comment reruns the detail request so the new comment shows up.
 */
package com.bm.shushi.share;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bm.shushi.BaseActivity;
import com.bm.shushi.R;
import com.bm.shushi.ShuShiApplication;
import com.bm.shushi.bean.BaseData;
import com.bm.shushi.bean.CommentBean;
import com.bm.shushi.bean.ImageBean;
import com.bm.shushi.http.HttpVolleyRequest;
import com.bm.shushi.utils.CommentUtils;
import com.bm.shushi.utils.EncryptionMap;
import com.bm.shushi.utils.ImageUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 
 * @todo (晒图详情)
 */
public class ShareDetailActivity extends BaseActivity {

	/**
	 * Images of the post, held by hadapter as the same list instance, so the detail response must
	 * clear and refill it in place rather than assign a new list.
	 */
	private List<ImageBean> data = new ArrayList<>();
	/**
	 * Comments shown by ShareDetailAdapter, which keeps this same instance; it is refilled in
	 * place like the image list.
	 */
	private List<CommentBean> data_conment = new ArrayList<>();
	private HorizonAdapter hadapter;
	private ListView list;
	private ShareDetailAdapter adapter;
	private View header_view;
	private com.bm.shushi.view.HorizontalListView hlist;
	/**
	 * Holds only the dialog from the latest showDialogs call, and each response listener dismisses
	 * that one.
	 */
	private Dialog dialog;
	private ImageView iv_touxiang;
	private TextView tv_nick_name, tv_time, tv_sent, tv_right;
	private String title, content;
	private EditText et_sent_content;
	private TextView tv_content, tv_suoshu, tv_title;
	private TextView tv_no_comment, tv_sum;
	/**
	 * Sent unchanged as the diclist entry of every comment request.
	 */
	private List<HashMap> diclist = new ArrayList<HashMap>();
	private String dicname, showid;
	/**
	 * Stays "0" until the first detail response sets the post's dicid, and the edit button and
	 * CommentRequest both send whatever value it holds then.
	 */
	private String dicid="0";
	private LinearLayout ll_sent;
	/**
	 * The "from" extra, or -1 when it is absent; 1 selects edit mode without the comment bar, and
	 * any other value selects comment mode.
	 */
	private int flag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_sharedetail);
		Init();
		// Dismissed by the first detail response, because onResume starts that request right after
		// onCreate.
		showDialogs("正在加载...");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, including after returning from SentActivity, so edits made there
		// are reloaded.
		ShareDetailRequest();
	}

	public void Init() {
		flag = getIntent().getIntExtra("from", -1);
		showid = getIntent().getStringExtra("showid");
		ll_sent = (LinearLayout) findViewById(R.id.ll_sent);
		if (flag == 1) {
			initTitleBar("");
			tv_right = (TextView) findViewById(R.id.tv_right);
			tv_right.setVisibility(View.VISIBLE);
			tv_right.setText("修改");
			tv_right.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					//跳转至SentActivity 把数据带过去
					Intent inten = new Intent(ShareDetailActivity.this, SentActivity.class);
					inten.putExtra("flag", 1);
					inten.putExtra("dicid", dicid);
					inten.putExtra("dicname", dicname);
					inten.putExtra("title", title);
					inten.putExtra("content", content);
					inten.putExtra("showid",showid);
					startActivity(inten);
				}
			});
			// In edit mode tv_sent and et_sent_content are never looked up, so the send path in
			// onClick is only wired up in the other branch.
			ll_sent.setVisibility(View.GONE);

		} else {
			initTitleBar("晒图");
			ll_sent.setVisibility(View.VISIBLE);
			tv_sent = (TextView) findViewById(R.id.tv_sent);
			et_sent_content = (EditText) findViewById(R.id.et_sent_content);
			tv_sent.setOnClickListener(this);
			// Changes only the send label's colour: share_bg while the box is empty, send_p
			// otherwise. Whether a send is allowed is still checked in onClick.
			et_sent_content.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					if (TextUtils.isEmpty(s.toString())) {
						tv_sent.setTextColor(getResources().getColor(R.color.share_bg));
					} else {
						tv_sent.setTextColor(getResources().getColor(R.color.send_p));
					}
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
				}
			});
		}

		list = (ListView) findViewById(R.id.lv_pinglun);
		header_view = LayoutInflater.from(this).inflate(R.layout.ac_sharedetail_header, null);
		iv_touxiang = (ImageView) header_view.findViewById(R.id.iv_touxiang);
		tv_nick_name = (TextView) header_view.findViewById(R.id.tv_nick_name);
		tv_time = (TextView) header_view.findViewById(R.id.tv_time);
		tv_title = (TextView) header_view.findViewById(R.id.tv_title);
		tv_content = (TextView) header_view.findViewById(R.id.tv_content);
		tv_suoshu = (TextView) header_view.findViewById(R.id.tv_suoshu);
		tv_no_comment = (TextView) header_view.findViewById(R.id.tv_no_comment);
		tv_sum = (TextView) header_view.findViewById(R.id.tv_sum);

		// The header is added before setAdapter and is not selectable.
		list.addHeaderView(header_view, null, false);
		adapter = new ShareDetailAdapter(this, data_conment);
		list.setAdapter(adapter);
		hlist = (com.bm.shushi.view.HorizontalListView) header_view.findViewById(R.id.hlist);
		// Each image width is the CommentUtils.getWidth value minus dip2px of 46, divided by three
		// with integer division. For example, a width of 1080 and a dip2px result of 138 give
		// (1080-138)/3 = 314.
		hadapter = new HorizonAdapter(this, data, (CommentUtils.getWidth(this) - CommentUtils.dip2px(this, 46)) / 3);
		hlist.setAdapter(hadapter);

		hlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Only the tapped position and dicname go in the intent; the image list itself is
				// placed in ShuShiApplication.imglist by the detail response.
				Intent intent = new Intent(ShareDetailActivity.this, HorizonDetailActivity.class);
				intent.putExtra("current", position);
				intent.putExtra("dicname", dicname);
				ShareDetailActivity.this.startActivity(intent);
			}
		});

	}

	private void showDialogs(String text) {
		// Each call creates a new Dialog and overwrites the field.
		dialog = new Dialog(this);
		dialog.setTitle(text);
		dialog.show();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.tv_sent://发送内容
			// Blank or whitespace-only input shows a toast and sends nothing. The text actually
			// sent by CommentRequest is not trimmed.
			if (!TextUtils.isEmpty(et_sent_content.getText().toString().trim())) {
				showDialogs("正在发送...");
				CommentRequest();
			} else {
				Toast.makeText(this, "发送内容不能为空", Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}

	/** 进入界面的加载 **/
	private void ShareDetailRequest() {
		HashMap<String, String> map = new HashMap<>();
		map.put("showid", showid);
		map.put("userid", ShuShiApplication.getInstance().userid);
		map = EncryptionMap.getInstance().encryptMaps(map, false);

		HttpVolleyRequest<BaseData> request = new HttpVolleyRequest<>(this);
		// The success listener fills the screen. A Volley error and OnFailData only dismiss the
		// dialog, and OnEmptyData leaves it as it is.
		request.HttpVolleyRequestPost("http://oa.app-server.example/service/project.asmx/get_show_img", map, BaseData.class, String.class, successListenen(), new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError arg0) {
				dialog.dismiss();
			}
		});

		request.setOnResposeListener(new HttpVolleyRequest.OnResposeListener() {

			@Override
			public void OnFailData(String error) {
				dialog.dismiss();
			}

			@Override
			public void OnEmptyData() {
			}
		});
	}

	private Response.Listener<BaseData> successListenen() {
		return new Response.Listener<BaseData>() {

			@Override
			public void onResponse(BaseData result) {
				dialog.dismiss();
				dicid=result.data.dicid;
				// The avatar is cleared first so that an earlier bitmap is not kept when img is
				// empty or while the new one loads.
				iv_touxiang.setImageBitmap(null);
				if (!TextUtils.isEmpty(result.data.img)) {
					// img is a relative path appended to the server base; the loaded bitmap is
					// replaced with the rounded one from ImageUtils.toRoundBitmap.
					ImageLoader.getInstance().displayImage("http://oa.app-server.example" + result.data.img, iv_touxiang, ImageUtils.getSpecialOptions(), new ImageLoadingListener() {

						@Override
						public void onLoadingStarted(String arg0, View arg1) {
						}

						@Override
						public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
						}

						@Override
						public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
							ImageView imageView = (ImageView) view;// 显示为圆形头像
							imageView.setImageBitmap(ImageUtils.toRoundBitmap(loadedImage));
						}

						@Override
						public void onLoadingCancelled(String arg0, View arg1) {
						}
					});
				}
				tv_nick_name.setText(result.data.nickname);
				// Every '/' in addtime is shown as '-'.
				tv_time.setText(result.data.addtime.replace("/", "-"));
				title=result.data.title;
				content=result.data.content;

				dicname = result.data.dicname;
				tv_suoshu.setText("(所属类型:" + dicname + ")");
				if (!TextUtils.isEmpty(title)) {
					tv_title.setText(title);
					tv_title.setVisibility(View.VISIBLE);
				} else {
					tv_title.setVisibility(View.GONE);
				}
				if (!TextUtils.isEmpty(content)) {
					tv_content.setText(content);
					tv_content.setVisibility(View.VISIBLE);
				} else {
					tv_content.setVisibility(View.GONE);
				}
				data.clear();
				data.addAll(result.data.imglist);
				hadapter.notifyDataSetChanged();

				// 传递所有的图片
				ShuShiApplication.getInstance().imglist = result.data.imglist;

				// 评论的界面
				tv_sum.setText("评论(" + (result.data.comlist == null ? 0 : result.data.comlist.size()) + ")");
				// The count shows 0 when comlist is null, and a null comlist leaves both the list
				// and the no-comment label untouched. If comlist is empty but comments were
				// already shown, the else branch empties the list and keeps the label hidden; the
				// label appears only when both lists are empty.
				if (result.data.comlist != null) {
					if (result.data.comlist.size() == 0 && data_conment.size() == 0) {
						tv_no_comment.setVisibility(View.VISIBLE);
					} else {
						tv_no_comment.setVisibility(View.GONE);
						data_conment.clear();
						data_conment.addAll(result.data.comlist);
						adapter.notifyDataSetChanged();
					}
				}
			}
		};
	}

	/** 发送内容申请 **/
	private void CommentRequest() {
		// Object values are needed because diclist is a list; encryptMaps_GSON then turns the
		// whole map into string parameters.
		HashMap<String, Object> map = new HashMap<>();

		map.put("userid", ShuShiApplication.getInstance().userid);
		map.put("projectid", ShuShiApplication.getInstance().projectid);
		map.put("dicid", dicid);
		map.put("showid", showid);
		map.put("isbind", "1");
		map.put("inodeid", "0");
		map.put("comment", et_sent_content.getText().toString());
		map.put("diclist", diclist);
		HashMap<String, String> param = EncryptionMap.getInstance().encryptMaps_GSON(map);

		HttpVolleyRequest<BaseData> request = new HttpVolleyRequest<>(this);
		// Passes null in the slot where the detail request passes String.class, and pairs it with
		// the same dismiss-only error handling.
		request.HttpVolleyRequestPost("http://oa.app-server.example/service/project.asmx/exec_project_comment", param, BaseData.class, null, successListene(), new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError arg0) {
				dialog.dismiss();
			}
		});

		request.setOnResposeListener(new HttpVolleyRequest.OnResposeListener() {

			@Override
			public void OnFailData(String error) {
				dialog.dismiss();
			}

			@Override
			public void OnEmptyData() {
			}
		});
	}

	private Response.Listener<BaseData> successListene() {
		return new Response.Listener<BaseData>() {
			@Override
			public void onResponse(BaseData result) {
				// Clearing the input fires onTextChanged, which sets the send label back to
				// share_bg. The reload's own response dismisses the field's dialog again.
				dialog.dismiss();

				// 不用反回上一个界面刷新 传入加载的数据
				ShareDetailRequest();
				Toast.makeText(ShareDetailActivity.this, result.msg, Toast.LENGTH_SHORT).show();
				et_sent_content.setText("");
				CloseKeyboard();
			}
		};
	}

}
