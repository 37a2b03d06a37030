/*
 * Collects shared constants and UI helpers: preference keys and on/off values, message texts, the
 * outcome codes WebServiceCommunicatorJSON puts in Message.arg1, and the process ids that callers
 * pass with requests and get back in IServerResponse.serverResponse. The dialog helpers inflate
 * the single- and double-button layouts as untitled, non-cancelable dialogs with transparent
 * backgrounds. showDoubleBtnDialog and showSingleBtnDialog keep their dialog in a static field so
 * the calling screen's click handler can dismiss it later. It also resizes bitmap drawables and
 * sorts captured photo files.
 */
package com.quadavik.spinimation.constants;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.quadavik.spinimation.R;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;

public class Constants {
	public enum FooterName{HOME,ONLINE,LIBRARY,SETTING};
	/**
	 * Set by showDoubleBtnDialog. Its OK button goes to the caller's listener, which must dismiss
	 * this dialog itself.
	 */
	public static Dialog dialogDoubleBtnDialog;
	/**
	 * Set by showSingleBtnDialog only. showAlertDialog uses a local of the same name and leaves
	 * this field unchanged.
	 */
	public static Dialog dialogSingleBtnDialog;
	public static final String MSG_SERVER_COMMUNICATION_FALIURE = "Server communication failed.";
	public static final String DIALOG_TITLE_ERROR = "Error";
	public static final String TAG_ERRORMESSAGE = "ErrorMessage";
	public static final String TAG_NETWORK_ERROR_MESSAGE = "No Network Connection. Please try later.";
	public static final String TAG_NO_DATA="No data avalable.";
	public static final String TAG_NO_PRICES="No Prices avalable.";
	/**
	 * Read from Message.arg1 in WebServiceCommunicatorJSON's handler. 0 means no usable reply, and
	 * 1 means the reply carried an ErrorMessage text in Message.obj.
	 */
	public static final int WEB_CONNECTION_FAILURE = 0,WEB_CONNECTION_SUCCESS_WITH_ERROR_MESSAGE=1;
	public static final String IS_LOGGED_IN = "isLogIn",IS_VIDEOCAPTURE_DURATION="isVideoDuration",
			IS_CAPTURE_PERSON="isCapturePerson",IS_CAMERA_FLASH="isCameraFlash",IS_FRONT_CAMERA="isFrontCamera",
			IS_AUTO_CAPTURE="isAutoCapture",IS_LOGGED_INFB="isLogInFb", IS_SEEKBAR_TIME="isSeekBarTime",IS_AUTOCAPTURE_INTERVAL="isAutoInterVal"
			,IS_AUTOCAPTURE_INTERVAL_POSITION="isAutoInterPosition",IS_VIDEOCAPTURE_DURATION_POSITION="isVideoPosition",IS_TERMS_SHOWN="isTermsShown";
	
	public static final String SELF_USER_ID = "selfUserId",SELF_USER_EMAIL = "selfMUserEmail",SELF_ADDED_DATE="selfAddedDate",
			SELF_USER_PASSWORD = "selfUerPassword",SELF_USER_NAME = "selfUserName",SELF_USER_FB_EMAIL="selfFBEmail";
	public static final String VALUE_ON="on",VALUE_OFF="off",VALUE_YES="yes",VALUE_NO="no",SELF_USER_STATUS="selfUserStatus",IS_ALARM_SET="isAlarmSet";
	//Facebook
	public static final String SELF_FB_ID="selfFBId",SELF_FACEBOOK_USERNAME="selfFBUserName";
		
	//For getting data through web services,these are process ids
	public static final int PID_WS_LOGIN = 101;
	public static final int PID_WS_ADDUSER = 102;
	public static final int PID_WS_LOGINFB = 103;
	public static final int PID_WS_ONLINE_SPIN = 104;
	public static final int PID_WS_ONLINE_SPIN_PREVIEW = 105;
	public static final int PID_WS_SAVE_MEDIA_SPIN = 106;
	public static final int PID_WS_GETALL_COMMENTS = 107;
	public static final int PID_WS_ADD_COMMENT = 108;
	public static final int PID_WS_DELETE_COMMENT = 109;
	public static final int PID_WS_DELETE_ONLINE_SPIN = 110;
	public static final int PID_WS_SAVE_MEDIA_VIDEO_ONLINE_SPIN = 111;
	public static final int PID_WS_CHECK_STATUS = 112;
	public static final int PID_WS_FLAG_STATUS = 113;
	
	
	/** Returns image scaled to width x height; image's own bitmap is recycled unless it is handed back unscaled. */
	public static Drawable resize(Drawable image, int width, int height) {
	    // The cast requires a BitmapDrawable; any other Drawable throws ClassCastException.
	    Bitmap original = ((BitmapDrawable) image).getBitmap();
	    Bitmap scaled = Bitmap.createScaledBitmap(original, width, height, false);
	    // createScaledBitmap can return the same bitmap when the size is unchanged, and recycling
	    // it then would break the returned drawable.
	    if (scaled != original)
	        original.recycle();
	    return new BitmapDrawable(scaled);
	}
	
	public static void showAlertDialog(String title, String message, Context context,String ok){
		// This local shadows the static dialogSingleBtnDialog, so dialogs from this method are
		// reachable only through their own cross and button listeners.
		final Dialog dialogSingleBtnDialog = new Dialog(context);
		dialogSingleBtnDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialogSingleBtnDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialogSingleBtnDialog.setContentView(R.layout.dialog_single_btn);
		// Not cancelable, so Back and outside taps do nothing; only the cross or the button closes
		// it.
		dialogSingleBtnDialog.setCancelable(false);

		ImageButton crossImage = (ImageButton)dialogSingleBtnDialog.findViewById(R.id.crossImage_single);
		crossImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialogSingleBtnDialog.dismiss();
			}
		});
		
		TextView showText = (TextView)dialogSingleBtnDialog.findViewById(R.id.txtViewMessage_single);
		showText.setText(message);

		TextView showTitle = (TextView)dialogSingleBtnDialog.findViewById(R.id.message);
		showTitle.setText(title);
		
		Button btnFirst = (Button)dialogSingleBtnDialog.findViewById(R.id.dialog_single_btn_first);
		btnFirst.setText(ok);
		btnFirst.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialogSingleBtnDialog.dismiss();
			}
		});
		dialogSingleBtnDialog.show();

	}
	
	/** Sorts a spin's photos in shot order: myImage2 before myImage10. */
	public static void sortInShotOrder(File[] files) {
		Arrays.sort(files, new Comparator<File>() {
			@Override
			public int compare(File a, File b) {
				// Shorter names sort first: "myImage2" has 8 characters and "myImage10" has 9,
				// giving -1. Equal lengths fall back to File.compareTo, which compares the full
				// paths as strings.
				int byLength = a.getName().length() - b.getName().length();
				return byLength != 0 ? byLength : a.compareTo(b);
			}
		});
	}

	public static void showToast(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_LONG).show();

	}

	

	

	public static void showDoubleBtnDialog(String title, String txtViewMsg, Context context,String cancelBtn,String ok){
		// Assigned to the static field before show so the caller's onClick can find and dismiss
		// it. A second call replaces the reference without dismissing the earlier dialog.
		dialogDoubleBtnDialog = new Dialog(context);
		dialogDoubleBtnDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialogDoubleBtnDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialogDoubleBtnDialog.setContentView(R.layout.dialog_double_btn);
		dialogDoubleBtnDialog.setCancelable(false);

		ImageButton crossImage = (ImageButton)dialogDoubleBtnDialog.findViewById(R.id.crossImage);
		crossImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialogDoubleBtnDialog.dismiss();
			}
		});
		
		TextView title1 = (TextView)dialogDoubleBtnDialog.findViewById(R.id.message);
		title1.setText(title);
		TextView showText = (TextView)dialogDoubleBtnDialog.findViewById(R.id.txtViewMessage);
		showText.setText(txtViewMsg);


		Button btnFirst = (Button)dialogDoubleBtnDialog.findViewById(R.id.dialog_btn_first);
		// This button only dismisses, acting as cancel.
		btnFirst.setText(cancelBtn);
		btnFirst.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialogDoubleBtnDialog.dismiss();
			}
		});

		Button btnSecond = (Button)dialogDoubleBtnDialog.findViewById(R.id.dialog_btn_second);
		btnSecond.setText(ok);
		// The context must implement View.OnClickListener or this cast throws ClassCastException.
		// That listener receives the OK click, and this button does not dismiss the dialog itself.
		btnSecond.setOnClickListener((View.OnClickListener)context);
		dialogDoubleBtnDialog.show();

	}
	

	public static void showSingleBtnDialog(String txtViewMsg, Context context,String ok){
		dialogSingleBtnDialog = new Dialog(context);
		dialogSingleBtnDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialogSingleBtnDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialogSingleBtnDialog.setContentView(R.layout.dialog_single_btn);
		dialogSingleBtnDialog.setCancelable(false);

		ImageButton crossImage = (ImageButton)dialogSingleBtnDialog.findViewById(R.id.crossImage_single);
		crossImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialogSingleBtnDialog.dismiss();
			}
		});
		
		TextView showText = (TextView)dialogSingleBtnDialog.findViewById(R.id.txtViewMessage_single);
		showText.setText(txtViewMsg);

		Button btnFirst = (Button)dialogSingleBtnDialog.findViewById(R.id.dialog_single_btn_first);
		btnFirst.setText(ok);
		// As in showDoubleBtnDialog, the context must be a View.OnClickListener, and the OK click,
		// dismissal included, is left to it.
		btnFirst.setOnClickListener((View.OnClickListener)context);
		dialogSingleBtnDialog.show();
	}

	

}
