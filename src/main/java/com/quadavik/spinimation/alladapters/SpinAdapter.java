/*
 * Supplies grid cells that each show a remote image from a list item, with small badges for its
 * category and media type. getView inflates a fresh cell per call, hides all three badges, shows
 * the ones the item's fields call for, and passes the link to a shared DrawableManager with the
 * hosting Activity.
 */
package com.quadavik.spinimation.alladapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.quadavik.spinimation.R;
import com.quadavik.spinimation.imageloader.DrawableManager;

import java.util.List;

public class SpinAdapter extends BaseAdapter {
	private Context mContext;
	private List<SpinItemadapter> items = null;
	/**
	 * One loader shared by every cell this adapter builds.
	 */
	DrawableManager drawimg = new DrawableManager();

	public SpinAdapter(Context mContext, List<SpinItemadapter> items) {

		this.mContext = mContext;
		this.items = items;

	}

	// Total number of things contained within the adapter
	public int getCount() {

		return items.size();
	}

	public Object getItem(int position) {
		return items.get(position);
	}

	public long getItemId(int position) {

		return position;
	}

	public View getView(int position, View convertView, ViewGroup Parent) {

		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		SpinItemadapter item = items.get(position);
		View gridView = new View(mContext);
		// calls out xml view id and pass it to gridView
		gridView = inflater.inflate(R.layout.new_grid_online,
				Parent, false);
		ImageView imageOnline=(ImageView)gridView.findViewById(R.id.imageViewOnline);
		imageOnline.setScaleType(ImageView.ScaleType.FIT_XY);
	    ImageView imagevideo=(ImageView)gridView.findViewById(R.id.imageViewVideo);
	    // Badges start hidden so only the item's own fields turn them on.
	    imagevideo.setVisibility(View.INVISIBLE);
	    ImageView imageCar=(ImageView)gridView.findViewById(R.id.imageViewCar);
	    imageCar.setVisibility(View.INVISIBLE);
	    ImageView imageHome=(ImageView)gridView.findViewById(R.id.imageViewHome);
	    imageHome.setVisibility(View.INVISIBLE);
		// Any exception here, such as a null type or link or a context that is not an Activity, is
		// printed and the cell is returned with the badges set so far.
		try {
			String link = item.getStr_Imagelink();
			String type = item.getStr_type();
			String catId=item.getStr_cat_id();
			
			
			// Category "1" shows the car badge and "2" the home badge; any other or null category
			// shows neither.
			if (catId!=null && catId.equals("1")) {
				imageCar.setVisibility(View.VISIBLE);
			}else if (catId!=null &&catId.equals("2")) {
				imageHome.setVisibility(View.VISIBLE);
			}
			
			if (type.equals("video")) {
				imagevideo.setVisibility(View.VISIBLE);
			}
			// Only spaces are encoded before fetching, so "my pic.jpg" becomes "my%20pic.jpg".
			link = link.replace(" ", "%20");
			drawimg.fetchDrawableOnThread(link,
					imageOnline, (Activity) mContext);
			
		} catch (Exception e) {
			e.printStackTrace();
		}

		return gridView;
	}

	

}
