/*
 * Shows the shots captured into the Temp folder as a spin that the user scrubs by dragging across
 * the screen or plays in a loop, and then saves, uploads or discards. On create it keeps the
 * screen awake, loads the Temp files in shot order into imageArray on a background thread, and
 * shows the first frame. Save and share first check login flags in shared preferences. Share asks
 * the server for the user's plan, collects a name in a dialog, then uploads every frame
 * watermarked and Base64-encoded. Server replies come in through serverResponse and are handled in
 * _handler by process id, and a success dialog's Ok copies the shots into the library before
 * backHome empties Temp and returns home.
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
import android.graphics.Color;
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
 * One activity is the click listener for every button and the server-response listener, so both
 * callbacks branch on an id.
 */
@SuppressLint("HandlerLeak")
public class AutoCaptureSpinView extends Activity implements IServerResponse,
		OnClickListener {
	/**
	 * Held from onCreate until onStop and taken again in onRestart, so the screen stays on only
	 * while the spin is visible.
	 */
	private PowerManager.WakeLock wakeLock;
	private ImageView _mainImageView = null;
	/**
	 * Frames in shot order: filled by the loader thread, read by scrubbing and playback, and
	 * emptied by backHome.
	 */
	private ArrayList<Drawable> imageArray = null;
	/**
	 * Frame index used by playback; setImageInImageView wraps it at both ends.
	 */
	private int imageCount = 0;
	private int currentX = 0;
	private Button img_Arrow, img_Save, img_Share, img_Delete, btn_Back;
	private ImageButton playBtn;
	/**
	 * True while the Save, Share and Delete buttons are expanded under the arrow.
	 */
	private boolean bottonFlag = false;
	private EditText spinName = null;
	private EditText spinTag = null;
	private EditText spinDesciption = null;
	private CheckBox privateCheck;
	private String allImages = null;
	private String img_width, img_height, spin_Name, spin_Tag, spin_Description,
			isPrivate, userId = null;
	private ProgressDialog pd;
	private ImageView panImage;
	/**
	 * Playback loop flag, volatile because the playback thread reads it while the UI thread clears
	 * it on a tap or touch.
	 */
	private volatile boolean imageTime = false;
	/**
	 * Screen width in pixels, split into one slice per frame when scrubbing.
	 */
	private long disWidth = 0;
	private int valX = 0;
	/**
	 * Delay between playback frames in tenths of a second, e.g. 3 gives 300 ms per frame.
	 */
	private int playTimeValve;
	/**
	 * Set true when save or share sends the user to sign in, and false once a logged-in path is
	 * taken.
	 */
	public static boolean loginCheck = false;
	/**
	 * temp holds the shots of the current spin; parent holds one thumbnail per saved spin.
	 */
	private File temp, parent;

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.auto_capture_spin_view);
		
		// ACQUIRE_CAUSES_WAKEUP turns the screen on if it was off, and ON_AFTER_RELEASE keeps it
		// lit briefly after release.
		PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
	    this.wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK
	                    | PowerManager.ACQUIRE_CAUSES_WAKEUP
	                    | PowerManager.ON_AFTER_RELEASE, "MyWakeLock");
	    this.wakeLock.acquire();

		final Display display = getWindowManager().getDefaultDisplay();
		final Point size = new Point();
		display.getSize(size);
		disWidth = size.x;

		pd = new ProgressDialog(this);
		pd.setCancelable(false);
		pd.setMessage("Please wait..");

		// The preference must hold an integer string, because Integer.valueOf throws on anything
		// else.
		String playTime = SharedUserPrefs.getSharedPrefData(this,
				"isSeekBarTime");
		playTimeValve = Integer.valueOf(playTime);

		_mainImageView = (ImageView) findViewById(R.id.imageviewspin);
		_mainImageView.setScaleType(ScaleType.FIT_XY);
		panImage = (ImageView) findViewById(R.id.imageview_pan);
		imageArray = new ArrayList<Drawable>();
		allImages = ""; 
		
		// mkdir creates only the last path segment and leaves an existing folder as it is.
		temp = new File(Environment.getExternalStorageDirectory() + "/Spinimation/Temp/");
		temp.mkdir();
		
		parent = new File(Environment.getExternalStorageDirectory() + "/Spinimation/parent/");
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
		// The dialog stays up until showImageMethod has decoded every shot.
		pd.show();
		
		
		// Decoding every frame runs off the UI thread; showImageMethod then posts the first frame
		// back to it.
		Thread t = new Thread(new Runnable(){
			@Override
			public void run() {
				showImageMethod();
			}
		});
		t.start();
	}

	
	/**
	 * Files that fail to decode make createFromPath return null and are skipped, so imageArray can
	 * hold fewer frames than Temp has files. The first frame is set through runOnUiThread because
	 * views may only be changed on the UI thread.
	 */
	private void showImageMethod(){
		File files[] = temp.listFiles();
		Constants.sortInShotOrder(files);
		for(int i=0;i<files.length;i++){
			Drawable drawing = Drawable.createFromPath(files[i]
					.getAbsolutePath());
			if (drawing != null) {
				imageArray.add(drawing);
	    	}
		}
		pd.dismiss();
		AutoCaptureSpinView.this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				_mainImageView.setImageDrawable(imageArray.get(0));
			}
		});
	}
	
	
	/**
	 * Any touch stops playback and hides the pan hint, and during a move the finger's x picks a
	 * frame. Example: a 1080 px screen with 12 frames gives a sliceWidth of 90, so x = 500 shows
	 * frame 5.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public boolean onTouchEvent(MotionEvent event) {

		panImage.setVisibility(View.INVISIBLE);
		if (imageTime) {
			imageTime = false;
		}
		int sliceWidth = (int) (disWidth / imageArray.size());
		currentX = (int) event.getX();
		valX = currentX / sliceWidth;
		switch (event.getAction()) {
		case MotionEvent.ACTION_MOVE:
			// Needed when the width does not divide evenly: 1080 / 7 gives slices of 154, so x =
			// 1078 yields 7, one past the last frame, and that move is ignored.
			if (imageArray.size() > valX) {
				_mainImageView.setImageDrawable(imageArray.get(valX));
			}
			break;
		default:
		}
		return false;
	};

	/**
	 * Steps imageCount by one and wraps. With 12 frames, forward from 11 gives 0 and backward from
	 * 0 gives 11; playback only steps forward.
	 */
	private void setImageInImageView(Boolean isForwaward) {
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
	 * Copies src to dst in 1 KB chunks, overwriting dst, and passes any IOException up for
	 * saveImage to report as a failed save.
	 */
	public void copy(File src, File dst) throws IOException {
	    // both streams are closed also when reading or writing fails
	    try (InputStream in = new FileInputStream(src);
	    		OutputStream out = new FileOutputStream(dst)) {

	        // Transfer bytes from in to out
	        byte[] buf = new byte[1024];
	        int len;
	        // read returns -1 at end of stream, which ends the loop.
	        while ((len = in.read(buf)) > 0) {
	            out.write(buf, 0, len);
	        }
	    }
	}

	/**
	 * dialog_btn_second is the confirming button of the shared two-button dialog opened for Delete
	 * and Back; both confirmations end in backHome, which discards the shots.
	 */
	@SuppressLint("SimpleDateFormat")
	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.img_arrow:

			// Expanding rotates the arrow and slides the three buttons 50 px down into place.
			// Collapsing uses a zero-distance translation, so the buttons just hide.
			if (!bottonFlag) {
				bottonFlag = true;
				Animation rotate = AnimationUtils.loadAnimation(this,
						R.anim.rotate_around_center_point);
				rotate.setFillAfter(true);
				img_Arrow.startAnimation(rotate);

				TranslateAnimation slide_Save = new TranslateAnimation(0, 0,
						-50, 0);
				slide_Save.setDuration(500);
				slide_Save.setFillAfter(true);

				img_Save.startAnimation(slide_Save);
				img_Save.setVisibility(View.VISIBLE);

				img_Share.startAnimation(slide_Save);
				img_Share.setVisibility(View.VISIBLE);

				img_Delete.startAnimation(slide_Save);
				img_Delete.setVisibility(View.VISIBLE);

			} else {
				bottonFlag = false;
				Animation rotate = AnimationUtils.loadAnimation(this,
						R.anim.rotate_around_center_point_first);
				rotate.setFillAfter(true);
				img_Arrow.startAnimation(rotate);

				TranslateAnimation slide_back = new TranslateAnimation(0, 0,
						0, 0);
				slide_back.setDuration(500);
				slide_back.setFillAfter(true);

				img_Save.startAnimation(slide_back);
				img_Save.setVisibility(View.GONE);

				img_Share.startAnimation(slide_back);
				img_Share.setVisibility(View.GONE);

				img_Delete.startAnimation(slide_back);
				img_Delete.setVisibility(View.GONE);
				img_Arrow.setVisibility(View.VISIBLE);

			}
			break;

		case R.id.img_save:
			// With both flags "no" the user goes to sign in. Otherwise a confirmation opens whose
			// Ok runs saveImage and then backHome. If neither flag is "no" and neither is "yes",
			// nothing happens.
			String islogin = SharedUserPrefs
					.getSharedPrefData(this, "isLogIn");
			String isloginFb = SharedUserPrefs.getSharedPrefData(this,
					"isLogInFb");
			if (islogin.equals("no") && isloginFb.equals("no")) {

				loginCheck = true;
				Intent intent = new Intent(this, SignInSignUp.class);
				startActivity(intent);

			} else if (islogin.equals("yes")) {
				loginCheck = false;
				showSingleBtnDialog("Spin saved to library.", this, "Ok", true);

			} else if (isloginFb.equals("yes")) {
				loginCheck = false;
				showSingleBtnDialog("Spin saved to library.", this, "Ok", true);

			}

			break;

		case R.id.img_share:

			// Uses the same login check as Save, then asks the server for the user's plan, and the
			// reply continues in _handler.
			String islogin1 = SharedUserPrefs
					.getSharedPrefData(this, "isLogIn");
			String isloginFb1 = SharedUserPrefs.getSharedPrefData(this,
					"isLogInFb");
			if (islogin1.equals("no") && isloginFb1.equals("no")) {

				loginCheck = true;
				Intent intent = new Intent(this, SignInSignUp.class);
				startActivity(intent);

			} else if (islogin1.equals("yes")) {
				loginCheck = false;
				userId = SharedUserPrefs.getSharedPrefData(this, "selfUserId");
				callWebServiceCheckStatus();
			} else if (isloginFb1.equals("yes")) {
				loginCheck = false;
				userId = SharedUserPrefs.getSharedPrefData(this, "selfUserId");
				callWebServiceCheckStatus();
			}
			break;

		case R.id.img_delete:
			Constants.showDoubleBtnDialog("Message",
					"Are you sure want to delete the spin?", this, "Cancel",
					"Delete");
			break;

		// A second tap clears imageTime, and the playback thread exits after its current sleep.
		case R.id.btn_play_view:
			if (!imageTime) {
				imageTime = true;
				playBtnImage();
			} else if (imageTime) {
				imageTime = false;
			}
			break;

		case R.id.btn_Back_Camera:
			Constants.showDoubleBtnDialog("Message",
					"All Captured Images will be lost.", this, "Cancel",
					"Ok");
			break;

		case R.id.dialog_btn_second:
			Constants.dialogDoubleBtnDialog.dismiss();
			backHome();
			break;

		default:
			break;
		}

	}

	/** Copies the shots into the library; false, with a message, when a copy fails (the shots stay in Temp). */
	@SuppressLint("SimpleDateFormat")
	public boolean saveImage() {
		File files[] = temp.listFiles();
		Constants.sortInShotOrder(files);
		// Starts from the number of thumbnails already saved: 3 thumbnails give 3, and the loop
		// below then moves past any number whose first child file still exists.
		int n = parent.listFiles().length;
		while (new File(Environment.getExternalStorageDirectory() + "/Spinimation/children/imageMedia" + n + "_0.jpg").exists()) n++; // a number no saved spin still has
		for(int i=0;i<files.length;i++){
			try {
					// Shot i becomes children/imageMedia<n>_<i>.jpg, and shot 0 is also copied to
					// parent with the frame count in its name. Example: spin 4 with 12 shots gives
					// parent/imageMedia4_12.jpg and children imageMedia4_0 through imageMedia4_11.
					File childImage = new File(Environment.getExternalStorageDirectory()+ "/Spinimation/children/imageMedia"+n+"_"+i+".jpg");
					if (i == 0) {
						File parentImage = new File(Environment.getExternalStorageDirectory() + "/Spinimation/parent/imageMedia"+n+"_"+files.length+".jpg");
						copy(files[i], parentImage);
					}
					copy(files[i], childImage);
			} 
			catch (IOException e) {
					e.printStackTrace();
					new File(parent, "imageMedia" + n + "_" + files.length + ".jpg").delete(); // no library entry for a spin not saved
					showSingleBtnDialog("Spin could not be saved. " + e.getMessage(), this, "Ok", false);
					// Returning false keeps the Ok handler from calling backHome, so Temp is kept.
					return false;
			}
		}
		return true;
	}

	/**
	 * Removes entries from the end; an empty list returns at once.
	 */
	public void arrayFileClean(ArrayList<Drawable> arrayName) {
		if (arrayName.size() > 0) {
			for (int i = arrayName.size() - 1; i >= 0; i--) {
				arrayName.remove(i);
			}
		} else {
			return;
		}
	}

	/**
	 * Deletes every file in Temp, empties imageArray and returns to HomeActivity. CLEAR_TOP
	 * finishes activities above an existing HomeActivity, the no-animation flag and
	 * overridePendingTransition(0, 0) suppress transitions, and finish closes this screen.
	 */
	public void backHome() {
		if (temp.isDirectory()){
            String[] children = temp.list();
            for (int i = 0; i < children.length; i++){
                new File(temp, children[i]).delete();
            }
        }
		arrayFileClean(imageArray);
		Intent intent = new Intent(this, HomeActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		startActivity(intent);
		overridePendingTransition(0, 0);
		finish();
	}

	/**
	 * Packs the reply into a Message, with arg2 as the process id and obj as the body, so it is
	 * handled on the main thread, where _handler was created while the activity was built.
	 */
	@Override
	public void serverResponse(String response, int processid) {
		Message msg = new Message();
		msg.arg2 = processid;
		msg.obj = response;
		_handler.sendMessage(msg);
	}

	/**
	 * Overrides dispatchMessage rather than handleMessage, so every message sent here reaches the
	 * switch.
	 */
	private Handler _handler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			String ChkError;
			JSONArray ResponseArr = null;
			String info = (String) msg.obj;
			switch (msg.arg2) {
			// A JSON array whose first object has "is_expire" equal to "No" opens the upload
			// dialog; any other value shows the upgrade notice. A parse error is only logged, and
			// nothing is shown.
			case Constants.PID_WS_CHECK_STATUS:
				try {
					ResponseArr = new JSONArray(info);
					JSONObject json = ResponseArr.getJSONObject(0);
					String CashArr = json.getString("is_expire");
					if (CashArr.equals("No")) {
						openDialog();
					} else {
						showSingleBtnDialog(
								"Please visit www.app-website.example and upgrade your plan to unlock many more cool features.",
								AutoCaptureSpinView.this, "Ok", false);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			// Expects an object holding a "Response" array whose first item has
			// "saveMediaSpinResponse". An empty "error" means success, and that dialog's Ok saves
			// the spin locally and goes home. Otherwise the error text is shown, and Ok only
			// closes it. A malformed body shows the communication-failure alert.
			case Constants.PID_WS_SAVE_MEDIA_SPIN:
				try {
					JSONArray response = new JSONObject(info).getJSONArray("Response");
					JSONObject json = response.getJSONObject(0);
					JSONObject saveResponse = json
							.getJSONObject("saveMediaSpinResponse");

					ChkError = saveResponse.getString("error");
					if (saveResponse.length() > 0 && ChkError.length() == 0) {
						showSingleBtnDialog("Spin uploaded to server successfully.",
								AutoCaptureSpinView.this, "Ok", true);
					} else {
						showSingleBtnDialog(saveResponse.getString("error"),
								AutoCaptureSpinView.this, "Ok", false);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Constants.showAlertDialog("Error", Constants.MSG_SERVER_COMMUNICATION_FALIURE, AutoCaptureSpinView.this, "Ok");
				}

				break;
			default:
				break;
			}

		}
	};

	@SuppressLint("ClickableViewAccessibility")
	private void openDialog() {

		// Collects name, tag, description and the private flag into fields. Send uploads only when
		// a name is given, but closes the dialog in both cases; the cross just closes it.
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.send_dialog);
		dialog.setCancelable(false);
		dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;

		spinName = (EditText) dialog.getWindow()
				.findViewById(R.id.spin_name);
		spinTag = (EditText) dialog.getWindow()
				.findViewById(R.id.spin_tag);
		spinDesciption = (EditText) dialog.getWindow().findViewById(
				R.id.description);
		privateCheck = (CheckBox) dialog.getWindow().findViewById(
				R.id.checkbox_setprivate);
		ImageButton btnCross = (ImageButton) dialog.getWindow().findViewById(
				R.id.send_cross);
		ImageButton btnRight = (ImageButton) dialog.getWindow().findViewById(
				R.id.send_right);

		btnCross.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		btnRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				spin_Name = spinName.getText().toString();
				spin_Tag = spinTag.getText().toString();
				spin_Description = spinDesciption.getText().toString();

				// Sent as spin_type: "1" when checked, "0" otherwise.
				if (privateCheck.isChecked() == true) {
					isPrivate = "1";
				} else {
					isPrivate = "0";
				}

				if (spin_Name.length() > 0) {
					callWebServiceSendSpin();
				} else
					Constants.showAlertDialog("Error",
							"Can not upload without spin name",
							AutoCaptureSpinView.this, "Ok");

				dialog.dismiss();
			}
		});

		dialog.show();
	}

	/**
	 * Registers before calling so the reply reaches serverResponse tagged PID_WS_CHECK_STATUS.
	 * userId must already be set by the share handler. Without a network only an alert is shown
	 * and nothing is sent.
	 */
	private void callWebServiceCheckStatus() {
		if (NetworkAvailablity.chkStatus(this)) {
			WebServiceCommunicatorJSON.getInstance().registerForServerResponse(
					this);
			HashMap<String, String> object_Request = new HashMap<String, String>();
			object_Request.put("user_id", userId);
			object_Request.put("methodName", "getUserType");
			ServerJSONRequestParams prams = new ServerJSONRequestParams(this,
					object_Request, "getUserType",
					"http://203.0.113.10/webService.php", "Check status....");
			WebServiceCommunicatorJSON.getInstance().callJSONWebservice(this,
					prams, Constants.PID_WS_CHECK_STATUS, false);
		} else {
			Constants.showAlertDialog("Error",
					"No Network Connection. Please try later.", this, "Ok");
		}
	}

	private void callWebServiceSendSpin() {
		if (NetworkAvailablity.chkStatus(this)) {
			WebServiceCommunicatorJSON.getInstance().registerForServerResponse(
					this);
			HashMap<String, String> object_Request = new HashMap<String, String>();
			// The payload is rebuilt from the Temp files rather than imageArray, so frames that
			// failed to decode for display are still sent.
			allImages = "";
			File[] files = temp.listFiles();
			Constants.sortInShotOrder(files);
			for (int i=0;i<files.length;i++) {
				// Every shot is scaled to 360x480 without filtering and regardless of aspect
				// ratio, so the width and height sent are always 360 and 480.
				Bitmap bitmapImage = Bitmap.createScaledBitmap(BitmapFactory.decodeFile(files[i].getAbsolutePath()), 360, 480, false);
				int w=bitmapImage.getWidth();
				int h=bitmapImage.getHeight();
				img_width = String.valueOf(w);
				img_height = String.valueOf(h);
				
				// Draw the frame with the watermark on top
				Bitmap mBackground = Bitmap.createBitmap(360, 480, Bitmap.Config.ARGB_8888);
		        Bitmap mTopImage = BitmapFactory.decodeResource(this.getResources(), R.drawable.watermark);
		        mTopImage = Bitmap.createScaledBitmap(mTopImage, 156, 27, true);
		        Canvas mCanvas = new Canvas(mBackground);

		        mCanvas.drawBitmap(bitmapImage, 0f, 0f, null);
		        mCanvas.drawBitmap(mTopImage, 185f, 450f, null);

		        // getBitmap returns mBackground itself, so recycling mNewSaving frees the canvas
		        // bitmap.
		        Bitmap mNewSaving = new BitmapDrawable(getResources(),mBackground).getBitmap();
				
				ByteArrayOutputStream bao = new ByteArrayOutputStream();
				mNewSaving.compress(Bitmap.CompressFormat.JPEG, 100, bao);
				String baseString = Base64.encodeBytes(bao.toByteArray());
				
				// Frames are joined with "$#": three frames A, B and C give "A$#B$#C".
				if(i>0){
					allImages = allImages.concat("$#");
				}
				allImages = allImages.concat(baseString);
				
				bitmapImage.recycle();
				mNewSaving.recycle();
			}
			// Name, tag, description and type come from the send dialog, and userId from the share
			// handler; methodName selects the server operation.
			object_Request.put("user_id", userId);
			object_Request.put("img_height", img_height);
			object_Request.put("img_width", img_width);
			object_Request.put("spin_name", spin_Name);
			object_Request.put("spin_tag", spin_Tag);
			object_Request.put("spin_desc", spin_Description);
			object_Request.put("spin_type", isPrivate);
			object_Request.put("media", allImages);
			object_Request.put("methodName", "saveMediaSpinBase64");
			
			ServerJSONRequestParams prams = new ServerJSONRequestParams(this,
					object_Request, "saveMediaSpinBase64",
					"http://203.0.113.10/webService.php", "Uploading....");
			WebServiceCommunicatorJSON.getInstance().callJSONWebservice(this,
					prams, Constants.PID_WS_SAVE_MEDIA_SPIN, false);

		} else{
			Constants.showAlertDialog("Error",
					"No Network Connection. Please try later.", this, "Ok");
		}
	}

	/**
	 * A background thread advances one frame every playTimeValve * 100 ms while imageTime is true,
	 * posting each step to the UI thread. Once the flag is cleared, the frame queued before that
	 * sleep may still be shown.
	 */
	public void playBtnImage() {
		panImage.setVisibility(View.INVISIBLE);
		Thread th = new Thread() {
			public void run() {
				try {
					while (imageTime) {
						sleep(playTimeValve * 100);
						AutoCaptureSpinView.this.runOnUiThread(new Runnable() {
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
				} catch (InterruptedException e) {
				}
			}
		};
		th.start();
	}

	@Override
	protected void onStop() {
		// Releasing only if held avoids releasing a lock that is no longer held.
		super.onStop();
		if (wakeLock.isHeld()) {
			wakeLock.release();
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		wakeLock.acquire();
	}

	/**
	 * The back key does nothing; leaving goes through the Back button's dialog, which clears Temp.
	 */
	@Override
	public void onBackPressed() {
	}

	private void showSingleBtnDialog(String txtViewMsg, Context context,
			String ok, final boolean isDismiss) {

		// The dialog cannot be cancelled and has only Ok. When isDismiss is true, Ok runs
		// saveImage and goes home only if it succeeds; on failure saveImage opens its own dialog
		// with isDismiss false. This dialog closes in every case.
		final Dialog dialogSingleBtnDialog = new Dialog(context);
		dialogSingleBtnDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialogSingleBtnDialog.getWindow().setBackgroundDrawable(
				new ColorDrawable(Color.TRANSPARENT));

		dialogSingleBtnDialog.setContentView(R.layout.dialog_single_btn);
		dialogSingleBtnDialog.setCancelable(false);

		ImageButton cancelBtn = (ImageButton) dialogSingleBtnDialog
				.findViewById(R.id.crossImage_single);
		cancelBtn.setVisibility(View.GONE);

		TextView showText;

		showText = (TextView) dialogSingleBtnDialog
				.findViewById(R.id.txtViewMessage_single);
		showText.setText(txtViewMsg);
		showText.setTextSize(16);

		Button btnFirst = (Button) dialogSingleBtnDialog
				.findViewById(R.id.dialog_single_btn_first);
		btnFirst.setText(ok);
		btnFirst.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("SimpleDateFormat")
			@Override
			public void onClick(View v) {
				if (isDismiss) {
					if (saveImage())
						backHome();
					dialogSingleBtnDialog.dismiss();
				} else
					dialogSingleBtnDialog.dismiss();
			}
		});

		dialogSingleBtnDialog.show();
	}
}
