/*
 * Shows one online spin as a series of frames downloaded from the server, and lets the user scrub
 * through them by touch, play them automatically and act on the spin. On resume it requests the
 * spin's details using the media id from the launching intent. serverResponse forwards every
 * reply, tagged with a process id, to a main-thread Handler, which parses it and starts
 * DownloadFilesTask over the comma-separated image links. The task fills imageArray, which touch
 * scrubbing, setImageInImageView and the play thread all read. A slide-out menu offers share,
 * comment and flag, plus delete for the spin's owner, and each action checks the login flags in
 * shared preferences first. Static flags limit the details request and the download to one run
 * until backHome resets them and returns to the online list.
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
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.os.PowerManager;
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
import com.facebook.android.Facebook.DialogListener;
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

/**
 * The activity is its own click listener and server-response receiver, so onClick dispatches on
 * view id and serverResponse dispatches on process id.
 */
public class OnlineSpinPreview extends Activity implements OnClickListener,
		IServerResponse {
	/**
	 * Shows the current frame, scaled FIT_XY in onCreate.
	 */
	private ImageView _mainImageView = null;
	/**
	 * Frames of the spin in the order the links were listed. DownloadFilesTask appends to it,
	 * scrubbing and playback read it, and backHome empties it.
	 */
	private ArrayList<Drawable> imageArray = null;
	/**
	 * Index of the frame shown during playback. setImageInImageView moves it one step and wraps it
	 * back into 0..size-1.
	 */
	private int imageCount = 0;
	private Button img_Arrow, img_Share, img_Cmnt, img_Flag, img_dlt;
	private int currentX = 0;
	private ImageButton playBtn, btnDetail;
	/**
	 * Comma-separated image links from the last parsed details reply.
	 */
	private String SpinImageLocation = null;
	private String spinName = null;
	private String spinUserName = null;
	private String spinApplicationLink = null;
	private String spinTag = null;
	private String spinCmnt = null;
	private String spinDesc = null;
	private String spinDate = null;
	/**
	 * Owner id (user_id) from the details reply, compared with selfUserId to decide whether delete
	 * is offered.
	 */
	private String deletAllow = null;
	private String spinDelete = null;
	/**
	 * Open state shared by the arrow menu and the detail button. It is true while the share,
	 * comment and flag buttons are shown.
	 */
	private boolean bottonFlag = false;

	/**
	 * Static so other screens can read it. An action here sets it true when it sends the user to
	 * sign in, and false when a logged-in action goes ahead.
	 */
	public static boolean loginCheckOnline = false;
	/**
	 * Static guard that lets onResume request the details only once. It survives trips to the
	 * comment or sign-in screens and is reset only by backHome.
	 */
	public static boolean resumeHasRunPot = false;
	/**
	 * Static guard so the image download starts only once per visit, even if a details reply is
	 * handled again. backHome resets it.
	 */
	public static boolean callWebServiceFlag = false;
	/**
	 * Playback switch read by the background play thread, hence volatile. Clearing it ends that
	 * loop after its current sleep.
	 */
	private volatile boolean imageTime = false;

	private String Media_id = null;
	private Dialog dialog;
	private ProgressBar progressBar;
	private TextView txtProgress;
	/**
	 * Scratch fields written by DownloadFilesTask for each link in turn; only the latest value of
	 * each is kept.
	 */
	private Bitmap bitmap;
	private URL url;
	private Drawable drawable;
	private ProgressDialog pDialog;
	/**
	 * First link from spin_images. It is used as the picture in the wall post and inside the email
	 * body.
	 */
	private String firstImageLink;
	/**
	 * SDK client. Whether its session is valid decides if sharing posts at once or asks for
	 * authorization first; onActivityResult feeds it results.
	 */
	private Facebook authenticatedFacebook = new Facebook("YOUR_FACEBOOK_APP_ID");
	private String name = null;
	private ImageView panImage;
	private Dialog detailDialog;
	/**
	 * Screen width in pixels, split among the frames to turn a touch x position into a frame
	 * index.
	 */
	private long disWidth = 0;
	private int valX = 0;
	/**
	 * Stored playback speed. Each frame is held for this value times 100 ms.
	 */
	private int playTimeValve;
	/**
	 * Keeps the screen on while this screen is visible. It is acquired in onCreate and onRestart
	 * and released in onStop.
	 */
	private PowerManager.WakeLock wakeLock;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.online_view);
		PowerManager pm = (PowerManager) this
				.getSystemService(Context.POWER_SERVICE);
		// A full wake lock keeps the screen bright while the user watches or scrubs the spin.
		wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK, "MyWakeLock");
		wakeLock.acquire();
		// Lifting the StrictMode thread checks lets blocking calls on this activity's main thread
		// run without being reported. Any failure to set the policy is ignored.
		try {
			setThreadPolicy();
		} catch (Exception e) {
		}
		Display display = getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		// For example, a 1080-pixel-wide screen gives disWidth 1080.
		disWidth = size.x;
		// *** Get Login Status
		String isLogin = SharedUserPrefs.getSharedPrefData(this, "isLogIn");
		String isLoginFb = SharedUserPrefs
				.getSharedPrefData(this, "isLogInFb");
		// userName is set only when one of the two login flags reads yes; otherwise it stays null.
		if (isLogin.equals("yes")) {
			userName = SharedUserPrefs.getSharedPrefData(this, "selfUserName");
		} else if (isLoginFb.equals("yes")) {
			userName = SharedUserPrefs.getSharedPrefData(this, "selfUserName");
		}
		String playTime = SharedUserPrefs
				.getSharedPrefData(this, "isSeekBarTime");
		// The stored speed must be an integer string, and a non-numeric value throws here. For
		// example, "5" gives a 500 ms frame delay in playBtnImage.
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
		// The launching intent must carry a Media_id extra. It identifies the spin for the
		// details, flag, delete and comment actions.
		Media_id = i.getExtras().getString("Media_id");
		Button btn_Back = (Button) findViewById(R.id.back_home);
		btn_Back.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs only on the first resume after the static flag was cleared, so coming back from
		// another screen does not fetch and download again.
		if (resumeHasRunPot == false) {
			resumeHasRunPot = true;
			callWebService(Media_id);
		}

	}

	// *********** WebService ***************
	/**
	 * @Description webService for flagging the spin
	 * @param User_Id
	 * @param Media_ID
	 */
	private void callWebServiceFlag(String User_Id, String Media_ID) {
		// The reply to flagToMedia comes back through serverResponse tagged PID_WS_FLAG_STATUS.
		// Without a connection, only an alert is shown.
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
	 * Requests the spin's details (getChildMedia) for the given media id. The handler's
	 * PID_WS_ONLINE_SPIN_PREVIEW case parses the reply and starts the image download.
	 */
	private void callWebService(String Media_ID) {
		if (NetworkAvailablity.chkStatus(this)) {
			// Registers this activity with the communicator so the reply comes back through
			// serverResponse.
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
	 * @Description webService for delete selected online spin
	 * @param Media_ID
	 */
	private void callWebServiceDeleteOnlineSpin(String Media_ID) {
		// Reached only after the user confirms in the two-button dialog. The reply is handled
		// under PID_WS_DELETE_ONLINE_SPIN.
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

	// *********** WebService Separate ***************
	@Override
	public void serverResponse(String response, int processid) {
		// Hands the reply to _handler, which was built on the main thread with this activity, so
		// the parsing code can touch views and show dialogs. arg2 carries the id that picks the
		// parsing case.
		Message msg = new Message();
		msg.arg2 = processid;
		msg.obj = response;
		_handler.sendMessage(msg);
	}

	/**
	 * Because dispatchMessage is overridden, every message goes through this switch; ids other
	 * than the three listed are ignored.
	 */
	private Handler _handler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			String info = (String) msg.obj;
			JSONObject obj;
			switch (msg.arg2) {
			// *********** Spin Details ***************
			case Constants.PID_WS_ONLINE_SPIN_PREVIEW:
				try {
					// The reply is a JSON array of objects. An empty error string in the first
					// object marks success.
					JSONArray rootArray = new JSONArray(info);
					String ChkError = rootArray.getJSONObject(0)
							.getString("error");
					if (rootArray.length() > 0 && ChkError.length() == 0) {
						// Each object overwrites the same fields, so when there are several
						// objects the last one's values are kept.
						for (int i = 0; i < rootArray.length(); i++) {
							obj = rootArray.getJSONObject(i);
							JSONObject objMySpin = new JSONObject(
									obj.toString());
							// Comma separated list of the spin image links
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
						// Only the first successful reply of a visit starts the download. Later
						// replies still refresh the text fields.
						if (callWebServiceFlag == false) {
							callWebServiceFlag = true;
							// *** Download every image link separately for
							// adding in arraylist
							if (SpinImageLocation.length() > 0) {
								openDialogLoading();
								// For example, "a.jpg,b.jpg,c.jpg" yields three links. The first
								// is kept for sharing and all three go to the task in order.
								String[] spinPathSplit = SpinImageLocation
										.split(",");
								firstImageLink = spinPathSplit[0];
								new DownloadFilesTask().execute(spinPathSplit);
							}
						}
					} else {
						// On error, the first object's message is shown. Because true is passed,
						// the dialog's button leaves for the online list.
						obj = rootArray.getJSONObject(0);
						JSONObject objMySpin = new JSONObject(obj.toString());
						showSingleBtnDialog(objMySpin.getString("error"),
								OnlineSpinPreview.this, "Ok", true);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			// *********** Delete Spin ***************
			case Constants.PID_WS_DELETE_ONLINE_SPIN:
				try {
					JSONArray rootArray = new JSONArray(info);
					JSONObject checkErrors = rootArray.getJSONObject(0);
					// Only the exact value Yes shows the confirmation. Any other value shows
					// nothing and leaves the user on this screen.
					spinDelete = checkErrors.getString("isDelete");
					if (spinDelete.equals("Yes")) {
						// Passing true makes the dialog's button call backHome and return to the
						// online list.
						showSingleBtnDialog("Spin deleted from server.",
								OnlineSpinPreview.this, "Ok", true);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			// *********** Flag to Media ***************
			case Constants.PID_WS_FLAG_STATUS:
				try {
					JSONArray rootArray = new JSONArray(info);
					JSONObject flag_status = rootArray.getJSONObject(0);
					String isFlag = flag_status.getString("is_flag");
					String error = flag_status.getString("error");
					// Both outcomes pass false, so the dialog only closes and the preview stays
					// open.
					if (isFlag.equals("yes")) {
						showSingleBtnDialog(
								"Thanks! For flag, We will review it.",
								OnlineSpinPreview.this, "Ok", false);
					} else {
						showSingleBtnDialog(error, OnlineSpinPreview.this,
								"Ok", false);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			}
		}
	};

	// *******************TouchEvent***************************
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Any touch hides the pan hint image and stops playback.
		panImage.setVisibility(View.INVISIBLE);
		if (imageTime) {
			imageTime = false;
		}
		// Nothing to scrub through until the images are downloaded
		if (imageArray.isEmpty()) {
			return false;
		}
		// Each frame owns an equal strip of the screen. For example, 1080 px over 36 frames gives
		// 30 px strips, so a touch at x = 455 selects frame 15.
		int sliceWidth = (int) (disWidth / imageArray.size());
		currentX = (int) event.getX();
		valX = currentX / sliceWidth;
		// Only drag movement changes the frame; a plain tap just hides the hint and stops
		// playback.
		switch (event.getAction()) {
		case MotionEvent.ACTION_MOVE:
			// Integer division can leave a remainder on the right past the last strip. For
			// example, 1080 / 50 gives 21 px strips, so x = 1070 gives index 50, which this check
			// skips.
			if (imageArray.size() > valX) {
				_mainImageView.setImageDrawable(imageArray.get(valX));
			}
			break;

		}
		// Returning false reports the event as not consumed, even though the frame may already
		// have changed.
		return false;

	}

	/**
	 * @Description This function shows the next or previous image of the spin
	 *              in the image view, wrapping around at both ends.
	 * @param isForwaward
	 */

	private void setImageInImageView(Boolean isForwaward) {

		// setting the next image
		if (isForwaward) {
			imageCount++;
			// For example, with 3 frames, moving forward from index 2 wraps to 0 and moving back
			// from 0 wraps to 2. At least one frame is needed; the play runnable catches anything
			// thrown here.
			if (imageCount >= imageArray.size()) {
				imageCount = 0;
			}
			_mainImageView.setImageDrawable(imageArray.get(imageCount));
		} else// setting the previous image
		{
			imageCount--;
			if (imageCount < 0) {
				imageCount = imageArray.size() - 1;
			}

			_mainImageView.setImageDrawable(imageArray.get(imageCount));
		}

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// ////////// Click on Dialog Cross Image on Image View Click ////////
		case R.id.detail_cross:
			// Closing the detail dialog clears the open flag and plays the reverse arrow rotation
			// on the detail button.
			detailDialog.dismiss();
			bottonFlag = false;
			Animation animation1 = AnimationUtils.loadAnimation(this,
					R.anim.rotate_animation_dialog_arrow1);
			animation1.setFillAfter(true);
			btnDetail.startAnimation(animation1);

			break;
		// ////////// Click on btn for Playing Imageview Images ////////
		case R.id.btn_play_view_online:
			// The play button toggles. The first press starts the background loop, and the next
			// clears imageTime so the loop exits.
			if (imageTime == false) {
				imageTime = true;
				playBtnImage();
			} else if (imageTime) {
				imageTime = false;
			}
			break;
		// ////////// Click on Dialog btn Imageview ////////
		case R.id.btn_detail_image_online:
			// Both branches play the same rotation and open the detail dialog. Only the false
			// branch sets bottonFlag first, and showDialogImageDetail clears it again.
			if (bottonFlag == true) {
				Animation animation = AnimationUtils.loadAnimation(this,
						R.anim.rotate_animation_dialog_arrow);
				animation.setFillAfter(true);
				btnDetail.startAnimation(animation);
				showDialogImageDetail();
			} else if (bottonFlag == false) {
				bottonFlag = true;
				Animation animation = AnimationUtils.loadAnimation(this,
						R.anim.rotate_animation_dialog_arrow);
				animation.setFillAfter(true);
				btnDetail.startAnimation(animation);
				showDialogImageDetail();
			}
			break;

		// ////////// Click on Back btn //////////
		case R.id.back_home:
			backHome();
			break;
		// ////////// Click on Dialog Arrow Image ////////
		case R.id.img_arrow_online_view:
			// Opening the menu rotates the arrow and slides share, comment and flag in from 50 px
			// above their resting place.
			if (bottonFlag == false) {
				bottonFlag = true;
				Animation animation = AnimationUtils.loadAnimation(this,
						R.anim.rotate_around_center_point);
				animation.setFillAfter(true);
				img_Arrow.startAnimation(animation);
				TranslateAnimation slide = new TranslateAnimation(0,// fromXDelta
						0, // toXDelta
						-50,// fromYDelta - Scroll from to to on the Y axis
						0);// toYDelta
				slide.setDuration(500);
				slide.setFillAfter(true);
				img_Share.startAnimation(slide);
				img_Share.setVisibility(View.VISIBLE);
				img_Cmnt.startAnimation(slide);
				img_Cmnt.setVisibility(View.VISIBLE);
				img_Flag.startAnimation(slide);
				img_Flag.setVisibility(View.VISIBLE);
				String Userid = SharedUserPrefs.getSharedPrefData(this,
						"selfUserId");
				// If Delete Button gone or not
				if (deletAllow != null && Userid != null
						&& deletAllow.equals(Userid)) {
					img_dlt.startAnimation(slide);
					img_dlt.setVisibility(View.VISIBLE);
				} else {
					img_dlt.startAnimation(slide);
					img_dlt.setVisibility(View.GONE);
				}
			} else if (bottonFlag) {
				bottonFlag = false;
				Animation animation = AnimationUtils.loadAnimation(this,
						R.anim.rotate_around_center_point_first);
				animation.setFillAfter(true);
				img_Arrow.startAnimation(animation);
				TranslateAnimation slide = new TranslateAnimation(0,// fromXDelta
						0, // toXDelta
						0,// fromYDelta - Scroll from to to on the Y axis
						0);// toYDelta
				slide.setDuration(500);
				slide.setFillAfter(true);
				img_Share.startAnimation(slide);
				img_Share.setVisibility(View.GONE);
				img_Cmnt.startAnimation(slide);
				img_Cmnt.setVisibility(View.GONE);
				img_Flag.startAnimation(slide);
				img_Flag.setVisibility(View.GONE);
				String Userid = SharedUserPrefs.getSharedPrefData(this,
						"selfUserId");
				// If Delete Button gone or not
				if (deletAllow != null && Userid != null
						&& deletAllow.equals(Userid)) {
					img_dlt.startAnimation(slide);
					img_dlt.setVisibility(View.GONE);
				} else {
					img_dlt.startAnimation(slide);
					img_dlt.setVisibility(View.GONE);
				}
				img_Arrow.setVisibility(View.VISIBLE);
			}
			break;
		// ////////// Click on Dialog Comment Image ////////
		case R.id.img_cmnt_online_view:
			// *** Get Login Status
			String isLogin = SharedUserPrefs.getSharedPrefData(this, "isLogIn");
			String isLoginFb = SharedUserPrefs.getSharedPrefData(this,
					"isLogInFb");
			// A user logged in with neither account type goes to sign in with loginCheckOnline
			// set. One logged in with either goes to comments with the media id. Any other pair of
			// values does nothing.
			if (isLogin.equals("no") && isLoginFb.equals("no")) {
				loginCheckOnline = true;
				Intent intent = new Intent(this, SignInSignUp.class);
				startActivity(intent);
			} else if (isLogin.equals("yes")) {
				loginCheckOnline = false;
				Intent intent = new Intent(this, CommentActivity.class);
				intent.putExtra("mediaID", Media_id);
				startActivity(intent);
			} else if (isLoginFb.equals("yes")) {
				loginCheckOnline = false;
				Intent intent = new Intent(this, CommentActivity.class);
				intent.putExtra("mediaID", Media_id);
				startActivity(intent);
			}
			break;
		// ////////// Click on Dialog Share Image ////////
		case R.id.img_share_online_view:
			// *** Get Login Status
			String isLogin1 = SharedUserPrefs.getSharedPrefData(this,
					"isLogIn");
			String isLoginFb1 = SharedUserPrefs.getSharedPrefData(this,
					"isLogInFb");
			// Same login gate as comments. For a logged-in user, the stored name is saved in name
			// for the share texts before the share dialog opens.
			if (isLogin1.equals("no") && isLoginFb1.equals("no")) {
				loginCheckOnline = true;
				Intent intent = new Intent(this, SignInSignUp.class);
				startActivity(intent);
			} else if (isLogin1.equals("yes")) {
				loginCheckOnline = false;
				name = SharedUserPrefs.getSharedPrefData(this, "selfUserName");
				shareDialog();
			} else if (isLoginFb1.equals("yes")) {
				loginCheckOnline = false;
				name = SharedUserPrefs.getSharedPrefData(this, "selfUserName");
				shareDialog();
			}
			break;
		// ////////// Click on Dialog Flag Image ////////
		case R.id.img_flag_online_view:
			// *** Get Login Status
			String islogin1 = SharedUserPrefs.getSharedPrefData(this,
					"isLogIn");
			String isloginFb1 = SharedUserPrefs.getSharedPrefData(this,
					"isLogInFb");
			// Same login gate. For a logged-in user, the stored id is sent with the flag request.
			if (islogin1.equals("no") && isloginFb1.equals("no")) {
				loginCheckOnline = true;
				Intent intent = new Intent(this, SignInSignUp.class);
				startActivity(intent);
			} else if (islogin1.equals("yes")) {
				loginCheckOnline = false;
				String userId = SharedUserPrefs.getSharedPrefData(this,
						"selfUserId");
				callWebServiceFlag(userId, Media_id);
			} else if (isloginFb1.equals("yes")) {
				loginCheckOnline = false;
				String userId = SharedUserPrefs.getSharedPrefData(this,
						"selfUserId");
				callWebServiceFlag(userId, Media_id);
			}
			break;
		// ////////// Click on Dialog Delete Image ////////
		case R.id.img_dlt_online_view:
			// Opens the shared confirmation with this activity as context. Its second button,
			// labelled Delete, arrives below as dialog_btn_second.
			Constants.showDoubleBtnDialog("Message",
					"Are you sure want to delete the spin?", this, "Cancel",
					"Delete");
			break;
		// ////////////////////// Single Button Dialog Button /////////
		case R.id.dialog_single_btn_first:
			// Closes the single-button dialog held in Constants and leaves for the online list.
			Constants.dialogSingleBtnDialog.dismiss();
			backHome();
			break;
		// ////////////////////// Confirmation Dialog Second Button /////////
		// Delete Button
		case R.id.dialog_btn_second:
			Constants.dialogDoubleBtnDialog.dismiss();
			callWebServiceDeleteOnlineSpin(Media_id);
			break;
		}

	}

	/**
	 * Statics are reset before leaving, so the next preview fetches details and downloads its
	 * frames again. CLEAR_TOP with no animation returns to the online list, and finish closes this
	 * screen.
	 */
	public void backHome() {
		resumeHasRunPot = false;
		imageTime = false;
		callWebServiceFlag = false;
		arrayFileClean(imageArray);
		Intent intent = new Intent(this, OnlineActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		startActivity(intent);
		overridePendingTransition(0, 0);
		finish();
	}

	/**
	 * @Description This function take an arrayname($arrayName) as argument for
	 *              removing old image from it.
	 * @param arrayName
	 */
	public void arrayFileClean(ArrayList<Drawable> arrayName) {
		// Removes from the last index down, so no elements shift during removal. An empty list
		// returns at once.
		if (arrayName.size() > 0) {
			for (int i = arrayName.size() - 1; i >= 0; i--) {
				arrayName.remove(i);
			}
		} else {
			return;
		}
	}

	/********* OVERRIDE BACKPRESS BUTTON **************/

	@Override
	public void onBackPressed() {
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Releasing only when held avoids the exception a reference-counted wake lock throws when
		// it is released more times than acquired.
		if (wakeLock.isHeld()) {
			wakeLock.release();
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Reacquires the lock that onStop released when the user comes back.
		wakeLock.acquire();
	}

	/**
	 * @Description StrictMode is a developer tool which detects things you
	 *              might be doing by accident and brings them to your attention
	 *              so you can fix them
	 */

	public static void setThreadPolicy() {
		// The permissive policy applies only on versions after Gingerbread; on older ones nothing
		// changes.
		if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.GINGERBREAD) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
					.permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}
	}

	/**
	 * openDialogLoading must run before execute, because the progress updates and onPostExecute
	 * use the dialog, bar and text it creates.
	 */
	private class DownloadFilesTask extends AsyncTask<String, Integer, Drawable> {
		int myProgress;

		@Override
		protected Drawable doInBackground(String... params) {
			int total = params.length;
			for (int i = 0; i < params.length; i++) {
				String urlString = params[i];
				try {
					OnlineSpinPreview.this.url = new URL(urlString);
					InputStream in = OnlineSpinPreview.this.url
							.openConnection().getInputStream();
					OnlineSpinPreview.this.bitmap = BitmapFactory
							.decodeStream(in);
					in.close();

				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				// Every link adds exactly one entry, so the list length ends up equal to the
				// number of links.
				OnlineSpinPreview.this.drawable = new BitmapDrawable(
						getResources(), OnlineSpinPreview.this.bitmap);

				// Progress is computed before the current image is counted. For 4 links, the
				// values are 0, 25, 50 and 75, and the bar never shows 100 before the dialog
				// closes.
				myProgress = (int) (((float) i / total) * 100);
				publishProgress(myProgress);
				OnlineSpinPreview.this.imageArray
						.add(OnlineSpinPreview.this.drawable);
			}
			// The returned drawable is the last one built; onPostExecute reads imageArray instead.
			return OnlineSpinPreview.this.drawable;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			OnlineSpinPreview.this.progressBar.setProgress(values[0]);
			OnlineSpinPreview.this.txtProgress.setText(String.valueOf(values[0]) + "%");
		}

		protected void onPreExecute() {
		}

		protected void onPostExecute(Drawable result) {
			// Show the first image and close the loading dialog
			if (OnlineSpinPreview.this.imageArray.size() > 0) {
				OnlineSpinPreview.this._mainImageView
						.setImageDrawable(OnlineSpinPreview.this.imageArray
								.get(0));
				OnlineSpinPreview.this.dialog.dismiss();
			}

		}
	}

	/*
	 * @Description This method creates a dialog showing the details of the
	 * spin.
	 */

	private void showDialogImageDetail() {
		// Builds a new non-cancelable dialog filled with the parsed spin fields. Only its cross
		// button closes it, through onClick.
		detailDialog = new Dialog(this);
		detailDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		detailDialog.setContentView(R.layout.dialog_image_detail_online);
		detailDialog.setCancelable(false);
		bottonFlag = false;
		Button crossDialog = (Button) detailDialog
				.findViewById(R.id.detail_cross);
		crossDialog.setOnClickListener(this);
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
	 * Creates the non-cancelable progress dialog that DownloadFilesTask updates and later
	 * dismisses; the dialog, bar and text are kept in shared fields.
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

	public void playBtnImage() {
		panImage.setVisibility(View.INVISIBLE);
		// Loops while imageTime is true, advancing one frame per delay on the UI thread; a stored
		// speed of 5 waits 500 ms per frame. Each press that sets imageTime starts a new thread.
		Thread th = new Thread() {
			@Override
			public void run() {
				try {
					while (imageTime) {
						// The sleep comes before each step, so the first frame change appears one
						// delay after play is pressed.
						Thread.sleep(playTimeValve * 100);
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
		th.start();
	}

	// //////////////FACEBOOK//////////////////
	private static final String[] PERMISSIONS = new String[] {
			"publish_stream", "read_stream", "offline_access" };

	/**
	 * Function to post to facebook wall
	 * */
	private class FacebookWallPost extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... params) {
			// Runs the Facebook requests off the main thread. The result is "success" or the
			// exception message, which onPostExecute turns into a toast.
			String result;
			try {
				Bundle parameters = new Bundle();
				parameters.putString("message",
						"Hey Friends!! checkout my spin on Spinimation...");
				parameters.putString("name", spinName);
				parameters.putString("caption", name
						+ " has shared a spin! Using Spinimation...");
				parameters.putString("description", "Spinimate Your World.");
				parameters.putString("link", spinApplicationLink);
				parameters.putString("picture", firstImageLink);
				// The post carries the spin name, the sharer's name, the app link and the first
				// image link, along with the session's access token.
				parameters.putString("access_token",
						authenticatedFacebook.getAccessToken());
				authenticatedFacebook.request("me");
				authenticatedFacebook.request("me/feed", parameters, "POST");
				result = "success";
			} catch (Exception e) {
				result = e.getMessage();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			// pDialog is the field set in onPreExecute, so each post closes the dialog it opened.
			pDialog.dismiss();
			if (result.equals("success")) {
				Toast.makeText(OnlineSpinPreview.this,
						"WallPost Successfully Done", Toast.LENGTH_SHORT)
						.show();
			} else {
				Toast.makeText(OnlineSpinPreview.this,
						"Failed to post \n " + result, Toast.LENGTH_SHORT)
						.show();
			}
		}

		@Override
		protected void onPreExecute() {
			pDialog = new ProgressDialog(OnlineSpinPreview.this);
			pDialog.setMessage("Posting Picture & Message on Facebook...");
			pDialog.show();
		}

	}

	// //////////////////////////////Share
	// Dialog//////////////////////////////
	public void shareDialog() {
		// Dialog offering three share paths; each option closes it after starting its action.
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.share_ui);
		dialog.setCancelable(false);
		Button cross = (Button) dialog.findViewById(R.id.share_cross);
		cross.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
			}
		});
		Button facebook = (Button) dialog.findViewById(R.id.facebook);
		facebook.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// With a valid session the post runs at once. Otherwise authorization runs first,
				// and AuthorizeListener.onComplete starts the post.
				if (authenticatedFacebook.isSessionValid()) {
					new FacebookWallPost().execute();
				} else {
					authenticatedFacebook.authorize(OnlineSpinPreview.this,
							PERMISSIONS, new AuthorizeListener());
				}
				dialog.dismiss();
			}

		});
		Button email = (Button) dialog.findViewById(R.id.email);
		email.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// Offers the message only to send apps whose package or activity name contains
				// this fragment.
				share("gmail");
				dialog.dismiss();
			}
		});
		Button sms = (Button) dialog.findViewById(R.id.sms);
		sms.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// LaunchSmsApp
				Intent smsIntent = new Intent(Intent.ACTION_VIEW);
				// Opens the messaging app with the body prefilled and an empty recipient for the
				// user to fill in.
				smsIntent.putExtra("sms_body", "Hello, " + name
						+ " would like to share this spin with you. "
						+ spinApplicationLink);
				smsIntent.putExtra("address", "");
				smsIntent.setType("vnd.android-dir/mms-sms");
				startActivity(smsIntent);
				dialog.dismiss();
			}

		});
		dialog.show();

	}

	/**
	 * Builds an HTML message with the owner's user name, the app link and the first image, then
	 * offers it to the matching send targets.
	 */
	public void share(String nameApp) {
		try {
			final String bodyMsg;
			bodyMsg = "<div style='border:1px solid #999;width:550px; float:left;'>"
					+ "<div style='background-color:#001b91; width:550px; float:left;'>"
					+ "<a href='#'>"
					+ "<img src='http://www.site.example/images/bk_logo.jpg' /></a>"
					+ "</div>"
					+ "<div style='background-color:#fcfcfa; margin-top:10px; float:left; border:1px solid #d5d5d5; margin-left:3px; margin-bottom:10px; width:537px;'>"
					+ "<div style='margin:0px;font-family:Arial, Helvetica, sans-serif; font-size:20px; color:#012EE4; border-bottom:1px dashed #d5d5d5; margin-bottom:5px; padding:10px 0 10px 10px;'>"
					+ "<p style='font-family:Arial, Helvetica, sans-serif; font-size:20px; color:#012EE4; font-size:20px; margin:0px;padding:0px;'>Check out what I found on Spinimation!</p>"
					+ "</div>"
					+ "<div style='font-size:15px; font-family:Arial, Helvetica, sans-serif; color:#000; padding:10px 10px 10px 10px;line-height:20px;'><strong style='color:#000;'>"
					+ spinUserName
					+ "</strong></div>"
					+ "<div style=' width:352px; padding-left:9px; float:left;'><a href="
					+ spinApplicationLink
					+ "><img src="
					+ firstImageLink
					+ " height='100' /></a><div style='width:246px; float:right; padding-top:40px; font-size:15px; font-family:Arial, Helvetica, sans-serif; text-align:center;'><a href="
					+ spinApplicationLink
					+ " style=' text-decoration:none; color:#083E7E'><strong>Shared this spin with you.</strong></a></div>"
					+ "</div>"
					+ "<div style='font-size:15px; font-family:Arial, Helvetica, sans-serif; color:#000; padding:10px 10px 20px 10px; line-height:20px; width:502px; float:left;'><strong style='color:#012EE4;'>Spin your world!</strong></div>"
					+ "<div style='font-size:12px; font-family:Arial, Helvetica, sans-serif; color:#000; padding:10px 10px 10px 10px; line-height:20px; width:517px; float:left;'>Kind Regards<br />The Spinimation Team<br />Ps. If you want to leave feedback email us at <a href='#'>info@site.example</a>"
					+ "</div>" + "</div>" + "</div>";
			List<Intent> targetedShareIntents = new ArrayList<Intent>();
			Intent share = new Intent(android.content.Intent.ACTION_SEND);
			share.setType("text/html");
			List<ResolveInfo> resInfo = getPackageManager()
					.queryIntentActivities(share, 0);
			// Each matching target gets its own ACTION_SEND intent pinned to its package, so the
			// chooser lists only those apps.
			if (!resInfo.isEmpty()) {
				for (ResolveInfo info : resInfo) {
					Intent targetedShare = new Intent(
							android.content.Intent.ACTION_SEND);
					targetedShare.setType("text/html");
					if (info.activityInfo.packageName.toLowerCase().contains(nameApp)
							|| info.activityInfo.name.toLowerCase().contains(nameApp)) {
						targetedShare
								.putExtra(Intent.EXTRA_SUBJECT, "Sample Photo");
						targetedShare.putExtra(Intent.EXTRA_TEXT,
								Html.fromHtml(bodyMsg));
						targetedShare.setPackage(info.activityInfo.packageName);
						targetedShareIntents.add(targetedShare);
					}
				}
				// The first matching intent becomes the chooser's base, and the rest are added as
				// extra entries. With no match, remove(0) throws and the empty catch leaves
				// nothing shown.
				Intent chooserIntent = Intent.createChooser(
						targetedShareIntents.remove(0), "Email:");
				chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS,
						targetedShareIntents.toArray(new Parcelable[] {}));
				startActivity(chooserIntent);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Starts the wall post once authorization completes. Errors and cancel do nothing, so the user
	 * sees no message.
	 */
	class AuthorizeListener implements DialogListener {
		@Override
		public void onComplete(Bundle values) {
			new FacebookWallPost().execute();
		}

		@Override
		public void onFacebookError(FacebookError e) {
		}

		@Override
		public void onError(DialogError e) {
		}

		@Override
		public void onCancel() {
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Passes the result on to the SDK so an authorization begun in shareDialog can finish and
		// reach AuthorizeListener.
		authenticatedFacebook.authorizeCallback(requestCode, resultCode, data);
	}

	// *************************** Show Single Button
	// ******************************
	private void showSingleBtnDialog(String txtViewMsg, Context context,
			String ok, final boolean isDissmiss) {
		// Builds a non-cancelable single-button dialog with a transparent window and the cross
		// hidden, so only its button closes it.
		final Dialog dialogSingleBtnDialog = new Dialog(context);
		dialogSingleBtnDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialogSingleBtnDialog.getWindow().setBackgroundDrawable(
				new ColorDrawable(Color.TRANSPARENT));
		dialogSingleBtnDialog.setContentView(R.layout.dialog_single_btn);
		dialogSingleBtnDialog.setCancelable(false);
		ImageButton crossImage = (ImageButton) dialogSingleBtnDialog
				.findViewById(R.id.crossImage_single);
		crossImage.setVisibility(View.GONE);
		TextView showText = (TextView) dialogSingleBtnDialog
				.findViewById(R.id.txtViewMessage_single);
		showText.setText(txtViewMsg);
		Button btnFirst = (Button) dialogSingleBtnDialog
				.findViewById(R.id.dialog_single_btn_first);
		btnFirst.setText(ok);
		btnFirst.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// When isDissmiss is true, the button leaves for the online list before
				// dismissing.
				if (isDissmiss) {
					backHome();
					dialogSingleBtnDialog.dismiss();
				} else {
					dialogSingleBtnDialog.dismiss();
				}
			}
		});
		dialogSingleBtnDialog.show();
	}

	/**
	 * Stored user name, set in onCreate when either login flag reads yes.
	 */
	private String userName;

}
