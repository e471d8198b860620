/*
 * Shows a camera feed either as JPEG frames pulled from an HTTP multipart stream into an
 * ImageView, or through an RTSP player on a SurfaceView. Most state lives in static fields that
 * the activity, the static m_Handler and the stream task all share. onCreate wires the views,
 * creates the player and its surface callback, and asks the shared JSON parser for the current
 * value of the object whose id came in the intent. A message 6 on m_Handler carries a JSON object;
 * recvDescriptionMessage reads its URL, and an HTTP URL starts GettingStreamTask, which sets up a
 * reader thread and a 100 ms repaint loop. Layout changes post message 24 so setM_rtspview refits
 * the surface, and stopThread ends both loops and the player.
 */
package com.altadex.subview.camera;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.util.Log;
import android.view.Gravity;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.app.foxapp.R;
import com.altadex.common.JSonParser;
import com.altadex.common.MessagesData;
import com.altadex.common.commondefine;
import com.quanoria.uv.client.rtsp.License;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class CameraActivity extends Activity implements View.OnClickListener {

        /**
         * Static so code without an activity reference can post to it. It acts on codes 6, 7 and
         * 24 and drops any other code.
         */
        public static Handler m_Handler = new Handler() {
                @SuppressLint("HandlerLeak")
                public void handleMessage(Message msg) {
                        switch (msg.what) {

                                case 6:
                                        // Passes the current static fields back in, so
                                        // recvDescriptionMessage assigns them to themselves. This
                                        // only works once onCreate has filled them.
                                        recvDescriptionMessage(msg, m_cameraview, m_rtspview, mHandler, player, rtspStream, m_progressBar);
                                        break;

                                case 7:
                                        recvPopupMessage(msg);
                                        break;

                                // For message 24, obj is optional: an int array holds the height
                                // at index 0 and the width at index 1. Without obj, as sent from
                                // onConfigurationChanged, the last video size is kept and only the
                                // layout size has changed.
                                case 24:
                                        if (msg.obj != null) {
                                                int[] size = (int[]) msg.obj;
                                                videoHeight = size[0];
                                                videoWidth = size[1];
                                        }
                                        setM_rtspview();
                                        break;
                        }

                }
        };
        /**
         * Set to the most recently created activity in onCreate; setM_rtspview needs it to post to
         * the UI thread.
         */
        private static CameraActivity ca = null;
        private static ImageView m_cameraview = null;
        private static SurfaceView m_rtspview = null;
        /**
         * Written by the reader thread and read by the repaint handler, so volatile makes each new
         * frame visible across threads.
         */
        private static volatile Bitmap cameraImg;
        private static MultipartJpegInputStream stream;
        /**
         * Cleared by onBackPressed and stopThread, set by onPostExecute, and checked on each pass
         * of the reader loop.
         */
        private static volatile boolean isRunning;
        /**
         * Replaced for each stream; the identity check in its handleMessage stops any older
         * handler from rescheduling itself.
         */
        private static Handler mHandler;
        private static ProgressDialog progDlg;
        private static final String TAG = CameraActivity.class.getSimpleName();
        private static RtspPlayer player = null;
        private static RtspMediaStream rtspStream = null;
        /**
         * Measured size of the frame layout, 0 until the first layout pass and updated after a
         * size change.
         */
        private static float layoutWidth = 0, layoutHeight = 0;
        /**
         * Stays 0 until a message 24 carries a size; while either value is 0, setM_rtspview only
         * hides the progress bar.
         */
        private static float videoHeight = 0, videoWidth = 0;
        private LinearLayout m_superView;
        private String m_curId = null;
        private RelativeLayout m_cameraRl;
        private View cameraRl1;
        private FrameLayout frameLayout;
        private static ProgressBar m_progressBar = null;
        /**
         * Context for the Toast shown from static code.
         */
        private static Context m_context = null;

        /**
         * Reads v.url["#"] from the JSON object and picks the display path. If "v" has no "url"
         * entry, url stays empty and the Toast reports it. A missing "v" throws JSONException,
         * which is printed and does nothing else. A null obj leaves the static fields unchanged.
         */
        public static void recvDescriptionMessage(Message msg, ImageView cameraview, SurfaceView rtspview, Handler mhandler, RtspPlayer pl, RtspMediaStream stream, ProgressBar progressBar) {
                String url = "";
                if (msg.obj != null) {
                        JSONObject obj = (JSONObject) msg.obj;
                        m_cameraview = cameraview;
                        m_rtspview = rtspview;
                        player = pl;
                        rtspStream = stream;
                        mHandler = mhandler;
                        m_progressBar = progressBar;
                        try {
                                JSONObject object = obj.getJSONObject("v");
                                if (object.has("url")) {
                                        // Carriage returns and line feeds are removed so line
                                        // breaks inside the value don't end up in the URL.
                                        url = object.getJSONObject("url").getString("#").replace("\r", "").replace("\n", "");
                                }
                                // Prefix match, so https URLs take this path too.
                                if (url.startsWith("http")) {
                                        refreshScreenHttp(url);
                                } else {
                                        // Only HTTP streams are played here; anything else, RTSP included, is reported
                                        Toast.makeText(m_context, "Bad URL: \"" + url + "\"", Toast.LENGTH_LONG).show();
                                }
                        } catch (JSONException e) {
                                e.printStackTrace();
                        }
                }
        }

        /**
         * Shows the surface instead of the image view and runs play on its own named thread, so
         * this method returns at once. The progress bar stays visible until setM_rtspview hides
         * it.
         */
        private static void refreshScreenRtsp(final String url) {
                m_cameraview.setVisibility(View.GONE);
                m_rtspview.setVisibility(View.VISIBLE);
                if (commondefine.debug)
                        Log.v(TAG, "this is the url: " + url);

                new Thread(new Runnable() {
                        @Override
                        public void run() {

                                player.play(url, rtspStream);
                        }
                }, "RtspPlayer-" + url).start();

                m_progressBar.setVisibility(View.VISIBLE);
        }

        /**
         * Each call starts a new task. A reader thread from an earlier stream exits once stream is
         * replaced, because its loop requires s == stream.
         */
        private static void refreshScreenHttp(String url) {
                if (commondefine.debug) {
                        Log.v(TAG, "this is the url: " + url);
                }
                m_rtspview.setVisibility(View.GONE);
                m_cameraview.setVisibility(View.VISIBLE);
                CameraActivity.GettingStreamTask task = new CameraActivity.GettingStreamTask();
                task.execute(url);
        }

        /**
         * obj must be a MessagesData or the cast throws. The popup targets CURRENT_ACTIVITY, which
         * is null while no activity is resumed.
         */
        private static void recvPopupMessage(Message msg) {
                commondefine.POPUPMESSAGE.showPopupMessage(commondefine.CURRENT_ACTIVITY, (MessagesData) msg.obj);
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {

                // Turns off StrictMode thread checks, so disk or network calls made on the main
                // thread don't trigger policy penalties.
                StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                StrictMode.setThreadPolicy(policy);

                super.onCreate(savedInstanceState);
                // Must come before setContentView; Android rejects window features requested after
                // the content is set.
                requestWindowFeature(Window.FEATURE_NO_TITLE);
                setContentView(R.layout.cameralayout);
                // Sets the player library's license before the RtspPlayer below is created.
                License.setKey("YOUR_LICENSE_KEY");

                Intent i = getIntent();
                ca = this;
                m_progressBar = (ProgressBar) findViewById(R.id.progressBar1);
                m_progressBar.setVisibility(View.GONE);
                frameLayout = (FrameLayout) findViewById(R.id.frame_layout);
                m_context = this;

                ViewTreeObserver vto = frameLayout.getViewTreeObserver();
                // One-shot listener: after the first layout pass it records the frame layout's
                // measured size and removes itself, so it runs once.
                vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                        @SuppressLint("NewApi")
                        @SuppressWarnings("deprecation")
                        @Override
                        public void onGlobalLayout() {
                                // Before API 16, the removal method has the older
                                // removeGlobalOnLayoutListener name.
                                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                                        frameLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                                } else {
                                        frameLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                }
                                layoutWidth = frameLayout.getMeasuredWidth();
                                layoutHeight = frameLayout.getMeasuredHeight();
                                if (commondefine.debug)
                                        Log.d("rtsp", "framelayout height: " + layoutHeight);
                                if (commondefine.debug)
                                        Log.d("rtsp", "framelayout widtht: " + layoutWidth);
                        }
                });

                // A missing extra gives null, and the id list below then holds a single null.
                m_curId = i.getStringExtra("curId");
                String title = i.getStringExtra("title");
                String back = i.getStringExtra("back");

                m_superView = (LinearLayout) findViewById(R.id.id_superview);
                m_cameraview = (ImageView) findViewById(R.id.id_cameraview);
                m_cameraRl = (RelativeLayout) findViewById(R.id.cameraRl);
                cameraRl1 = findViewById(R.id.cameraRl1);
                m_rtspview = (SurfaceView) findViewById(R.id.svPlayer);
                // The player renders into rtspStream, which is registered as the surface's
                // SurfaceHolder callback and so learns when the surface is created or destroyed.
                player = new RtspPlayer();
                rtspStream = new RtspMediaStream();
                player.setListener(new RtspPlayerListener());
                m_rtspview.getHolder().addCallback(rtspStream);

                TextView titleName = (TextView) findViewById(R.id.id_title);
                titleName.setText(title);
                titleName.setTypeface(commondefine.tf);

                Button backBtn = (Button) findViewById(R.id.id_back);
                backBtn.setText(back);
                backBtn.setOnClickListener(CameraActivity.this);
                backBtn.setTypeface(commondefine.tf);

                // Makes this object's id the parser's only current id, then requests that object's
                // current value.
                ArrayList<String> curIds = new ArrayList<String>();
                curIds.add(m_curId);
                JSonParser.m_currentObjectIds = curIds;
                commondefine.JSONPARSER.getCurrentValue(curIds);
        }


        /**
         * Only the back button is routed here; it behaves like the system back key.
         */
        @Override
        public void onClick(View v) {
                switch (v.getId()) {
                        case R.id.id_back:
                                onBackPressed();
                                break;
                }
        }

        /**
         * Fits the RTSP surface to the layout while keeping the video's aspect ratio. The progress
         * bar is hidden even when no video size is known yet. The new layout params are applied on
         * the UI thread through ca, so onCreate must have run first.
         */
        public static void setM_rtspview() {
                m_progressBar.setVisibility(View.GONE);
                FrameLayout.LayoutParams rtspParams = null;
                if ((videoHeight > 0) && (videoWidth > 0)) {
                        if (videoWidth > videoHeight) {
                                if (commondefine.debug)
                                        Log.d("rtsp", "first calculation");
                                // Landscape video fills the layout width. For example, a 1080-wide
                                // layout and 1280x720 video give 1080/1280*720 = 607.5, cast to
                                // 607.
                                int newHigh = (int) ((layoutWidth / videoWidth) * videoHeight);
                                // A height of 20 or less falls back to a fixed 150 px.
                                if (newHigh > 20) {
                                        rtspParams = new FrameLayout.LayoutParams((int) layoutWidth, newHigh);
                                        if (commondefine.debug)
                                                Log.d("rtsp", "we got a new resolution: " + (int) layoutWidth + " X " + newHigh);
                                        rtspParams.gravity = Gravity.CENTER_VERTICAL;
                                } else {
                                        rtspParams = new FrameLayout.LayoutParams((int) layoutWidth, 150);
                                        if (commondefine.debug)
                                                Log.d("rtsp", "we got a new resolution: " + (int) layoutWidth + " X " + newHigh);
                                        rtspParams.gravity = Gravity.CENTER_VERTICAL;
                                }
                        } else {
                                if (commondefine.debug)
                                        Log.d("rtsp", "second calculation");
                                // Portrait or square video fills the layout height. For example, a
                                // 1920-high layout and 720x1280 video give 1920*720/1280 = 1080.
                                int newWidth = (int) ((layoutHeight * videoWidth) / videoHeight);
                                // A width of 20 or less falls back to a fixed 150 px.
                                if (newWidth > 20) {
                                        rtspParams = new FrameLayout.LayoutParams(newWidth, (int) layoutHeight);
                                        if (commondefine.debug)
                                                Log.d("rtsp", "we got a new resolution: " + newWidth + " X " + (int) layoutHeight);
                                        rtspParams.gravity = Gravity.CENTER_HORIZONTAL;
                                } else {
                                        rtspParams = new FrameLayout.LayoutParams(150, (int) layoutHeight);
                                        if (commondefine.debug)
                                                Log.d("rtsp", "we got a new resolution: " + newWidth + " X " + (int) layoutHeight);
                                        rtspParams.gravity = Gravity.CENTER_HORIZONTAL;
                                }
                        }

                        // A final copy is needed so the anonymous Runnable can capture the params.
                        final FrameLayout.LayoutParams finalParams = rtspParams;
                        ca.runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                        m_rtspview.setLayoutParams(finalParams);
                                }
                        });
                }
        }

        /**
         * Ends the reader loop and cancels the pending repaint before leaving. The RTSP player is
         * not stopped here but in onDestroy, through stopThread.
         */
        @Override
        public void onBackPressed() {
                isRunning = false;
                if (mHandler != null) {
                        // Without this, the repaint message would keep rescheduling itself after
                        // the screen is gone.
                        mHandler.removeMessages(0);
                }
                super.onBackPressed();
        }

        /**
         * Runs only for configuration changes the activity handles itself. The listener waits for
         * a layout pass in which both width and height differ from the old size. If only one of
         * them changes, the listener stays registered and checks again on later layouts.
         * Orientations other than portrait and landscape leave the header areas unchanged.
         */
        @SuppressLint("InlinedApi")
        @Override
        public void onConfigurationChanged(Configuration newConfig) {
                final View view = findViewById(R.id.frame_layout);
                final int oldHeight = view.getHeight();
                final int oldWidth = view.getWidth();

                ViewTreeObserver observer = view.getViewTreeObserver();
                observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @SuppressLint({"DefaultLocale", "NewApi"})
                        @Override
                        public void onGlobalLayout() {
                                if (commondefine.debug)
                                        Log.v("rtsp", String.format("new width=%d; new height=%d", view.getWidth(), view.getHeight()));
                                if (view.getHeight() != oldHeight && view.getWidth() != oldWidth) {
                                        view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                        layoutWidth = view.getWidth();
                                        layoutHeight = view.getHeight();
                                        // Sends no size, so message 24 reuses the stored video
                                        // size with the new layout size.
                                        m_Handler.sendEmptyMessage(24);
                                }
                                if (commondefine.debug)
                                        Log.d("rtsp", "framelayout height: " + layoutHeight);
                                if (commondefine.debug)
                                        Log.d("rtsp", "framelayout width: " + layoutWidth);
                        }
                });

                super.onConfigurationChanged(newConfig);

                // The header areas are shown in portrait and hidden in landscape, which gives the
                // video the whole screen.
                switch (newConfig.orientation) {
                        case Configuration.ORIENTATION_PORTRAIT:
                                m_cameraRl.setVisibility(View.VISIBLE);
                                cameraRl1.setVisibility(View.VISIBLE);
                                break;
                        case Configuration.ORIENTATION_LANDSCAPE:
                                m_cameraRl.setVisibility(View.GONE);
                                cameraRl1.setVisibility(View.GONE);
                                break;
                }
                m_superView.invalidate();
        }

        /**
         * Stops the stream and the player after the superclass call, then recycles the last frame
         * to free its pixel memory.
         */
        @Override
        protected void onDestroy() {
                if (commondefine.debug)
                        Log.v("Camera", "onDestroy");
                super.onDestroy();
                stopThread();
                if (cameraImg != null) {
                        cameraImg.recycle();
                        cameraImg = null;
                }
        }

        /**
         * Static, so it can be called without an activity. It clears the reader flag, cancels the
         * pending repaint and stops the player, if one exists, with a reason string.
         */
        public static void stopThread() {
                isRunning = false;
                if (mHandler != null) {
                        mHandler.removeMessages(0);
                }
                if (player != null) {
                        player.stop("end of app");
                }
        }

        @Override
        protected void onResume() {
                super.onResume();
                // CURRENT_ACTIVITY is set only while this activity is resumed. The popup and the
                // progress dialog both depend on it.
                commondefine.CURRENT_ACTIVITY = this;
        }

        @Override
        public void onPause() {
                super.onPause();
                commondefine.CURRENT_ACTIVITY = null;
        }

        /**
         * Opens the HTTP stream off the UI thread and stores it in the static stream field.
         * doInBackground always returns true, so onPostExecute decides by checking stream for
         * null.
         */
        public static class GettingStreamTask extends AsyncTask<String, Void, Boolean> {

                @Override
                protected Boolean doInBackground(String... params) {
                        // A null result skips the reader and repaint setup, and only the dialog is
                        // dismissed.
                        stream = MultipartJpegInputStream.read(params[0]);
                        return true;
                }

                @Override
                protected void onPostExecute(Boolean result) {
                        if (commondefine.debug)
                                Log.v("camera", "CameraActivity.onPostExecute");
                        if (stream != null) {
                                // Local copy for the loop's identity check: a later task that
                                // replaces stream ends this loop.
                                final MultipartJpegInputStream s = stream;
                                // Set before the thread starts, so a stop from an earlier stream
                                // doesn't end the new loop at once.
                                isRunning = true;
                                new Thread(new Runnable() {

                                        @Override
                                        public void run() {
                                                // Keeps only the latest frame in cameraImg. Frames
                                                // that arrive between redraws are never shown, and
                                                // a read error is logged and ends the loop.
                                                while (isRunning && s == stream) {
                                                        try {
                                                                cameraImg = s.readMultipartJpegFrame();
                                                        } catch (Exception e) {
                                                                e.printStackTrace();
                                                                break;
                                                        }
                                                }
                                        }
                                }).start();
                                if (commondefine.debug)
                                        Log.v("camera", "do Handler stuff");
                                // Created in onPostExecute, which AsyncTask runs on the main
                                // thread, so repaints run there too. Replacing mHandler makes this
                                // == mHandler fail for any older handler.
                                mHandler = new Handler() {
                                        public void handleMessage(Message msg) {
                                                // Ignores codes other than 0 and any handler that is
                                                // no longer current. If the image view is null, the
                                                // chain stops.
                                                if (msg.what == 0 && this == mHandler) {
                                                        if (m_cameraview != null) {
                                                                if (cameraImg != null) {
                                                                        m_cameraview.setImageBitmap(cameraImg);
                                                                }
                                                                // Reschedules itself every 100 ms, which gives at
                                                                // most 10 repaints a second whatever the stream's
                                                                // frame rate. The same bitmap is drawn again if no
                                                                // new frame has arrived.
                                                                mHandler.sendEmptyMessageDelayed(0,
                                                                                                 (100));
                                                        }
                                                }
                                        }
                                };
                                // First tick of the repaint loop.
                                mHandler.sendEmptyMessageDelayed(0, 100);
                        }
                        // Dismissed whether or not the stream opened.
                        if (progDlg != null && progDlg.isShowing())
                                progDlg.dismiss();
                }

                /**
                 * No dialog is shown while no activity is resumed. Back cancels the dialog but an
                 * outside touch does not, and cancelling only closes it; the task keeps running.
                 */
                @Override
                protected void onPreExecute() {
                        progDlg = null;
                        if (commondefine.CURRENT_ACTIVITY == null) {
                                return;
                        }
                        progDlg = new ProgressDialog(commondefine.CURRENT_ACTIVITY);
                        progDlg.setMessage("Loading...");
                        progDlg.setCanceledOnTouchOutside(false);
                        progDlg.setCancelable(true);
                        progDlg.show();
                }
        }
}
