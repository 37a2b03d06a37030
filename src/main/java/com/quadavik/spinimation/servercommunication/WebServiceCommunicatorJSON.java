/*
 * Posts JSON web requests on background threads and routes each outcome. callJSONWebservice shows
 * a progress dialog, posts the request's properties as form pairs, and reads the reply's
 * "Response" string. handleResponse then sends failures and ErrorMessage replies to _handler as
 * alerts, passes other replies to every registered IServerResponse, and deregisters the calling
 * context. Callers register before calling and must pass a context that implements
 * IServerResponse.
 */
package com.quadavik.spinimation.servercommunication;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.quadavik.spinimation.constants.Constants;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class WebServiceCommunicatorJSON implements WebServiceDetails {
	
	/**
	 * Created on the first getInstance call and shared by all callers, so _context and
	 * _isFinishForFailResponse hold the values of the latest call.
	 */
	private static WebServiceCommunicatorJSON ref = null;
	private Context _context;
	private boolean _isFinishForFailResponse;
	private JSONParser jasonParse = null;
	/**
	 * A Vector accepts duplicates, so a listener registered twice is called twice per reply, and
	 * removeElement drops only one copy.
	 */
	private Vector<IServerResponse> _iCallBack = new Vector<IServerResponse>();
	private ProgressDialog _progressDialog=null;

	public static WebServiceCommunicatorJSON getInstance() {
		if (ref == null)
			ref = new WebServiceCommunicatorJSON();
		return ref;
	}

	/* Will call service. */
	public void callJSONWebservice(Context context,final ServerJSONRequestParams params, int processID, boolean isFinishForFailResponse) {

		if(_progressDialog!=null && _progressDialog.isShowing())
			_progressDialog.cancel();
		_progressDialog = ProgressDialog.show(params.getContext(), "", params.getProgessMsg());

		this._context = context;
		_isFinishForFailResponse = isFinishForFailResponse;

		final int processid = processID;

		new Thread(new Runnable() {
			// this request's own dialog: a later request replaces the shared field before this one ends
			private final ProgressDialog _progressDialog = WebServiceCommunicatorJSON.this._progressDialog;

			@Override
			public void run() {
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				Object[] keys = params.getProperties().keySet().toArray();
				for (int i = 0, len = keys.length; i < len; i++)
					nameValuePairs.add(new BasicNameValuePair(((String) keys[i]),(params.getProperties().get(keys[i]))));
				
				// Each request gets a fresh thread, so prepare runs once per thread. The Dialog
				// that Constants.showAlertDialog creates on this thread needs that Looper.
				Looper.prepare();
				jasonParse = new JSONParser();
				JSONObject json = jasonParse.getJSONFromUrl(params.getUrl(),nameValuePairs);
				try {
					// getString throws JSONException when "Response" is missing. The catch turns
					// that into an empty reply, which leads to the connection-failure alert.
					if(json.getString("Response")!=null){
						String response =json.getString("Response");
						_progressDialog.cancel();
						handleResponse(response, processid);
					}else{
						Constants.showAlertDialog("Error","Server Communication failed.",WebServiceCommunicatorJSON.this._context,"Ok");
						_progressDialog.cancel();
					}
				} catch (JSONException e) {
					handleResponse("", processid);
					_progressDialog.cancel();
					e.printStackTrace();
				}
			}
		}).start();
	}
	
	/**
	 * Created with no Looper argument, so it binds to the thread that builds the singleton. The
	 * alerts below run there, not on the request thread.
	 */
	public  Handler _handler = new Handler()  {
		 @Override  
		 public void handleMessage(Message msg)    
		 {  
			 switch(msg.arg1){
			 case Constants.WEB_CONNECTION_FAILURE:
				 AlertDialog.Builder alertbox = new AlertDialog.Builder(_context);
	             alertbox.setMessage(Constants.MSG_SERVER_COMMUNICATION_FALIURE);
	             alertbox.setTitle(Constants.DIALOG_TITLE_ERROR);
	             // When the caller asked for it, OK finishes _context, which must then be an
	             // Activity.
	             alertbox.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
	                         @Override
	                         public void onClick(DialogInterface arg0, int arg1) {
		                                //on click of dialog button close the activity if requested
		                                if(_isFinishForFailResponse){
		                                	((Activity)_context).finish();
		                                }
	                         }
	             });
	             alertbox.show();
		             break;
		     
			 case Constants.WEB_CONNECTION_SUCCESS_WITH_ERROR_MESSAGE:
				 Constants.showAlertDialog("Error",(String)msg.obj,WebServiceCommunicatorJSON.this._context,"Ok");
		         break;
			 }
		 }
	 };

	 /* Will handle the response from the server. */
    private void handleResponse(String response,int processID){
		Message msg = new Message();
		String errorMessage = Constants.TAG_ERRORMESSAGE;
		// An empty reply, which is also what a missing "Response" key produces, counts as a
		// connection failure.
		if(response.length()==0){
			msg.arg1=Constants.WEB_CONNECTION_FAILURE;
			_handler.sendMessage(msg);
		} else if(response.contains(errorMessage)){
			msg.arg1=Constants.WEB_CONNECTION_SUCCESS_WITH_ERROR_MESSAGE;
			// Takes the text from one character after the tag name up to the first "</". For
			// "<ErrorMessage>Bad login</ErrorMessage>" that is indexes 14 to 23, giving "Bad
			// login".
			String errorMsg=response.substring((response.indexOf(errorMessage)+(errorMessage.length()+1)),response.indexOf("</"));
			msg.obj=errorMsg;
			_handler.sendMessage(msg);
		} else
			notifyRegisteredUser(response,processID);

		// Runs on every outcome, so the calling context is removed after each reply. _context must
		// implement IServerResponse or the cast throws.
		deRegisterForServerResponse((IServerResponse)_context);
	}
	
	public void registerForServerResponse(IServerResponse callback) {
		_iCallBack.addElement(callback);

	}

	public void deRegisterForServerResponse(IServerResponse callback) {
		_iCallBack.removeElement(callback);
	}

	private void notifyRegisteredUser(String response, int processid) {
		Enumeration<IServerResponse> enumeration = _iCallBack.elements();

		while (enumeration.hasMoreElements()) {
			IServerResponse callback = enumeration
					.nextElement();
			callback.serverResponse(response, processid);
		}
	}
}
