/*
 * Drives one screen whose behavior depends on the integer "from" intent extra. Mode 0 collects a
 * picture review with ratings, mode 1 a rating review, and mode 2 shows and posts plain comments
 * beside a strip of project images. initData picks the mode, wires the views and starts the
 * fetches, and each Volley success listener refills its backing list and notifies its adapter.
 * Sending goes through onClick, which checks the text, rating counts and images, shows the
 * progress dialog, then calls sendShare (mode 0, which chains into sendComment) or sendComment
 * directly. Rating selections are read from the application-wide maplist and listmap, which
 * getLable and the send success path clear.
 */
package com.bm.shushi.project.progress;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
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
import com.bm.shushi.bean.LableBean;
import com.bm.shushi.http.HttpVolleyRequest;
import com.bm.shushi.share.HorizonAdapter;
import com.bm.shushi.share.HorizonDetailActivity;
import com.bm.shushi.share.ImageGridAdapter;
import com.bm.shushi.share.PhotoAlbumActivity;
import com.bm.shushi.share.ShareDetailAdapter;
import com.bm.shushi.utils.CommentUtils;
import com.bm.shushi.utils.EncryptionMap;
import com.bm.shushi.utils.ImageChangeUtils;
import com.bm.shushi.utils.Logger;
import com.bm.shushi.view.HorizontalListView;
import com.bm.shushi.view.NoScrollListView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Describe:工程进度详情评论
 */
public class ProgressCommentActivity extends BaseActivity {

	private NoScrollListView listView;

	private LinearLayout lay;// 进度点评界面

	private TextView comment_name;
	private ScrollView scroll;
	private ShareDetailAdapter adapter;
	private HorizonAdapter hadapter;
	private HorizontalListView hlist;
	private RelativeLayout re_hlist;
	private TextView count;
	private GridView gv_images;
	private ImageView pic_comment;
	private EditText et_sent_content;
	private TextView tv_sent;
	/**
	 * Progress dialog created by showDialogs for each send; every send success and error path
	 * dismisses this same field, so a later send replaces the reference.
	 */
	private Dialog dialog;
	/**
	 * Images picked for a picture review, in the order they were added; the grid position equal to
	 * its size acts as the add-image cell, and album picks are capped at 9 in total.
	 */
	private List<ImageBean> imageList = new ArrayList<ImageBean>();
	private Dialog alertDialog;
	/**
	 * Raw "count" extra shown in the header until a comment list response replaces it; if the
	 * extra is absent the header reads "评论(null)".
	 */
	private String num;
	/**
	 * Path chosen before launching the camera; onActivityResult reads it back because the camera
	 * writes to that file instead of returning the image in the result intent.
	 */
	private String take_camera_path;
	private final int take_camera = 1;
	private final int take_photo = 2;
	private ImageGridAdapter imageAdapter;
	/**
	 * Server images for mode 2, kept in the same order as the application's listImage.
	 */
	private List<ImageBean> data = new ArrayList<ImageBean>();
	/**
	 * Comment rows for mode 2, replaced wholesale by each comment list response.
	 */
	private List<CommentBean> datas = new ArrayList<CommentBean>();
	private int currPage = 1;
	/**
	 * Rating labels from get_project_score, backing RatingBarAdapter in every mode.
	 */
	private List<LableBean> lablelist = new ArrayList<LableBean>();
	private String inodeid;
	private RatingBarAdapter pcAdapter;
	/**
	 * Mode read from the intent in initData; the click, focus and response handlers all branch on
	 * it, so it must be set before any of them run.
	 */
	private int from = 0;
	private String title;
	/**
	 * Request rows built by sendShare, one map with "imgdata" per picked image; cleared at the
	 * start of each send so a retry doesn't resend earlier entries.
	 */
	private List<HashMap<String, String>> imagesentList = new ArrayList<HashMap<String, String>>();
	private NoScrollListView comment_nolist;
	private String dickname;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_comment);
		datas.clear();
		// initView must run first because initData uses the views it looks up.
		initView();
		initData();
	}

	private void initView() {
		try {
			// The fallback to "0" in the catch applies only if reading the extras throws; an
			// absent extra leaves inodeid null.
			inodeid = getIntent().getStringExtra("inodeid");
			num = getIntent().getStringExtra("count");
			 dickname=getIntent().getStringExtra("dickname");
		} catch (Exception e) {
			inodeid = "0";
		}
		comment_name = (TextView) findViewById(R.id.pl_name);
		scroll = (ScrollView) findViewById(R.id.scroll);
		listView = (NoScrollListView) findViewById(R.id.lv_pinglun);
		View header_view = LayoutInflater.from(this).inflate(
				R.layout.ac_comment_header, null);
		count = (TextView) header_view.findViewById(R.id.header_count);
		// The header is added before initData sets the adapter, which older ListView versions
		// require; passing false keeps the header from being selectable.
		listView.addHeaderView(header_view, null, false);
		lay = (LinearLayout) findViewById(R.id.pl_lay);
		re_hlist = (RelativeLayout) findViewById(R.id.rl_hlist);
		hlist = (HorizontalListView) findViewById(R.id.pl_hlist);

		comment_nolist = (NoScrollListView) findViewById(R.id.comment_nolist);
		tv_sent = (TextView) findViewById(R.id.tv_sent);
		tv_sent.setOnClickListener(this);
		gv_images = (GridView) findViewById(R.id.gv_images);
		gv_images.setSelector(new ColorDrawable(Color.TRANSPARENT));

		count.setText("评论(" + num + ")");

		// 点评
		pic_comment = (ImageView) findViewById(R.id.pic_comment);
		et_sent_content = (EditText) findViewById(R.id.et_sent_content);

		try {
			title = getIntent().getStringExtra("title");
			comment_name.setText(title);
		} catch (Exception e1) {
			e1.printStackTrace();
		}

	}

	private void initData() {
		from = getIntent().getIntExtra("from", 0);
		Logger.e("from", from + "");
		// Each case sets its own title and fetches labels; only mode 0 keeps the image grid
		// usable, and only mode 2 shows the comment panel and loads images and comments.
		switch (from) {
		case 0:
			listView.setVisibility(View.GONE);
			pic_comment.setVisibility(View.VISIBLE);

			pcAdapter = new RatingBarAdapter(this, lablelist, from);
			comment_nolist.setAdapter(pcAdapter);
			// Mode 0 asks for labels with a fixed node id of "0" rather than the inodeid from the
			// intent.
			getLable("0");

			pic_comment.setOnClickListener(this);
			initTitleBar(getResources().getString(R.string.title_comment));
			// Each cell is a third of the screen width less a 30dp margin; if getWidth returns
			// 1080 and dip2px returns 90, each cell is (1080 - 90) / 3 = 330.
			imageAdapter = new ImageGridAdapter(this,
					imageList, (CommentUtils.getWidth(ProgressCommentActivity.this) - CommentUtils
							.dip2px(ProgressCommentActivity.this, 30)) / 3,
					false);
			gv_images.setAdapter(imageAdapter);
			gv_images.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// The position just past the last image opens the camera/album chooser; a tap
					// on any other cell removes that image at once, without asking.
					if (position == imageList.size()) {
						showAlertDialog();
					} else {
						imageList.remove(position);
						imageAdapter.notifyDataSetChanged();
					}
				}
			});
			break;
		case 1:
			listView.setVisibility(View.GONE);
			gv_images.setVisibility(View.INVISIBLE);
			initTitleBar(getResources().getString(R.string.title_case_rat));
			
			pcAdapter = new RatingBarAdapter(this, lablelist, from);
			comment_nolist.setAdapter(pcAdapter);
			getLable(inodeid);
			break;
		case 2:
			lay.setVisibility(View.VISIBLE);
			// Same thirds split with a 46dp margin: a width of 1080 and a margin of 138 give (1080
			// - 138) / 3 = 314.
			hadapter = new HorizonAdapter(this, data,
					(CommentUtils.getWidth(ProgressCommentActivity.this) - CommentUtils.dip2px(
							ProgressCommentActivity.this, 46)) / 3);
			hlist.setAdapter(hadapter);
			getImage();
			initTitleBar(getResources().getString(R.string.title_case_comment));
			adapter = new ShareDetailAdapter(this, datas);
			listView.setAdapter(adapter);
			gv_images.setVisibility(View.INVISIBLE);
			pcAdapter = new RatingBarAdapter(this, lablelist, from);
			comment_nolist.setAdapter(pcAdapter);
			// Labels and comments are fetched in parallel; their responses fill separate lists, so
			// arrival order doesn't matter.
			getLable(inodeid);
			getData();
			break;
		}

		et_sent_content.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// In mode 0 focusing the text box collapses the grid back to the picture button,
				// the reverse of the pic_comment click.
				if (from == 0) {
					if (hasFocus) {
						pic_comment.setVisibility(View.VISIBLE);
						gv_images.setVisibility(View.INVISIBLE);
					}
				}
			}
		});
		et_sent_content.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// The send button is greyed when the text is empty or longer than 140; past the
				// limit each further keystroke shows the toast again, e.g. the 141st and 142nd
				// characters each trigger one.
				if (TextUtils.isEmpty(s.toString())) {
					tv_sent.setTextColor(getResources().getColor(
							R.color.share_bg));
				} else {
					tv_sent.setTextColor(getResources().getColor(
							R.color.send_p));
					if (s.length() > 140) {
						CommentUtils.sendToast(ProgressCommentActivity.this,"字数不能超过140");
						tv_sent.setTextColor(getResources().getColor(
								R.color.share_bg));
					}
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		// Returns the outer scroll view to the top once the lists and header are in place.
		scroll.smoothScrollTo(0, 0);
	}

	/**
	 * Creates a new plain Dialog on each call and stores it in dialog so the response listeners
	 * can close it.
	 */
	private void showDialogs() {
		dialog = new Dialog(ProgressCommentActivity.this);
		dialog.setTitle("正在发送。。。");
		dialog.show();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {

		// Swaps the picture button for the grid; clearing focus makes the next tap on the text box
		// a fresh focus gain, which the focus listener uses to swap back.
		case R.id.pic_comment:
			pic_comment.setVisibility(View.GONE);
			gv_images.setVisibility(View.VISIBLE);
			et_sent_content.clearFocus();
			break;
		case R.id.tv_sent:
			// Empty text does nothing, with no message.
			if (!TextUtils.isEmpty(et_sent_content.getText().toString())) {
				// Length is checked again here because the text watcher only warns and still lets
				// longer text be typed.
				if (et_sent_content.getText().toString().length() > 140) {
					CommentUtils.sendToast(ProgressCommentActivity.this,"字数不能超过140");
					break;
				}
				// Mode 1 needs at least 4 entries in maplist and mode 0 at least 3 in listmap;
				// mode 2 sends without these checks.
				if (from != 2) {
					if (from == 1) {
						if (ShuShiApplication.getInstance().maplist.size() < 4) {
							CommentUtils.sendToast(ProgressCommentActivity.this, "请进行评价");
							break;
						}
					} else if (from == 0) {
						if (ShuShiApplication.getInstance().listmap.size() < 3) {
							CommentUtils.sendToast(ProgressCommentActivity.this, "请进行评价");
							break;
						}
					}
				}

				// 点图点评
				if (from == 0) {
					if (imageList.size() == 0) {
						CommentUtils.sendToast(ProgressCommentActivity.this, "请选择图片");
						break;
					}
					// In mode 0 the dialog is shown once and stays up across both the image upload
					// and the comment request.
					showDialogs();
					sendShare(et_sent_content.getText().toString().trim());
				} else {
					showDialogs();
					sendComment(from);
				}

			}
			break;
		}
	}

	/**
	 * Converts each picked image with ImageChangeUtils.bitmapToString into an "imgdata" entry and
	 * posts them to update_show_img with the trimmed text as title and an empty content;
	 * successListenenr_share then continues with sendComment.
	 */
	private void sendShare(final String content) {
		imagesentList.clear();
		for (int i = 0; i < imageList.size(); i++) {
			String pic = ImageChangeUtils.bitmapToString(imageList.get(i).imgsrc);
			HashMap<String, String> img = new HashMap<String, String>();
			img.put("imgdata", pic);
			imagesentList.add(img);
		}
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("userid", ShuShiApplication.getInstance().userid);
		map.put("projectid", ShuShiApplication.getInstance().projectid);
		map.put("dicid", ShuShiApplication.getInstance().dicid);
		map.put("showid", "0");
		map.put("isbind", "0");
		map.put("title", content);
		map.put("content", "");
		map.put("imglist", imagesentList);
		// The map mixes strings and a list, so it goes through encryptMaps_GSON rather than the
		// encryptMaps call used for flat string maps.
		HashMap<String, String> param = EncryptionMap.getInstance()
				.encryptMaps_GSON(map);
		HttpVolleyRequest<BaseData> request = new HttpVolleyRequest<BaseData>(this);
		request.HttpVolleyRequestPost("http://oa.progress.example/service/project.asmx/update_show_img", param,
				BaseData.class, null, successListenenr_share(), new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError arg0) {
						dialog.dismiss();
					}
				});
	}

	private Response.Listener<BaseData> successListenenr_share() {
		return new Response.Listener<BaseData>() {

			@Override
			public void onResponse(BaseData arg0) {
				// Picture comments are two requests in sequence: the images upload first, and the
				// comment is only sent once that upload succeeds. If the upload fails, no comment
				// goes out and the error listener closes the sending dialog.
				sendComment(from);
			}
		};
	}

	/**
	 * Clears the shared rating list for the current mode (maplist for 1, listmap for 0, neither
	 * for 2) before requesting labels, so selections left from an earlier screen are dropped
	 * before onClick counts them.
	 */
	private void getLable(String inodeid) {
		if (from == 1) {
			ShuShiApplication.getInstance().maplist.clear();
		} else if (from == 0) {
			ShuShiApplication.getInstance().listmap.clear();
		}
		HashMap<String, String> map = new HashMap<String, String>();

		map.put("projectid", ShuShiApplication.getInstance().projectid);
		map.put("dicid", ShuShiApplication.getInstance().dicid);

		map.put("inodeid", inodeid);

		map = EncryptionMap.getInstance().encryptMaps(map, false);
		HttpVolleyRequest<BaseData> request = new HttpVolleyRequest<BaseData>(this);
		// No error listener is passed, so a failed fetch leaves the label list as it was.
		request.HttpVolleyRequestPost("http://oa.progress.example/service/project.asmx/get_project_score", map,
				BaseData.class, LableBean.class, successlistener_lable(), null);
	}

	/**
	 * Replaces the contents of lablelist rather than the list object, because pcAdapter was built
	 * on that object.
	 */
	private Response.Listener<BaseData> successlistener_lable() {
		return new Response.Listener<BaseData>() {

			@Override
			public void onResponse(BaseData result) {
				lablelist.clear();
				for (int i = 0; i < result.data.list.size(); i++) {
					LableBean lable = (LableBean) result.data.list.get(i);
					lablelist.add(lable);
				}
				pcAdapter.notifyDataSetChanged();
			}
		};
	}

	/**
	 * Requests one page of comments for the node; currPage starts at 1 and nothing in this class
	 * changes it, so each call asks for the first 30.
	 */
	private void getData() {
		HashMap<String, Object> map = new HashMap<String, Object>();
		HashMap<String, String> maps = new HashMap<String, String>();
		map.put("projectid", ShuShiApplication.getInstance().projectid);
		map.put("dicid", ShuShiApplication.getInstance().dicid);
		map.put("showid", "0");
		map.put("isbind", "0");
		map.put("inodeid", inodeid);
		maps.put("pageNum", currPage + "");
		maps.put("pageSize", "30");
		// Paging goes as a nested "page" map, which is why the GSON variant is used here.
		map.put("page", maps);
		HashMap<String, String> param = EncryptionMap.getInstance()
				.encryptMaps_GSON(map);
		HttpVolleyRequest<BaseData> request = new HttpVolleyRequest<BaseData>(this);
		request.HttpVolleyRequestPost(
				"http://oa.progress.example/service/project.asmx/get_comment_list", param,
				BaseData.class, CommentBean.class, successlistener_comment(),
				null);
	}

	private Response.Listener<BaseData> successlistener_comment() {
		return new Response.Listener<BaseData>() {

			@Override
			public void onResponse(BaseData result) {
				// Rows are replaced, not appended, and the header count comes from the server's
				// totalNum rather than the number of rows received.
				datas.clear();
				for (int i = 0; i < result.data.list.size(); i++) {
					CommentBean comment = (CommentBean) result.data.list.get(i);
					datas.add(comment);
				}
				count.setText("评论(" + result.data.page.totalNum + ")");
				adapter.notifyDataSetChanged();
			}
		};
	}

	/**
	 * Posts the trimmed text to exec_project_comment with the mode's rating list as "diclist"; the
	 * map is serialized right away by encryptMaps_GSON.
	 */
	private void sendComment(int from) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("userid", ShuShiApplication.getInstance().userid);
		map.put("projectid", ShuShiApplication.getInstance().projectid);
		map.put("dicid", ShuShiApplication.getInstance().dicid);
		map.put("showid", "0");
		map.put("isbind", "0");
		map.put("inodeid", inodeid);
		map.put("comment", et_sent_content.getText().toString().trim());
		if (from == 2) {
			// In mode 2 the shared maplist is emptied before it is put in, so the request carries
			// an empty diclist.
			ShuShiApplication.getInstance().maplist.clear();
			map.put("diclist", ShuShiApplication.getInstance().maplist);

		} else if (from == 1) {

			map.put("diclist", ShuShiApplication.getInstance().maplist);
		} else if (from == 0) {

			map.put("diclist", ShuShiApplication.getInstance().listmap);
		}

		HashMap<String, String> param = EncryptionMap.getInstance()
				.encryptMaps_GSON(map);
		HttpVolleyRequest<BaseData> request = new HttpVolleyRequest<BaseData>(this);
		request.HttpVolleyRequestPost("http://oa.progress.example/service/project.asmx/exec_project_comment",
				param, BaseData.class, CommentBean.class,
				successlistener_send(), new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError arg0) {
						dialog.dismiss();
					}
				});
		// Failure is handled on two paths: the Volley error listener and OnFailData both dismiss
		// the dialog, while OnEmptyData leaves it open.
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

	private Response.Listener<BaseData> successlistener_send() {
		return new Response.Listener<BaseData>() {

			@Override
			public void onResponse(BaseData arg0) {
				// Success clears the text, closes the keyboard and dialog, and empties maplist;
				// listmap is left for getLable to clear on the next load.
				et_sent_content.setText("");
				CloseKeyboard();
				dialog.dismiss();
				ShuShiApplication.getInstance().maplist.clear();
				// Mode 2 stays on screen and reloads the list so the new comment appears; modes 0
				// and 1 show the same +10 message and close the activity.
				if (from == 2) {
					Toast.makeText(ProgressCommentActivity.this,
							"恭喜您评论成功,+5分!", Toast.LENGTH_SHORT).show();
					getData();
				} else {
					if (from == 0) {
						Toast.makeText(ProgressCommentActivity.this,
								"恭喜您点评成功,+10分!", Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(ProgressCommentActivity.this,
								"恭喜您点评成功,+10分!", Toast.LENGTH_SHORT).show();
					}
					finish();

				}

			}
		};
	}

	/**
	 * Fetches the node's images for the horizontal strip used in mode 2.
	 */
	private void getImage() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("projectid", ShuShiApplication.getInstance().projectid);
		map.put("showid", "0");
		map.put("dicid", ShuShiApplication.getInstance().dicid);
		map.put("isbind", "0");
		map.put("inodeid", inodeid);
		map.put("userid", ShuShiApplication.getInstance().userid);
		map = EncryptionMap.getInstance().encryptMaps(map, false);
		HttpVolleyRequest<BaseData> request = new HttpVolleyRequest<BaseData>(this);
		request.HttpVolleyRequestPost("http://oa.progress.example/service/project.asmx/get_img_list", map,
				BaseData.class, ImageBean.class, successlistener_images(), null);
	}

	private Response.Listener<BaseData> successlistener_images() {
		return new Response.Listener<BaseData>() {

			@Override
			public void onResponse(BaseData result) {
				data.clear();
				// Both lists are filled in one loop, so a position in the strip is also the index
				// of that image in listImage.
				ShuShiApplication.getInstance().listImage.clear();
				for (int i = 0; i < result.data.list.size(); i++) {
					ImageBean imge = (ImageBean) result.data.list.get(i);
					data.add(imge);
					ShuShiApplication.getInstance().listImage.add(imge);
				}
				if(data.size()>0){
					re_hlist.setVisibility(View.VISIBLE);
					// The listener is set again on every non-empty response; it passes the tapped
					// position, dickname and a from of 1111 to HorizonDetailActivity.
					hlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent, View view,
								int position, long id) {
							Intent intent = new Intent(ProgressCommentActivity.this,
									HorizonDetailActivity.class);
							intent.putExtra("current", position);
							intent.putExtra("dicname", dickname);
							intent.putExtra("from",1111);
							startActivity(intent);
						}
					});
				}else{
					 // An empty result hides the strip's container instead of showing an empty
					 // row.
					 re_hlist.setVisibility(View.GONE);
				}
				hadapter.notifyDataSetChanged();
			}
		};
	}

	public void showAlertDialog() {
		alertDialog = new AlertDialog.Builder(this).create();
		// The dialog is shown before its window is sized and given the custom layout, because
		// AlertDialog installs its own content when first shown and would replace a layout set
		// earlier.
		alertDialog.show();
		WindowManager manager = getWindowManager();
		Display display = manager.getDefaultDisplay();
		// Width is three quarters of the display, e.g. 1080 gives 810, and height wraps the
		// content.
		alertDialog.getWindow().setLayout(display.getWidth() * 3 / 4,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		alertDialog.getWindow().setContentView(R.layout.item_photo);
		TextView tv_photo_camera = (TextView) alertDialog.getWindow()
				.findViewById(R.id.tv_photo_camera);
		tv_photo_camera.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				File file = new File(Environment.getExternalStorageDirectory()
						+ "/td/");
				// mkdir creates only the last directory level under external storage.
				if (!file.exists()) {
					file.mkdir();
				}
				// Naming by the current time in milliseconds keeps successive shots from
				// overwriting each other.
				File imgFile = new File(file, System.currentTimeMillis() + ".JPEG");
				take_camera_path = imgFile.getPath();
				Uri imageUri = Uri.fromFile(imgFile);
				openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
				startActivityForResult(openCameraIntent, take_camera);
				alertDialog.dismiss();
			}
		});
		TextView tv_photo_album = (TextView) alertDialog.getWindow()
				.findViewById(R.id.tv_photo_album);
		tv_photo_album.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ProgressCommentActivity.this,
						PhotoAlbumActivity.class);
				startActivityForResult(intent, take_photo);
				alertDialog.dismiss();
			}
		});
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Camera results are added without the 9-image cap that album results check.
		switch (requestCode) {
		case take_camera:
			// Any exception in this branch is caught and ignored, leaving imageList as it was.
			try {
				if (resultCode == RESULT_OK) {
					ImageBean imge = new ImageBean();
					imge.imgsrc = take_camera_path;
					imageList.add(imge);
					imageAdapter.notifyDataSetChanged();
				}
			} catch (Exception e) {
			}
			break;
			case take_photo:
			try {
				// The pick must come back with a non-null data URI and RESULT_OK, and the chosen
				// paths arrive in the "paths" serializable extra; a null intent throws inside the
				// try and is ignored.
				if (data.getData() != null) {
					if (resultCode == RESULT_OK) {
						ArrayList<String> paths = (ArrayList<String>) data
								.getExtras().getSerializable("paths");
						if (paths != null) {
							// The batch is all or nothing: with 7 images already and 3 picked, 10
							// > 9 so none are added; with 2 picked, 9 is allowed.
							if (imageList.size() + paths.size() > 9) {
								Toast.makeText(
										ProgressCommentActivity.this,
										"一次最多只能上传9张,请重新选择",
										Toast.LENGTH_SHORT).show();
								// This break leaves the switch, skipping both the add loop and the
								// grid refresh.
								break;
							}
							for (int i = 0; i < paths.size(); i++) {
								ImageBean imageBean = new ImageBean();
								imageBean.imgsrc = paths.get(i);
								imageList.add(imageBean);
							}
							imageAdapter.notifyDataSetChanged();
						}
					}
				}
			} catch (Exception e) {
			}
			break;
		}
	}

	/**
	 * For a documents-provider URI, takes the part after ":" in the document id as a media _ID and
	 * looks up its DATA path, e.g. an id of "image:42" queries _ID = 42; any other URI returns "".
	 */
	@SuppressLint("NewApi")
	public String doPhoto(Uri photoUri) {
		String picPath = "";
		if (DocumentsContract.isDocumentUri(this, photoUri)) {
			String id = DocumentsContract.getDocumentId(photoUri).split(":")[1];
			String[] column = { MediaStore.Images.Media.DATA };
			String sel = MediaStore.Images.Media._ID + "=?";
			Cursor cursor = getContentResolver().query(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI, column, sel,
					new String[] { id }, null);
			int columnIndex = cursor.getColumnIndex(column[0]);
			if (cursor.moveToFirst()) {
				picPath = cursor.getString(columnIndex);
			}

			cursor.close();
		}
		return picPath;
	}

	/**
	 * Queries the DATA column of the given URI directly and reads its first row; returns null when
	 * the resolver gives no cursor.
	 */
	private String getPicPath(Uri photoUri) {
		String picPath = null;
		String[] projection = { MediaStore.Images.Media.DATA };
		Cursor cursor = getContentResolver().query(photoUri, projection, null,
				null, null);
		if (cursor != null) {
			int column_index = cursor
					.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			cursor.moveToFirst();
			picPath = cursor.getString(column_index);
		}
		return picPath;
	}

}
