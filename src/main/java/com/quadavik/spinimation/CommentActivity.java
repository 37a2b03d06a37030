/*
 * Lists the comments on one media item and lets the signed-in user add or delete comments through
 * a JSON web service. Each action registers this activity as the listener on the shared
 * WebServiceCommunicatorJSON and sends a request tagged with a process id. The reply comes back
 * through serverResponse, which hands it to a Handler so parsing and list updates happen there.
 * After a successful add or delete the whole list is fetched again rather than patched locally. A
 * wake lock keeps the screen on from creation until the activity stops, and is taken again on
 * restart.
 */
package com.quadavik.spinimation;

import android.app.ListActivity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.quadavik.spinimation.alladapters.CommentAdapter;
import com.quadavik.spinimation.alladapters.CommentItem;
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

public class CommentActivity extends ListActivity implements IServerResponse
{

	private ListView commentList = null;
	/**
	 * Created only when a non-empty comment list arrives, so it stays null until the first such
	 * reply.
	 */
	private CommentAdapter adpter = null;
	/**
	 * Backing list handed to every adapter; it is cleared before each fetch and refilled from the
	 * reply.
	 */
	private ArrayList<CommentItem> serverData = null;
	private Button btnCross = null;
	private String strMediaId = null;
	/**
	 * Sent with add and delete requests and given to the adapter along with the rows.
	 */
	private String strUserId = null;
	private EditText edAddComment = null;
	private Button btnComment = null;
	private PowerManager.WakeLock wakeLock;
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.commnets_activity);
		
		// The lock turns the screen on when acquired and keeps it on briefly after release; it is
		// held until onStop.
		final PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "MyWakeLock");
		wakeLock.acquire();
		
	
		// Read once here and reused by every request this screen sends.
		strMediaId = getIntent().getStringExtra("mediaID");
		strUserId = SharedUserPrefs.getSharedPrefData(this, "selfUserId");
		edAddComment = (EditText) findViewById(R.id.ed_addComment);
		
		btnComment = (Button) findViewById(R.id.btn_add_commnet);
		btnComment.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View arg0) 
			{
				String strComment = edAddComment.getText().toString();
				// Whitespace-only input counts as empty and shows an alert, but non-empty text is
				// sent untrimmed.
				if(strComment.trim().length() > 0)
				{
					callWebServiceToAddComment(strComment);
				}
				else
				{
					Constants.showAlertDialog("Error", "Please enter a comment.", CommentActivity.this, "Ok");
				}
			}
		});
		
		
		
		btnCross = (Button) findViewById(R.id.btn_cancel);
		btnCross.setOnClickListener(new View.OnClickListener() 
		{
			
			@Override
			public void onClick(View arg0) 
			{
				// Besides finishing, this resets static resume flags on both preview activities;
				// the back key is disabled, so this button is the only way out.
				finish();
				
				OnlineSpinPreview.resumeHasRunPot = false;
				OnlineSpinPreviewLandscape.resumeHasRun = false;
				
				
			}
		});
		// Must exist before callWebserviceForComments runs, because that method reads its size.
		serverData = new ArrayList<CommentItem>();
		
		commentList = getListView();
		
		
		
		// adpter is still null here, which works only because serverData is empty and the clearing
		// branch is skipped.
		callWebserviceForComments();
		
	}

	
	private void callWebserviceForComments() 
	{
		if(NetworkAvailablity.chkStatus(this))
		{
			// Empties the old rows so the reply fills an empty list, e.g. after adding to 3
			// comments the list drops to 0 and then refills with 4; adpter is set whenever rows
			// exist, since both are filled in the same handler branch.
			if(serverData.size() > 0)
			{
				serverData.clear();
				adpter.notifyDataSetChanged();

			}
			
			// Registering before every call makes the shared communicator deliver this reply to
			// this activity; each request method repeats it.
			WebServiceCommunicatorJSON.getInstance().registerForServerResponse(this);

			HashMap<String, String> properties = new HashMap<String, String> ();
			
			properties.put("media_id", strMediaId);
			properties.put("methodName", "getCommentByMediaId");

			
			
			ServerJSONRequestParams prams = new ServerJSONRequestParams(	this, properties, "getChildMedia", "http://203.0.113.10/webService.php", "Please wait....");
			WebServiceCommunicatorJSON.getInstance().callJSONWebservice(this, prams, Constants.PID_WS_GETALL_COMMENTS, false);
		}
		else
		{
			Constants.showAlertDialog("Error", "No Network Connection. Please try later.", this, "Ok");
		}
		
		
		
	}


	private void callWebServiceToAddComment(String strComment) 
	{
		if(NetworkAvailablity.chkStatus(this))
		{
			WebServiceCommunicatorJSON.getInstance().registerForServerResponse(this);

			HashMap<String, String> properties = new HashMap<String, String> ();

			properties.put("media_id", strMediaId);
			properties.put("comment", strComment);
			properties.put("user_id", strUserId);
			properties.put("methodName", "addCommentToMedia");



			ServerJSONRequestParams prams = new ServerJSONRequestParams(	this, properties, "getChildMedia", "http://203.0.113.10/webService.php", "Please wait....");
			WebServiceCommunicatorJSON.getInstance().callJSONWebservice(this, prams, Constants.PID_WS_ADD_COMMENT, false);
		}
		else
		{
			Constants.showAlertDialog("Error", "No Network Connection. Please try later.", this, "Ok");
		}
		
		
	}

	
	/**
	 * Sends a delete for one comment id together with the media and user ids; the reply is handled
	 * under PID_WS_DELETE_COMMENT.
	 */
	public void callWebServiceForDelete(String CommentID)
	{
		if(NetworkAvailablity.chkStatus(this))
		{
			WebServiceCommunicatorJSON.getInstance().registerForServerResponse(this);

			HashMap<String, String> properties = new HashMap<String, String> ();

			properties.put("media_id", strMediaId);
			properties.put("comment_id", CommentID);
			properties.put("user_id", strUserId);
			properties.put("methodName", "deleteComment");



			ServerJSONRequestParams prams = new ServerJSONRequestParams(	this, properties, "getChildMedia", "http://203.0.113.10/webService.php", "Please wait....");
			WebServiceCommunicatorJSON.getInstance().callJSONWebservice(this, prams, Constants.PID_WS_DELETE_COMMENT, false);
		}
		else
		{
			Constants.showAlertDialog("Error", "No Network Connection. Please try later.", this, "Ok");
		}
		
	}
	
	
	@Override
	public void serverResponse(String response, int processid) 
	{
		// The process id travels in arg2 and the raw JSON text in obj.
		Message msg = new Message();
		msg.arg2 = processid;
		msg.obj = response;
		_handler.sendMessage(msg);
	}

	// Handles server responses on the UI thread: 107 = comment list, 108 = add comment, 109 = delete comment
	private Handler _handler = new Handler()
	{
		// Overriding dispatchMessage instead of handleMessage sends every message straight here.
		public void dispatchMessage(Message msg)
		{
			String info = (String)msg.obj;
			switch (msg.arg2) 
			{
			case Constants.PID_WS_GETALL_COMMENTS:
				
				try 
				{
					JSONArray rootArray = new JSONArray(info);
					// An empty array sets no adapter, so the list already cleared before the
					// request stays empty.
					if(rootArray.length() > 0)
					{
						for(int i=0; i<rootArray.length(); i++)
						{
							JSONObject jsonObject = rootArray.getJSONObject(i);
							
							String commentID 		= jsonObject.getString("comment_id");
							String comment 			= jsonObject.getString("comment");
							String username 		= jsonObject.getString("user_name");
							String dateTime 		= jsonObject.getString("date");
							String Image 			= jsonObject.getString("user_image");
							String userId 			= jsonObject.getString("user_id");
							
							CommentItem singleItem = new CommentItem(commentID, comment, username, dateTime, Image, userId);
							serverData.add(singleItem);
						}
						
						// A new adapter is built on each non-empty fetch around the same
						// serverData list.
						adpter = new CommentAdapter(CommentActivity.this, serverData, strUserId);
				        commentList.setAdapter(adpter);
					}
					
				} 
				catch (JSONException e) 
				{
					e.printStackTrace();
					// Rows parsed before the error stay in serverData, but no new adapter is set
					// for them.
					Constants.showAlertDialog("Error", Constants.MSG_SERVER_COMMUNICATION_FALIURE, CommentActivity.this, "Ok");
				}
		        
		        
				break;
			case Constants.PID_WS_ADD_COMMENT:
				
				try 
				{
					JSONArray jsonArray = new JSONArray(info);
					// The reply must be an array whose first object holds "error" and "is_insert";
					// a missing key throws and is only logged.
					JSONObject jsonObject = jsonArray.getJSONObject(0);
					
					String error = jsonObject.getString("error");
					String isinsert = jsonObject.getString("is_insert");
					// Only the exact string "Yes" counts as success, which clears the input and
					// reloads the list.
					if(isinsert.equals("Yes"))
					{
						edAddComment.setText("");
						callWebserviceForComments();
					}
					
					
					// Checked separately from success, so a reload and an error alert can both
					// happen.
					if(error.length() > 0)
					{
						Constants.showAlertDialog("Error", error, CommentActivity.this, "Ok");
					}
				} 
				catch (JSONException e) 
				{
					e.printStackTrace();
				}
				
				
				break;
			case Constants.PID_WS_DELETE_COMMENT:
				try 
				{
					JSONArray jsonArray = new JSONArray(info);
					JSONObject jsonObject = jsonArray.getJSONObject(0);
					
					String error = jsonObject.getString("error");
					// Deletion replies use the key "isDelete", unlike "is_insert" for adds.
					String isDelete = jsonObject.getString("isDelete");
					if(isDelete.equals("Yes"))
					{
						Constants.showToast(CommentActivity.this, "Comment Deleted.");
						callWebserviceForComments();
					}
					
					
					if(error.length() > 0)
					{
						Constants.showAlertDialog("Error", error, CommentActivity.this, "Ok");
					}
				} 
				catch (JSONException e) 
				{
					e.printStackTrace();
				}
				
				break;

			default:
				break;
			}
		}
	};
	
	
	/**
	 * Left empty so the back key does nothing.
	 */
	@Override
	public void onBackPressed()
	{
	
	}
	
	@Override
    protected void onStop() 
	{
    	super.onStop();
    	// The check avoids releasing a lock that is not held, which Android rejects with an
    	// exception for a reference-counted wake lock.
    	if (wakeLock.isHeld())
    	{
    		wakeLock.release();
    	}
    }

	@Override
	protected void onRestart()
	{
		super.onRestart();
		// Pairs with the release in onStop; onRestart only follows onStop, so the lock is held
		// once again.
		wakeLock.acquire();
	}
}
