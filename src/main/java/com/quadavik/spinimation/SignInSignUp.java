/*
 * Signs the user in with email and password, registers a new account, or signs in through
 * Facebook, each by a JSON web-service call whose reply is stored in shared preferences. Every
 * request goes through callWebService. serverResponse hands the reply and its process id to a
 * Handler, and parseLoginResponse stores the user fields and the login flag before goOn leaves. A
 * user already flagged as logged in skips the screen entirely. goOn returns to the screen that
 * asked for sign-in when one of the viewers has set its static flag, and otherwise opens Home.
 */
package com.quadavik.spinimation;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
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

public class SignInSignUp extends Activity implements View.OnClickListener,
		IServerResponse {

	private EditText edEmail, edName, edPassword, edRePassword;
	private CheckBox checkTerms;
	private TextView txtTerms;
	private Button btnSignIn, btnSignUp, btnSignInTab, btnSignUpTab, btnFacebook;
	private static String APP_ID = "YOUR_FACEBOOK_APP_ID";
	private Facebook facebook = new Facebook(APP_ID);
	private AsyncFacebookRunner mAsyncRunner;
	/**
	 * Filled by the Facebook me request on a background thread, then read on the UI thread by the
	 * runnable posted to handler.
	 */
	private String name;
	private String id;
	private String email;
	/**
	 * Created in onCreate on the UI thread, so runnables posted to it from Facebook callbacks run
	 * there.
	 */
	private Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Already signed in: go straight on.
		if (Constants.VALUE_YES.equals(SharedUserPrefs.getSharedPrefData(this, "isLogIn"))
				|| Constants.VALUE_YES.equals(SharedUserPrefs.getSharedPrefData(this, "isLogInFb"))) {
			goOn();
			return;
		}

		setContentView(R.layout.signin_signup);

		edEmail = (EditText) findViewById(R.id.ed_email);
		edName = (EditText) findViewById(R.id.ed_name);
		edPassword = (EditText) findViewById(R.id.ed_password);
		edRePassword = (EditText) findViewById(R.id.ed_rePassword);
		checkTerms = (CheckBox) findViewById(R.id.checkbox_termCondition);
		txtTerms = (TextView) findViewById(R.id.txt_termCondition);
		btnSignIn = (Button) findViewById(R.id.btn_signin);
		btnSignIn.setOnClickListener(this);
		btnSignUp = (Button) findViewById(R.id.btn_signup);
		btnSignUp.setOnClickListener(this);
		btnSignInTab = (Button) findViewById(R.id.btn_signin1);
		btnSignInTab.setOnClickListener(this);
		btnSignUpTab = (Button) findViewById(R.id.btn_signup1);
		btnSignUpTab.setOnClickListener(this);
		btnFacebook = (Button) findViewById(R.id.btn_faceBook_login);
		btnFacebook.setOnClickListener(this);

		mAsyncRunner = new AsyncFacebookRunner(facebook);
		handler = new Handler();

		// The sign-in form is shown first.
		showSignInForm(true);
	}

	/** Shows the sign-in form (email, password) or the sign-up form. */
	private void showSignInForm(boolean signIn) {
		// upOnly views belong only to sign-up and inOnly views only to sign-in; the email and
		// password fields stay visible in both forms.
		int upOnly = signIn ? View.GONE : View.VISIBLE;
		int inOnly = signIn ? View.VISIBLE : View.GONE;
		edName.setVisibility(upOnly);
		edRePassword.setVisibility(upOnly);
		checkTerms.setVisibility(upOnly);
		txtTerms.setVisibility(upOnly);
		btnSignUp.setVisibility(upOnly);
		btnSignIn.setVisibility(inOnly);
		btnFacebook.setVisibility(inOnly);
		btnSignInTab.setSelected(signIn);
		btnSignUpTab.setSelected(!signIn);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_signin1:
			showSignInForm(true);
			break;
		case R.id.btn_signup1:
			showSignInForm(false);
			break;
		case R.id.btn_signin:
			// The email is trimmed but the password is not, so spaces in a password count.
			String mail = edEmail.getText().toString().trim();
			String pass = edPassword.getText().toString();
			if (mail.length() == 0 || pass.length() == 0) {
				Constants.showAlertDialog("Error", "Please enter email and password.", this, "Ok");
			} else {
				callWebServiceLogin(mail, pass);
			}
			break;
		case R.id.btn_signup:
			String mailUp = edEmail.getText().toString().trim();
			String nameUp = edName.getText().toString().trim();
			String passUp = edPassword.getText().toString();
			String rePassUp = edRePassword.getText().toString();
			// Checks run in order and only the first failure is shown: empty fields, then
			// mismatched passwords, then unaccepted terms.
			if (mailUp.length() == 0 || nameUp.length() == 0
					|| passUp.length() == 0 || rePassUp.length() == 0) {
				Constants.showAlertDialog("Error", "Please fill in all fields.", this, "Ok");
			} else if (!passUp.equals(rePassUp)) {
				Constants.showAlertDialog("Error", "Passwords do not match.", this, "Ok");
			} else if (!checkTerms.isChecked()) {
				Constants.showAlertDialog("Error", "Please accept the terms and conditions.", this, "Ok");
			} else {
				callWebServiceRegistration(mailUp, nameUp, passUp);
			}
			break;
		case R.id.btn_faceBook_login:
			if (NetworkAvailablity.chkStatus(this)) {
				loginToFacebook();
			} else {
				Constants.showAlertDialog("Error",
						"No Network Connection. Please try later.", this, "Ok");
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Shared by all three requests. It adds methodName to properties, registers this activity for
	 * the reply and sends the call tagged with processId, which serverResponse later uses to pick
	 * the parser. With no network it only shows an alert.
	 */
	private void callWebService(HashMap<String, String> properties, String methodName, int processId) {
		if (NetworkAvailablity.chkStatus(SignInSignUp.this)) {
			WebServiceCommunicatorJSON.getInstance().registerForServerResponse(this);
			properties.put("methodName", methodName);
			ServerJSONRequestParams prams = new ServerJSONRequestParams(SignInSignUp.this, properties,
					methodName, "http://203.0.113.10/webService.php", "Please wait....");
			WebServiceCommunicatorJSON.getInstance().callJSONWebservice(
					SignInSignUp.this, prams, processId, false);
		} else {
			Constants.showAlertDialog("Error",
					"No Network Connection. Please try later.", SignInSignUp.this, "Ok");
		}
	}

	private void callWebServiceLogin(String mail, String pass) {
		HashMap<String, String> properties = new HashMap<String, String>();
		properties.put("email", mail);
		properties.put("password", pass);
		callWebService(properties, "login", Constants.PID_WS_LOGIN);
	}

	private void callWebServiceRegistration(String mail, String userName, String pass) {
		HashMap<String, String> properties = new HashMap<String, String>();
		properties.put("email", mail);
		properties.put("name", userName);
		properties.put("password", pass);
		callWebService(properties, "registration", Constants.PID_WS_ADDUSER);
	}

	private void callWebServiceFacebook(String fb_id, String fb_email, String fb_user_name) {
		HashMap<String, String> properties = new HashMap<String, String>();
		properties.put("fb_id", fb_id);
		properties.put("fb_email", fb_email);
		properties.put("fb_user_name", fb_user_name);
		callWebService(properties, "fbLogin", Constants.PID_WS_LOGINFB);
	}

	// ********** Facebook, as in SettingActivity **********
	public void loginToFacebook() {
		// A stored token is reused; if that makes the session valid, the profile is read without a
		// login dialog.
		String access_token = SharedUserPrefs.getSharedPrefData(this, "access_token");
		if (access_token != null) {
			facebook.setAccessToken(access_token);
		}
		if (!facebook.isSessionValid()) {
			// Only onComplete continues the flow; a cancel or an error leaves the screen as it is.
			facebook.authorize(this, new String[] { "read_stream", "email", "publish_stream",
					"user_about_me", "offline_access" }, new Facebook.DialogListener() {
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
		} else {
			getProfileInformation();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Passes the login activity's result on to the Facebook object so that the authorize
		// listener can fire.
		facebook.authorizeCallback(requestCode, resultCode, data);
	}

	public void getProfileInformation() {
		mAsyncRunner.request("me", new AsyncFacebookRunner.RequestListener() {
			@Override
			public void onComplete(String response, Object state) {
				try {
					// executed in background thread
					JSONObject json = new JSONObject(response);
					name = json.getString("name");
					id = json.getString("id");
					email = json.getString("email");
					// The Facebook session is logged out as soon as the fields are read; the app's
					// own login comes from the server reply.
					logoutFromFacebook();
				} catch (JSONException e) {
					e.printStackTrace();
					return;
				}
				// Posted to handler so the web-service call starts on the UI thread.
				handler.post(new Runnable() {
					public void run() {
						callWebServiceFacebook(id, email, name);
					}
				});
			}

			@Override
			public void onIOException(IOException e, Object state) {
			}

			@Override
			public void onFileNotFoundException(FileNotFoundException e, Object state) {
			}

			@Override
			public void onMalformedURLException(MalformedURLException e, Object state) {
			}

			@Override
			public void onFacebookError(FacebookError e, Object state) {
			}
		});
	}

	public void logoutFromFacebook() {
		mAsyncRunner.logout(this, new AsyncFacebookRunner.RequestListener() {
			@Override
			public void onComplete(String response, Object state) {
			}

			@Override
			public void onIOException(IOException e, Object state) {
			}

			@Override
			public void onFileNotFoundException(FileNotFoundException e, Object state) {
			}

			@Override
			public void onMalformedURLException(MalformedURLException e, Object state) {
			}

			@Override
			public void onFacebookError(FacebookError e, Object state) {
			}
		});
	}

	@Override
	public void serverResponse(String response, int processId) {
		// The reply is moved to _handler with processId in arg2; _handler is created along with
		// the activity, so dispatchMessage runs on the activity's thread.
		Message msg = new Message();
		msg.arg2 = processId;
		msg.obj = response;
		_handler.sendMessage(msg);
	}

	private Handler _handler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			String info = (String) msg.obj;
			switch (msg.arg2) {
			// Email login and registration set isLogIn, and Facebook sets isLogInFb; any other
			// process id is ignored.
			case Constants.PID_WS_LOGIN:
				parseLoginResponse(info, "isLogIn", "Login failed, Please try again");
				break;
			case Constants.PID_WS_ADDUSER:
				parseLoginResponse(info, "isLogIn", "Registration failed, Please try again");
				break;
			case Constants.PID_WS_LOGINFB:
				parseLoginResponse(info, "isLogInFb", "Login failed, Please try again");
				break;
			default:
				break;
			}
		}
	};

	/** Stores the user as SettingActivity.parseFacebookLoginResponse does, then goes on. */
	private void parseLoginResponse(String response, String loginKey, String failMsg) {
		try {
			// The reply must be a JSON array whose first object carries user_id; otherwise nothing
			// is stored. Example: [{"error":"Invalid"}] shows Invalid, and [] shows failMsg.
			JSONArray arrayLogin = new JSONArray(response);
			JSONObject objuserlogn = arrayLogin.length() > 0 ? arrayLogin.getJSONObject(0) : null;
			if (objuserlogn == null || !objuserlogn.has("user_id")) {
				String err = objuserlogn == null ? failMsg : objuserlogn.optString("error", failMsg);
				Constants.showAlertDialog("Error", err, SignInSignUp.this, "Ok");
				return;
			}
			// Every field is required: a missing one throws and leads to the catch with failMsg,
			// while the keys written before it stay stored.
			SharedUserPrefs.setDataInSharedPrefrence(this, "selfUserId", objuserlogn.getString("user_id"));
			SharedUserPrefs.setDataInSharedPrefrence(this, "selfUserName", objuserlogn.getString("user_name"));
			SharedUserPrefs.setDataInSharedPrefrence(this, "selfUerPassword", ""); // not kept: nothing reads it back
			SharedUserPrefs.setDataInSharedPrefrence(this, "selfMUserEmail", objuserlogn.getString("user_email"));
			SharedUserPrefs.setDataInSharedPrefrence(this, "selfFBId", objuserlogn.getString("fb_id"));
			SharedUserPrefs.setDataInSharedPrefrence(this, "selfFBEmail", objuserlogn.getString("fb_email"));
			SharedUserPrefs.setDataInSharedPrefrence(this, "selfFBUserName", objuserlogn.getString("fb_user_name"));
			SharedUserPrefs.setDataInSharedPrefrence(this, "selfUserStatus", objuserlogn.getString("status"));
			SharedUserPrefs.setDataInSharedPrefrence(this, "selfAddedDate", objuserlogn.getString("date"));
			// The login flag is written last, so it is set only when every field was stored.
			SharedUserPrefs.setDataInSharedPrefrence(this, loginKey, "yes");
			goOn();
		} catch (JSONException e1) {
			e1.printStackTrace();
			Constants.showAlertDialog("Error", failMsg, SignInSignUp.this, "Ok");
		}
	}

	/**
	 * Back to the screen that asked for the sign-in (it is still below this one) when it set its
	 * flag, otherwise on to Home.
	 */
	private void goOn() {
		// All flags are read before any is cleared, and then all are reset, so one sign-in answers
		// at most one request and the next sign-in starts clean.
		boolean asked = AutoCaptureSpinView.loginCheck || ProductSpinView.loginCheckProduct
				|| SpinViewAllCapture.loginCheckSpinViewAll || SpinViewLandscape.loginCheckSpinViewAll
				|| VideoCaptureSpinView.loginCheckV || OnlineSpinPreview.loginCheckOnline
				|| OnlineSpinPreviewLandscape.loginCheckOnlineLand;
		AutoCaptureSpinView.loginCheck = false;
		ProductSpinView.loginCheckProduct = false;
		SpinViewAllCapture.loginCheckSpinViewAll = false;
		SpinViewLandscape.loginCheckSpinViewAll = false;
		VideoCaptureSpinView.loginCheckV = false;
		OnlineSpinPreview.loginCheckOnline = false;
		OnlineSpinPreviewLandscape.loginCheckOnlineLand = false;
		// Home is started with CLEAR_TOP, which closes the screens above an existing Home; in
		// every case this screen then finishes.
		if (!asked) {
			Intent intent = new Intent(SignInSignUp.this, HomeActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}
		finish();
	}

	@Override
	public void onBackPressed() {
		// Back leaves without signing in, by the same path that a successful sign-in takes.
		goOn();
	}
}
