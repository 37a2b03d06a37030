/*
 * Shows the captured frames in the Temp folder on external storage as a spin. Dragging across the
 * screen picks a frame by horizontal position, and the play button steps through the frames on a
 * background thread. Save copies the frames into the children and parent library folders. Share
 * first asks the server for the plan status, then collects a name, tag and description in a
 * dialog, and uploads watermarked JPEG frames as Base64 joined by "$#". Server replies come in
 * through serverResponse and are posted to a Handler that switches on the process id. imageArray
 * is filled once by a worker thread in onCreate, and the wake lock is held from onCreate or
 * onRestart until onStop.
 */
package com.quadavik.spinimation;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.TextView;

import com.quadavik.spinimation.constants.Constants;
import com.quadavik.spinimation.imageloader.Base64;
import com.quadavik.spinimation.servercommunication.IServerResponse;
import com.quadavik.spinimation.servercommunication.NetworkAvailablity;
import com.quadavik.spinimation.servercommunication.ServerJSONRequestParams;
import com.quadavik.spinimation.servercommunication.WebServiceCommunicatorJSON;
import com.quadavik.spinimation.sharedprfs.SharedUserPrefs;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements IServerResponse so WebServiceCommunicatorJSON can hand replies to serverResponse, and
 * OnClickListener so one onClick serves every button, including dialog_btn_second from the confirm
 * dialogs.
 */
public class ProductSpinView extends Activity implements IServerResponse,
		OnClickListener {
	private ImageView _mainImageView = null;
	/**
	 * Decoded frames in the order the sorted Temp listing gives them; touch scrubbing, playback
	 * and setImageInImageView all index into this list.
	 */
	private ArrayList<Drawable> imageArray = null;
	/**
	 * Frame index used only by playback; touch scrubbing does not update it, so playback resumes
	 * from the last played frame rather than the touched one.
	 */
	private int imageCount = 0;
	private int currentX = 0;
	private Button img_Arrow;
	/**
	 * True while the Save, Share and Delete buttons are shown; the arrow button toggles it.
	 */
	private boolean bottonFlag = false;
	private Button img_Save, img_Share, img_Delete, btn_Back;
	private File temp;
	private File parent;
	private EditText spinName = null;
	private EditText spinTag = null;
	private EditText spinDesciption = null;
	private String spin_Name, spin_Tag, spin_Description;
	private CheckBox privateCheck;
	private String allImages = null;
	private String userId = null;
	private ProgressDialog pd;
	private String img_width, img_height;
	private String isPrivate;
	/**
	 * True while playback runs; volatile because the playback thread reads it in its loop while
	 * the UI thread clears it on touch or on a second tap of play.
	 */
	private volatile boolean imageTime = false;
	private ImageButton playBtn;
	/**
	 * Delay between frames in steps of 100 ms, read from the "isSeekBarTime" preference; a value
	 * of 3 gives 300 ms per frame.
	 */
	private int playTimeValve;
	/**
	 * Display width in pixels, split into one equal slice per frame for touch scrubbing.
	 */
	private long disWidth = 0;
	private int valX = 0;
	private ImageView panView;
	/**
	 * Static, so it keeps its value across instances; set true when save or share sends the user
	 * to SignInSignUp, and false once a login is found.
	 */
	public static boolean loginCheckProduct = false;
	private PowerManager.WakeLock wakeLock;

	@SuppressLint("Wakelock")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.auto_capture_spin_view);
		// Paired with release in onStop and acquire in onRestart, so the screen stays on while
		// this activity is visible.
		PowerManager pm = (PowerManager) getSystemService(ProductSpinView.POWER_SERVICE);
		wakeLock = pm
				.newWakeLock(PowerManager.FULL_WAKE_LOCK
						| PowerManager.ACQUIRE_CAUSES_WAKEUP
						| PowerManager.ON_AFTER_RELEASE, "MyWakeLock");
		wakeLock.acquire();
		Display display = getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		disWidth = size.x;
		pd = new ProgressDialog(this);
		pd.setCancelable(false);
		pd.setMessage("Please wait..");
		String playTime = SharedUserPrefs.getSharedPrefData(this,
				"isSeekBarTime");
		// The stored preference must be a decimal integer string, otherwise Integer.valueOf throws
		// NumberFormatException and onCreate fails.
		playTimeValve = Integer.valueOf(playTime);
		_mainImageView = (ImageView) findViewById(R.id.imageviewspin);
		_mainImageView.setScaleType(ScaleType.FIT_XY);
		panView = (ImageView) findViewById(R.id.imageview_pan);
		imageArray = new ArrayList<Drawable>();
		allImages = "";
		temp = new File(Environment.getExternalStorageDirectory()
				+ "/Spinimation/Temp/");
		// mkdir creates only the last folder level, so Spinimation must already exist for this to
		// succeed; an existing folder is left unchanged.
		temp.mkdir();
		parent = new File(Environment.getExternalStorageDirectory()
				+ "/Spinimation/parent/");
		parent.mkdir();
		img_Arrow = (Button) findViewById(R.id.img_arrow);
		img_Arrow.setOnClickListener(this);
		img_Save = (Button) findViewById(R.id.img_save);
		img_Save.setOnClickListener(this);
		img_Share = (Button) findViewById(R.id.img_share);
		img_Share.setOnClickListener(this);
		img_Delete = (Button) findViewById(R.id.img_delete);
		img_Delete.setOnClickListener(this);
		btn_Back = (Button) findViewById(R.id.btn_Back_Camera);
		btn_Back.setOnClickListener(this);
		playBtn = (ImageButton) findViewById(R.id.btn_play_view);
		playBtn.setOnClickListener(this);
		// Shown before the loader thread starts and dismissed by showImageMethod once every frame
		// has been decoded.
		pd.show();
		// Load the captured images off the UI thread
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				showImageMethod();
			}
		});
		t.start();
	}

	/**
	 * Method: showImageMethod() Loads the captured images from the temp folder
	 * and shows the first one.
	 */
	private void showImageMethod() {
		// Sorted with the same call used by saveImage and callWebServiceSendSpin, so frame i means
		// the same file in all three places.
		File[] files = temp.listFiles();
		Constants.sortInShotOrder(files);
		for (int i = 0; i < files.length; i++) {
			// createFromPath returns null for a file it cannot decode; such files are skipped, so
			// imageArray may be shorter than the file list.
			Drawable image = Drawable.createFromPath(files[i].getAbsolutePath());
			if (image != null) {
				imageArray.add(image);
			}
		}
		pd.dismiss();
		// Views may be touched only on the UI thread; Temp must contain at least one decodable
		// image, because index 0 is read here.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				_mainImageView.setImageDrawable(imageArray.get(0));
			}
		});
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Any touch hides the pan hint and clears imageTime, so the playback loop ends after its
		// current sleep.
		panView.setVisibility(View.INVISIBLE);
		// Touching stops the playback
		if (imageTime) {
			imageTime = false;
		}
		// For example, 1080 px and 36 frames give 30 px per slice, and a touch at x=455 selects
		// frame 15.
		int sliceWidth = (int) (disWidth / imageArray.size());
		currentX = (int) event.getX();
		valX = currentX / sliceWidth;
		// Only ACTION_MOVE changes the frame; a down or up event only stops playback.
		switch (event.getAction()) {
		case MotionEvent.ACTION_MOVE:
			// When the width does not divide evenly, a touch near the right edge can compute an
			// index equal to the size; for example, 1080/50 gives 21, and x=1070 gives 50. This
			// check ignores that case.
			if (imageArray.size() > valX) {
				_mainImageView.setImageDrawable(imageArray.get(valX));
			}
			break;
		}
		// Returns false, so the event is not reported as consumed.
		return false;
	}

	/**
	 * Method: setImageInImageView () To set current bitmap/image into imageview.
	 */
	private void setImageInImageView(Boolean isForwaward) {
		// Wraps at both ends; with 36 frames, forward goes from 35 to 0 and backward goes from 0
		// to 35.
		if (isForwaward) {
			imageCount++;
			if (imageCount >= imageArray.size()) {
				imageCount = 0;
			}
			_mainImageView.setImageDrawable(imageArray.get(imageCount));
		} else {
			imageCount--;
			if (imageCount < 0) {
				imageCount = imageArray.size() - 1;
			}
			_mainImageView.setImageDrawable(imageArray.get(imageCount));
		}
	}

	/**
	 * Method: copy () to copy file.
	 */
	public void copy(File src, File dst) throws IOException {
		// both streams are closed also when reading or writing fails
		try (InputStream in = new FileInputStream(src);
				OutputStream out = new FileOutputStream(dst)) {
			// Transfer bytes from in to out
			byte[] buf = new byte[1024];
			int len;
			// read returns -1 at end of file, which ends the loop; each pass writes only the len
			// bytes that were actually read.
			while ((len = in.read(buf)) > 0) {
				out.write(buf, 0, len);
			}
		}
	}

	/**
	 * Method: onclick() for common purpose
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The confirm dialog's second button comes back to this method as dialog_btn_second below,
		// so confirming Back or Delete discards the frames in the same way.
		case R.id.btn_Back_Camera:
			// ====Method : To show popup dialog ====
			Constants.showDoubleBtnDialog("Message",
					"All Captured Images will be lost.", ProductSpinView.this,
					"Cancel", "Ok");
			break;
		case R.id.img_arrow:
			// Opening rotates the arrow and slides the three buttons down from 50 px above;
			// closing uses a zero-distance slide, so they simply disappear when set to GONE.
			if (!bottonFlag) {
				bottonFlag = true;
				Animation animation = AnimationUtils.loadAnimation(this,
						R.anim.rotate_around_center_point);
				animation.setFillAfter(true);
				img_Arrow.startAnimation(animation);
				TranslateAnimation slide = new TranslateAnimation(0, 0, -50, 0);
				slide.setDuration(500);
				slide.setFillAfter(true);

				img_Save.startAnimation(slide);
				img_Save.setVisibility(View.VISIBLE);

				img_Share.startAnimation(slide);
				img_Share.setVisibility(View.VISIBLE);

				img_Delete.startAnimation(slide);
				img_Delete.setVisibility(View.VISIBLE);
			} else {
				bottonFlag = false;
				Animation animation = AnimationUtils.loadAnimation(this,
						R.anim.rotate_around_center_point_first);
				animation.setFillAfter(true);
				img_Arrow.startAnimation(animation);
				TranslateAnimation slide = new TranslateAnimation(0, 0, -0, 0);
				slide.setDuration(500);
				slide.setFillAfter(true);

				img_Save.startAnimation(slide);
				img_Save.setVisibility(View.GONE);

				img_Share.startAnimation(slide);
				img_Share.setVisibility(View.GONE);

				img_Delete.startAnimation(slide);
				img_Delete.setVisibility(View.GONE);
				img_Arrow.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.img_save:
			String islogin = SharedUserPrefs.getSharedPrefData(this,
					"isLogIn");
			String isloginFb = SharedUserPrefs.getSharedPrefData(this,
					"isLogInFb");
			// With both flags "no", the user is sent to sign in. With either flag "yes", a dialog
			// opens whose Ok runs saveImage and then backHome. Any other values do nothing.
			if (islogin.equals("no") && isloginFb.equals("no")) {
				loginCheckProduct = true;
				Intent intent = new Intent(ProductSpinView.this,
						SignInSignUp.class);
				startActivity(intent);
			} else if (islogin.equals("yes")) {
				loginCheckProduct = false;
				showSingleBtnDialog("Spin saved to library.",
						ProductSpinView.this, "Ok", true);
			} else if (isloginFb.equals("yes")) {
				loginCheckProduct = false;
				showSingleBtnDialog("Spin saved to library.",
						ProductSpinView.this, "Ok", true);
			}
			break;
		case R.id.img_share:
			String islogin1 = SharedUserPrefs.getSharedPrefData(this,
					"isLogIn");
			String isloginFb1 = SharedUserPrefs.getSharedPrefData(this,
					"isLogInFb");
			// Share does not upload directly; it checks the plan status first, and the upload
			// dialog opens only from the status reply.
			if (islogin1.equals("no") && isloginFb1.equals("no")) {
				loginCheckProduct = true;
				Intent intent = new Intent(ProductSpinView.this,
						SignInSignUp.class);
				startActivity(intent);
			} else if (islogin1.equals("yes")) {
				loginCheckProduct = false;
				userId = SharedUserPrefs.getSharedPrefData(this,
						"selfUserId");
				callWebServiceCheckStatus();
			} else if (isloginFb1.equals("yes")) {
				loginCheckProduct = false;
				userId = SharedUserPrefs.getSharedPrefData(this,
						"selfUserId");
				callWebServiceCheckStatus();
			}
			break;
		case R.id.img_delete:
			// ====Method : To show popup dialog ====
			Constants.showDoubleBtnDialog("Message",
					"Are you sure want to delete the spin?",
					ProductSpinView.this, "Cancel", "Delete");
			break;
		case R.id.btn_play_view:
			// A second tap clears the flag, and the running playback thread then exits after its
			// current sleep.
			if (!imageTime) {
				imageTime = true;
				playBtnImage();
			} else if (imageTime) {
				imageTime = false;
			}
			break;
		// Dismisses the shared dialog held in Constants, then deletes the Temp frames and returns
		// home.
		case R.id.dialog_btn_second:
			Constants.dialogDoubleBtnDialog.dismiss();
			backHome();
			break;
		default:
			break;
		}
	}

	/**
	 * Method: saveImage() Copies the captured images into the library folders,
	 * the first one also as the parent image.
	 * Returns false, with a message, when a copy fails (the images stay in Temp).
	 */
	public boolean saveImage() {
		File[] files = temp.listFiles();
		Constants.sortInShotOrder(files);
		// Starts at the count of parent entries and skips numbers whose first child file already
		// exists. For example, with 3 parent files and proMedia3_0.jpg present but proMedia4_0.jpg
		// absent, n becomes 4.
		int n = parent.listFiles().length;
		while (new File(Environment.getExternalStorageDirectory() + "/Spinimation/children/proMedia" + n + "_0.jpg").exists()) n++; // a number no saved spin still has
		for (int i = 0; i < files.length; i++) {
			File newFile;
			try {
				newFile = new File(Environment.getExternalStorageDirectory()
						+ "/Spinimation/children/" + "proMedia"
						+ n + "_" + i + ".jpg");
				// The parent copy's name ends in the frame count instead of a frame index; 36
				// frames saved as spin 4 give proMedia4_36.jpg next to children proMedia4_0.jpg
				// through proMedia4_35.jpg.
				if ((i) == 0) {
					File newFile2Parent = new File(Environment
							.getExternalStorageDirectory()
							+ "/Spinimation/parent/" + "proMedia"
							+ n + "_" + files.length + ".jpg");
					copy(files[i], newFile2Parent);
				}
				copy(files[i], newFile);
			} catch (IOException e) {
				e.printStackTrace();
				// Child copies made before the failure stay on disk and Temp is untouched;
				// returning false keeps the caller from calling backHome.
				new File(parent, "proMedia" + n + "_" + files.length + ".jpg").delete(); // no library entry for a spin not saved
				showSingleBtnDialog("Spin could not be saved. " + e.getMessage(), ProductSpinView.this, "Ok", false);
				return false;
			}
		}
		return true;
	}

	/**
	 * Method: Release all entries of the given array to free space in phone.
	 */
	public void arrayFileClean(ArrayList<Drawable> arrayName) {
		if (arrayName.size() > 0) {
			// Removes from the end so no element shifts; the list ends up empty.
			for (int i = arrayName.size() - 1; i >= 0; i--) {
				arrayName.remove(i);
			}
		}
	}

	/**
	 * Method: backHome() remove all temp files and back to home actiivty.
	 */
	public void backHome() {
		if (temp.isDirectory()) {
			// Deletes only the files directly inside Temp; the result of delete is ignored.
			String[] children = temp.list();
			for (int i = 0; i < children.length; i++) {
				new File(temp, children[i]).delete();
			}
		}
		arrayFileClean(imageArray);
		Intent intent = new Intent(ProductSpinView.this, HomeActivity.class);
		// CLEAR_TOP returns to an existing HomeActivity in the task and removes the activities
		// above it; finish then ends this one.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		startActivity(intent);
		overridePendingTransition(0, 0);
		finish();
	}

	/**
	 * Method: serverResponse() handler to receive response from server.
	 */
	@SuppressLint("HandlerLeak")
	private Handler _handler = new Handler() {
		public void dispatchMessage(Message msg) {
			String info = (String) msg.obj;
			switch (msg.arg2) {
			case Constants.PID_WS_CHECK_STATUS:
				try {
					// The status reply must be an array whose first object has "is_expire"; "No"
					// opens the upload dialog, and any other value shows the upgrade message. A
					// JSON error is only printed, with no dialog.
					JSONArray obj = new JSONArray(info);
					String chk = obj.getJSONObject(0).getString("is_expire");
					if (chk.equals("No")) {
						openDialog();
					} else {
						showSingleBtnDialog(
								"Please visit www.rotaview.example and upgrade your plan to unlock many more cool features.",
								ProductSpinView.this, "Ok", false);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case Constants.PID_WS_SAVE_MEDIA_SPIN:
				try {
					// Expects {"Response":[{"saveMediaSpinResponse":{"error":...}}]}. Success
					// requires a non-empty object and an empty error string, and its Ok button
					// also saves locally and goes home.
					JSONObject obj = new JSONObject(info);
					JSONArray jsonArray = obj.getJSONArray("Response");
					JSONObject obj1 = jsonArray.getJSONObject(0);
					JSONObject saveResponse = obj1.getJSONObject("saveMediaSpinResponse");
					String ChkError = saveResponse.getString("error");
					if (saveResponse.length() > 0 && ChkError.length() == 0) {
						showSingleBtnDialog("Spin uploaded to server successfully.",
								ProductSpinView.this, "Ok", true);
					} else {
						showSingleBtnDialog(saveResponse.getString("error"),
								ProductSpinView.this, "Ok", false);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Constants.showAlertDialog("Error", Constants.MSG_SERVER_COMMUNICATION_FALIURE, ProductSpinView.this, "Ok");
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Method to overide serverResponce() interface method. To receive response
	 * from server.
	 */
	@Override
	public void serverResponse(String response, int processid) {
		Message msg = new Message();
		// arg2 carries the process id that dispatchMessage switches on; posting to _handler moves
		// parsing and dialogs onto the handler's thread.
		msg.arg2 = processid;
		msg.obj = response;
		_handler.sendMessage(msg);
	}

	/**
	 * Method:onBackPressed() override
	 */
	@Override
	public void onBackPressed() {
	}

	/**
	 * Method: openDialog() To open send spin dialog.
	 */
	private void openDialog() {
		final Dialog dialog = new Dialog(ProductSpinView.this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.send_dialog);
		// Not cancelable, so only the cross button or the send button closes it.
		dialog.setCancelable(false);
		dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
		spinName = (EditText) dialog.getWindow().findViewById(R.id.spin_name);
		spinTag = (EditText) dialog.getWindow().findViewById(R.id.spin_tag);
		spinDesciption = (EditText) dialog.getWindow().findViewById(
				R.id.description);
		privateCheck = (CheckBox) dialog.getWindow().findViewById(
				R.id.checkbox_setprivate);
		ImageButton btnCross = (ImageButton) dialog.getWindow().findViewById(
				R.id.send_cross);
		ImageButton btnRight = (ImageButton) dialog.getWindow().findViewById(
				R.id.send_right);
		btnCross.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		btnRight.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				spin_Name = spinName.getText().toString();
				spin_Tag = spinTag.getText().toString();
				spin_Description = spinDesciption.getText().toString();
				// Sent as spin_type: "1" for private, "0" otherwise.
				if (privateCheck.isChecked()) {
					isPrivate = "1";
				} else {
					isPrivate = "0";
				}
				// An empty name shows an error and sends nothing; the dialog closes in both cases,
				// so the user must start again from Share.
				if (spin_Name.length() > 0) {
					callWebServiceSendSpin();
				} else {
					Constants.showAlertDialog("Error",
							"Can not upload without spin name",
							ProductSpinView.this, "Ok");
				}
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * Method: callWebServiceCheckStatus() to check the user's plan status.
	 */
	private void callWebServiceCheckStatus() {
		if (NetworkAvailablity.chkStatus(ProductSpinView.this)) {
			// Registers this activity before every call, so the reply reaches serverResponse with
			// the process id passed below.
			WebServiceCommunicatorJSON.getInstance().registerForServerResponse(
					ProductSpinView.this);
			HashMap<String, String> properties = new HashMap<String, String>();
			properties.put("user_id", userId);
			properties.put("methodName", "getUserType");
			ServerJSONRequestParams prams = new ServerJSONRequestParams(
					ProductSpinView.this, properties,
					"getUserType", "http://203.0.113.10/webService.php",
					"Check status....");
			WebServiceCommunicatorJSON.getInstance().callJSONWebservice(
					ProductSpinView.this, prams, Constants.PID_WS_CHECK_STATUS,
					false);
		} else {
			Constants.showAlertDialog("Error",
					"No Network Connection. Please try later.",
					ProductSpinView.this, "Ok");
		}
	}

	/**
	 * Method: callWebServiceSendSpin() to send the watermarked spin images to
	 * the server.
	 */
	private void callWebServiceSendSpin() {
		if (NetworkAvailablity.chkStatus(ProductSpinView.this)) {
			WebServiceCommunicatorJSON.getInstance().registerForServerResponse(
					ProductSpinView.this);
			HashMap<String, String> properties = new HashMap<String, String>();
			// Reset so that a second upload does not append to the images of an earlier one.
			allImages = "";
			File[] files = temp.listFiles();
			Constants.sortInShotOrder(files);
			for (int i = 0; i < files.length; i++) {
				Bitmap bitmapImage = BitmapFactory.decodeFile(files[i]
						.getAbsolutePath());
				// Scaled to exactly 480x360 regardless of aspect ratio, so img_width and
				// img_height, taken from the last frame, are always "480" and "360".
				bitmapImage = Bitmap
						.createScaledBitmap(bitmapImage, 480, 360, false);
				int w = bitmapImage.getWidth();
				int h = bitmapImage.getHeight();
				img_width = String.valueOf(w);
				img_height = String.valueOf(h);
				// Draw the watermark onto the scaled image
				Bitmap mBackground = Bitmap.createBitmap(480, 360,
						Bitmap.Config.ARGB_8888);
				Bitmap mTopImage = BitmapFactory.decodeResource(getResources(),
						R.drawable.watermark);
				mTopImage = Bitmap.createScaledBitmap(mTopImage, 156, 27, true);
				Canvas mCanvas = new Canvas(mBackground);
				mCanvas.drawBitmap(bitmapImage, 0f, 0f, null);
				mCanvas.drawBitmap(mTopImage, 310f, 325f, null);
				// BitmapDrawable returns the bitmap it wraps, so mNewSaving is mBackground, and
				// recycling it below frees the canvas bitmap.
				Bitmap mNewSaving = new BitmapDrawable(getResources(),
						mBackground).getBitmap();
				ByteArrayOutputStream bao = new ByteArrayOutputStream();
				mNewSaving.compress(Bitmap.CompressFormat.JPEG, 90, bao);
				byte[] ba = bao.toByteArray();
				String baseString = Base64.encodeBytes(ba);
				// Images are joined with "$#"
				if (i > 0) {
					allImages = allImages.concat("$#");
				}
				allImages = allImages.concat(baseString);
				bitmapImage.recycle();
				mNewSaving.recycle();
			}
			// Every value goes as a string, and "media" carries the whole joined Base64 text in
			// one parameter.
			properties.put("user_id", userId);
			properties.put("img_height", img_height);
			properties.put("img_width", img_width);
			properties.put("spin_name", spin_Name);
			properties.put("spin_tag", spin_Tag);
			properties.put("spin_desc", spin_Description);
			properties.put("spin_type", isPrivate);
			properties.put("media", allImages);
			properties.put("methodName", "saveMediaSpinBase64");
			ServerJSONRequestParams prams = new ServerJSONRequestParams(
					ProductSpinView.this, properties,
					"saveMediaSpinBase64", "http://203.0.113.10/webService.php",
					"Uploading....");
			WebServiceCommunicatorJSON.getInstance().callJSONWebservice(
					ProductSpinView.this, prams, Constants.PID_WS_SAVE_MEDIA_SPIN, false);
		} else {
			Constants.showAlertDialog("Error",
					"No Network Connection. Please try later.",
					ProductSpinView.this, "Ok");
		}
	}

	// Method playBtnImage to play all images.
	public void playBtnImage() {
		panView.setVisibility(View.INVISIBLE);
		Thread th = new Thread() {
			public void run() {
				try {
					while (imageTime) {
						// Sleeps before each step, so the first frame change comes one delay after
						// the tap; a value of 2 gives 200 ms.
						sleep(playTimeValve * 100);
						// setImageInImageView changes a view, so it runs on the UI thread; its
						// exceptions are printed so the loop keeps going.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								try {
									setImageInImageView(true);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						});
					}
				} catch (InterruptedException ex) {
				}
			}
		};
		th.start();
	}

	/*
	 * Method : To show single button popup dialog (non cancelable)
	 */
	private void showSingleBtnDialog(String txtViewMsg, Context context,
			String ok, final boolean isDissmiss) {
		final Dialog dialogSingleBtnDialog = new Dialog(context);
		dialogSingleBtnDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialogSingleBtnDialog.getWindow().setBackgroundDrawable(
				new ColorDrawable(android.graphics.Color.TRANSPARENT));
		dialogSingleBtnDialog.setContentView(R.layout.dialog_single_btn);
		dialogSingleBtnDialog.setCancelable(false);
		ImageButton crossImage = (ImageButton) dialogSingleBtnDialog
				.findViewById(R.id.crossImage_single);
		crossImage.setVisibility(View.GONE);
		TextView showText = (TextView) dialogSingleBtnDialog
				.findViewById(R.id.txtViewMessage_single);
		showText.setText(txtViewMsg);
		showText.setTextSize(16);
		Button btnFirst = (Button) dialogSingleBtnDialog
				.findViewById(R.id.dialog_single_btn_first);
		btnFirst.setText(ok);
		btnFirst.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// With isDissmiss true, Ok saves and goes home. If saveImage fails, it opens its
				// own error dialog and this one only closes, so the activity stays open.
				if (isDissmiss) {
					if (saveImage())
						backHome();
					dialogSingleBtnDialog.dismiss();
				} else {
					dialogSingleBtnDialog.dismiss();
				}
			}
		});
		dialogSingleBtnDialog.show();
	}


	@Override
	protected void onStop() {
		super.onStop();
		// The isHeld check avoids releasing a lock that is not held, which throws.
		if (wakeLock.isHeld()) {
			wakeLock.release();
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// onRestart always follows onStop, so this re-acquires the lock released there when the
		// activity becomes visible again.
		wakeLock.acquire();
	}

}
