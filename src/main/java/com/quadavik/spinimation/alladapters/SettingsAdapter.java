/*
 * Builds the rows of a settings list from a fixed layout keyed by position, and writes each
 * control's changes straight to shared preferences. getView picks a row kind by position: headers
 * at 0 and 9, toggles at 1, 2, 4, 5 and 8, drop-downs at 3 and 6, and buttons at 7, 10 and any
 * later position. Each control is tagged with its position, so one listener method per control
 * type can tell the rows apart. Toggles, drop-downs and the slider dialog read their saved values
 * when shown and save when changed. The two sign-in buttons route through dialogs that either open
 * sign-in or clear stored account data and restart from the splash screen.
 */
package com.quadavik.spinimation.alladapters;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.quadavik.spinimation.R;
import com.quadavik.spinimation.SettingActivity;
import com.quadavik.spinimation.SignInSignUp;
import com.quadavik.spinimation.SplashScreen;
import com.quadavik.spinimation.sharedprfs.SharedUserPrefs;

import java.util.ArrayList;
import java.util.List;

public class SettingsAdapter extends BaseAdapter implements OnClickListener,
		OnCheckedChangeListener, OnItemSelectedListener, OnSeekBarChangeListener {
	private Context mContext;
	private LayoutInflater mInflater;
	/**
	 * Row labels indexed by list position; getCount returns its length, so the list never asks for
	 * a row past the end of this array.
	 */
	private String[] setingItem;
	/**
	 * Refers to the holder of the row that getView built most recently; the slider dialog and the
	 * sign-out handler reach views through it rather than through the row that was clicked.
	 */
	ViewHolder holder = null;
	/**
	 * Stored spinner index strings, read back each time the matching drop-down is filled.
	 */
	private String isPositionAutoCap;
	private String isPositionVideoCap;
	public SettingsAdapter(Context mContext, String[] setingItem) {
		this.mContext = mContext;
		this.setingItem = setingItem;
	}

	@Override
	public int getCount() {
		return setingItem.length;
	}

	@Override
	public Object getItem(int position) {
		return setingItem[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup Parent) {
		mInflater = LayoutInflater.from(mContext);
		holder = new ViewHolder();
		View view = mInflater.inflate(R.layout.list_item_settings, null);
		holder.relLayOut=(RelativeLayout)view.findViewById(R.id.relLay_item_setting);
		holder.txtView = (TextView) view.findViewById(R.id.tv_item_settings);
		holder.txtView1 = (TextView) view.findViewById(R.id.tv_item);
		holder.txtView1.setVisibility(View.INVISIBLE);
		holder.btnToggle = (ToggleButton) view.findViewById(R.id.tBtn_item_settings);
		holder.button = (Button) view.findViewById(R.id.btn_item_settings);
		holder.spinner_item = (Spinner) view.findViewById(R.id.spinner_item_setting);
		holder.button.setOnClickListener(this);
		holder.btnToggle.setOnCheckedChangeListener(this);
		// Positions 0 and 9 are section headers with every control hidden; only the heading text
		// differs.
		if (position == 0 || position == 9) {
			holder.btnToggle.setVisibility(View.GONE);
			holder.button.setVisibility(View.GONE);
			holder.spinner_item.setVisibility(Spinner.GONE);
			holder.relLayOut.setBackgroundResource(R.drawable.outside_tab_bg);
			if (position == 9) {
				holder.txtView.setText("SOCIAL");
			} else {
				holder.txtView.setText("CAPTURE");
			}
		} else if (position == 1 || position == 2 || position == 4
				|| position == 5 || position == 8) {
			holder.relLayOut.setPadding(5, 0, 5, 0);
			holder.button.setVisibility(View.GONE);
			holder.spinner_item.setVisibility(Spinner.GONE);
			holder.txtView.setText(setingItem[position].toString());
			// The tag is the boxed position, which onCheckedChanged matches with equals(1),
			// equals(2) and so on; row 8 is tagged but reads no stored value.
			holder.btnToggle.setTag(position);
			if (position == 1) {
				// Stored values are the strings "on" and "off"; a missing key leaves the toggle in
				// its layout state. The change listener is already attached, so a setChecked that
				// changes the state writes the same value straight back.
				String isValueCapPer = SharedUserPrefs.getSharedPrefData(
						mContext, "isCapturePerson");
				if (isValueCapPer != null && isValueCapPer.equals("on")) {
					holder.btnToggle.setChecked(true);
				} else if (isValueCapPer != null && isValueCapPer.equals("off")) {
					holder.btnToggle.setChecked(false);
				}
			} else if (position == 2) {
				String isValueAutoCap = SharedUserPrefs.getSharedPrefData(
						mContext, "isAutoCapture");
				if (isValueAutoCap != null && isValueAutoCap.equals("on")) {
					holder.btnToggle.setChecked(true);
				} else if (isValueAutoCap != null
						&& isValueAutoCap.equals("off")) {
					holder.btnToggle.setChecked(false);
				}
			} else if (position == 4) {
				String isValueFrontCamera = SharedUserPrefs
						.getSharedPrefData(mContext,
								"isFrontCamera");
				if (isValueFrontCamera != null
						&& isValueFrontCamera.equals("on")) {
					holder.btnToggle.setChecked(true);
				} else if (isValueFrontCamera != null
						&& isValueFrontCamera.equals("off")) {
					holder.btnToggle.setChecked(false);
				}
			} else if (position == 5) {
				String isValueFlashCamera = SharedUserPrefs
						.getSharedPrefData(mContext,
								"isCameraFlash");
				if (isValueFlashCamera != null
						&& isValueFlashCamera.equals("on")) {
					holder.btnToggle.setChecked(true);
				} else if (isValueFlashCamera != null
						&& isValueFlashCamera.equals("off")) {
					holder.btnToggle.setChecked(false);
				}
			}

		} else if (position == 3) {
			holder.relLayOut.setPadding(5, 0, 5, 0);
			holder.btnToggle.setVisibility(View.GONE);
			holder.button.setVisibility(View.GONE);
			holder.txtView.setText(setingItem[position].toString());
			// Filling the drop-down also tags it with 3, which sends its selections to the
			// interval keys in onItemSelected.
			addItemsOnCapInterVal(holder.spinner_item, position);
			holder.spinner_item.setBackgroundResource(R.drawable.dropdown1);
		} else if (position == 6) {
			holder.relLayOut.setPadding(5, 0, 5, 0);
			holder.btnToggle.setVisibility(View.GONE);
			holder.button.setVisibility(View.GONE);
			holder.txtView.setText(setingItem[position].toString());
			// Tagged with 6 by the fill method, so selections go to the video duration keys.
			addItemsOnVideoduration(holder.spinner_item, position);
			holder.spinner_item.setBackgroundResource(R.drawable.dropdown1);
		} else {
			holder.relLayOut.setPadding(5, 0, 5, 0);
			holder.btnToggle.setVisibility(View.GONE);
			// onClick dispatches on this tag: 7 opens the slider, 10 is the app account and 11 the
			// Facebook account.
			holder.button.setTag(position);
			holder.txtView.setText(setingItem[position].toString());
			holder.spinner_item.setVisibility(Spinner.GONE);
			if (position == 7) {
				holder.button.setBackgroundResource(R.drawable.arrow_btn_down);
				holder.button.setMaxWidth(60);
			} else if (position == 10) {
				// Row 10 shows the app account's state and any later row the Facebook one; each
				// gets the sign-out image when its flag is "yes" and the sign-in image otherwise,
				// including when the key is missing.
				String isLogin = SharedUserPrefs.getSharedPrefData(
						mContext, "isLogIn");
				if (isLogin != null && isLogin.equals("yes")) {
					holder.button.setBackgroundResource(R.drawable.logout_btn_new);
				} else {
					holder.button.setBackgroundResource(R.drawable.login_btn_new);
				}

			} else {
				String isLoginFb = SharedUserPrefs.getSharedPrefData(
						mContext, "isLogInFb");
				if (isLoginFb != null && isLoginFb.equals("yes")) {
					holder.button.setBackgroundResource(R.drawable.logout_btn_new);
				} else {
					holder.button.setBackgroundResource(R.drawable.login_btn_new);
				}
			}

		}

		return view;

	}

	/** adding Elements in the Capture Interval Spinner **/
	public void addItemsOnCapInterVal(Spinner spinCaptureInterval, int pos) {
		List<String> list = new ArrayList<String>();
		list.add("1 Sec");
		list.add("2 Sec");
		list.add("3 Sec");
		list.add("5 Sec");
		list.add("10 Sec");
		list.add("15 Sec");
		list.add("20 Sec");
		// The stored value is an index into this list, not a label; "3" selects "5 Sec". The
		// listener is set before setSelection, and the Spinner reports its selection once laid
		// out, which writes both keys again with the shown entry.
		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(mContext,
				android.R.layout.simple_spinner_item, list);
		dataAdapter
				.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
		spinCaptureInterval.setAdapter(dataAdapter);
		spinCaptureInterval.setOnItemSelectedListener(this);
		spinCaptureInterval.setTag(pos);
		 isPositionAutoCap=SharedUserPrefs.getSharedPrefData(mContext, "isAutoInterPosition");
		if (isPositionAutoCap!=null) {
			spinCaptureInterval.setSelection(Integer.parseInt(isPositionAutoCap));
		}
	}

	/** adding Elements in the VideoDuration Spinner **/
	public void addItemsOnVideoduration(Spinner spinVideoDuration, int pos) {
		List<String> list = new ArrayList<String>();
		list.add("5 Sec");
		list.add("10 Sec");
		list.add("15 Sec");
		list.add("20 Sec");
		list.add("25 Sec");
		list.add("30 Sec");
		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(mContext,
				android.R.layout.simple_spinner_item, list);
		dataAdapter
				.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
		spinVideoDuration.setAdapter(dataAdapter);
		spinVideoDuration.setOnItemSelectedListener(this);
		spinVideoDuration.setTag(pos);
		// Same scheme as the interval drop-down under its own keys; here a stored index of "3"
		// selects "20 Sec".
		isPositionVideoCap=SharedUserPrefs.getSharedPrefData(mContext, "isVideoPosition");
		if (isPositionVideoCap!=null) {
			spinVideoDuration.setSelection(Integer.parseInt(isPositionVideoCap));
		}
	}

	@Override
	public void onClick(View v) {

		// Tags are boxed Integers set in getView, so equals(7) matches by value; tag 8 takes no
		// action here.
		if (v.getTag().equals(7)) {
			openSeekBarDialog();
		} else if (v.getTag().equals(8)) {

		} else if (v.getTag().equals(10)) {
			// App account row: a signed-in account gets the sign-out confirmation, an active
			// Facebook session gets a notice instead, and with neither flag set the sign-in screen
			// opens.
			String isLogin = SharedUserPrefs.getSharedPrefData(mContext, "isLogIn");
			String isLoginFb = SharedUserPrefs.getSharedPrefData(mContext, "isLogInFb");
			if (isLogin != null && isLogin.equals("yes")) {
				showDoubleBtnDialog("Sign Out", "Are you sure want to Sign Out?", mContext, "Cancel", "Sign out");
			}
			else if (isLoginFb != null && isLoginFb.equals("yes")) {
				
				showSingleBtnDialog("You are already login with Facebook account.",mContext, "Ok");
			}
			else {
				Intent intent=new Intent(mContext, SignInSignUp.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				mContext.startActivity(intent);
				mContext.fileList();
				
			}	

		} else if (v.getTag().equals(11)) {
			// Mirrors the account row with the flags swapped; with neither set it casts the
			// context to SettingActivity, so this branch needs the list hosted by that activity.
			String isLogin = SharedUserPrefs.getSharedPrefData(mContext, "isLogIn");
			String isLoginFb = SharedUserPrefs.getSharedPrefData(mContext, "isLogInFb");
			if (isLoginFb != null && isLoginFb.equals("yes")) {
				showDoubleBtnDialog("Sign Out", "Are you sure want to Sign Out?", mContext, "Cancel", "Sign out");
			} 
			else if (isLogin != null && isLogin.equals("yes")) {
				showSingleBtnDialog("You are already login with Spinimation account.",mContext, "Ok");
			}
			else {
				((SettingActivity) mContext).checkConnectionWithFacebookLogin();
			}
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Each toggle row saves "on" or "off" under its own key, the same strings getView reads
		// back to set the toggle.
		if (buttonView.getTag().equals(1)) {
			if (isChecked) {
				SharedUserPrefs.setDataInSharedPrefrence(mContext,
						"isCapturePerson", "on");
			} else {
				SharedUserPrefs.setDataInSharedPrefrence(mContext,
						"isCapturePerson", "off");
			}
		} else if (buttonView.getTag().equals(2)) {
			if (isChecked) {
				SharedUserPrefs.setDataInSharedPrefrence(mContext,
						"isAutoCapture", "on");
			} else {
				SharedUserPrefs.setDataInSharedPrefrence(mContext,
						"isAutoCapture", "off");
			}
		} else if (buttonView.getTag().equals(4)) {
			if (isChecked) {
				SharedUserPrefs.setDataInSharedPrefrence(mContext,
						"isFrontCamera", "on");
			} else {
				SharedUserPrefs.setDataInSharedPrefrence(mContext,
						"isFrontCamera", "off");
			}
		} else if (buttonView.getTag().equals(5)) {
			if (isChecked) {
				SharedUserPrefs.setDataInSharedPrefrence(mContext,
						"isCameraFlash", "on");
			} else {
				SharedUserPrefs.setDataInSharedPrefrence(mContext,
						"isCameraFlash", "off");
			}
		}
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		// Saves the visible label, such as "10 Sec", and its index as a decimal string; the index
		// is what the fill method reads back on the next getView.
		if (parent.getTag().equals(3)) {
			SharedUserPrefs.setDataInSharedPrefrence(mContext,
					"isAutoInterVal", parent.getItemAtPosition(position)
							.toString());
			
			SharedUserPrefs.setDataInSharedPrefrence(mContext,
					"isAutoInterPosition", position+"");
			
		} else if (parent.getTag().equals(6)) {
			SharedUserPrefs.setDataInSharedPrefrence(mContext,
					"isVideoDuration", parent.getItemAtPosition(position)
							.toString());
			SharedUserPrefs.setDataInSharedPrefrence(mContext,
					"isVideoPosition", position+"");
			
		}

	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {
		
	}

	/**
	 * A row's views plus the slider dialog and its SeekBar; dialog and seekbar are filled only by
	 * openSeekBarDialog.
	 */
	static class ViewHolder {
		TextView txtView;
		TextView txtView1;
		ToggleButton btnToggle;
		Dialog dialog;
		Button button;
		Spinner spinner_item;
		SeekBar seekbar;
		RelativeLayout relLayOut;
	}

	private void openSeekBarDialog() {
		// The dialog hangs on the holder of the last built row. The stored "isSeekBarTime" string
		// is parsed as an int and shown on a slider that ends at 10; Done only dismisses, since
		// the value is saved when the user lets go.
		holder.dialog = new Dialog(mContext);
		holder.dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		holder.dialog.setContentView(R.layout.dialog_seekbar);
		holder.dialog.setCancelable(false);
		holder.seekbar = (SeekBar) holder.dialog.findViewById(R.id.seekBar);
		String playTime=SharedUserPrefs.getSharedPrefData(mContext, "isSeekBarTime");
		int playTimeValve = Integer.valueOf(playTime);
		holder.seekbar.setProgress(playTimeValve);
		holder.seekbar.setMax(10);
		holder.seekbar.setOnSeekBarChangeListener(this);
								/*****************btn Done ****************/
		Button done = (Button) holder.dialog.findViewById(R.id.dialog_done);
		done.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				holder.dialog.dismiss();
			}
		});
		holder.dialog.show();
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// Saves only when a drag ends, as a decimal string such as "7", which openSeekBarDialog
		// parses on its next opening.
		int valueSeekbar = seekBar.getProgress();
		String timeSeekbar = String.valueOf(valueSeekbar);
		SharedUserPrefs.setDataInSharedPrefrence(mContext,"isSeekBarTime", timeSeekbar);
		
	}
	/*********************** showing Double Btn Dialog**********************/
	private void showDoubleBtnDialog(String title,String txtViewMsg,Context context,String cancelBtn,String ok) {
		// Title, message and button labels come from the caller, but the confirm button always
		// runs the sign-out below.
		final Dialog dialogDoubleBtnDialog = new Dialog(context);
		dialogDoubleBtnDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialogDoubleBtnDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialogDoubleBtnDialog.setContentView(R.layout.dialog_double_btn);
		// Not cancelable, so back and outside taps leave it open; only the cross or a button
		// closes it.
		dialogDoubleBtnDialog.setCancelable(false);	
		ImageButton crossImage=(ImageButton)dialogDoubleBtnDialog.findViewById(R.id.crossImage);
		crossImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialogDoubleBtnDialog.dismiss();
			}
		});
		TextView title1 = (TextView) dialogDoubleBtnDialog.findViewById(R.id.message);
		title1.setText(title);
		TextView showText = (TextView) dialogDoubleBtnDialog.findViewById(R.id.txtViewMessage);
		showText.setText(txtViewMsg);										/*****************btn cancel ****************/
		final Button btnFirst = (Button) dialogDoubleBtnDialog.findViewById(R.id.dialog_btn_first);
		btnFirst.setText(cancelBtn);
		btnFirst.setOnClickListener(new OnClickListener() {	
			@Override
			public void onClick(View v) {
				dialogDoubleBtnDialog.dismiss();
				
			}
		});
		Button btnSecond = (Button) dialogDoubleBtnDialog.findViewById(R.id.dialog_btn_second);
		btnSecond.setText(ok);
		btnSecond.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// If both flags are "yes", only the app account flag is cleared; either branch
				// blanks the same stored profile fields. The app then restarts at the splash
				// screen, and the cast needs the context to be an Activity.
				dialogDoubleBtnDialog.dismiss();
				String isLoginFb=SharedUserPrefs.getSharedPrefData(mContext, "isLogInFb");
				String isLogin=SharedUserPrefs.getSharedPrefData(mContext, "isLogIn");
				if (isLogin != null && isLogin.equals("yes")) {
					SharedUserPrefs.setDataInSharedPrefrence(mContext,"isLogIn", "no");
					holder.button.setBackgroundResource(R.drawable.login_btn_new);
					SharedUserPrefs.setDataInSharedPrefrence(mContext, "selfUserId", "");
					SharedUserPrefs.setDataInSharedPrefrence(mContext, "selfUserName", "");
					SharedUserPrefs.setDataInSharedPrefrence(mContext, "selfUerPassword", "");
					SharedUserPrefs.setDataInSharedPrefrence(mContext, "selfMUserEmail", "");
				    SharedUserPrefs.setDataInSharedPrefrence(mContext, "selfFBId", "");
					SharedUserPrefs.setDataInSharedPrefrence(mContext, "selfFBEmail", "");
				    SharedUserPrefs.setDataInSharedPrefrence(mContext, "selfFBUserName", "");
					SharedUserPrefs.setDataInSharedPrefrence(mContext, "selfUserStatus", "");
					SharedUserPrefs.setDataInSharedPrefrence(mContext, "selfAddedDate", "");
				}
				else if (isLoginFb != null && isLoginFb.equals("yes")) {
					SharedUserPrefs.setDataInSharedPrefrence(mContext,"isLogInFb", "no");
					holder.button.setBackgroundResource(R.drawable.login_btn_new);
					SharedUserPrefs.setDataInSharedPrefrence(mContext, "selfUserId", "");
					SharedUserPrefs.setDataInSharedPrefrence(mContext, "selfUserName", "");
					SharedUserPrefs.setDataInSharedPrefrence(mContext, "selfUerPassword", "");
					SharedUserPrefs.setDataInSharedPrefrence(mContext, "selfMUserEmail", "");
				    SharedUserPrefs.setDataInSharedPrefrence(mContext, "selfFBId", "");
					SharedUserPrefs.setDataInSharedPrefrence(mContext, "selfFBEmail", "");
				    SharedUserPrefs.setDataInSharedPrefrence(mContext, "selfFBUserName", "");
					SharedUserPrefs.setDataInSharedPrefrence(mContext, "selfUserStatus", "");
					SharedUserPrefs.setDataInSharedPrefrence(mContext, "selfAddedDate", "");
				}
				
				notifyDataSetChanged();												/*******restart app******/
				Intent intent = new Intent(mContext,SplashScreen.class);
				mContext.startActivity(intent);
				((Activity) mContext).finish();
			}
		});
		dialogDoubleBtnDialog.show();
	}
	
	/******************show single Btn Dialog**********************/
	public static void showSingleBtnDialog(String txtViewMsg,Context context,String ok) {
		// Static, so it needs no adapter instance; the cross and the button both only dismiss it.
		final Dialog dialogSingleBtnDialog = new Dialog(context);
		dialogSingleBtnDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialogSingleBtnDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialogSingleBtnDialog.setContentView(R.layout.dialog_single_btn);
		dialogSingleBtnDialog.setCancelable(false);	
		ImageButton crossImage=(ImageButton)dialogSingleBtnDialog.findViewById(R.id.crossImage_single);
		crossImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialogSingleBtnDialog.dismiss();
				
			}
		});																	
		TextView showText = (TextView) dialogSingleBtnDialog.findViewById(R.id.txtViewMessage_single);
		showText.setText(txtViewMsg);        					 /*****************btn ok ****************/
		final Button btnFirst = (Button) dialogSingleBtnDialog.findViewById(R.id.dialog_single_btn_first);
		btnFirst.setText(ok);
		btnFirst.setOnClickListener(new OnClickListener() {	
			@Override
			public void onClick(View v) {
				dialogSingleBtnDialog.dismiss();
			}
		});
		dialogSingleBtnDialog.show();
	}
	
}
