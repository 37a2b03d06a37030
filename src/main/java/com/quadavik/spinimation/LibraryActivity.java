/*
 * Shows the saved spins as a grid of thumbnails, read from the Spinimation parent and videoParent
 * folders each time the screen resumes. A tapped spin opens in a landscape or portrait viewer,
 * chosen by the shape of its image. A wake lock is held while the screen is shown, released in
 * onStop and taken again in onRestart. A footer of four tabs moves between the app's main screens.
 */
package com.quadavik.spinimation;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.PowerManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.quadavik.spinimation.constants.Constants;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

public class LibraryActivity extends Activity implements AdapterView.OnItemClickListener {

	/**
	 * decodeThumb keeps both sides of a thumbnail at or above this many pixels.
	 */
	private static final int THUMB_SIZE = 150;
	private GridView gridview = null;
	private TextView txtLibrary = null;
	/**
	 * spinFiles and thumbs are parallel lists: thumbs.get(i) is the thumbnail of spinFiles.get(i),
	 * which both the adapter and onItemClick rely on.
	 */
	private ArrayList<File> spinFiles = new ArrayList<File>();
	private ArrayList<Bitmap> thumbs = new ArrayList<Bitmap>();
	private PowerManager.WakeLock wakeLock;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.library_activity);
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// Acquired here and in onRestart and released in onStop, so the lock is held once for each
		// period the screen is visible.
		wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK, "MyWakeLock");
		wakeLock.acquire();
		setFooter(Constants.FooterName.LIBRARY);

		txtLibrary = (TextView) findViewById(R.id.libraryid);
		gridview = (GridView) findViewById(R.id.gridview);
		gridview.setOnItemClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloading in onResume makes spins that were saved or removed on other screens show up on
		// return.
		loadSpins();
	}

	/** Lists the spins saved in parent and videoParent, each shown by a sampled thumbnail. */
	private void loadSpins() {
		// Both lists are cleared first so that repeated resumes do not duplicate entries.
		spinFiles.clear();
		thumbs.clear();
		String root = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Spinimation/";
		addFolder(new File(root + "parent"));
		addFolder(new File(root + "videoParent"));
		// Every thumbnail is decoded here on the UI thread before the adapter is set.
		for (File f : spinFiles) {
			thumbs.add(decodeThumb(f));
		}
		if (spinFiles.isEmpty()) {
			txtLibrary.setText("No spins in library.");
			txtLibrary.setVisibility(View.VISIBLE);
		} else {
			txtLibrary.setVisibility(View.GONE);
		}
		// A new adapter is set each time so the grid reflects the freshly filled lists.
		gridview.setAdapter(new ThumbAdapter());
	}

	private void addFolder(File folder) {
		// listFiles gives null when the folder is missing or cannot be listed, so such a folder
		// adds nothing.
		File[] files = folder.listFiles();
		if (files == null) {
			return;
		}
		// Sorting by path gives a stable order, and parent files come before videoParent files in
		// the grid.
		Arrays.sort(files);
		for (File f : files) {
			if (f.isFile() && f.getName().endsWith(".jpg")) {
				spinFiles.add(f);
			}
		}
	}

	private Bitmap decodeThumb(File f) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(f.getAbsolutePath(), options);
		int sample = 1;
		// Finds the largest power-of-two sample that keeps both sides at or above THUMB_SIZE.
		// Example: for 1080 by 1920, 1080/2 and 1080/4 = 270 still pass but 1080/8 = 135 fails, so
		// sample is 4, giving about 270 by 480.
		while (options.outWidth / (sample * 2) >= THUMB_SIZE
				&& options.outHeight / (sample * 2) >= THUMB_SIZE) {
			sample *= 2;
		}
		// Fresh Options leave inJustDecodeBounds off, so this decode returns pixels.
		options = new BitmapFactory.Options();
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(f.getAbsolutePath(), options);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		File f = spinFiles.get(position);
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(f.getAbsolutePath(), options);
		Intent i;
		// Only the bounds are read. An image wider than it is tall opens SpinViewLandscape;
		// otherwise, including a square one, it opens SpinViewAllCapture. Only the file name is
		// passed as id.
		if (options.outWidth > options.outHeight) {
			i = new Intent(this, SpinViewLandscape.class);
		} else {
			i = new Intent(this, SpinViewAllCapture.class);
		}
		i.putExtra("id", f.getName());
		startActivity(i);
		finish();
	}

	private class ThumbAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return spinFiles.size();
		}

		@Override
		public Object getItem(int position) {
			return spinFiles.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// convertView is reused when the grid recycles a cell. Only new cells get the 100 dp
			// size, crop scaling and padding; for example, a density of 2 gives 200 px cells.
			ImageView imageView = (ImageView) convertView;
			if (imageView == null) {
				imageView = new ImageView(LibraryActivity.this);
				int size = (int) (100 * getResources().getDisplayMetrics().density);
				imageView.setLayoutParams(new GridView.LayoutParams(size, size));
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				imageView.setPadding(4, 4, 4, 4);
			}
			imageView.setImageBitmap(thumbs.get(position));
			return imageView;
		}
	}

	/**
	 * Handles the footer tab ids. Each tab starts its screen with CLEAR_TOP and no animation, then
	 * finishes this one; the Library tab does the same and starts a new LibraryActivity.
	 */
	public void clickHandler(View view) {
		switch (view.getId()) {
		case R.id.tabHome:
			Intent homeActivity = new Intent(this, HomeActivity.class);
			homeActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			homeActivity.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			startActivity(homeActivity);
			overridePendingTransition(0, 0);
			finish();
			break;
		case R.id.tabLibrary:
			Intent library = new Intent(this, LibraryActivity.class);
			library.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			library.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			startActivity(library);
			overridePendingTransition(0, 0);
			finish();
			break;
		case R.id.tabOnline:
			Intent online = new Intent(this, OnlineActivity.class);
			online.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			online.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			startActivity(online);
			overridePendingTransition(0, 0);
			finish();
			break;
		case R.id.tabSetting:
			Intent settingActivity = new Intent(this, SettingActivity.class);
			settingActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			settingActivity.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			startActivity(settingActivity);
			overridePendingTransition(0, 0);
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Shows the tab named by footername with its highlighted image and the other three with their
	 * plain images.
	 */
	public void setFooter(Constants.FooterName footername) {
		ImageView rlHomeTab = (ImageView) findViewById(R.id.imagetabHome);
		ImageView rlLibraryTab = (ImageView) findViewById(R.id.mktingtagimage);
		ImageView rlOnlineTab = (ImageView) findViewById(R.id.connectiontab);
		ImageView rlSettingTab = (ImageView) findViewById(R.id.profiletabimage);
		switch (footername) {
		case HOME:
			rlHomeTab.setImageResource(R.drawable.home_over);
			rlLibraryTab.setImageResource(R.drawable.my_spins);
			rlOnlineTab.setImageResource(R.drawable.online);
			rlSettingTab.setImageResource(R.drawable.setting);
			break;
		case ONLINE:
			rlHomeTab.setImageResource(R.drawable.home);
			rlLibraryTab.setImageResource(R.drawable.my_spins);
			rlOnlineTab.setImageResource(R.drawable.online_over);
			rlSettingTab.setImageResource(R.drawable.setting);
			break;
		case LIBRARY:
			rlHomeTab.setImageResource(R.drawable.home);
			rlLibraryTab.setImageResource(R.drawable.my_spins_over);
			rlOnlineTab.setImageResource(R.drawable.online);
			rlSettingTab.setImageResource(R.drawable.setting);
			break;
		case SETTING:
			rlHomeTab.setImageResource(R.drawable.home);
			rlLibraryTab.setImageResource(R.drawable.my_spins);
			rlOnlineTab.setImageResource(R.drawable.online);
			rlSettingTab.setImageResource(R.drawable.settin_over);
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// Back navigation is disabled on this screen.
	}

	@Override
	protected void onStop() {
		super.onStop();
		// The isHeld check skips the release when the lock is not held.
		if (wakeLock.isHeld())
			wakeLock.release();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		wakeLock.acquire();
	}
}
