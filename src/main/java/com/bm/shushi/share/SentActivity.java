/*
 * Lets the user publish an image post with a category, a title, text and up to nine pictures, or
 * edit an existing post when started with flag 1. Init fills the grid from any server images,
 * DicRequest loads the categories into a drop-down popup, and the camera or album results add
 * local file paths. Server images stay first in totlelist and local ones follow, in the same order
 * as imageList, so grid indexes can be mapped to imageList. Sending encodes only the local files
 * as Base64 JPEG, sends them with the form through SentRequest, and finishes on success.
 */
package com.bm.shushi.share;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bm.shushi.BaseActivity;
import com.bm.shushi.R;
import com.bm.shushi.ShuShiApplication;
import com.bm.shushi.bean.BaseData;
import com.bm.shushi.bean.CategoryBean;
import com.bm.shushi.bean.ImageBean;
import com.bm.shushi.http.HttpVolleyRequest;
import com.bm.shushi.utils.CommentUtils;
import com.bm.shushi.utils.EncryptionMap;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 
 * 发送晒图
 */
public class SentActivity extends BaseActivity implements View.OnClickListener,
		View.OnFocusChangeListener, AdapterView.OnItemClickListener {
	private RelativeLayout rl;
	private TextView tv_right, tv_choice;
	private ListAdapter adapter;
	
	/**
	 * Local file paths of newly added pictures, in the order they were added. Only these are
	 * encoded and uploaded.
	 */
	private List<String> imageList = new ArrayList<String>();
	/**
	 * Everything shown in the grid: server images (ishttp true) first, then local ones.
	 */
	private List<ImageBean> totlelist=new ArrayList<ImageBean>();
	/**
	 * In edit mode this is the same list object as the application's imglist, so removals from it
	 * also change that shared list.
	 */
	private List<ImageBean> piclist=new ArrayList<ImageBean>();
	/**
	 * Set just before the camera is launched, because the camera result carries no path and
	 * onActivityResult reads it from here.
	 */
	private String take_camera_path;
	private EditText et_title,et_content;
	private Dialog dialog ;
	/**
	 * 1 means edit an existing post, and the extras then prefill the form. Any other value,
	 * including the default -1, means a new post.
	 */
	private int flag;
	/**
	 * One map per uploaded picture with the key "imgdata". It is cleared and rebuilt on every
	 * send.
	 */
	private List<HashMap> imagesentList=new ArrayList<HashMap>();
private	GridView gv_images;
	private ImageGridAdapter imageAdapter;
	private Dialog alertDialog;
	public PopupWindow pop;
	private final int take_camera = 1;
	private final int take_photo = 2;
	private ImageView iv;
	private String dicname,dicid,showid;
	private String title,content;
	private boolean isPic;
	/**
	 * index holds the grid position whose server delete is pending. The success listener reads it
	 * later.
	 */
	private int index,type=0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_share_sent);
		initTitleBar("晒图");
		Init();
		DicRequest();
		initPopWindow();
	}

	public void Init() {
		rl = (RelativeLayout) findViewById(R.id.rl_choice);
		tv_right = (TextView) findViewById(R.id.tv_right);
		tv_right.setText("发布");
		tv_choice = (TextView) findViewById(R.id.tv_choice);
		et_title=(EditText) findViewById(R.id.et_title);
		et_content=(EditText) findViewById(R.id.et_content);
		iv=(ImageView) findViewById(R.id.iv_xiala);
		flag = getIntent().getIntExtra("flag", -1);
		rl.setOnClickListener(this);
		tv_right.setOnClickListener(this);
        et_title.setOnFocusChangeListener(this);
        et_content.setOnFocusChangeListener(this);
		gv_images = (GridView) findViewById(R.id.gv_images);
		gv_images.setSelector(new ColorDrawable(Color.TRANSPARENT));
		// In edit mode the server images are copied into totlelist and marked ishttp, so that
		// tapping one deletes it on the server instead of removing a local path.
		if (flag==1) {
			type=1;
			isPic=true;
			showid = getIntent().getStringExtra("showid");
			dicid = getIntent().getStringExtra("dicid");
			dicname = getIntent().getStringExtra("dicname");
			title = getIntent().getStringExtra("title");
			content = getIntent().getStringExtra("content");
			tv_choice.setText(dicname);
			et_title.setText(title);
			et_content.setText(content);
			piclist=ShuShiApplication.getInstance().imglist;
			totlelist.addAll(ShuShiApplication.getInstance().imglist);
			for (int i = 0; i < ShuShiApplication.getInstance().imglist.size(); i++) {
				totlelist.get(i).ishttp=true;
			}
		}else{
			type=0;
			isPic=false;
		}
		// Each cell width is one third of the screen width after 30dp is taken off. For example,
		// on a 1080px screen at density 3 this is (1080 - 90) / 3 = 330px.
		imageAdapter = new ImageGridAdapter(SentActivity.this,
				totlelist, (CommentUtils.getWidth(this) - CommentUtils.dip2px(SentActivity.this, 30))/3,isPic);
		gv_images.setAdapter(imageAdapter);
		gv_images.setOnItemClickListener(this);
	}

	/**
	 * 显示拍照/相册选择对话框
	 */
	public void showAlertDialog() {
		// The dialog is shown first and then filled. Window layout and content changes made before
		// show() have no effect.
		alertDialog = new AlertDialog.Builder(SentActivity.this).create();
		alertDialog.show();

		// 注意：下面的语句必须在AlertDialog.show()之后执行，否则不起作用。
		WindowManager manager = getWindowManager();
		Display display = manager.getDefaultDisplay();
		// 宽度是屏幕宽度的3/4，高度是包裹内容。
		alertDialog.getWindow().setLayout(display.getWidth() * 3 / 4,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		alertDialog.getWindow().setContentView(R.layout.item_photo);
		TextView tv_photo_camera = (TextView) alertDialog.getWindow()
				.findViewById(R.id.tv_photo_camera);
		tv_photo_camera.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent openCameraIntent = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				// mkdir creates only this one folder, so the external storage root must already
				// exist. The file name is the current millisecond time, so each shot gets a new
				// file.
				File file = new File(Environment.getExternalStorageDirectory() + "/td/");
				if (!file.exists()) {
					file.mkdir();
				}
				File imgFile = new File(file, String.valueOf(System.currentTimeMillis()) + ".JPEG");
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
				Intent intent = new Intent(SentActivity.this,
						PhotoAlbumActivity.class);
				startActivityForResult(intent, take_photo);
				alertDialog.dismiss();
			}
		});
	}

	@SuppressLint("NewApi")
	public  String doPhoto(Uri data) {
		String imagePath = "";
		if (DocumentsContract.isDocumentUri(SentActivity.this, data)) {
		    String wholeID = DocumentsContract.getDocumentId(data);
		    String id = wholeID.split(":")[1];
		    String[] column = { MediaStore.Images.Media.DATA };     
		    String sel = MediaStore.Images.Media._ID + "=?";
		    Cursor cursor = getContentResolver().
		                              query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 
		                              column, sel, new String[]{ id }, null);
		    int columnIndex = cursor.getColumnIndex(column[0]);
		    if (cursor.moveToFirst()) {
		       imagePath = cursor.getString(columnIndex);
		    }
		    cursor.close();
		}
	        return imagePath;
	}
	/**
	* 根据URI获得图片路径
	* @param uri
	* @return
	*/
	private String getPicPath(Uri uri)
	{
	   String[] proj = {MediaStore.Images.Media.DATA};
	   Cursor cursor = getContentResolver().query(uri, proj, null, null, null);
	   // Returns null when the provider returns no cursor. Otherwise it returns the data column of
	   // the first row.
	   if(cursor != null)
	   {
	      int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
	      cursor.moveToFirst();
	      return cursor.getString(column_index);
	   }
	   return null;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			switch (requestCode) {
			case take_camera:
				// A cancelled capture is ignored. A successful one appends the pre-chosen path to
				// both lists, which keeps the local items of totlelist aligned with imageList.
				if (resultCode == RESULT_OK) {
					isPic=false;
					imageList.add(take_camera_path);
					ImageBean imageBean=new ImageBean();
					imageBean.imgsrc=take_camera_path;
					totlelist.add(imageBean);
					imageAdapter.notifyDataSetChanged();
				}
				break;
			case take_photo:
				isPic=false;
				// If data or its extras are null, for example on a cancelled pick, the exception
				// is caught below and the result is ignored.
				ArrayList<String> paths = (ArrayList<String>) data.getExtras().getSerializable("paths");
				if (paths != null) {
					// The whole batch is rejected when the total would pass nine. For example, 7
					// pictures already shown plus 3 picked gives 10, so none of the 3 is added.
					if (totlelist.size() + paths.size() > 9) {
						Toast.makeText(SentActivity.this, "一次最多只能上传9张,请重新选择", Toast.LENGTH_SHORT).show();
					} else {
						imageList.addAll(paths);
						for (int i = 0; i < paths.size(); i++) {
							ImageBean imageBean = new ImageBean();
							imageBean.imgsrc = paths.get(i);
							totlelist.add(imageBean);
						}
						imageAdapter.notifyDataSetChanged();
					}
				}
				break;

			}
		} catch (Exception e) {
			// 返回数据异常时忽略
		}
	}



	/**
	 * Category list shared by the popup's adapter and the DicRequest response, which refills it in
	 * place.
	 */
	private List<CategoryBean> data = new ArrayList<>();
	private void initPopWindow() {
		View popv1 = LayoutInflater.from(this).inflate(R.layout.pop, null);
		ListView list = (ListView) popv1.findViewById(R.id.lv_choice);
		adapter = new ListAdapter(this, data, 1);
		list.setAdapter(adapter);
		// The popup is as wide as the screen minus 90dp and drops down from the category row. An
		// empty background drawable is set because a PopupWindow needs one to dismiss on outside
		// touches on older platform versions.
		pop = new PopupWindow(popv1,
				CommentUtils.getWidth(this)-CommentUtils.dip2px(this, 90),
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		pop.setFocusable(false);
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.update();

	}

	/**
	 * Stores the chosen category id and shows its name. pop is then set to null, so the next tap
	 * on the category row builds a new popup.
	 */
	public void setText(int position) {
		dicid=data.get(position).dicid;
		tv_choice.setText(data.get(position).dicname);
		pop.dismiss();
		pop = null;
		iv.setImageResource(R.drawable.arrow_down);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.rl_choice:
			iv.setImageResource(R.drawable.arrow_up);
			et_title.clearFocus();
			et_content.clearFocus();
			// Every path that closes the popup also sets pop to null, so it is rebuilt here before
			// it is shown again.
			if (pop == null) {
				initPopWindow();
			}
			if (!pop.isShowing()) {
				pop.showAsDropDown(rl, 0, 0);
			} else {
				pop.dismiss();
				 iv.setImageResource(R.drawable.arrow_down);
				pop = null;
			}
			break;
		case R.id.tv_right:
			// The progress dialog is shown before the request so the success and error callbacks
			// always have one to dismiss.
			if (isOK()) {
				showDialogs();
				SentRequest();
			}
			break;
		}

	}

	private void showDialogs() {
		dialog = new Dialog(this);
	   dialog.setTitle("正在发送。。。");
	  dialog.show();	
	}

	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (pop != null) {
			if (pop.isShowing()) {
				pop.dismiss();
				iv.setImageResource(R.drawable.arrow_down);
				pop = null;
			}
		}
		return super.onTouchEvent(event);
	}

	/**
	 * Checks run in order and only the first failure shows a message. The category is treated as
	 * unchosen while the label still shows the placeholder resource text.
	 */
	private boolean isOK() {
		if (tv_choice.getText().toString().trim()
				.equals(getResources().getString(R.string.fenlei))) {
			Toast.makeText(this, "请选择所属类型", Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(et_title.getText().toString().trim())) {
			Toast.makeText(this, "请输入标题", Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(et_content.getText().toString().trim())) {
			Toast.makeText(this, "请输入内容", Toast.LENGTH_SHORT).show();
		} else if (totlelist.size()==0) {
			Toast.makeText(this, "请选择发布图片", Toast.LENGTH_SHORT).show();
		} else {
			return true;
		}
		return false;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		switch (v.getId()) {
		case R.id.et_title:
			if (hasFocus) {
				if (pop != null) {
					if (pop.isShowing()) {
						pop.dismiss();
						iv.setImageResource(R.drawable.arrow_down);
						pop = null;
					}
				}
				
			}
			
			break;
		case R.id.et_content:
			if (hasFocus) {
				if (pop != null) {
					if (pop.isShowing()) {
						pop.dismiss();
						iv.setImageResource(R.drawable.arrow_down);
						pop = null;
					}
				}
			}
			break;
		}
		
	}

@Override
public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	// When the popup is open, the first tap on the grid only closes it and does nothing else.
	if (pop!=null) {
		if(pop.isShowing()){
			pop.dismiss();
			iv.setImageResource(R.drawable.arrow_down);
			pop = null;
		}else {
			// A position equal to the list size is the cell after the last picture, and it opens
			// the camera/album chooser.
			if (position==totlelist.size()) {
				showAlertDialog();
			}else {
				index=position;
				if (totlelist.get(position).ishttp) {
					// A server image is removed from the lists only when the delete request
					// succeeds, in successListene, using index.
					DeleteRequest(position);
				}else {
					// Local pictures come after the server ones, so their imageList index is the
					// grid position minus the server count. For example, 2 server images and a tap
					// at position 3 removes imageList entry 1.
					imageList.remove(position-piclist.size());
					totlelist.remove(position);
				}
				imageAdapter.notifyDataSetChanged();
			}
		}
	}else {
		if (position==totlelist.size()) {
			showAlertDialog();
		}else {
			index=position;
			if (totlelist.get(position).ishttp) {
				DeleteRequest(position);
			}else {
				imageList.remove(position-piclist.size());
				totlelist.remove(position);
			}
			imageAdapter.notifyDataSetChanged();
		}
	}
}
		
/**
 * The request map is passed through encryptMaps before it is posted. The response's data.list
 * replaces the category list.
 */
private void DicRequest() {
	HashMap<String, String> map = new HashMap<String, String>();
	map.put("contractid", ShuShiApplication.getInstance().contractid);
	map = EncryptionMap.getInstance().encryptMaps(map,false);
	HttpVolleyRequest<BaseData> request = new HttpVolleyRequest<BaseData>(this);
	request.HttpVolleyRequestPost("http://oa.app.example/service/project.asmx/get_project_inst_ok", map, BaseData.class,
			CategoryBean.class, successListenen(), null);
}
private Response.Listener<BaseData> successListenen(){
	return new Response.Listener<BaseData>() {
		@Override
		public void onResponse(BaseData result) {
			data.clear();
			data.addAll(result.data.list);
			adapter.notifyDataSetChanged();
		}
	};
}

	private void SentRequest() {
		imagesentList.clear();
		for (int i = 0; i < imageList.size(); i++) {
			String pic = bitmapToString(imageList.get(i));
			HashMap<String,String> img=new HashMap<>();
			img.put("imgdata", pic);								
			imagesentList.add(img);
		}
		HashMap<String, Object> map = new HashMap<String, Object>();
		HashMap<String, String> param = new HashMap<String, String>();
		map.put("userid", ShuShiApplication.getInstance().userid);
		map.put("projectid", ShuShiApplication.getInstance().projectid);
		map.put("dicid", dicid);
		// showid 0 creates a new post. The id from the extras updates the existing one.
		if (flag==1) {
			map.put("showid", showid);
		}else {
			map.put("showid", "0");
		}
		map.put("isbind", "1");
		map.put("title", et_title.getText().toString());
		map.put("content", et_content.getText().toString());
		// The list of image maps is nested in the map and serialised with the rest of it by
		// encryptMaps_GSON.
		map.put("imglist", imagesentList);
		param = EncryptionMap.getInstance().encryptMaps_GSON(map);
		HttpVolleyRequest<BaseData> request = new HttpVolleyRequest<>(this);
		request.HttpVolleyRequestPost("http://oa.app.example/service/project.asmx/update_show_img", param,
				BaseData.class, null, successListenenr(), new Response.ErrorListener() {
					
					@Override
					public void onErrorResponse(VolleyError error) {
						// Both network errors and server-reported failures only close the progress
						// dialog, and the form stays as it was for another try.
						dialog.dismiss();
					}
				});
		request.setOnResposeListener(new HttpVolleyRequest.OnResposeListener() {
			
			@Override
			public void OnFailData(String result) {
				dialog.dismiss();
			}
			
			@Override
			public void OnEmptyData() {
			}
		});
		
	}

	private Response.Listener<BaseData> successListenenr() {
		return new Response.Listener<BaseData>() {
			@Override
			public void onResponse(BaseData result) {
				// On success the activity closes.
				if (dialog!=null) {
					dialog.dismiss();
				}
				Toast.makeText(SentActivity.this,"恭喜您晒图成功,+10分!", Toast.LENGTH_SHORT).show();
				finish();
			}
		};
	}

	private void DeleteRequest(int pos) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		HashMap<String, String> param = new HashMap<String, String>();
		map.put("imgid", totlelist.get(pos).imgid);
		param = EncryptionMap.getInstance().encryptMaps_GSON(map);
		HttpVolleyRequest<BaseData> request = new HttpVolleyRequest<BaseData>(this);
		request.HttpVolleyRequestPost("http://oa.app.example/service/project.asmx/delete_img", param,
				BaseData.class, null, successListene(), null);
	}

	private Response.Listener<BaseData> successListene() {
		return new Response.Listener<BaseData>() {
			@Override
			public void onResponse(BaseData result) {
				Toast.makeText(SentActivity.this,result.msg, Toast.LENGTH_SHORT).show();
				// Removes the entry at the tapped position from the shared server list and from
				// the grid list.
				piclist.remove(index);
				totlelist.remove(index);
				imageAdapter.notifyDataSetChanged();
			}
		};
	}
	
	/**
	 * Decodes at reduced size, compresses to JPEG at quality 60 and Base64-encodes the bytes.
	 * DEFAULT flags insert line breaks every 76 characters. Returns null when the file cannot be
	 * decoded, and that null is then put into the image map.
	 */
	public String bitmapToString(String filePath) {

		Bitmap bm = getSmallBitmap(filePath);

		if(bm!=null){
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bm.compress(Bitmap.CompressFormat.JPEG, 60, baos);
		byte[] b = baos.toByteArray();

		return Base64.encodeToString(b, Base64.DEFAULT);
		}
		return null;

	}

	public static Bitmap getSmallBitmap(String url) {

		Bitmap bitmap = null;
		BitmapFactory.Options opts = new BitmapFactory.Options();		
		// A sample size of 2 halves each dimension, so a 4000x3000 photo decodes as 2000x1500 and
		// uses a quarter of the memory.
		opts.inSampleSize = 2;		
		if (url != null) {			
			try {				
				bitmap = (BitmapFactory.decodeFile(url, opts));		
				if (bitmap == null) {// 图片已删除或无法读取
					return null;
				}
				int bitmapWidth = bitmap.getWidth();	
				int bitmapHeight = bitmap.getHeight();		
				float scaleWidth = (float) 480 / bitmapWidth;	
				float scaleHeight = (float) 640 / bitmapHeight;			
				Matrix matrix = new Matrix();			
				matrix.postScale(scaleWidth, scaleHeight);			
				bitmap = (BitmapFactory.decodeFile(url, opts));				
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			}

		}		
		return bitmap;

	}
	
	

}
