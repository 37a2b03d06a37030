/*
 * Feeds a list of CommentItem rows to a list view, inflating a new comment_item row on every
 * getView call and filling it from the item at that position. The delete button appears only on
 * rows whose author id equals the id given to the constructor. A press sends that comment's id to
 * CommentActivity.callWebServiceForDelete, so the context passed in must be a CommentActivity. The
 * user picture is fetched through DrawableManager, which receives the same context cast to
 * Activity.
 */
package com.quadavik.spinimation.alladapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.quadavik.spinimation.CommentActivity;
import com.quadavik.spinimation.R;
import com.quadavik.spinimation.imageloader.DrawableManager;

import java.util.ArrayList;

public class CommentAdapter extends BaseAdapter{

	private Context mContext=null;
	private LayoutInflater mInflater;
	private ArrayList<CommentItem> mItems=null;
	private String UserID=null;
	
	public CommentAdapter(Context context, ArrayList<CommentItem> items,String userid) {
		this.mContext = context ;
		this.mItems = items;
		UserID=userid;
	}

	public int getCount() {
		return mItems.size() ;
	}

	public Object getItem(int position) {
		return mItems.get(position);
	}

	public long getItemId(int position) {
		// The comment id string is parsed as the row id, so a non-numeric id makes parseLong throw
		// NumberFormatException.
		return Long.parseLong(mItems.get(position).getStrCommentId()) ;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		final CommentItem item = mItems.get(position);
		
		mInflater = LayoutInflater.from(mContext);
		final ViewHolder holder = new ViewHolder() ;

		convertView = mInflater.inflate(R.layout.comment_item, null);

		holder.imgUserImage = (ImageView)convertView.findViewById(R.id.image_comment_item);
		holder.txtcommnet = (TextView)convertView.findViewById(R.id.txtComment_comment_item);
		holder.txtUserName = (TextView)convertView.findViewById(R.id.txtUserName_comment_item);
		holder.txtDateTime = (TextView)convertView.findViewById(R.id.txtdatetime_comment_item);
		holder.btnDelete = (Button)convertView.findViewById(R.id.btnCros_comment_item);
		
		holder.btnDelete.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
			      
					// the button's tag holds the id of the comment to delete
					String commnetID= v.getTag().toString();
					((CommentActivity)mContext).callWebServiceForDelete(commnetID);
				}
			});
		

		convertView.setTag(holder);
		
		// only the author of a comment may delete it
		if(!item.getStrUserID().equals(UserID))
			holder.btnDelete.setVisibility(View.GONE);
		else
		{
			// The tag is set only on a visible button, which is the only kind the click listener
			// can receive.
			holder.btnDelete.setTag(item.getStrCommentId());
			holder.btnDelete.setVisibility(View.VISIBLE);
		}
		
		holder.txtcommnet.setText(item.getStrComment());
		holder.txtDateTime.setText(item.getStrDateTime());
		holder.txtUserName.setText("By "+ item.getStrUsername());
		
		// Each row gets its own DrawableManager; any exception from starting the fetch is printed
		// and the row is still returned.
		DrawableManager dm=new DrawableManager();
		try{
			dm.fetchDrawableOnThread(item.getStrUserImage(), holder.imgUserImage,(Activity) mContext);
			holder.imgUserImage.setScaleType(ImageView.ScaleType.FIT_XY);
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		return convertView;
	}
	
	/**
	 * Holds the child views of one row; it is stored as the row's tag.
	 */
	static class ViewHolder{
		TextView txtcommnet=null;
		TextView txtUserName=null;
		TextView txtDateTime=null;
		ImageView imgUserImage=null;
		Button btnDelete=null;
	}
	

}
