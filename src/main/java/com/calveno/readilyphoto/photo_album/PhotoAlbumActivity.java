/*
 * Lets the user pick gallery photos for a report, up to the number of slots left. onCreate reads
 * the gallery file paths, newest first, into paths and builds a three-column grid over them. A tap
 * toggles a path in selected, and the adapter frames selected cells in blue. The done button
 * passes selected to the open SendNewProblemActivity and closes this screen.
 */
package com.calveno.readilyphoto.photo_album;

import java.util.ArrayList;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.calveno.readilyphoto.SendNewProblemActivity;
import com.calveno.readilyphoto.utils.ImageLoader;

/**
 * Picks photos from the gallery for a report. A report holds at most four photos; the extra "num"
 * says how many it already has. "完成" hands the chosen paths to SendNewProblemActivity.
 */
public class PhotoAlbumActivity extends Activity {

	private static final int MAX_IMAGES = 4;
	private final ArrayList<String> paths = new ArrayList<String>();
	private final ArrayList<String> selected = new ArrayList<String>();
	private int max;
	private BaseAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// With num 1 the user may add three photos; with num 4 or more max is zero or below, so no
		// tap adds anything.
		max = MAX_IMAGES - getIntent().getIntExtra("num", 0);
		ImageLoader.init_imageLoader(this);
		// Only the DATA column, the file path, is read, sorted newest first.
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.DATA }, null, null,
				MediaStore.Images.Media.DATE_ADDED + " DESC");
		// A null cursor leaves paths empty, so the grid shows nothing.
		if (cursor != null) {
			while (cursor.moveToNext()) {
				paths.add(cursor.getString(0));
			}
			cursor.close();
		}

		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		Button done = new Button(this);
		done.setText("完成");
		done.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Nothing is handed over when no photo was picked or the send screen is gone; the
				// screen closes either way.
				if (!selected.isEmpty() && SendNewProblemActivity.instance != null) {
					SendNewProblemActivity.instance.setImageUrls(selected);
				}
				finish();
			}
		});
		root.addView(done);
		GridView grid = new GridView(this);
		grid.setNumColumns(3);
		adapter = new BaseAdapter() {
			public int getCount() {
				return paths.size();
			}

			public Object getItem(int position) {
				return paths.get(position);
			}

			public long getItemId(int position) {
				return position;
			}

			public View getView(int position, View convertView, ViewGroup parent) {
				ImageView image = convertView == null ? new ImageView(PhotoAlbumActivity.this)
						: (ImageView) convertView;
				image.setLayoutParams(new GridView.LayoutParams(200, 200));
				image.setScaleType(ImageView.ScaleType.CENTER_CROP);
				image.setPadding(6, 6, 6, 6);
				// The colour shows through the 6-pixel padding, drawing a frame around picked
				// cells.
				image.setBackgroundColor(selected.contains(paths.get(position)) ? Color.BLUE
						: Color.TRANSPARENT);
				ImageLoader.load_image("file://" + paths.get(position), image);
				return image;
			}
		};
		grid.setAdapter(adapter);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String path = paths.get(position);
				// A second tap on a picked photo unpicks it, which works even when the limit is
				// reached.
				if (selected.contains(path)) {
					selected.remove(path);
				} else if (selected.size() < max) {
					selected.add(path);
				} else {
					Toast.makeText(PhotoAlbumActivity.this, "最多选择" + MAX_IMAGES + "张图片",
							Toast.LENGTH_SHORT).show();
				}
				// Redraws every cell so the frames follow the new selection.
				adapter.notifyDataSetChanged();
			}
		});
		root.addView(grid);
		setContentView(root);
	}
}
