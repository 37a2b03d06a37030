/*
 * Shows a spin (a series of images fetched from a web service) full screen. The user can scrub
 * through the frames by dragging across the screen or play them automatically, and can share,
 * comment on, flag or delete the spin. onResume requests the media record once, guarded by the
 * static resumeHasRun. serverResponse hands every web-service reply to _handler on the UI thread,
 * which dispatches it by process id. The preview reply fills the spin* fields and starts
 * DownloadFilesTask, which appends one Drawable per comma-separated URL to imageArray; scrubbing,
 * playback and sharing all read that list and those fields. backHome resets the static flags and
 * clears the list before returning to OnlineActivity.
 */
package com.quadavik.spinimation;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.os.StrictMode;
import android.text.Html;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.quadavik.spinimation.constants.Constants;
import com.quadavik.spinimation.servercommunication.IServerResponse;
import com.quadavik.spinimation.servercommunication.NetworkAvailablity;
import com.quadavik.spinimation.servercommunication.ServerJSONRequestParams;
import com.quadavik.spinimation.servercommunication.WebServiceCommunicatorJSON;
import com.quadavik.spinimation.sharedprfs.SharedUserPrefs;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OnlineSpinPreviewLandscape extends Activity implements
		OnClickListener, IServerResponse {

	private ImageView _mainImageView = null;
	/**
	 * Frames in download order. DownloadFilesTask adds to this list from its background thread,
	 * touch scrubbing and playback read it, and backHome empties it.
	 */
	private ArrayList<Drawable> imageArray = null;
	/**
	 * Index of the frame shown by playback stepping; setImageInImageView wraps it at both ends.
	 */
	private int imageCount = 0;
	/**
	 * playTimeValve comes from the "isSeekBarTime" preference; playBtnImage multiplies it by 100
	 * ms to get the delay between playback frames.
	 */
	private int currentX = 0, playTimeValve;
	private ImageView panImage;
	private Button img_Share, img_Cmnt, img_Flag, img_dlt, img_Arrow;
	/**
	 * Filled from the preview reply. If the reply has several objects, the last one's values
	 * remain. deletAllow holds that record's user_id, and onClick compares it with the signed-in
	 * user's id to decide whether to show the delete button.
	 */
	private String SpinImageLocation = null, spinName = null,
			spinUserName = null, spinApplicationLink = null, spinTag = null,
			spinCmnt = null, spinDesc = null, spinDate = null,
			deletAllow = null, spinDelete = null;
	private ImageButton playBtn, btnDetail;
	/**
	 * Set by the arrow toggle and the detail button, and reset by showDialogImageDetail and the
	 * detail close button.
	 */
	private boolean bottonFlag = false;
	/**
	 * Volatile because the playback thread reads it while the UI thread clears it. Setting it
	 * false ends the playback loop after its current sleep.
	 */
	private volatile boolean imageTime = false;
	/**
	 * Static, so these outlive this activity instance. resumeHasRun stops onResume from requesting
	 * the spin again. callWebServiceFlag2 stops a later preview reply from starting a second
	 * download. backHome resets both.
	 */
	public static boolean resumeHasRun = false;
	public static boolean callWebServiceFlag2 = false;
	/**
	 * Set true whenever a comment, share or flag press redirects to SignInSignUp, and false when
	 * the user is already signed in.
	 */
	public static boolean loginCheckOnlineLand = false;
	private ProgressBar progressBar;
	private ProgressDialog pDialog;
	private String Media_id = null, userName;
	private URL url;
	/**
	 * Scratch values for the download loop; drawable ends up holding the last frame built, which
	 * doInBackground returns.
	 */
	private Bitmap bitmap;
	private Drawable drawable;
	private Dialog dialog, detailDialog;
	private TextView txtProgress;
	private String firstImageLink;
	/**
	 * Acquired in onCreate and onRestart and released in onStop, so the screen stays on while the
	 * activity is visible.
	 */
	private WakeLock wakeLock;
	private Facebook authenticatedFacebook = new Facebook("YOUR_FACEBOOK_APP_ID");
	// Permissions required
	private static final String[] PERMISSIONS = { "publish_stream", "read_stream", "offline_access" };
	/**
	 * Signed-in user name, read just before shareDialog opens; used in the Facebook caption and
	 * the SMS text.
	 */
	private String name = null;
	/**
	 * Display width in pixels at creation; onTouchEvent divides it into one slice per frame.
	 */
	private long disWidth = 0;
	/**
	 * Frame index last derived from the touch position.
	 */
	private int valX = 0;
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.online_view);
		// A full wake lock keeps the screen on. This acquire pairs with the release in onStop.
		PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
	    wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK,"MyWakeLock");
	    wakeLock.acquire();
		
		// On API levels above Gingerbread, this allows every kind of operation on the main thread;
		// any exception while setting the policy is ignored.
		if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.GINGERBREAD) {
			try {
				StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
						.permitAll().build();
				StrictMode.setThreadPolicy(policy);
			} catch (Exception e) {

			}
		}
		
		Display display = getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		disWidth = size.x;
		
		// The stored user name is read only when either login flag is "yes"; otherwise userName
		// stays null.
		String isLogin=SharedUserPrefs.getSharedPrefData(this,"isLogIn");
    	String isLoginFb=SharedUserPrefs.getSharedPrefData(this,"isLogInFb");
    	if(isLogin.equals("yes")){
    		userName=SharedUserPrefs.getSharedPrefData(this,"selfUserName");
    	}else if(isLoginFb.equals("yes")){
    		userName=SharedUserPrefs.getSharedPrefData(this,"selfUserName");
    	}
		
    	String playTime = SharedUserPrefs.getSharedPrefData(this,"isSeekBarTime");
		// A stored value that is not an integer makes Integer.valueOf throw a
		// NumberFormatException here, during creation.
		playTimeValve = Integer.valueOf(playTime);
    	_mainImageView = (ImageView) findViewById(R.id.full_image_view_online);
    	_mainImageView.setScaleType(ScaleType.FIT_XY);
    	panImage = (ImageView) findViewById(R.id.imageview_pan_online);
    	imageArray = new ArrayList<Drawable>();
    	img_Arrow = (Button) findViewById(R.id.img_arrow_online_view);
    	img_Arrow.setOnClickListener(this);
    	img_Share = (Button) findViewById(R.id.img_share_online_view);
    	img_Share.setOnClickListener(this);
    	img_Cmnt = (Button) findViewById(R.id.img_cmnt_online_view);
    	img_Cmnt.setOnClickListener(this);
    	img_Flag = (Button) findViewById(R.id.img_flag_online_view);
    	img_Flag.setOnClickListener(this);
    	img_dlt = (Button) findViewById(R.id.img_dlt_online_view);
    	img_dlt.setOnClickListener(this);
    	playBtn = (ImageButton) findViewById(R.id.btn_play_view_online);
    	playBtn.setOnClickListener(this);
    	btnDetail = (ImageButton) findViewById(R.id.btn_detail_image_online);
    	btnDetail.setOnClickListener(this);
    	
    	Intent i = getIntent();
		// The starting intent must carry a "Media_id" extra; every web-service call and the
		// comment screen use it.
		Media_id = i.getExtras().getString("Media_id");
		
    	Button btn_Back = (Button) findViewById(R.id.back_home);
    	btn_Back.setOnClickListener(this);
    	
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Only the first resume fetches the spin. Returning from comment, sign-in or share screens
		// keeps the frames already loaded. Because the flag is static, it also blocks the fetch
		// for a new instance until backHome clears it.
		if (!resumeHasRun) {
			resumeHasRun = true;
			callWebService(Media_id);
		}
	}
	
	
	/**
	 * Sends a flagToMedia request for this media on behalf of User_Id; the reply comes back
	 * through serverResponse tagged PID_WS_FLAG_STATUS. The activity re-registers as listener on
	 * the shared communicator before each call. Without a network connection it only shows an
	 * alert and sends nothing.
	 */
	private void callWebServiceFlag(String User_Id, String Media_ID) {
		if (NetworkAvailablity.chkStatus(this)) {
			WebServiceCommunicatorJSON.getInstance()
					.registerForServerResponse(this);
			HashMap<String, String> properties = new HashMap<String, String>();
			properties.put("media_id", Media_ID);
			properties.put("user_id", User_Id);
			properties.put("methodName", "flagToMedia");
			ServerJSONRequestParams prams = new ServerJSONRequestParams(this,
					properties, "flagToMedia",
					"http://203.0.113.10/webService.php",
					"Please wait....");
			WebServiceCommunicatorJSON.getInstance().callJSONWebservice(this,
					prams, Constants.PID_WS_FLAG_STATUS, false);
		} else {
			Constants.showAlertDialog("Error",
					"No Network Connection. Please try later.", this, "Ok");
		}
	}
	
	
	/**
	 * Same pattern as the flag request, for getChildMedia; the reply is tagged
	 * PID_WS_ONLINE_SPIN_PREVIEW and fills the spin fields and frame list.
	 */
	private void callWebService(String Media_ID) {
		if (NetworkAvailablity.chkStatus(this)) {
			WebServiceCommunicatorJSON.getInstance()
					.registerForServerResponse(this);
			HashMap<String, String> properties = new HashMap<String, String>();
			properties.put("media_id", Media_ID);
			properties.put("methodName", "getChildMedia");
			ServerJSONRequestParams prams = new ServerJSONRequestParams(this,
					properties, "getChildMedia",
					"http://203.0.113.10/webService.php",
					"Please wait....");
			WebServiceCommunicatorJSON.getInstance().callJSONWebservice(this,
					prams, Constants.PID_WS_ONLINE_SPIN_PREVIEW, false);
		} else {
			Constants.showAlertDialog("Error",
					"No Network Connection. Please try later.", this, "Ok");
		}
	}
	
	/**
	 * Same pattern for deleteSpin; the reply is tagged PID_WS_DELETE_ONLINE_SPIN.
	 */
	private void callWebServiceDeleteOnlineSpin(String Media_ID) {
		if (NetworkAvailablity.chkStatus(this)) {
			WebServiceCommunicatorJSON.getInstance()
					.registerForServerResponse(this);
			HashMap<String, String> properties = new HashMap<String, String>();
			properties.put("media_id", Media_ID);
			properties.put("methodName", "deleteSpin");
			ServerJSONRequestParams prams = new ServerJSONRequestParams(this,
					properties, "deleteSpin",
					"http://203.0.113.10/webService.php",
					"Please wait....");
			WebServiceCommunicatorJSON.getInstance().callJSONWebservice(this,
					prams, Constants.PID_WS_DELETE_ONLINE_SPIN, false);
		} else {
			Constants.showAlertDialog("Error",
					"No Network Connection. Please try later.", this, "Ok");
		}
	}
	

	@Override
	public void serverResponse(String response, int processid) {
		// Packs the reply into a Message: arg2 carries the process id and obj the raw text.
		// Sending it through _handler runs the handling on the thread that created the handler,
		// the UI thread, whichever thread delivered the reply.
		Message msg = new Message();
		msg.arg2 = processid;
		msg.obj = response;
		_handler.sendMessage(msg);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Any touch hides the pan hint and stops playback.
		panImage.setVisibility(View.INVISIBLE);
		if (imageTime) {
			imageTime = false;
		}
		// No frames loaded yet, nothing to scrub through
		if (imageArray.isEmpty()) {
			return false;
		}
		// Splits the screen width into equal slices, one per frame, and the x position picks the
		// slice. Example: width 1280 with 40 frames gives slices of 32, so x=650 selects frame 20.
		int sliceWidth = (int) (disWidth / imageArray
				.size());
		currentX = (int) event.getX();
		valX = currentX / sliceWidth;
		switch (event.getAction()) {
		case MotionEvent.ACTION_MOVE:
			// The x position can map one past the last frame. Example: width 1000 with 3 frames
			// gives slice 333, and x=999 yields index 3. This check leaves the image unchanged in
			// that case. Only move events change the frame.
			if (imageArray.size() > valX) {
				_mainImageView.setImageDrawable(imageArray.get(valX));
			}

			break;

		default:
			break;
		}
		return false;
	}

	/**
	 * Steps the playback index one frame forward or back, wrapping at both ends. With 5 frames,
	 * forward from 4 goes to 0 and back from 0 goes to 4. On an empty list, get throws; the
	 * playback runnable catches that.
	 */
	private void setImageInImageView(Boolean isForwaward) {

		if (isForwaward) {
			imageCount++;
			if (imageCount >= imageArray.size())
				imageCount = 0;

			_mainImageView.setImageDrawable(imageArray.get(imageCount));

		} else {
			imageCount--;
			if (imageCount < 0)
				imageCount = imageArray.size() - 1;

			_mainImageView.setImageDrawable(imageArray.get(imageCount));

		}
	}

	@Override
	public void onClick(View v) {

		// Handles the screen's buttons and also buttons in dialogs that were given this activity
		// as their listener: the detail close button and the Constants single and double button
		// dialogs.
		switch (v.getId()) {
		case R.id.back_home:
			backHome();
			break;

		case R.id.img_arrow_online_view:
			// The arrow toggles the action buttons: the first press slides them in from 50 px
			// above, the next press hides them.
			if (!bottonFlag) {
				bottonFlag = true;
				Animation animation = AnimationUtils.loadAnimation(this,
						R.anim.rotate_around_center_point);
				animation.setFillAfter(true);
				img_Arrow.startAnimation(animation);
				TranslateAnimation slide = new TranslateAnimation(0, 0, -50, 0);
				slide.setDuration(500);
				slide.setFillAfter(true);
				img_Share.startAnimation(slide);
				img_Share.setVisibility(View.VISIBLE);
				img_Cmnt.startAnimation(slide);
				img_Cmnt.setVisibility(View.VISIBLE);
				img_Flag.startAnimation(slide);
				img_Flag.setVisibility(View.VISIBLE);
				// The delete button appears only when the signed-in user's id equals the spin's
				// user_id. Until the preview reply arrives, deletAllow is null and delete stays
				// hidden.
				String Userid = SharedUserPrefs.getSharedPrefData(this,"selfUserId");
				if(deletAllow!=null && Userid!=null && deletAllow.equals(Userid)){
					img_dlt.startAnimation(slide);
					img_dlt.setVisibility(View.VISIBLE);
				}else{
					img_dlt.startAnimation(slide);
					img_dlt.setVisibility(View.GONE);
				}
			} else {
				bottonFlag = false;
				Animation animation = AnimationUtils.loadAnimation(this,
						R.anim.rotate_around_center_point_first);
				animation.setFillAfter(true);
				img_Arrow.startAnimation(animation);
				TranslateAnimation slide = new TranslateAnimation(0, 0, 0, 0);
				slide.setDuration(500);
				slide.setFillAfter(true);
				img_Share.startAnimation(slide);
				img_Share.setVisibility(View.GONE);
				img_Cmnt.startAnimation(slide);
				img_Cmnt.setVisibility(View.GONE);
				img_Flag.startAnimation(slide);
				img_Flag.setVisibility(View.GONE);
				String Userid = SharedUserPrefs.getSharedPrefData(this,"selfUserId");
				if(deletAllow!=null && Userid!=null && deletAllow.equals(Userid)){
					img_dlt.startAnimation(slide);
					img_dlt.setVisibility(View.GONE);
				}else{
					img_dlt.startAnimation(slide);
					img_dlt.setVisibility(View.GONE);
				}
				img_Arrow.setVisibility(View.VISIBLE);
			}
			break;

		case R.id.img_cmnt_online_view:
			// Commenting requires sign-in. If both flags are "no", the user goes to SignInSignUp;
			// if either is "yes", CommentActivity opens for this media. Any other combination of
			// values does nothing.
			String isLogin=SharedUserPrefs.getSharedPrefData(this,"isLogIn");
	    	String isLoginFb=SharedUserPrefs.getSharedPrefData(this,"isLogInFb");
	    	if(isLogin.equals("no") && isLoginFb.equals("no")){
	    		loginCheckOnlineLand=true;
	    		Intent intent = new Intent(this, SignInSignUp.class);
				startActivity(intent);
	    	}else if(isLogin.equals("yes")){
	    		loginCheckOnlineLand=false;
				Intent intent = new Intent(this, CommentActivity.class);
				intent.putExtra("mediaID", Media_id);
				startActivity(intent);
	    	}else if(isLoginFb.equals("yes")){
	    		loginCheckOnlineLand=false;
				Intent intent = new Intent(this, CommentActivity.class);
				intent.putExtra("mediaID", Media_id);
				startActivity(intent);
	    	}
			break;
			
		case R.id.img_share_online_view:
			// Same sign-in gate as commenting. The signed-in name is captured before the share
			// dialog opens because the share texts use it.
			String isLogin1=SharedUserPrefs.getSharedPrefData(this,"isLogIn");
	    	String isLoginFb1=SharedUserPrefs.getSharedPrefData(this,"isLogInFb");
	    	if(isLogin1.equals("no") && isLoginFb1.equals("no")){
	    		loginCheckOnlineLand=true;
	    		Intent intent = new Intent(this, SignInSignUp.class);
				startActivity(intent);
	    	}else if(isLogin1.equals("yes")){
	    		loginCheckOnlineLand=false;
	    		name = SharedUserPrefs.getSharedPrefData(this,"selfUserName");
				shareDialog();
	    	}else if(isLoginFb1.equals("yes")){
	    		loginCheckOnlineLand=false;
	    		name = SharedUserPrefs.getSharedPrefData(this,"selfUserName");
				shareDialog();
	    	}
			break;

		case R.id.img_flag_online_view:
			// Same sign-in gate; the flag request uses the stored selfUserId.
			String islogin1=SharedUserPrefs.getSharedPrefData(this,"isLogIn");
	    	String isloginFb1=SharedUserPrefs.getSharedPrefData(this,"isLogInFb");
	    	if(islogin1.equals("no") && isloginFb1.equals("no")){
	    		loginCheckOnlineLand=true;
	    		Intent intent = new Intent(this, SignInSignUp.class);
				startActivity(intent);
	    	}else if(islogin1.equals("yes")){
	    		loginCheckOnlineLand=false;
				String userId = SharedUserPrefs.getSharedPrefData(this,
						"selfUserId");
				callWebServiceFlag(userId, Media_id);
	    	}else if(isloginFb1.equals("yes")){
	    		loginCheckOnlineLand=false;
				String userId = SharedUserPrefs.getSharedPrefData(this,
						"selfUserId");
				callWebServiceFlag(userId, Media_id);
	    	}
			break;
		case R.id.img_dlt_online_view:
			// This only asks for confirmation. The delete request is sent from the
			// dialog_btn_second case below.
			Constants.showDoubleBtnDialog("Message", "Are you sure want to delete the spin?", this, "Cancel", "Delete");
			break;

		case R.id.btn_detail_image_online:
			// Both branches rotate the detail arrow and open the detail dialog.
			// showDialogImageDetail then sets bottonFlag back to false, so the true set here does
			// not last.
			if (bottonFlag) {
				Animation animation = AnimationUtils.loadAnimation(this,
						R.anim.rotate_animation_dialog_arrow);
				animation.setFillAfter(true);
				btnDetail.startAnimation(animation);
				showDialogImageDetail();
			} else if (!bottonFlag) {
				bottonFlag = true;
				Animation animation = AnimationUtils.loadAnimation(this,
						R.anim.rotate_animation_dialog_arrow);
				animation.setFillAfter(true);
				btnDetail.startAnimation(animation);
				showDialogImageDetail();
			}
			break;

		case R.id.btn_play_view_online:
			// Play toggles. Starting sets the flag and spawns the playback thread; stopping clears
			// the flag so that thread's loop ends after its current sleep.
			if (!imageTime) {
				imageTime = true;
				playBtnImage();
			} else {
				if (imageTime) {
					imageTime = false;
				}
			}
			break;
		// OK in a Constants single-button dialog leaves the screen through backHome.
		case R.id.dialog_single_btn_first:
			Constants.dialogSingleBtnDialog.dismiss();
			backHome();
			break;

		// Closing the detail dialog rotates the detail arrow back with the reverse animation.
		case R.id.detail_cross:
			detailDialog.dismiss();
			bottonFlag = false;
			Animation animation1 = AnimationUtils.loadAnimation(this,
					R.anim.rotate_animation_dialog_arrow1);
			animation1.setFillAfter(true);
			btnDetail.startAnimation(animation1);

			break;
		// Confirmation from the delete dialog; the reply arrives as PID_WS_DELETE_ONLINE_SPIN.
		case R.id.dialog_btn_second:
			Constants.dialogDoubleBtnDialog.dismiss();
			callWebServiceDeleteOnlineSpin(Media_id);
			break;

		default:
			break;
		}
	}
	
	 /**
	  * Removes entries from the end so the remaining indices stay valid; the effect is an emptied
	  * list.
	  */
	 public void arrayFileClean(ArrayList<Drawable> arrayName) {
			if (arrayName.size() > 0) {
				for (int i = arrayName.size() - 1; i >= 0; i--) {
					arrayName.remove(i);
				}

			}
		}
	 
	 /**
	  * Resets the static guards so the next time this screen opens, it fetches and downloads
	  * again. It also stops playback and drops the frames.
	  */
	 public void backHome() {
			resumeHasRun = false;
			imageTime = false;
			callWebServiceFlag2 = false;
			arrayFileClean(imageArray);
			Intent intent = new Intent(OnlineSpinPreviewLandscape.this,
					OnlineActivity.class);
			// CLEAR_TOP brings back an existing OnlineActivity and removes the activities above
			// it. The no-animation flag and overridePendingTransition(0, 0) suppress the
			// transition.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			startActivity(intent);
			overridePendingTransition(0, 0);
			finish();
	 }
	
	/**
	 * Applies the same main-thread policy as onCreate, without the try block.
	 */
	public static void setThreadPolicy() {

		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
					.permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}
	}

	/**
	 * Downloads the URLs one after another on a background thread, decodes each into a Bitmap, and
	 * appends its Drawable to imageArray in URL order.
	 */
	private class DownloadFilesTask extends AsyncTask<String, Integer, Drawable> {

		@Override
		protected Drawable doInBackground(String... urls) {
			int count = urls.length;
			for (int i = 0; i < urls.length; i++) {
				String urlString = urls[i];
				try {
					// A failed open or decode is only logged. bitmap keeps the previous frame's
					// value, so every URL still appends one entry.
					url = new URL(urlString);
					InputStream in = url.openConnection().getInputStream();
					bitmap = BitmapFactory.decodeStream(in);
					in.close();
				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				drawable = new BitmapDrawable(
						OnlineSpinPreviewLandscape.this.getResources(), bitmap);
				// Progress is computed from the index before the frame is counted, so 4 URLs
				// report 0, 25, 50 and 75 and never 100. onPostExecute closes the dialog instead.
				int myProgress = (int) (((float) i / count) * 100);
				publishProgress(myProgress);
				imageArray.add(drawable);
			}

			return drawable;
		}

		protected void onProgressUpdate(Integer... progress) {
			progressBar.setProgress(progress[0]);
			txtProgress.setText(progress[0] + "%");
		}

		protected void onPreExecute() {

		}

		/**
		 * Runs on the UI thread after every URL has been handled. It shows the first frame and
		 * closes the loading dialog only if at least one frame was added.
		 */
		protected void onPostExecute(Drawable result) {
			if (imageArray.size() > 0) {
				_mainImageView.setImageDrawable(imageArray.get(0));
				dialog.dismiss();
			}

		}
	}

	/**
	 * Creates the non-cancelable progress dialog and the txtProgress and progressBar fields that
	 * DownloadFilesTask updates. The handler calls this before starting the task.
	 */
	private void openDialogLoading() {
		dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_ui);
		dialog.setCancelable(false);
		txtProgress = (TextView) dialog.findViewById(R.id.txtNum1);
		txtProgress.setText("0%");
		progressBar = (ProgressBar) dialog.findViewById(R.id.progressBar1);
		progressBar.setProgress(0);
		progressBar.setSecondaryProgress(0);
		dialog.show();
	}

	/**
	 * Created when the activity is constructed on the UI thread, so it handles messages there.
	 * dispatchMessage is overridden, so every message goes straight to this switch.
	 */
	private Handler _handler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {

			String info = (String) msg.obj;
			switch (msg.arg2) {

			case Constants.PID_WS_ONLINE_SPIN_PREVIEW:
				try {
					// A preview reply is a JSON array of objects, and the first object's "error"
					// must be empty to count as success. A missing key throws a JSONException,
					// which is caught and logged below.
					JSONArray rootArray = new JSONArray(info);
					String ChkError = rootArray.getJSONObject(0).getString(
							"error");

					if (rootArray.length() > 0 && ChkError.length() == 0) {
						for (int i = 0; i < rootArray.length(); i++) {
							JSONObject obj = rootArray.getJSONObject(i);
							JSONObject objMySpin = new JSONObject(obj
									.toString());
							SpinImageLocation = objMySpin
									.getString("spin_images");
							spinApplicationLink = objMySpin
									.getString("application_link");
							spinName = objMySpin.getString("spin_name");
							spinUserName = objMySpin.getString("user_name");
							spinTag = objMySpin.getString("spin_tag");
							spinCmnt = objMySpin.getString("total_comment");
							spinDesc = objMySpin.getString("spin_desc");
							spinDate = objMySpin.getString("date");
							deletAllow = objMySpin.getString("user_id");
						}
						// Only the first successful preview reply starts a download, so a repeated
						// reply cannot append a second copy of the frames.
						if (!callWebServiceFlag2) {
							callWebServiceFlag2 = true;
							
							if (SpinImageLocation.length() > 0) {

								openDialogLoading();
								// spin_images is a comma-separated list of frame URLs. The first
								// one is kept as the picture for the Facebook post and the email.
								String[] spinPathSplit = SpinImageLocation
										.split(",");
								firstImageLink=spinPathSplit[0];
								new DownloadFilesTask().execute(spinPathSplit);
							}
						}
					} else {
						// A non-empty error is shown in a dialog whose OK button goes back home.
						JSONObject obj = rootArray.getJSONObject(0);
						JSONObject objMySpin = new JSONObject(obj.toString());
						
						showSingleBtnDialog(objMySpin.getString("error"),
								OnlineSpinPreviewLandscape.this, "Ok", true);
						
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

				break;

			case Constants.PID_WS_DELETE_ONLINE_SPIN:
				try {
					// Only an "isDelete" value of exactly "Yes" confirms the deletion, and the
					// dialog then returns home; any other value shows nothing.
					JSONArray rootArrayOnlineSpins = new JSONArray(info);
					JSONObject checkErrors=rootArrayOnlineSpins.getJSONObject(0);
					spinDelete = checkErrors.getString("isDelete");
					if(spinDelete.equals("Yes")){
						
						showSingleBtnDialog("Spin deleted from server.",OnlineSpinPreviewLandscape.this,"Ok",true);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
				
			case Constants.PID_WS_FLAG_STATUS:
				try {
					// A flag reply of "yes" thanks the user; otherwise the server's error text is
					// shown. Either dialog stays on this screen.
					JSONArray rootArray = new JSONArray(info);
					JSONObject flag_status = rootArray.getJSONObject(0);
					String isFlag = flag_status.getString("is_flag");
					String error = flag_status.getString("error");
					if (isFlag.equals("yes")) {
						showSingleBtnDialog("Thanks! For flag, We will review it.",OnlineSpinPreviewLandscape.this,"Ok",false);
					} else {
						showSingleBtnDialog(error,OnlineSpinPreviewLandscape.this,"Ok",false);
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

				break;
			}
		}
	};

	/**
	 * Fills the non-cancelable detail dialog from the spin fields set by the preview reply. Its
	 * close button sends its click to the detail_cross case in onClick.
	 */
	private void showDialogImageDetail() {
		detailDialog = new Dialog(this);
		detailDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		detailDialog.setContentView(R.layout.dialog_image_detail_online);
		detailDialog.setCancelable(false);
		bottonFlag = false;
		Button crossDialog = (Button) detailDialog
				.findViewById(R.id.detail_cross);
		crossDialog.setOnClickListener(OnlineSpinPreviewLandscape.this);

		TextView spin_Name = (TextView) detailDialog
				.findViewById(R.id.image_spinName);
		spin_Name.setText(spinName);
		TextView spin_Username = (TextView) detailDialog
				.findViewById(R.id.image_userName);
		spin_Username.setText("By " + spinUserName);
		TextView spin_Tag = (TextView) detailDialog
				.findViewById(R.id.image_spinTag);
		spin_Tag.setText("Tag: " + spinTag);
		TextView spin_Cmnt = (TextView) detailDialog
				.findViewById(R.id.image_spinCmnt);
		spin_Cmnt.setText(spinCmnt + " Comment(s)");
		TextView spin_Desc = (TextView) detailDialog
				.findViewById(R.id.image_spinDesc);
		spin_Desc.setText(spinDesc);
		TextView spin_Date = (TextView) detailDialog
				.findViewById(R.id.image_spinDate);
		spin_Date.setText("Added On " + spinDate);
		detailDialog.show();
	}

	/**
	 * Posts a feed story to the user's Facebook wall with the spin name, the sharer's name, the
	 * application link and the first frame as its picture. It returns "success" or the exception
	 * message.
	 */
	private class FacebookWallPost extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			String results = null;
			try {
				Bundle parameters = new Bundle();
				parameters.putString("message", "Hey Friends!! checkout my spin on Spinimation...");
				try {
					parameters.putString("name", spinName);
					parameters.putString("caption",name + " has shared a spin! Using Spinimation...");
					parameters.putString("description","Spinimate Your World.");
					parameters.putString("link", spinApplicationLink);
					parameters.putString("picture", firstImageLink);
					parameters.putString("access_token", authenticatedFacebook.getAccessToken());

					authenticatedFacebook.request("me");

					// Post the spin to the user's wall
					authenticatedFacebook.request("me/feed", parameters,"POST");

					results = "success";

				} catch (Exception ex) {
					results = ex.getMessage();
				}
			} catch (Exception ex) {
				results = ex.getMessage();
			}

			return results;
		}
		protected void onPostExecute(String result) {

			pDialog.dismiss();

			// Any result other than the literal "success" is shown as failure text.
			if (result.equals("success")) {
				Toast.makeText(OnlineSpinPreviewLandscape.this,	"WallPost Successfully Done", 
						Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(OnlineSpinPreviewLandscape.this,	"Failed to post \n " + result,
						Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		protected void onPreExecute() {
			// The progress dialog opens before the background post and is dismissed in
			// onPostExecute.
			pDialog = new ProgressDialog(OnlineSpinPreviewLandscape.this);
			pDialog.setMessage("Posting Picture & Message on Facebook...");
			pDialog.show();
		}
	}

	/**
	 * Starts a thread that loops while imageTime is true. Each pass sleeps playTimeValve × 100 ms,
	 * then posts a forward step to the UI thread. Example: a value of 5 gives 500 ms per frame, so
	 * 40 frames cycle in about 20 s.
	 */
	public void playBtnImage() {
		panImage.setVisibility(View.INVISIBLE);
		Thread th = new Thread() {
			@Override
			public void run() {
				try {
					while (imageTime) {
						Thread.sleep(playTimeValve * 100);
						runOnUiThread(new Runnable() {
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

	/**
	 * Offers three share channels and closes the chooser dialog as soon as one is picked.
	 */
	public void shareDialog() {
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.share_ui);
		dialog.setCancelable(false);
		Button cross = (Button) dialog.findViewById(R.id.share_cross);
		cross.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();

			}
		});

		Button facebook = (Button) dialog.findViewById(R.id.facebook);
		facebook.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Without a valid session, the post runs from the authorization callback; errors
				// and cancellation there are ignored. With a valid session, it posts immediately.
				if (!authenticatedFacebook.isSessionValid()) {
					authenticatedFacebook.authorize(OnlineSpinPreviewLandscape.this, PERMISSIONS,
							new Facebook.DialogListener() {
								@Override
								public void onFacebookError(FacebookError fberror) {}
								@Override
								public void onError(DialogError error) {}
								@Override
								public void onComplete(Bundle values) {
									new FacebookWallPost().execute();
								}
								@Override
								public void onCancel() {
								}
							});
				} else {
					new FacebookWallPost().execute();
				}
				dialog.dismiss();
			}
		});
		
		Button email = (Button) dialog.findViewById(R.id.email);
		email.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				share("email");
				dialog.dismiss();

			}
		});
		
		Button sms = (Button) dialog.findViewById(R.id.sms);
		sms.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// Opens the messaging app with ACTION_VIEW and the SMS MIME type, with the
				// sender's name and the spin link prefilled and the recipient left blank.
				Intent smsIntent = new Intent(android.content.Intent.ACTION_VIEW);
				smsIntent.putExtra("sms_body", "Hello, "+name+" would like to share this spin with you. " + spinApplicationLink);
				smsIntent.putExtra("address", "");
				smsIntent.setType("vnd.android-dir/mms-sms");
				startActivity(smsIntent);
				dialog.dismiss();

			}
		});
		dialog.show();
	}
	

	
	/**
	 * Builds an HTML email from the spin user name, link and first frame. It keeps only
	 * ACTION_SEND text/html handlers whose lower-cased package or activity name contains nameApp,
	 * so nameApp must be lower case to match. The first match becomes the chooser's main intent
	 * and the rest become initial intents. If nothing matches, remove(0) throws and the catch
	 * silently drops the share.
	 */
	public void share(String nameApp) {
		try {
			final String body="<div style='border:1px solid #999;width:550px; float:left;'><div style='background-color:#001b91; width:550px; float:left;'><a href='#'><img src='http://www.app-site.example/images/bk_logo.jpg' /></a></div><div style='background-color:#fcfcfa; margin-top:10px; float:left; border:1px solid #d5d5d5; margin-left:3px; margin-bottom:10px; width:537px;'><div style='margin:0px;font-family:Arial, Helvetica, sans-serif; font-size:20px; color:#012EE4; border-bottom:1px dashed #d5d5d5; margin-bottom:5px; padding:10px 0 10px 10px;'><p style='font-family:Arial, Helvetica, sans-serif; font-size:20px; color:#012EE4; font-size:20px; margin:0px;padding:0px;'>Check out what I found on Spinimation!</p></div><div style='font-size:15px; font-family:Arial, Helvetica, sans-serif; color:#000; padding:10px 10px 10px 10px;line-height:20px;'><strong style='color:#000;'>"+spinUserName+"</strong></div><div style=' width:352px; padding-left:9px; float:left;'><a href="+spinApplicationLink+"><img src="+firstImageLink+" height='100' /></a><div style='width:246px; float:right; padding-top:40px; font-size:15px; font-family:Arial, Helvetica, sans-serif; text-align:center;'><a href="+spinApplicationLink+" style=' text-decoration:none; color:#083E7E'><strong>Shared this spin with you.</strong></a></div></div><div style='font-size:15px; font-family:Arial, Helvetica, sans-serif; color:#000; padding:10px 10px 20px 10px; line-height:20px; width:502px; float:left;'><strong style='color:#012EE4;'>Spin your world!</strong></div><div style='font-size:12px; font-family:Arial, Helvetica, sans-serif; color:#000; padding:10px 10px 10px 10px; line-height:20px; width:517px; float:left;'>Kind Regards<br />The Spinimation Team<br />Ps. If you want to leave feedback email us at <a href='#'>info@app-site.example</a></div></div></div>";
			List<Intent> targetedShareIntents = new ArrayList<Intent>();
			Intent share = new Intent(Intent.ACTION_SEND);
			share.setType("text/html");
			
			List<ResolveInfo> resInfo = getPackageManager()
					.queryIntentActivities(share, 0);
			if (!resInfo.isEmpty()) {
				for (ResolveInfo info : resInfo) {
					Intent targetedShare = new Intent(android.content.Intent.ACTION_SEND);
					targetedShare.setType("text/html"); // put here your mime
													// type

					if (info.activityInfo.packageName.toLowerCase().contains(
							nameApp)
							|| info.activityInfo.name.toLowerCase().contains(
									nameApp)) {
						targetedShare.putExtra(android.content.Intent.EXTRA_SUBJECT,
								"Sample Photo");
						targetedShare
								.putExtra(android.content.Intent.EXTRA_TEXT, Html.fromHtml(body));
						targetedShare.setPackage(info.activityInfo.packageName);
						targetedShareIntents.add(targetedShare);
					}
				}
				Intent chooserIntent = Intent.createChooser(
						targetedShareIntents.remove(0), "Email:");
				chooserIntent.putExtra(android.content.Intent.EXTRA_INITIAL_INTENTS,
						targetedShareIntents.toArray(new Parcelable[] {}));
				startActivity(chooserIntent);
			}
		} catch (Exception e) {

		}
	}
	
	/**
	 * Builds a single-button message dialog. When isDissmiss is true, OK also leaves the screen
	 * through backHome; otherwise it only closes the dialog.
	 */
	private void showSingleBtnDialog(String txtViewMsg,Context context,String ok,final boolean isDissmiss) {
		final Dialog dialogSingleBtnDialog = new Dialog(context);
		dialogSingleBtnDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialogSingleBtnDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialogSingleBtnDialog.setContentView(R.layout.dialog_single_btn);
		dialogSingleBtnDialog.setCancelable(false);

		ImageButton crossMain = (ImageButton)dialogSingleBtnDialog.findViewById(R.id.crossImage_single);
		crossMain.setVisibility(View.GONE);
		TextView showText = (TextView) dialogSingleBtnDialog.findViewById(R.id.txtViewMessage_single);
		showText.setText(txtViewMsg);

		Button btnFirst = (Button) dialogSingleBtnDialog.findViewById(R.id.dialog_single_btn_first);
		btnFirst.setText(ok);
		btnFirst.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(isDissmiss){
					dialogSingleBtnDialog.dismiss();
					backHome();
				}else{
					dialogSingleBtnDialog.dismiss();
				}
			}
		});
		dialogSingleBtnDialog.show();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// Releases the lock only if it is held. onRestart acquires it again, so the lock follows
		// the activity's visible span.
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
	 * Empty on purpose: the back key does nothing, and the screen is left only through the back
	 * button or dialogs that call backHome.
	 */
	@Override
	public void onBackPressed() {
		
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Passes the result to the Facebook SDK so a pending authorize can finish and call the
		// listener set in shareDialog.
		authenticatedFacebook.authorizeCallback(requestCode, resultCode, data);
	}

}
