/*
 * Shows a captured spin as an animation the user can scrub through or play in one ImageView, and
 * lets the user upload it or delete it. A spin is a numbered series of JPEG frames on external
 * storage. onCreate reads the spin's name and frame count from the launching intent and loads the
 * frames on a background thread. Touch moves pick a frame by finger X, and the play button starts
 * a thread that steps through frames until imageTime is cleared. Sharing checks login and account
 * status with the server, then collects details in a dialog and uploads every frame; replies come
 * back through serverResponse to _handler.
 */
package com.quadavik.spinimation;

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
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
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
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SpinViewLandscape extends Activity implements View.OnClickListener,
        IServerResponse {

    /**
     * Last touch X in pixels, kept only to derive valX.
     */
    private int currentX = 0;
    /**
     * Index of the frame shown during playback; setImageInImageView wraps it within imageArray.
     */
    private int imageCount = 0;
    private ImageView imageView = null, panImage;
    /**
     * Frames of the spin in display order, filled once by showImageMethod; index 0 is the first
     * child file.
     */
    private ArrayList<Drawable> imageArray = null;
    /**
     * Every file path that backHome deletes: each frame's child path, followed by the parent and
     * video-parent paths, which are repeated once per frame.
     */
    private ArrayList<String> dltArray = null;
    /**
     * Reused for each child frame file in turn, both while loading and while uploading.
     */
    private File chidren = null;
    private Button img_Arrow, img_Share, img_Delete, back_home;
    /**
     * True while the share and delete buttons are shown; the arrow button toggles it.
     */
    private boolean bottonFlag = false;
    private String userId = null;
    private EditText spinName = null, spinTag = null, spinDesciption = null;
    private CheckBox privateCheck;
    private String spin_Name, spin_Tag, spin_Description, isPrivate;
    private String allImages = null;
    private String filname = null;
    private int count;
    private ImageButton playBtn;
    /**
     * Playback flag, written on the UI thread and read in the playback thread's loop; volatile so
     * the loop sees the change and stops.
     */
    private volatile boolean imageTime = false;
    /**
     * Screen width in pixels, divided into one slice per frame for touch scrubbing.
     */
    private long disWidth = 0;
    private int valX = 0;
    private ProgressDialog pd;
    /**
     * Size sent with an upload; it holds the last frame's size, always 480 and 360 because every
     * frame is scaled to that.
     */
    private String img_height, img_width;
    private PowerManager.WakeLock wakeLock;
    /**
     * Static so other screens can read it; set to true just before this screen sends a logged-out
     * user to SignInSignUp.
     */
    public static boolean loginCheckSpinViewAll = false;
    /**
     * Playback delay in tenths of a second, read from the isSeekBarTime setting; SplashScreen
     * makes it default to 1.
     */
    private int playTimeValve;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.spin_view_all_capture);
        PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
        // A full wake lock keeps the screen on at full brightness while a spin is viewed; onStop
        // releases it and onRestart takes it again.
        wakeLock = pm.newWakeLock((PowerManager.FULL_WAKE_LOCK
                | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE),
                "MyWakeLock");
        wakeLock.acquire();
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        disWidth = size.x;
        pd = new ProgressDialog(this);
        pd.setCancelable(false);
        pd.setMessage("Please wait..");

        String playTime = SharedUserPrefs.getSharedPrefData(this, "isSeekBarTime");
        // Throws NumberFormatException if the setting is not a plain integer.
        playTimeValve = Integer.valueOf(playTime);
        imageView = (ImageView) findViewById(R.id.full_image_view);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        panImage = (ImageView) findViewById(R.id.imageview_pan_all_spin);

        imageArray = new ArrayList<Drawable>();
        dltArray = new ArrayList<String>();
        allImages = "";

        img_Arrow = (Button) findViewById(R.id.img_arrow_spin_view);
        img_Arrow.setOnClickListener(this);

        img_Share = (Button) findViewById(R.id.img_share_spin_view);
        img_Share.setOnClickListener(this);

        img_Delete = (Button) findViewById(R.id.img_delete_spin_view);
        img_Delete.setOnClickListener(this);

        back_home = (Button) findViewById(R.id.back_home);
        back_home.setOnClickListener(this);

        playBtn = (ImageButton) findViewById(R.id.btn_play_view_all_spin);
        playBtn.setOnClickListener(this);
        Intent i = getIntent();
        // The id extra has the form name_N.jpg; for "abc_12.jpg", split gives ["abc", "12.jpg"],
        // so count becomes 12 and filname becomes "abc". Frames are then children/abc_0.jpg to
        // abc_11.jpg, and the parent images are abc_12.jpg.
        String[] nameid = i.getExtras().getString("id").split("_");
        String suffix = nameid[1].replaceAll(".jpg", "");
        count = Integer.parseInt(suffix);
        filname = nameid[0];
        // The progress dialog cannot be cancelled, so the user waits until showImageMethod
        // dismisses it after every frame has been read.
        pd.show();
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                showImageMethod();
            }
        });
        t.start();
    }

    /**
     * Runs on a worker thread: it decodes every child frame into imageArray and records each path
     * for deletion, then shows frame 0 on the UI thread. A frame that cannot be read is added as
     * whatever createFromPath returns, which keeps the frame indexes aligned with the file
     * numbers.
     */
    private void showImageMethod() {
        File image_Parent = new File(Environment.getExternalStorageDirectory() + "/Spinimation/parent/"
                + filname + "_" + count + ".jpg");
        File video_Parent = new File(Environment.getExternalStorageDirectory() + "/Spinimation/videoParent/"
                + filname + "_" + count + ".jpg");
        // The parent and video-parent paths stay the same on each pass, so dltArray gets them
        // count times; File.delete returns false once the file is gone, so the repeats delete
        // nothing more.
        for (int j = 0; j < count; j++) {
            chidren = new File(Environment.getExternalStorageDirectory() + "/Spinimation/children/"
                    + filname + "_" + j + ".jpg");
            Drawable image = Drawable.createFromPath(chidren.getAbsolutePath());
            imageArray.add(image);
            String path = chidren.getAbsolutePath();
            String pathImageParent = image_Parent.getAbsolutePath();
            String pathVideoParent = video_Parent.getAbsolutePath();

            dltArray.add(path);
            dltArray.add(pathImageParent);
            dltArray.add(pathVideoParent);

        }
        pd.dismiss();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                imageView.setImageDrawable(imageArray.get(0));
            }
        });

    }

    /**
     * Scrubs by finger position: the screen is split into equal slices, one per frame, and the
     * slice under the finger picks the frame. With a width of 1080 and 12 frames, each slice is 90
     * px, so x=455 gives 455/90=5 and frame 5 is shown. Any touch also hides the pan hint and
     * stops playback.
     */
    public boolean onTouchEvent(MotionEvent event) {
        panImage.setVisibility(View.INVISIBLE);
        // Clearing the flag ends the playback thread's loop after its current sleep.
        if (imageTime) {
            imageTime = false;
        }
        int sliceWidth = (int) (disWidth / imageArray.size());
        currentX = (int) event.getX();
        valX = currentX / sliceWidth;
        switch (event.getAction()) {
            // When the first finger touches the screen
            case MotionEvent.ACTION_DOWN:

                break;
            // When the first finger leaves the screen
            case MotionEvent.ACTION_UP:

                break;
            // When a finger moves across the screen, show the frame for its X position
            case MotionEvent.ACTION_MOVE:
                // Integer division can give an index one past the end at the right edge, when the
                // width does not divide evenly; this check skips that case.
                if (imageArray.size() > valX) {
                    imageView.setImageDrawable(imageArray.get(valX));
                }

                break;
        }
        // Returning false tells the framework the event is not consumed here.
        return false;
    }

    /**
     * Steps one frame and wraps at both ends: with 12 frames, forward from 11 goes to 0 and back
     * from 0 goes to 11.
     */
    private void setImageInImageView(Boolean isForwaward) {
        if (isForwaward) {
            imageCount++;
            if (imageCount >= imageArray.size()) {
                imageCount = 0;
            }
            imageView.setImageDrawable(imageArray.get(imageCount));
        } else {
            imageCount--;
            if (imageCount < 0) {
                imageCount = imageArray.size() - 1;
            }
            imageView.setImageDrawable(imageArray.get(imageCount));
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_home:
                // Empties the in-memory frame list but leaves the files on disk, unlike the delete
                // path.
                arrayFileClean(imageArray);
                Intent intent = new Intent(getApplicationContext(), LibraryActivity.class);
                startActivity(intent);
                finish();
                break;

            case R.id.img_arrow_spin_view:

                // The first press rotates the arrow and slides share and delete in from 50 px
                // above; the second press rotates the arrow back and hides them.
                if (bottonFlag == false) {
                    bottonFlag = true;

                    Animation animation = AnimationUtils.loadAnimation(this, R.anim.rotate_around_center_point);
                    animation.setFillAfter(true);
                    img_Arrow.startAnimation(animation);

                    TranslateAnimation slide = new TranslateAnimation(0, 0, -50, 0);
                    slide.setDuration(500);
                    slide.setFillAfter(true);

                    img_Share.startAnimation(slide);
                    img_Share.setVisibility(View.VISIBLE);

                    img_Delete.startAnimation(slide);
                    img_Delete.setVisibility(View.VISIBLE);
                } else {

                    bottonFlag = false;

                    Animation animation = AnimationUtils.loadAnimation(this, R.anim.rotate_around_center_point_first);
                    animation.setFillAfter(true);
                    img_Arrow.startAnimation(animation);

                    // A translation from 0 to 0 does not move the buttons; the GONE visibility
                    // below is what hides them.
                    TranslateAnimation slide = new TranslateAnimation(0, 0, 0, 0);
                    slide.setDuration(500);
                    slide.setFillAfter(true);

                    img_Share.startAnimation(slide);
                    img_Share.setVisibility(View.GONE);

                    img_Delete.startAnimation(slide);
                    img_Delete.setVisibility(View.GONE);
                    img_Arrow.setVisibility(View.VISIBLE);
                }
                break;

            case R.id.img_share_spin_view:
                String islogin = SharedUserPrefs.getSharedPrefData(this, "isLogIn");
                String isloginFb = SharedUserPrefs.getSharedPrefData(this, "isLogInFb");
                // A user counts as logged out only when both the app login and the Facebook login
                // read "no"; SplashScreen writes those defaults.
                if (islogin.equals("no") && isloginFb.equals("no")) {
                    loginCheckSpinViewAll = true;
                    Intent i = new Intent(this, SignInSignUp.class);
                    startActivity(i);
                } else {
                    // Both login types use the same stored selfUserId before the account status is
                    // checked.
                    if (islogin.equals("yes")) {
                        userId = SharedUserPrefs.getSharedPrefData(this, "selfUserId");
                        callWebServiceCheckStatus();
                    } else if (isloginFb.equals("yes")) {
                        userId = SharedUserPrefs.getSharedPrefData(this, "selfUserId");
                        callWebServiceCheckStatus();
                    }
                }
                break;

            case R.id.img_delete_spin_view:
                // Only shows the confirmation here; the actual delete runs when the dialog's
                // second button reports its click to this listener under dialog_btn_second.
                Constants.showDoubleBtnDialog("Message", "Are you sure want to delete the spin?", this, "Cancel",
                        "Delete");
                break;

            case R.id.btn_play_view_all_spin:
                // The play button toggles playback; each start creates a new playback thread.
                if (!imageTime) {
                    imageTime = true;
                    playBtnImage();
                } else if (imageTime) {
                    imageTime = false;
                }
                break;

            // Click from the shared double-button dialog: it dismisses that dialog, then deletes
            // the spin's files and goes back to the library.
            case R.id.dialog_btn_second:
                Constants.dialogDoubleBtnDialog.dismiss();
                backHome();

                break;
        }
    }

    /**
     * Removes entries from the end back to index 0, which empties the list without shifting the
     * remaining entries. An empty list returns at once.
     */
    public void arrayFileClean(ArrayList<Drawable> arrayName) {

        if (arrayName.size() > 0) {
            for (int i = arrayName.size() - 1; i >= 0; i--) {
                arrayName.remove(i);// this will remove image from my array
            }

        } else {
            return;
        }

    }

    /**
     * Deletes every recorded frame, parent and video-parent file, clears the frames in memory, and
     * returns to the library, finishing this screen so it cannot be returned to.
     */
    public void backHome() {
        for (String strPath : dltArray) {

            File delFile = new File(strPath);
            delFile.delete();
        }
        arrayFileClean(imageArray);
        Intent intent = new Intent(getApplicationContext(), LibraryActivity.class);
        startActivity(intent);
        finish();

    }

    /**
     * Upload-details dialog: the right button reads the name, tag, description and private flag
     * into fields and uploads only if a name was typed; the dialog closes either way.
     */
    private void openDialog() {

        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.send_dialog);
        dialog.setCancelable(false);
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        spinName = (EditText) dialog.getWindow().findViewById(R.id.spin_name);
        spinTag = (EditText) dialog.getWindow().findViewById(R.id.spin_tag);
        spinDesciption = (EditText) dialog.getWindow().findViewById(R.id.description);
        privateCheck = (CheckBox) dialog.getWindow().findViewById(R.id.checkbox_setprivate);

        ImageButton btnCross = (ImageButton) dialog.getWindow().findViewById(R.id.send_cross);
        ImageButton btnRight = (ImageButton) dialog.getWindow().findViewById(R.id.send_right);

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
                if (privateCheck.isChecked()) {
                    // The private checkbox becomes spin_type "1", otherwise "0".
                    isPrivate = "1";
                } else {
                    isPrivate = "0";
                }
                if (spin_Name.length() > 0) {
                    callWebServiceSendSpin();
                } else {
                    Constants.showAlertDialog("Error", "Can not upload without spin name",
                            SpinViewLandscape.this, "Ok");
                }
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    // *****************************************Handler Method***************************************************//
    private Handler _handler = new Handler() {
        // Overrides dispatchMessage instead of handleMessage, so every message is handled here.
        // The handler is created with the activity, on the main thread, so replies are parsed and
        // dialogs shown on that thread. arg2 carries the process id and obj carries the raw
        // response text.
        public void dispatchMessage(Message msg) {
            String info = (String) msg.obj;

            switch (msg.arg2) {
            case Constants.PID_WS_SAVE_MEDIA_SPIN:

                try {
                    // Expects {"Response":[{"saveMediaSpinResponse":{"error":...}}]}; an empty
                    // error string means success, and the success dialog's button returns to the
                    // library.
                    JSONObject responseObj = new JSONObject(info);
                    JSONArray jsonArray = responseObj.getJSONArray("Response");
                    JSONObject parentObj = jsonArray.getJSONObject(0);
                    JSONObject saveResponse = parentObj.getJSONObject("saveMediaSpinResponse");
                    String ChkError = saveResponse.getString("error");
                    if (saveResponse.length() > 0 && ChkError.length() == 0) {
                        showSingleBtnDialog("Spin uploaded to server successfully.", SpinViewLandscape.this, "Ok", true);
                    } else {
                        showSingleBtnDialog(saveResponse.getString("error"), SpinViewLandscape.this, "Ok", false);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A malformed reply shows the generic communication-failure message, and the
                    // user stays on this screen.
                    showSingleBtnDialog(Constants.MSG_SERVER_COMMUNICATION_FALIURE, SpinViewLandscape.this, "Ok", false);
                }
                break;
            case Constants.PID_WS_CHECK_STATUS:
                try {
                    // Expects an array whose first object has is_expire; only the exact value "No"
                    // opens the upload dialog, and any other value shows the upgrade notice.
                    JSONArray jsonArray = new JSONArray(info);
                    JSONObject parentObj = jsonArray.getJSONObject(0);
                    String status = parentObj.getString("is_expire");
                    if (status.equals("No")) {
                        openDialog();
                    } else {
                        showSingleBtnDialog(
                                "Please visit www.upgradeplans.example and upgrade your plan to unlock many "
                                        + "more cool features.", SpinViewLandscape.this, "Ok", false);
                    }
                } catch (JSONException e) {
                    // A malformed status reply is only logged, so nothing happens on screen.
                    e.printStackTrace();
                }

                break;
            default:
                break;
            }

        }
    };

    @Override
    public void serverResponse(String response, int processid) {
        Message msg = new Message();
        msg.arg2 = processid;
        msg.obj = response;
        _handler.sendMessage(msg);

    }

    private void callWebServiceCheckStatus() {
        if (NetworkAvailablity.chkStatus(this)) {
            // Registers this activity for the reply before the call, so serverResponse receives it
            // under PID_WS_CHECK_STATUS.
            WebServiceCommunicatorJSON.getInstance().registerForServerResponse(this);
            HashMap<String, String> properties = new HashMap<String, String>();
            properties.put("user_id", userId);
            properties.put("methodName", "getUserType");
            ServerJSONRequestParams prams = new ServerJSONRequestParams(this, properties, "getUserType",
                    "http://203.0.113.10/webService.php", "Check status....");
            ;
            WebServiceCommunicatorJSON.getInstance().callJSONWebservice(this, prams, Constants.PID_WS_CHECK_STATUS, false);
        } else {
            Constants.showAlertDialog("Error", "No Network Connection. Please try later.",
                    SpinViewLandscape.this, "Ok");
        }

    }

    /**
     * Builds the upload, one frame at a time: decode the child file, scale it to 480x360, draw it
     * on a new ARGB canvas with the watermark, compress to JPEG at quality 90 and Base64-encode
     * it. The encodings are joined with "$#" between them, so three frames give A$#B$#C. This runs
     * on the thread that calls it, which is the dialog click.
     */
    private void callWebServiceSendSpin() {
        if (NetworkAvailablity.chkStatus(this)) {
            WebServiceCommunicatorJSON.getInstance().registerForServerResponse(this);
            HashMap<String, String> properties = new HashMap<String, String>();

            // start from an empty media list so a retried upload does not resend earlier frames
            allImages = "";
            for (int i = 0; i < count; i++) {
                chidren = new File(Environment.getExternalStorageDirectory() + "/Spinimation/children/"
                        + filname + "_" + i + ".jpg");
                Bitmap bitmapImage = Bitmap.createScaledBitmap(
                        BitmapFactory.decodeFile(chidren.getAbsolutePath()), 480, 360, false);
                int w = bitmapImage.getWidth();
                int h = bitmapImage.getHeight();
                img_width = String.valueOf(w);
                img_height = String.valueOf(h);
                Bitmap mBackground = Bitmap.createBitmap(480, 360, Bitmap.Config.ARGB_8888);

                Bitmap mTopImage = BitmapFactory.decodeResource(getResources(),
                        R.drawable.watermark);
                // A 156x27 watermark placed at (310,325) ends at x=466 and y=352, inside the
                // 480x360 frame near its bottom-right corner.
                mTopImage = Bitmap.createScaledBitmap(mTopImage, 156, 27, true);

                Canvas mCanvas = new Canvas(mBackground);
                mCanvas.drawBitmap(bitmapImage, 0, 0, null);
                mCanvas.drawBitmap(mTopImage, 310, 325, null);

                BitmapDrawable mBitmapDrawable = new BitmapDrawable(getResources(), mBackground);

                // getBitmap returns the same bitmap as mBackground, so recycling mNewSaving below
                // frees the canvas bitmap.
                Bitmap mNewSaving = mBitmapDrawable.getBitmap();

                ByteArrayOutputStream bao = new ByteArrayOutputStream();
                mNewSaving.compress(Bitmap.CompressFormat.JPEG, 90, bao);
                byte[] ba = bao.toByteArray();
                /******************** Getting Base64 String ****************************/
                String baseString = Base64.encodeBytes(ba);
                // The separator goes before every frame except the first, so there is no leading
                // or trailing "$#".
                if (i > 0) {
                    allImages = allImages.concat("$#");
                }
                allImages = allImages.concat(baseString);
                // Recycles each frame's bitmaps inside the loop, so only one frame's pixels are
                // held at a time.
                bitmapImage.recycle();
                mNewSaving.recycle();
            }

            /*************************** Params **********************************/
            properties.put("user_id", userId);
            properties.put("img_height", img_height);
            properties.put("img_width", img_width);
            properties.put("spin_name", spin_Name);
            properties.put("spin_tag", spin_Tag);
            properties.put("spin_desc", spin_Description);
            properties.put("spin_type", isPrivate);
            properties.put("media", allImages);
            properties.put("methodName", "saveMediaSpinBase64");
            ServerJSONRequestParams prams = new ServerJSONRequestParams(this, properties, "saveMediaSpinBase64",
                    "http://203.0.113.10/webService.php", "Uploading....");
            ;
            WebServiceCommunicatorJSON.getInstance().callJSONWebservice(this, prams, Constants.PID_WS_SAVE_MEDIA_SPIN, false);

        } else {
            Constants.showAlertDialog("Error", "No Network Connection. Please try later.",
                    SpinViewLandscape.this, "Ok");
        }

    }

    /**
     * Set Image After every Particular time when Play button click
     */
    public void playBtnImage() {
        panImage.setVisibility(View.INVISIBLE);
        Thread th = new Thread() {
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
            };

        };
        th.start();
    }

    /**
     * Shows a one-button message with its close cross hidden. With isDismiss true, the button also
     * clears the frames and returns to the library; otherwise it only closes the message.
     */
    private void showSingleBtnDialog(String txtViewMsg, Context context, String ok, final  boolean isDismiss) {
        final Dialog dialogSingleBtnDialog = new Dialog(context);
        dialogSingleBtnDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogSingleBtnDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialogSingleBtnDialog.setContentView(R.layout.dialog_single_btn);
        dialogSingleBtnDialog.setCancelable(false);
        ImageButton btnCross = (ImageButton) dialogSingleBtnDialog.findViewById(R.id.crossImage_single);
        btnCross.setVisibility(View.GONE);
        TextView showText = (TextView) dialogSingleBtnDialog.findViewById(R.id.txtViewMessage_single);
        showText.setText(txtViewMsg);
        showText.setTextSize(16);
        Button btnFirst = (Button) dialogSingleBtnDialog.findViewById(R.id.dialog_single_btn_first);
        btnFirst.setText(ok);
        btnFirst.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isDismiss) {
                    dialogSingleBtnDialog.dismiss();
                    arrayFileClean(imageArray);
                    Intent intent = new Intent(getApplicationContext(), LibraryActivity.class);
                    startActivity(intent);
                    finish();
                } else {
                    dialogSingleBtnDialog.dismiss();
                }

            }
        });
        dialogSingleBtnDialog.show();
    }


    /**
     * Releases the wake lock only if it is held, so it is never released twice.
     */
    protected void onStop() {
        super.onStop();
        if (wakeLock.isHeld()) {
            wakeLock.release();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Takes the wake lock again when the screen comes back, matching the release in onStop.
        wakeLock.acquire();
    }

    @Override
    public void onBackPressed() {

    }

}
