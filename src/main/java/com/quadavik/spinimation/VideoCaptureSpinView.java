/*
 * Turns a recorded video into a spin. A worker thread pulls a frame every half second from a video
 * in external storage and writes each one as a JPEG in a temporary folder. It then loads them into
 * a list of drawables that the screen shows one at a time. Dragging a finger across the screen
 * picks a frame by its horizontal position, and a play button steps through the frames on a timer
 * thread. Saving copies the frames into the library folders, while sharing asks the server for the
 * account type and then uploads every frame, watermarked and Base64-encoded, in one request whose
 * reply comes back through a handler on the main thread.
 */
package com.quadavik.spinimation;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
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
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quadavik.spinimation.constants.Constants;
import com.quadavik.spinimation.imageloader.Base64;
import com.quadavik.spinimation.servercommunication.IServerResponse;
import com.quadavik.spinimation.servercommunication.NetworkAvailablity;
import com.quadavik.spinimation.servercommunication.ServerJSONRequestParams;
import com.quadavik.spinimation.servercommunication.WebServiceCommunicatorJSON;
import com.quadavik.spinimation.sharedprfs.SharedUserPrefs;

import java.io.BufferedOutputStream;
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
 * Listens for its own buttons and for server replies. The back key is disabled, so leaving goes
 * through the confirmation dialogs, which call backHome.
 */
public class VideoCaptureSpinView extends Activity implements IServerResponse,
		OnClickListener {

	private ImageView image_Video = null;

	/**
	 * Extracted frames in shot order. fetchImages fills this list once, and scrubbing and playback
	 * both index into it directly.
	 */
	private ArrayList<Drawable> imageArray = null;
	private Button img_Arrow, img_Save, img_Delete, img_Share, btn_Back;
	/**
	 * imageCount is the playback position used by setImageInImageView; currentX is the last touch
	 * x in pixels.
	 */
	private int imageCount = 0, currentX = 0;
	/**
	 * True while the save, share and delete buttons are shown under the arrow.
	 */
	private boolean bottonFlag = false;

	private int h;
	private int w;

	private CheckBox privateCheck;
	private EditText spinName = null;
	private EditText spinTag = null;
	private EditText spinDesciption = null;
	private String spin_Name, spin_Tag, spin_Description, isPrivate;
	private Dialog dialog;
	private PowerManager.WakeLock wakeLock;
	private String allImages = null;
	private File temp, video_parent;
	private String userId = null;
	private String img_height, img_width;

	/**
	 * Playback step in tenths of a second, read from preferences; a value of 3 gives a frame every
	 * 300 ms.
	 */
	private int playTimeValve;
	private ImageButton playBtn;
	/**
	 * Playback runs while this is true. It is volatile because the play thread polls it while the
	 * UI thread clears it.
	 */
	private volatile boolean imageTime = false;
	private long displayWidth = 0;
	private long displayHeight = 0;
	private ImageView panView;
	private Thread playThread;
	private int valX = 0;
	private File file;
	private long duration;
	private Bitmap bmp, bmpScaledSize;
	/**
	 * Time in ms of the latest extracted frame, written by the worker and read by the progress
	 * update on the UI thread.
	 */
	private int valueProgress;
	private TextView txt1;
	private ProgressBar progressBar;
	/**
	 * Set to true whenever save or share sends the user to sign in, and to false when a logged-in
	 * save goes ahead.
	 */
	public static boolean loginCheckV = false;

	@SuppressLint("Wakelock")
	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video_capture_spin_view);

		// SET WAKELOCK
		PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
		wakeLock = powerManager.newWakeLock(
				PowerManager.FULL_WAKE_LOCK
						| PowerManager.ACQUIRE_CAUSES_WAKEUP
						| PowerManager.ON_AFTER_RELEASE, "MyWakeLock");
		// Held from here until onStop and taken again in onRestart, so the screen stays on during
		// the long frame extraction.
		wakeLock.acquire();

		displayWidth = getWindowManager().getDefaultDisplay().getWidth();
		displayHeight = getWindowManager().getDefaultDisplay().getHeight();
		String playTime = SharedUserPrefs.getSharedPrefData(
				VideoCaptureSpinView.this, "isSeekBarTime");
		// The stored value must be a decimal integer string, or Integer.valueOf throws and
		// creation fails.
		playTimeValve = Integer.valueOf(playTime);

		image_Video = (ImageView) findViewById(R.id.image_video);
		image_Video.setScaleType(ScaleType.FIT_XY);
		panView = (ImageView) findViewById(R.id.imageview_pan_video);
		imageArray = new ArrayList<Drawable>();

		img_Arrow = (Button) findViewById(R.id.img_arrow_video);
		img_Arrow.setOnClickListener(this);
		img_Save = (Button) findViewById(R.id.img_save_video);
		img_Save.setOnClickListener(this);
		img_Share = (Button) findViewById(R.id.img_share_video);
		img_Share.setOnClickListener(this);
		img_Delete = (Button) findViewById(R.id.img_delete_video);
		img_Delete.setOnClickListener(this);
		btn_Back = (Button) findViewById(R.id.btn_Back_Video);
		btn_Back.setOnClickListener(this);
		playBtn = (ImageButton) findViewById(R.id.btn_play_view_video);
		playBtn.setOnClickListener(this);

		allImages = "";
		temp = new File(Environment.getExternalStorageDirectory()
				+ "/Spinimation/videoTemp/");
		// mkdir creates only the last folder of the path, so the Spinimation folder is expected to
		// exist already.
		temp.mkdir();
		
		
		video_parent = new File(Environment.getExternalStorageDirectory()
				+ "/Spinimation/videoParent/");
		video_parent.mkdir();
		// The loading dialog must exist before the worker starts, since the worker posts progress
		// into its text and bar.
		openDialogLoading();
		// Extraction runs off the main thread because decoding and writing each frame takes long.
		Thread thread = new Thread(new Runnable() {
			
			@Override
			public void run() {
				fetchImages();
			}
		});
		thread.start();
	}

	private void fetchImages() {
		File sdcard = Environment.getExternalStorageDirectory();
		// Get the captured video
		file = new File(sdcard, "videocapture_example.mp4");

		// Reads a fixed file name at the root of external storage; the duration metadata is in
		// milliseconds.
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		retriever.setDataSource(file.getAbsolutePath());
		String stime = retriever
				.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
		duration = Long.parseLong(stime);

		// Extract a frame every 500 ms and store it scaled to the display size
		int imageCount = 0;
		// Steps through the video in 500 ms steps, and the local imageCount counts frames written
		// so far. At i = 0 the test 0 < 0 fails, so that step is skipped; later it stays well
		// below i, so every other step is tried. For a 2300 ms video, frames are taken at 500,
		// 1000, 1500 and 2000 ms and written as videoMedia0 to videoMedia3.
		for (long i = 0; i < duration; i += 500) {
			if (imageCount < i) {
				valueProgress = (int)i;
				// getFrameAtTime takes microseconds, hence 1000 * i. The closest sync frame is
				// used, so neighbouring steps can return the same picture.
				bmp = retriever.getFrameAtTime(1000 * i,
						MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
				if (bmp != null) {

					File video_Temp = new File(
							Environment.getExternalStorageDirectory()
									+ "/Spinimation/videoTemp/videoMedia"
									+ imageCount + ".jpg");
					// Scaled to the full display size without filtering, matching the FIT_XY image
					// view.
					bmpScaledSize = Bitmap.createScaledBitmap(bmp,
							(int) displayWidth, (int) displayHeight, false);

					// The source bitmap is recycled right away so only one full-size bitmap is
					// kept per step.
					bmp.recycle();
					if (video_Temp.exists()) {
						video_Temp.delete();
					}

					try {

						FileOutputStream out = new FileOutputStream(video_Temp);
						BufferedOutputStream bos = new BufferedOutputStream(
								out);
						// Counted before compress, so the next frame gets the next file number
						// even if writing this one fails.
						imageCount = imageCount + 1;
						bmpScaledSize.compress(Bitmap.CompressFormat.JPEG, 100,
								bos);
						if (bos != null) {
							bos.flush();
							bos.close();
						}
						if (out != null) {
							out.close();
						}
						bmpScaledSize.recycle();
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								// Progress is the share of the duration reached; at 2000 ms of
								// 2300 ms this is 86.9, shown as 86%. valueProgress is read when
								// this runs, so it may already hold a later step.
								float progressVal = (float) valueProgress / duration * 100;
								int progress = (int)progressVal;
								progressBar.setProgress(progress);
								txt1.setText(progress+"%");
							}
						});

					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			}
		}
		try {
			retriever.release();
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (bmpScaledSize != null) {
			bmpScaledSize.recycle();
		}
		// Frames are loaded back from disk rather than kept as bitmaps, and files that fail to
		// decode are dropped.
		File[] VedioImageList = temp.listFiles();
		Constants.sortInShotOrder(VedioImageList);
		for (int i = 0; i < VedioImageList.length; i++) {

			Drawable image = Drawable.createFromPath(VedioImageList[i]
					.getAbsolutePath());
			if (image != null) {
				imageArray.add(image);
			}
		}
		dialog.dismiss();
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				if (imageArray.size() > 0) // none from a recording under half a second
					image_Video.setImageDrawable(imageArray.get(0));
			}
		});
	}

	/**
	 * Builds the non-cancellable progress dialog and keeps its text and bar in fields for the
	 * worker's updates.
	 */
	private void openDialogLoading() {
		dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_ui);
		dialog.setCancelable(false);
		txt1 = (TextView) dialog.findViewById(R.id.txtNum1);
		txt1.setText("0%");
		progressBar = (ProgressBar) dialog.findViewById(R.id.progressBar1);
		progressBar.setProgress(0);
		progressBar.setMax(100);
		progressBar.setSecondaryProgress(0);
		dialog.show();
	}
	

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Any touch hides the pan hint and stops playback by clearing imageTime.
		panView.setVisibility(View.INVISIBLE);
		int sliceWidth;
		if(imageTime)
		{
			imageTime = false;
		}
		
		if (imageArray.size() == 0)
			return false;
		// Map the horizontal touch position to a frame index
		sliceWidth = (int) (displayWidth / imageArray.size());
		currentX = (int) event.getX();
		// Each frame owns an equal vertical strip of the screen. With a 1080 px display and 4
		// frames the strip is 270 px, so x = 600 gives frame 2.
		valX = currentX / sliceWidth;
		
		switch (event.getAction()) {
		case MotionEvent.ACTION_MOVE:
			// Guards the right edge, where rounding the strip width down can give an index equal
			// to the frame count.
			if (imageArray.size() > valX)
				image_Video.setImageDrawable(imageArray.get(valX));
			break;
		}
		return false;
	}

	/**
	 * Moves the playback position one frame and wraps at both ends; with 4 frames, forward from 3
	 * gives 0 and back from 0 gives 3. Needs at least one frame.
	 */
	private void setImageInImageView(Boolean isForwaward) {
		if (isForwaward) {
			imageCount = imageCount + 1;
			if (imageCount >= imageArray.size())
				imageCount = 0;

			image_Video.setImageDrawable(imageArray.get(imageCount));
		} else {
			imageCount = imageCount - 1;
			if (imageCount < 0)
				imageCount = imageArray.size() - 1;

			image_Video.setImageDrawable(imageArray.get(imageCount));
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// The second button of the double-button dialog. Both the back prompt and the delete
		// prompt use it, so either one discards the frames and returns home.
		case R.id.dialog_btn_second:
			Constants.dialogDoubleBtnDialog.dismiss();
			backHome();
			break;
		case R.id.btn_Back_Video:
			Constants.showDoubleBtnDialog("Message",
					"All Captured Images will be lost.",
					VideoCaptureSpinView.this, "Cancel", "Ok");
			break;

		case R.id.img_arrow_video:

			// Toggles the action menu: opening spins the arrow and slides the three buttons down
			// from 50 px above.
			if (!bottonFlag) {
				bottonFlag = true;

				Animation animation = AnimationUtils.loadAnimation(
						VideoCaptureSpinView.this,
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
				// Closing spins the arrow back, replays a zero-distance slide and hides the three
				// buttons.
				bottonFlag = false;
				Animation animation = AnimationUtils.loadAnimation(
						VideoCaptureSpinView.this,
						R.anim.rotate_around_center_point_first);
				animation.setFillAfter(true);
				img_Arrow.startAnimation(animation);

				TranslateAnimation slide = new TranslateAnimation(0, 0, 0, 0);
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

		case R.id.img_save_video:
			String islogin = SharedUserPrefs.getSharedPrefData(
					VideoCaptureSpinView.this, "isLogIn");
			String isloginFb = SharedUserPrefs.getSharedPrefData(
					VideoCaptureSpinView.this, "isLogInFb");
			// Either login flag set to yes counts as logged in; only when both are no is the user
			// sent to sign in.
			if (islogin.equals("no") && isloginFb.equals("no")) {
				loginCheckV = true;
				Intent intent = new Intent(VideoCaptureSpinView.this,
						SignInSignUp.class);
				startActivity(intent);
			} else if (islogin.equals("yes")) {
				loginCheckV = false;
				// The dialog's Ok button does the real save, through saveImage and then backHome.
				showSingleBtnDialog("Spin saved to library.",
						VideoCaptureSpinView.this, "Ok", true);

			} else if (isloginFb.equals("yes")) {
				loginCheckV = false;
				showSingleBtnDialog("Spin saved to library.",
						VideoCaptureSpinView.this, "Ok", true);

			}

			break;
		case R.id.img_share_video:
			String islogin1 = SharedUserPrefs.getSharedPrefData(
					VideoCaptureSpinView.this, "isLogIn");
			String isloginFb1 = SharedUserPrefs.getSharedPrefData(
					VideoCaptureSpinView.this, "isLogInFb");
			if (islogin1.equals("no") && isloginFb1.equals("no")) {
				loginCheckV = true;
				Intent intent = new Intent(VideoCaptureSpinView.this,
						SignInSignUp.class);
				startActivity(intent);
			} else if (islogin1.equals("yes")) {
				// Sharing first asks the server for the account type; the reply decides whether
				// the upload form opens.
				userId = SharedUserPrefs.getSharedPrefData(
						VideoCaptureSpinView.this, "selfUserId");

				callWebServiceCheckStatus();
			} else if (isloginFb1.equals("yes")) {
				userId = SharedUserPrefs.getSharedPrefData(
						VideoCaptureSpinView.this, "selfUserId");
				callWebServiceCheckStatus();
			}
			break;
		case R.id.img_delete_video:
			Constants.showDoubleBtnDialog("Message",
					"Are you sure want to delete the spin?",
					VideoCaptureSpinView.this, "Cancel", "Delete");

			break;
		case R.id.btn_play_view_video:

			// Toggles playback. Starting spawns the timer thread; stopping only clears the flag,
			// so the thread ends after its current sleep.
			if (!imageTime) {
				imageTime = true;
				playBtnImage();
			} else if (imageTime) {
				imageTime = false;
			}
			break;
		}
	}

	/**
	 * Copies the extracted frames into the library. n starts at the number of files in videoParent
	 * and rises until no children file uses it. With 3 parent files, a children VimageVideo3_0
	 * present and 5 frames, n becomes 4. The cover then goes to videoParent/VimageVideo4_5.jpg and
	 * the frames to children/VimageVideo4_0 to VimageVideo4_4.
	 */
	public void saveImage() {
		File[] VedioImageList = temp.listFiles();
		Constants.sortInShotOrder(VedioImageList);
		int n = video_parent.listFiles().length;
		while (new File(Environment.getExternalStorageDirectory() + "/Spinimation/children/VimageVideo" + n + "_0.jpg").exists()) n++; // a number no saved spin still has

		for (int i = 0; i < VedioImageList.length; i++) {

			try {
				File newFile = new File(
						Environment.getExternalStorageDirectory()
								+ "/Spinimation/children/VimageVideo"
								+ n + "_" + i + ".jpg");
				if(i == 0)
				{
					File parentFile = new File(
							Environment.getExternalStorageDirectory()
									+ "/Spinimation/videoParent/VimageVideo"
									+ n + "_" + VedioImageList.length + ".jpg");
						// Only the first frame is copied as the cover, and the cover's name
						// records how many frames the spin has.
						copy(VedioImageList[i], parentFile);
				}
				
				copy(VedioImageList[i], newFile);
			} catch (IOException e) {
				// A failed copy is logged and the loop goes on with the next frame.
				e.printStackTrace();
			}

		}
	}

	/**
	 * Empties the list from the end backwards; an empty list returns at once.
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

	public void backHome() {
		// Deletes every temporary frame file before the folder, since a folder must be empty to be
		// deleted. It then returns home and finishes this activity.
		if (temp.isDirectory()) {
			String[] children = temp.list();
			for (int i = 0; i < children.length; i++) {
				new File(temp, children[i]).delete();
			}
			temp.delete();
		}
		arrayFileClean(imageArray);

		Intent intent = new Intent(VideoCaptureSpinView.this, HomeActivity.class);
		// CLEAR_TOP brings an existing home screen to the front and closes the activities above
		// it.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		startActivity(intent);
		overridePendingTransition(0, 0);
		finish();
	}

	@Override
	public void serverResponse(String response, int processid) {

		// Forwards the reply to the handler with the process id in arg2 and the body in obj, so
		// dialogs are built on the main thread whatever thread calls back.
		Message msg = new Message();
		msg.arg2 = processid;
		msg.obj = response;
		_handler.sendMessage(msg);

	}

	/**
	 * Created while the activity is constructed, so it is bound to the main thread's looper.
	 */
	private Handler _handler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			String info = (String) msg.obj;
			switch (msg.arg2) {
			case Constants.PID_WS_SAVE_MEDIA_VIDEO_ONLINE_SPIN:
				try {
					// Expects an object whose Response array holds a saveMediaSpinResponse object.
					JSONObject saveResponse = new JSONObject(info)
							.getJSONArray("Response").getJSONObject(0)
							.getJSONObject("saveMediaSpinResponse");
					String ChkError = saveResponse.getString("error");
					// An empty error string means success, and the success dialog's Ok button also
					// saves the frames locally and goes home. A server error message is shown as
					// it is.
					if (saveResponse.length() > 0 && ChkError.length() == 0)
						showSingleBtnDialog(
								"Spin uploaded to server successfully.",
								VideoCaptureSpinView.this, "Ok", true);
					else {
						showSingleBtnDialog(saveResponse.getString("error"),
								VideoCaptureSpinView.this, "Ok", false);
					}

				} catch (JSONException e) {
					e.printStackTrace();
					// Unparsable replies show the generic communication failure text.
					showSingleBtnDialog(Constants.MSG_SERVER_COMMUNICATION_FALIURE,
							VideoCaptureSpinView.this, "Ok", false);
				}

				break;

			case Constants.PID_WS_CHECK_STATUS:
				try {
					JSONArray responseArray = new JSONArray(info);
					JSONObject checkStatus = responseArray.getJSONObject(0);
					String status = checkStatus.getString("is_expire");
					String userType = checkStatus.optString("user_type");

					// Only an unexpired account of user type 101 or 104 gets the upload form;
					// every other case gets the upgrade prompt.
					if (status.equals("No")) {
						if (userType.equals("101") || userType.equals("104"))
							openDialog();
						else
							showSingleBtnDialog(
									"Please visit www.upgrade-portal.example and upgrade your plan to unlock many more cool features.",
									VideoCaptureSpinView.this, "Ok", false);
					} else
						showSingleBtnDialog(
								"Please visit www.upgrade-portal.example and upgrade your plan to unlock many more cool features.",
								VideoCaptureSpinView.this, "Ok", false);

				} catch (JSONException e) {
					// A malformed status reply is only logged, and no dialog appears.
					e.printStackTrace();
				}

				break;

			}
		}
	};

	/**
	 * Copies a file byte for byte through a 1 KB buffer, overwriting dst; both streams are closed
	 * in the finally block.
	 */
	public void copy(File src, File dst) throws IOException {
		InputStream in = new FileInputStream(src);
		OutputStream out = new FileOutputStream(dst);
		try {
			byte[] buf = new byte[1024];
			int len;
			while ((len = in.read(buf)) > 0) {
				out.write(buf, 0, len);
			}
		} finally {
			in.close();
			out.close();
		}
	}

	private void openDialog() {
		// This local dialog is separate from the loading dialog field of the same name.
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.send_dialog);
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

				if (privateCheck.isChecked())
					isPrivate = "1";
				else
					isPrivate = "0";

				// A spin name is required; without one an error is shown and nothing is sent. The
				// form closes either way.
				if (spin_Name.length() > 0) {
					callWebServiceSendSpin();

				} else {
					Constants.showAlertDialog("Error",
							"Can not upload without spin name",
							VideoCaptureSpinView.this, "Ok");
				}
				dialog.dismiss();
			}
		});
		dialog.show();

	}

	private void callWebServiceCheckStatus() {
		if (NetworkAvailablity.chkStatus(this)) {
			// Registers this activity for the reply before sending. The reply arrives in
			// serverResponse tagged PID_WS_CHECK_STATUS.
			WebServiceCommunicatorJSON.getInstance().registerForServerResponse(
					this);
			HashMap<String, String> properties = new HashMap<String, String>();

			properties.put("user_id", userId);
			properties.put("methodName", "getUserType");
			ServerJSONRequestParams prams = new ServerJSONRequestParams(this,
					properties, "getUserType",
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
			HashMap<String, String> properties = new HashMap<String, String>();
			// Resets the joined payload so a second upload does not append to the first.
			allImages = "";
			File temp = new File(Environment.getExternalStorageDirectory()
					+ "/Spinimation/videoTemp/");
			temp.mkdir();
			File[] VedioImageList = temp.listFiles();
			Constants.sortInShotOrder(VedioImageList);

			Bitmap mTopImage, mBackground;

			for (int i = 0; i < VedioImageList.length; i++) {
				Bitmap bitmapImage = BitmapFactory.decodeFile(VedioImageList[i]
						.getAbsolutePath());
				// Every frame is forced to 360 by 480, so img_width and img_height, taken from the
				// last frame, always end up 360 and 480.
				bitmapImage = Bitmap.createScaledBitmap(bitmapImage, 360, 480,
						false);
				w = bitmapImage.getWidth();
				h = bitmapImage.getHeight();
				img_width = String.valueOf(w);
				img_height = String.valueOf(h);
				mBackground = Bitmap.createBitmap(360, 480,
						Bitmap.Config.ARGB_8888);
				mTopImage = BitmapFactory.decodeResource(getResources(),
						R.drawable.watermark);
				mTopImage = Bitmap.createScaledBitmap(mTopImage, 156, 27, true);
				// Draw the frame with the watermark in the lower right corner
				Canvas mCanvas = new Canvas(mBackground);
				mCanvas.drawBitmap(bitmapImage, 0f, 0f, null);
				// The 156 by 27 watermark placed at (185, 450) ends at x 341 and y 477, inside the
				// 360 by 480 canvas.
				mCanvas.drawBitmap(mTopImage, 185f, 450f, null);
				Bitmap mNewSaving = new BitmapDrawable(getResources(),
						mBackground).getBitmap();

				bitmapImage.recycle();

				if (mNewSaving != null) {
					ByteArrayOutputStream bao = new ByteArrayOutputStream();
					// Frames are recompressed at JPEG quality 90 here, against the 100 used for
					// the files on disk.
					mNewSaving.compress(Bitmap.CompressFormat.JPEG, 90, bao);
					String baseString = Base64.encodeBytes(bao.toByteArray());

					// Frames are sent as Base64 strings separated by "$#"
					if (i > 0)
						allImages = allImages.concat("$#");
					allImages = allImages.concat(baseString);

					mNewSaving.recycle();
					bitmapImage.recycle();
				}

			}

			properties.put("user_id", userId);
			properties.put("img_height", img_height);
			properties.put("img_width", img_width);
			properties.put("spin_name", spin_Name);
			properties.put("spin_tag", spin_Tag);
			properties.put("spin_desc", spin_Description);
			properties.put("spin_type", isPrivate);
			// All frames travel in one media field; three frames A, B and C are sent as A$#B$#C.
			properties.put("media", allImages);
			properties.put("methodName", "saveMediaSpinBase64Video");

			ServerJSONRequestParams prams = new ServerJSONRequestParams(this,
					properties, "saveMediaSpinBase64Video",
					"http://203.0.113.10/webService.php", "Uploading....");
			WebServiceCommunicatorJSON.getInstance().callJSONWebservice(this,
					prams, Constants.PID_WS_SAVE_MEDIA_VIDEO_ONLINE_SPIN, false);
		} else {
			Constants.showAlertDialog("Error",
					"No Network Connection. Please try later.", this, "Ok");
		}
	}

	/**
	 * Starts a timer thread that advances one frame every 100 * playTimeValve ms on the UI thread
	 * until imageTime turns false.
	 */
	public void playBtnImage() {
		panView.setVisibility(View.INVISIBLE);
		Thread th = new Thread() {
			@Override
			public void run() {
				try {
					// The flag is checked only between sleeps, so a stop takes effect after at
					// most one step.
					while (imageTime) {
						sleep(100 * playTimeValve);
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
				} catch (InterruptedException e) {
				}
			}
		};

		// A play stopped less than a step ago still sleeps; it must not step on beside this one.
		if (playThread != null)
			playThread.interrupt();
		th.start();
		// Kept so the next start can interrupt this thread.
		playThread = th;
	}

	/**
	 * Shows a one-button message. When isDismiss is true, its button saves the frames and leaves
	 * for home.
	 */
	private void showSingleBtnDialog(String txtViewMsg, Context context,
			String ok, final boolean isDismiss) {

		final Dialog dialogSingleBtnDialog = new Dialog(context);

		dialogSingleBtnDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		dialogSingleBtnDialog.getWindow().setBackgroundDrawable(
				new ColorDrawable(Color.TRANSPARENT));

		dialogSingleBtnDialog.setContentView(R.layout.dialog_single_btn);
		dialogSingleBtnDialog.setCancelable(false);

		ImageButton btnCross = (ImageButton) dialogSingleBtnDialog
				.findViewById(R.id.crossImage_single);
		btnCross.setVisibility(View.GONE);

		TextView showText = (TextView) dialogSingleBtnDialog
				.findViewById(R.id.txtViewMessage_single);
		showText.setText(txtViewMsg);
		showText.setTextSize(16);

		Button btnFirst = (Button) dialogSingleBtnDialog
				.findViewById(R.id.dialog_single_btn_first);
		btnFirst.setText(ok);

		btnFirst.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isDismiss) {
					// saveImage must run before backHome, because backHome deletes the temporary
					// frames that saveImage copies.
					saveImage();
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
		// Checked first because releasing a wake lock that is not held throws.
		if (wakeLock.isHeld()) {
			wakeLock.release();
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Balances the release in onStop when the activity comes back into view.
		wakeLock.acquire();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		imageTime = false; // ends the play thread
	}

	@Override
	public void onBackPressed() {

	}

}
