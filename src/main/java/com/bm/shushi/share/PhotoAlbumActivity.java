/*
 * A multi-select photo picker over the device's images. onCreate loads every image's id and file
 * path from MediaStore once, newest first, into two parallel lists, then shows them in a grid.
 * Taps toggle grid positions in selected, up to MAX, refreshing the grid and the counter button.
 * The confirm button turns the positions into paths and returns them with RESULT_OK.
 */
package com.bm.shushi.share;

import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.bm.shushi.BaseActivity;
import com.bm.shushi.R;
import com.bm.shushi.utils.ImageUtils;
import com.bm.shushi.utils.ViewHolder;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 相册多选: 返回 RESULT_OK, data 为第一张图片的 Uri, "paths" 为所选图片路径
 */
public class PhotoAlbumActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	private static final int MAX = 9;// 调用方一次最多收 9 张
	/**
	 * ids and paths share indexes: entry i of each describes the same image, which is also grid
	 * position i.
	 */
	private final List<Long> ids = new ArrayList<Long>();
	private final List<String> paths = new ArrayList<String>();
	/**
	 * Holds grid positions in the order they were tapped, without duplicates.
	 */
	private final ArrayList<Integer> selected = new ArrayList<Integer>();
	private BaseAdapter adapter;
	private Button btn_sure;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photoalbum);
		initTitleBar("相册");
		btn_sure = (Button) findViewById(R.id.btn_sure);
		btn_sure.setOnClickListener(this);
		GridView gridView = (GridView) findViewById(R.id.album_gridview);
		// Loaded before the adapter is set, so the first getCount already sees every image.
		loadImages();
		adapter = new AlbumAdapter();
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(this);
		updateButton();
	}

	private void loadImages() {
		String[] columns = { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA };
		Cursor cursor = null;
		try {
			cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, null,
					null, MediaStore.Images.Media.DATE_ADDED + " DESC");
			while (cursor != null && cursor.moveToNext()) {
				String path = cursor.getString(1);
				// Rows without a path are skipped in both lists at once, which keeps ids and paths
				// aligned.
				if (path != null) {
					ids.add(cursor.getLong(0));
					paths.add(path);
				}
			}
		} catch (Exception e) {
			// On a query failure the lists keep whatever was read before the error, and the grid
			// shows only that.
			Toast.makeText(this, "无法读取相册", Toast.LENGTH_SHORT).show();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	private void updateButton() {
		btn_sure.setText("确定(" + selected.size() + "/" + MAX + ")");
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (selected.contains(position)) {
			// Integer.valueOf makes this remove(Object) rather than remove(int index). With
			// selected [5, 2], tapping 2 removes the value 2, leaving [5]; remove(2) would try
			// index 2 and throw.
			selected.remove(Integer.valueOf(position));
		} else if (selected.size() >= MAX) {
			Toast.makeText(this, "最多只能选择" + MAX + "张", Toast.LENGTH_SHORT).show();
			return;
		} else {
			selected.add(position);
		}
		adapter.notifyDataSetChanged();
		updateButton();
	}

	@Override
	public void onClick(View v) {
		// The base class handles the title bar's back button; this method adds the confirm button.
		super.onClick(v);
		if (v.getId() == R.id.btn_sure) {
			if (selected.isEmpty()) {
				Toast.makeText(this, "请选择图片", Toast.LENGTH_SHORT).show();
				return;
			}
			ArrayList<String> result = new ArrayList<String>();
			// Paths come out in tap order, not in grid order.
			for (int position : selected) {
				result.add(paths.get(position));
			}
			Intent data = new Intent();
			// The returned Uri points at the first image tapped, built from its MediaStore id.
			data.setData(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					ids.get(selected.get(0))));
			data.putExtra("paths", result);
			setResult(RESULT_OK, data);
			finish();
		}
	}

	private class AlbumAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return paths.size();
		}

		@Override
		public Object getItem(int position) {
			return paths.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The MediaStore id serves as the item id.
			return ids.get(position);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = View.inflate(PhotoAlbumActivity.this, R.layout.photoalbum_gridview_item, null);
			}
			ImageView image = ViewHolder.get(convertView, R.id.photo_img_view);
			ImageView select = ViewHolder.get(convertView, R.id.photo_select);
			ImageLoader.getInstance().displayImage("file://" + paths.get(position), image,
					ImageUtils.getSpecialOptions());
			// The check mark is decided on every bind, because a reused cell may carry the
			// previous position's state.
			select.setImageResource(selected.contains(position) ? R.drawable.checkon : R.drawable.checkoff);
			return convertView;
		}
	}
}
