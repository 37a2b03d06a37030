/*
 * Loads a list of spins from a web service and shows them in a grid, switching between a newest
 * list and a most-commented list through a toggle button. Each request registers this activity
 * with the shared WebServiceCommunicatorJSON, and its reply comes back through serverResponse.
 * That method hands the reply to _handler, which parses the JSON array into SpinItemadapter items
 * in dataFromServer and rebuilds the grid adapter. Item taps read the same list by grid position
 * to choose a preview screen. A full wake lock is held while the screen is visible, and footer
 * tabs move to the other main screens.
 */
package com.quadavik.spinimation;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ToggleButton;

import com.quadavik.spinimation.alladapters.SpinAdapter;
import com.quadavik.spinimation.alladapters.SpinItemadapter;
import com.quadavik.spinimation.constants.Constants;
import com.quadavik.spinimation.servercommunication.IServerResponse;
import com.quadavik.spinimation.servercommunication.NetworkAvailablity;
import com.quadavik.spinimation.servercommunication.ServerJSONRequestParams;
import com.quadavik.spinimation.servercommunication.WebServiceCommunicatorJSON;
import com.quadavik.spinimation.sharedprfs.SharedUserPrefs;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OnlineActivity extends Activity implements View.OnClickListener, IServerResponse, AdapterView.OnItemClickListener {

	private GridView gridview = null;
	private SpinAdapter adapter = null;
	/**
	 * Items in grid order. onItemClick indexes this list by grid position, so it must stay the
	 * same list given to the adapter. The handler only appends to it, so it is cleared before each
	 * new request.
	 */
	private ArrayList<SpinItemadapter> dataFromServer = null;
	private ToggleButton toggleBtn;
	/**
	 * Set only when one of the two login flags is "yes". Otherwise it stays null, and requests
	 * send an empty user_id instead.
	 */
	private String userId = null;
	private String isLogin = null;
	private String isLoginFb = null;
	/**
	 * Acquired in onCreate and onRestart and released in onStop, so it is held only while the
	 * activity is started.
	 */
	private PowerManager.WakeLock wakeLock;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.online_activity);
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK, "MyWakeLock");
		wakeLock.acquire();
		setFooter(Constants.FooterName.ONLINE);

		// Both flags are compared with equals here and again in each request method, so the code
		// relies on getSharedPrefData returning a non-null string for these keys.
		isLogin = SharedUserPrefs.getSharedPrefData(this, "isLogIn");
		isLoginFb = SharedUserPrefs.getSharedPrefData(this, "isLogInFb");
		if (isLogin.equals("yes")) {
			userId = SharedUserPrefs.getSharedPrefData(this, "selfUserId");
		} else {
			if (isLoginFb.equals("yes")) {
				userId = SharedUserPrefs.getSharedPrefData(this, "selfUserId");
			}
		}

		dataFromServer = new ArrayList<SpinItemadapter>();
		gridview = (GridView) findViewById(R.id.gridview);
		gridview.setOnItemClickListener(this);
		toggleBtn = (ToggleButton) findViewById(R.id.tooglebtn);
		toggleBtn.setOnClickListener(this);
		// The first load asks for the newest list, the same request the toggle sends when it is
		// switched off.
		callWebServiceCommentSpin();
	}

	private void callWebServiceCommentSpin() {
		// Without a connection, only an alert is shown and no request is made, so the grid keeps
		// whatever it already holds.
		if (NetworkAvailablity.chkStatus(OnlineActivity.this)) {
			// Registering before every call makes sure the next reply reaches this activity's
			// serverResponse.
			WebServiceCommunicatorJSON.getInstance().registerForServerResponse(this);
			HashMap<String, String> properties = new HashMap<String, String>();
			// user_id is always sent. It carries the stored id for either login type and an empty
			// string for a guest.
			if (isLogin.equals("yes")) {
				properties.put("user_id", userId);
			} else {
				if (isLoginFb.equals("yes")) {
					properties.put("user_id", userId);
				} else {
					properties.put("user_id", "");
				}
			}
			properties.put("methodName", "newestSpin");
			ServerJSONRequestParams prams = new ServerJSONRequestParams(OnlineActivity.this, properties, "newestSpin", "http://203.0.113.10/webService.php", "Loading....");
			// Both request methods use PID_WS_ONLINE_SPIN, so _handler parses either reply the
			// same way. The two requests differ only in methodName.
			WebServiceCommunicatorJSON.getInstance().callJSONWebservice(this, prams, Constants.PID_WS_ONLINE_SPIN, false);
		} else {
			Constants.showAlertDialog("Error", "No Network Connection. Please try later.", OnlineActivity.this, "Ok");
		}
	}

	/**
	 * Builds the same request as callWebServiceCommentSpin, but with methodName
	 * "filterByMostCommented".
	 */
	private void callWebService(String userID, String accessToken) {
		if (NetworkAvailablity.chkStatus(OnlineActivity.this)) {
			WebServiceCommunicatorJSON.getInstance().registerForServerResponse(this);
			HashMap<String, String> properties = new HashMap<String, String>();
			if (isLogin.equals("yes")) {
				properties.put("user_id", userId);
			} else {
				if (isLoginFb.equals("yes")) {
					properties.put("user_id", userId);
				} else {
					properties.put("user_id", "");
				}
			}
			properties.put("methodName", "filterByMostCommented");
			ServerJSONRequestParams prams = new ServerJSONRequestParams(OnlineActivity.this, properties, "filterByMostCommented", "http://203.0.113.10/webService.php", "Loading....");
			WebServiceCommunicatorJSON.getInstance().callJSONWebservice(this, prams, Constants.PID_WS_ONLINE_SPIN, false);
		} else {
			Constants.showAlertDialog("Error", "No Network Connection. Please try later.", OnlineActivity.this, "Ok");
		}
	}

	@Override
	public void serverResponse(String response, int processid) {
		Message msg = new Message();
		msg.arg2 = processid;
		msg.obj = response;
		_handler.sendMessage(msg);

	}

	private Handler _handler = new Handler() {

		@Override
		public void dispatchMessage(Message msg) {
			String info = (String) msg.obj;
			switch (msg.arg2) {
			case Constants.PID_WS_ONLINE_SPIN:
				try {
					JSONArray rootArray = new JSONArray(info);
					if (rootArray.length() > 0) {
						for (int i = 0; i < rootArray.length(); i++) {
							JSONObject obj = rootArray.getJSONObject(i);
							// Each element is copied before its six string fields are read.
							// getString throws JSONException for a missing key, which ends the
							// loop. Items added before that point stay in dataFromServer, but no
							// adapter is set.
							JSONObject objMySpin = new JSONObject(obj.toString());
							String media_link = objMySpin.getString("image_link");
							String Media_ID = objMySpin.getString("media_id");
							String IMG_HEIGHT = objMySpin.getString("img_height");
							String IMG_WIDTH = objMySpin.getString("img_width");
							String typeImg = objMySpin.getString("type");
							String catId = objMySpin.getString("cat_id");
							SpinItemadapter cspinobj = new SpinItemadapter(Media_ID, media_link, IMG_HEIGHT, IMG_WIDTH, typeImg, catId);
							dataFromServer.add(cspinobj);

						}
						// A fresh adapter is built over the same list after each successful reply.
						adapter = new SpinAdapter(OnlineActivity.this, dataFromServer);
						gridview.setAdapter(adapter);
					} else {
						JSONObject obj = rootArray.getJSONObject(0);
						JSONObject objError = new JSONObject(obj.toString());
						String err = objError.getString("error");
						Constants.showAlertDialog("Error", err, OnlineActivity.this, "Ok");

					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			}
		}

	};

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// Closes the shared single-button dialog opened by showSingleBtnDialog, which receives
		// this activity as its context.
		case R.id.dialog_single_btn_first:
			Constants.dialogSingleBtnDialog.dismiss();
			break;
		case R.id.tooglebtn:
			// Clearing first keeps the new reply from being added after the old items. When
			// checked it fetches the most-commented list; when unchecked, the newest list.
			if (toggleBtn.isChecked() == true) {
				dataFromServer.clear();
				callWebService("UserID", "accesstoken");
			} else {
				dataFromServer.clear();
				callWebServiceCommentSpin();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		// position comes straight from the grid, so it matches the index in dataFromServer.
		String Media_id = dataFromServer.get(position).getStr_MedeaId();
		String catId = dataFromServer.get(position).getStr_cat_id();
		// Category "1" or "2" only shows the Pro dialog. Any other category opens a preview.
		if (catId.equals("1")) {
			Constants.showSingleBtnDialog("Please Download Spinimation Pro to view this spin.", this, "Ok");
		} else if (catId.equals("2")) {
			Constants.showSingleBtnDialog("Please Download Spinimation Pro to view this spin.", this, "Ok");
		} else {
			// The stored height string is parsed as a float and compared exactly. For example,
			// "360" gives 360.0f and opens the landscape preview, while "480" opens the portrait
			// one.
			float Img_Height = Float.parseFloat(dataFromServer.get(position).getStr_ImgHeight());
			float h = 360;
			if (Img_Height == h) {
				Intent i = new Intent(this, OnlineSpinPreviewLandscape.class);
				i.putExtra("Media_id", Media_id);
				startActivity(i);
				// Finishing removes this screen from the back stack, so the preview does not
				// return to it.
				finish();
			} else {
				Intent i = new Intent(this, OnlineSpinPreview.class);
				i.putExtra("Media_id", Media_id);
				startActivity(i);
				finish();
			}
		}
	}

	/**
	 * Every tab starts its screen with CLEAR_TOP and NO_ANIMATION, turns off the transition, and
	 * finishes this activity. tabOnline therefore recreates this screen and fetches the newest
	 * list again.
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
			Intent Online = new Intent(this, OnlineActivity.class);
			Online.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			Online.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			startActivity(Online);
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
	 * All four icons are reset on every call, and only the selected tab gets its "_over" drawable.
	 * An unmatched name leaves the layout's default icons in place.
	 */
	public void setFooter(Constants.FooterName footername) {
		ImageView rlHomeTab;
		ImageView rlLibraryTab;
		ImageView rlOnlineTab;
		ImageView rlSettingTab;

		rlHomeTab = (ImageView) findViewById(R.id.imagetabHome);
		rlLibraryTab = (ImageView) findViewById(R.id.mktingtagimage);
		rlOnlineTab = (ImageView) findViewById(R.id.connectiontab);
		rlSettingTab = (ImageView) findViewById(R.id.profiletabimage);
		switch (footername) {
		case HOME:

			rlHomeTab.setImageResource(R.drawable.home);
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
		// The isHeld check keeps release from being called on a lock that is not held, which would
		// throw.
		if (wakeLock.isHeld())
			wakeLock.release();
		
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// onRestart runs when a stopped activity returns, so this matches the release in onStop.
		wakeLock.acquire();
	}
}
