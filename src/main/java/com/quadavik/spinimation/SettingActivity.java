/*
 * Runs the settings screen: a list of options above a four-tab footer, with the screen kept awake
 * while the activity is visible. It also holds a Facebook login chain.
 * checkConnectionWithFacebookLogin checks the network, and loginToFacebook reuses a stored token
 * or opens the authorize dialog. getProfileInformation then reads "me", and callWebServiceFacebook
 * sends the id, email and name to the app's web service. The reply comes back through
 * serverResponse and _handler to parseFacebookLoginResponse, which stores the user fields in
 * shared preferences and reopens this activity. The wake lock is acquired in onCreate and
 * onRestart and released in onStop.
 */
package com.quadavik.spinimation;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.quadavik.spinimation.alladapters.SettingsAdapter;
import com.quadavik.spinimation.constants.Constants;
import com.quadavik.spinimation.servercommunication.IServerResponse;
import com.quadavik.spinimation.servercommunication.NetworkAvailablity;
import com.quadavik.spinimation.servercommunication.ServerJSONRequestParams;
import com.quadavik.spinimation.servercommunication.WebServiceCommunicatorJSON;
import com.quadavik.spinimation.sharedprfs.SharedUserPrefs;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingActivity extends ListActivity implements View.OnClickListener,
		IServerResponse {

	/**
	 * Held from onCreate or onRestart until onStop, so it is only kept while the activity is
	 * started.
	 */
	private PowerManager.WakeLock wakeLock;

	private ListView settingListView = null;
	private String[] settingOptions;
	private SettingsAdapter adapter;
	private static String APP_ID = "YOUR_FACEBOOK_APP_ID";
	/**
	 * Built at field initialisation, so it exists before onCreate. It is shared by
	 * loginToFacebook, authorizeCallback and mAsyncRunner, so a token set on it is seen by all of
	 * them.
	 */
	private Facebook facebook = new Facebook(APP_ID);
	private AsyncFacebookRunner mAsyncRunner;
	/**
	 * name, id and email are written on the request's background thread in getProfileInformation
	 * and read later on the main thread by callWebServiceFacebook.
	 */
	private String name;
	private String id;
	private String email;
	/**
	 * Created in onCreate on the main thread, so work posted to it runs on the UI thread;
	 * getProfileInformation relies on it being non-null, so it must not run before onCreate.
	 */
	private Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_activity);

		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// FULL_WAKE_LOCK keeps the screen at full brightness, ACQUIRE_CAUSES_WAKEUP turns it on at
		// acquire time, and ON_AFTER_RELEASE lets it stay on briefly after release.
		wakeLock = pm.newWakeLock((PowerManager.FULL_WAKE_LOCK
				| PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE),
				"MyWakeLock");

		wakeLock.acquire();

		// Marks the Setting tab as the selected one in the footer.
		setFooter(Constants.FooterName.SETTING);

		settingListView = getListView();

		// The adapter receives this array as is, so list positions follow this order, e.g.
		// position 1 is "Capture Person" and position 11 is "Facebook"; the empty entries at 0 and
		// 9 also take positions.
		settingOptions = new String[] { "", "Capture Person",
				"Auto Capture", "Autocapture Interval", "Front Camera",
				"Camera Flash", "Video Capture Duration", "Autoplay Speed",
				"Help", "", "Spinimation", "Facebook"
                            };
		adapter = new SettingsAdapter(this, settingOptions);
		settingListView.setAdapter(adapter);

        // Wraps the same Facebook instance, so requests and logout use whatever token
        // loginToFacebook put on it.
        mAsyncRunner = new AsyncFacebookRunner(facebook);

        handler = new Handler();

	}

    /**
     * Entry point for the login chain: with no network it shows an alert and stops there.
     */
    public void checkConnectionWithFacebookLogin(){
        if (NetworkAvailablity.chkStatus(SettingActivity.this) == true) {
            loginToFacebook();
        } else {
            Constants.showAlertDialog("Error",
                    "No Network Connection. Please try later.", SettingActivity.this, "Ok");
        }
    }

    public void loginToFacebook(){
        // A stored token lets an existing session be reused without the dialog; when none is
        // stored, the Facebook object keeps the token it already has.
        String access_token = SharedUserPrefs.getSharedPrefData(this, "access_token");
        if (access_token != null) {
            facebook.setAccessToken(access_token);
        }

        // An invalid session opens the authorize dialog; only onComplete continues the chain,
        // while cancel and the error callbacks end it with nothing further.
        if (!facebook.isSessionValid()) {
            facebook.authorize(this, new String[]{"read_stream", "email", "publish_stream", "user_about_me", "offline_access"},
                    new Facebook.DialogListener() {

                        @Override
                        public void onCancel() {
                        }

                        @Override
                        public void onComplete(Bundle values) {
                            getProfileInformation();

                        }

                        @Override
                        public void onError(DialogError error) {

                        }

                        @Override
                        public void onFacebookError(FacebookError fberror) {

                        }

                    });
        }else{
            getProfileInformation();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Hands the result of any activity that authorize started back to the Facebook object, so
        // it can finish the flow and call the dialog listener.
        facebook.authorizeCallback(requestCode, resultCode, data);
    }

    public void getProfileInformation() {
        // Reads the user's profile; the listener is called on a background thread, not the UI
        // thread.
        mAsyncRunner.request("me", new AsyncFacebookRunner.RequestListener() {
            @Override
            public void onComplete(String response, Object state) {
                try {
                    // process the response here: (executed in background thread)
                    JSONObject json = new JSONObject(response);
                    name = json.getString("name");
                    id = json.getString("id");
                    // getString throws if a key is absent, e.g. when no email is returned; the
                    // catch then returns, so no web service call is made.
                    email = json.getString("email");

                    // Ends the Facebook session as soon as the fields are copied;
                    // callWebServiceFacebook only uses the copies, so it does not need the
                    // session.
                    logoutFromFacebook();

                } catch (JSONException e) {
                    e.printStackTrace();
                    return;
                }

                // The new thread only posts to handler, so callWebServiceFacebook finally runs on
                // the main thread, where it can show dialogs.
                Runnable r = new Runnable() {
                    public void run() {

                        handler.post(new Runnable() {
                            public void run() {
                                callWebServiceFacebook(id, email, name);
                            }
                        });
                    }
                };

                new Thread(r).start();
            }

            @Override
            public void onIOException(IOException e, Object state) {
            }

            ;

            @Override
            public void onFileNotFoundException(FileNotFoundException e, Object state) {
            }

            ;

            @Override
            public void onMalformedURLException(MalformedURLException e, Object state) {
            }

            ;

            @Override
            public void onFacebookError(FacebookError e, Object state) {
            }

            ;
        });
    }

    public void logoutFromFacebook() {
        mAsyncRunner.logout(this, new AsyncFacebookRunner.RequestListener() {
            @Override
            public void onComplete(String response, Object state) {
                Boolean.parseBoolean(response);
            }

            @Override
            public void onIOException(IOException e, Object state) {
            }

            ;

            @Override
            public void onFileNotFoundException(FileNotFoundException e, Object state) {
            }

            ;

            @Override
            public void onMalformedURLException(MalformedURLException e, Object state) {
            }

            ;

            @Override
            public void onFacebookError(FacebookError e, Object state) {
            }

            ;
        });
    }

	/**
	 * Checks the network again because time has passed since the first check. It registers this
	 * activity for the reply before sending, so serverResponse gets the answer tagged with
	 * PID_WS_LOGINFB.
	 */
	private void callWebServiceFacebook(String fb_id, String fb_email, String fb_user_name) {
		if (NetworkAvailablity.chkStatus(SettingActivity.this) == true) {
            WebServiceCommunicatorJSON.getInstance().registerForServerResponse(this);
			HashMap<String, String> properties = new HashMap<String, String>();
			properties.put("fb_id", fb_id);
			properties.put("fb_email", fb_email);
			properties.put("fb_user_name", fb_user_name);
			// The methodName entry repeats the "fbLogin" name that is also passed to
			// ServerJSONRequestParams below.
			properties.put("methodName", "fbLogin");
			ServerJSONRequestParams prams = new ServerJSONRequestParams(SettingActivity.this, properties,
					"fbLogin",
					"http://203.0.113.10/webService.php", "Please wait....");

			WebServiceCommunicatorJSON.getInstance().callJSONWebservice(
					SettingActivity.this, prams, Constants.PID_WS_LOGINFB, false);
		} else {
			Constants.showAlertDialog("Error",
                    "No Network Connection. Please try later.", SettingActivity.this, "Ok");

		}
	}
	
	/**
	 * Created with the activity on the main thread, so every message runs there. It overrides
	 * dispatchMessage and routes on arg2, which carries the process id set in serverResponse.
	 */
	private Handler _handler = new Handler() {

		@Override
		public void dispatchMessage(Message msg) {
            // Get the response from server.
            String response = (String) msg.obj;
            // Check the processID and semantic it.
            switch (msg.arg2) {
                // Only the Facebook login id is handled; replies with any other id are dropped.
                case Constants.PID_WS_LOGINFB:
                    parseFacebookLoginResponse(response);
                    break;
                default:
                    break;
            }
        }

    };

    /**
     * Facebook login
     */
    private void parseFacebookLoginResponse(String response) {
        // parse the response from server, store the user data and reopen this screen.
        JSONArray arrayLogin;
        try {
            // Expects an array of user objects. An empty array shows the failure alert, while
            // non-array text or a missing key goes to the catch.
            arrayLogin = new JSONArray(response);
            if (arrayLogin.length() > 0) {
                for (int i = 0; i < arrayLogin.length(); i++) {
                    JSONObject object = arrayLogin.getJSONObject(i);
                    JSONObject objuserlogn = new JSONObject(object.toString());
                    // "yes" is written before the field reads; if a later getString throws, the
                    // catch overwrites it with "no", so a partial record never stays marked as
                    // logged in.
                    SharedUserPrefs.setDataInSharedPrefrence(SettingActivity.this,
                            "isLogInFb", "yes");
                    SharedUserPrefs.setDataInSharedPrefrence(SettingActivity.this,
                            "selfUserId", objuserlogn
                                    .getString("user_id"));

                    SharedUserPrefs.setDataInSharedPrefrence(SettingActivity.this,
                            "selfUserName", objuserlogn
                                    .getString("user_name"));

                    // The password is not kept on the device: nothing reads it back.
                    SharedUserPrefs.setDataInSharedPrefrence(SettingActivity.this,
                            "selfUerPassword",
                            "");
                    SharedUserPrefs.setDataInSharedPrefrence(SettingActivity.this,
                            "selfMUserEmail", objuserlogn
                                    .getString("user_email"));
                    SharedUserPrefs.setDataInSharedPrefrence(SettingActivity.this,
                            "selfFBId", objuserlogn
                                    .getString("fb_id"));
                    SharedUserPrefs.setDataInSharedPrefrence(SettingActivity.this,
                            "selfFBEmail", objuserlogn
                                    .getString("fb_email"));
                    SharedUserPrefs.setDataInSharedPrefrence(SettingActivity.this,
                            "selfFBUserName", objuserlogn
                                    .getString("fb_user_name"));
                    SharedUserPrefs.setDataInSharedPrefrence(SettingActivity.this,
                            "selfUserStatus", objuserlogn
                                    .getString("status"));
                    SharedUserPrefs.setDataInSharedPrefrence(SettingActivity.this,
                            "selfAddedDate", objuserlogn
                                    .getString("date"));
                    // Runs once per array element. With one object the screen reopens once with
                    // the new preferences; with several, each later object's values overwrite the
                    // earlier ones.
                    Intent intent = new Intent(SettingActivity.this,
                            SettingActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();
                }

            } else {

                // no user returned, show alert
                Constants.showAlertDialog(
                        "Error",
                        "Login failed, Please try again",
                        SettingActivity.this, "Ok");
            }

        } catch (JSONException e1) {
            e1.printStackTrace();
            SharedUserPrefs.setDataInSharedPrefrence(SettingActivity.this, "isLogInFb", "no");
            Constants.showAlertDialog("Error", "Login failed, Please try again", SettingActivity.this, "Ok");
        }
    }
	
	@Override
	public void onClick(View v) {
	}

	/**
	 * Every known tab starts its activity with CLEAR_TOP, NO_ANIMATION and
	 * overridePendingTransition(0, 0), then finishes this one, so tab switches have no transition.
	 * The Setting tab recreates this screen, and any other view id does nothing.
	 */
	public void clickHandler(View v) {

		switch (v.getId()) {
		case R.id.tabHome:
			Intent intent = new Intent(SettingActivity.this, HomeActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			startActivity(intent);
			overridePendingTransition(0, 0);
			finish();
			break;
		case R.id.tabLibrary:
			intent = new Intent(SettingActivity.this, LibraryActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			startActivity(intent);
			overridePendingTransition(0, 0);
			finish();
			break;
		case R.id.tabOnline:
			intent = new Intent(SettingActivity.this, OnlineActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			startActivity(intent);
			overridePendingTransition(0, 0);
			finish();
			break;
		case R.id.tabSetting:
			intent = new Intent(SettingActivity.this, SettingActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			startActivity(intent);
			overridePendingTransition(0, 0);
			finish();
			break;
		}
	}

	/**
	 * Sets all four footer images on every call, so a previous selection is always reset. ONLINE
	 * and SETTING swap in their "_over" images, and HOME and LIBRARY set the plain ones.
	 */
	public void setFooter(Constants.FooterName footername) {

		ImageView rlHomeTab = (ImageView) findViewById(R.id.imagetabHome);
		ImageView rlLibraryTab = (ImageView) findViewById(R.id.mktingtagimage);
		ImageView rlOnlineTab = (ImageView) findViewById(R.id.connectiontab);
		ImageView rlSettingTab = (ImageView) findViewById(R.id.profiletabimage);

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
			rlLibraryTab.setImageResource(R.drawable.my_spins);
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
	protected void onStop() {
		super.onStop();
		// The lock is reference counted, and releasing it while it is not held throws, so the
		// check keeps onStop from failing.
		if (wakeLock.isHeld()) {
			wakeLock.release();
		}
    }

	@Override
	protected void onRestart() {
		super.onRestart();
		// onRestart only follows onStop, so this acquire matches the release made there and the
		// lock stays balanced.
		wakeLock.acquire();
	}

    @Override
    public void onBackPressed() {
        // Back is ignored, so the tabs are the in-app way to leave this screen.
        return;
    }

    @Override
    public void serverResponse(String responseStr, int processId) {
        // Packs the process id into arg2 and the text into obj, then queues the message on
        // _handler so parsing and the alerts it shows run on the main thread.
        Message msg1 = new Message();
        msg1.arg2 = processId;
        msg1.obj = responseStr;
        _handler.sendMessage(msg1);
    }

}
