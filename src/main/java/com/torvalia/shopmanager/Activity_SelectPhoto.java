/*
 * Loads the file path of every image in external media storage, newest modified first, into images
 * and shows them as a grid of thumbnails. Tapping a cell returns that one path in an ArrayList
 * under "images" with RESULT_OK and closes the screen.
 */
package com.torvalia.shopmanager;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 相册：列出手机里的图片，返回选中图片的路径（"images"）
 */
public class Activity_SelectPhoto extends BaseActivity_Business implements AdapterView.OnItemClickListener {

	private GridView grid_photo;
	/**
	 * Filled once in onCreate before the adapter is set; the adapter and the click handler both
	 * read it by position.
	 */
	private List<String> images = new ArrayList<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_photo);
		setToolBarTitle(R.string.screens_select_photo_title);
		grid_photo = findView(R.id.grid_photo);
		loadImages();
		grid_photo.setAdapter(new PhotoAdapter());
		grid_photo.setOnItemClickListener(this);
	}

	/** 查询手机中的图片，最新的在前 */
	private void loadImages() {
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[]{MediaStore.Images.Media.DATA}, null, null,
				MediaStore.Images.Media.DATE_MODIFIED + " DESC");
		// A null cursor leaves images empty, so the grid shows nothing.
		if (cursor == null) {
			return;
		}
		while (cursor.moveToNext()) {
			// Column 0 is DATA, the only column in the projection.
			images.add(cursor.getString(0));
		}
		cursor.close();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// An ArrayList is Serializable, so the list can travel as an intent extra; the caller
		// reads the path with get(0).
		ArrayList<String> selected = new ArrayList<>();
		selected.add(images.get(position));
		Intent intent = new Intent();
		intent.putExtra("images", selected);
		setResult(RESULT_OK, intent);
		finish();
	}

	private class PhotoAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return images.size();
		}

		@Override
		public Object getItem(int position) {
			return images.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(Activity_SelectPhoto.this).inflate(R.layout.item_select_photo, parent, false);
			}
			ImageView img = convertView.findViewById(R.id.img_photo);
			MyApplication.getInstence().getImageLoader().displayImage("file://" + images.get(position), img);
			return convertView;
		}
	}
}
