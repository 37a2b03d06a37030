/*
 * Bundles one request's context, property map, method name, URL and progress text.
 * WebServiceCommunicatorJSON uses the context and progress text for its progress dialog and posts
 * the property map to the URL. getJSONObject merges the method name and the properties into one
 * JSON object.
 */
package com.quadavik.spinimation.servercommunication;

import android.content.Context;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ServerJSONRequestParams {
	/* instance variables */
	private Context _context = null;
	private HashMap<String, String> _properties = null;
	private String _methodName = null;
	private String _url = null;
	private String _progressMsg = "Please wait...";

	public ServerJSONRequestParams(Context context, HashMap<String, String> properties, String methodName,String url, String progressMsg){
		this._context = context;
		this._properties = properties;
		this._methodName = methodName;
		this._url = url;		
		this._progressMsg = progressMsg;
	}
	
	/** This will return context that is passed from calling class. */
	public Context getContext() {
		return _context;
	}

	/* Will return the Progress Message* */
	public String getProgessMsg(){
		return _progressMsg; 
	}

	/* Will return the Action Name for the JSON. */
	public String getJSONAction(){
		return this._methodName;
	}

	/* Will return a JSONObject built from the method name with the name value pairs added to it. */
	public JSONObject getJSONObject(){
		JSONObject request = null;
		
		try{
			//starting the JSON with the method name, as the requests' "methodName" field.
			request = new JSONObject().put("methodName", this._methodName);
			
			//adding the name value pairs to the JSON.
			Object[] keys = this._properties.keySet().toArray();
			for (int i = 0, len = keys.length; i < len; i++) {
				request.put(((String)keys[i]),this._properties.get(keys[i]));
			}
		}catch (JSONException e){
			e.printStackTrace();
		}
		return request;
	}

	/** Will return current requested URL. */
	public String getUrl(){
		return _url; 
	}

	/** Will return the request properties. */
	public HashMap<String,String> getProperties(){
		// Returns the stored map itself, so changes the caller makes before the request thread
		// reads it show up in the posted pairs.
		return _properties; 
	}

}
