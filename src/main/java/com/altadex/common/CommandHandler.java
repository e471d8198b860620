/*
 * Sends HTTP GET requests for URL strings one at a time on a single background worker. sendToolCmd
 * wraps a URL in a QEvent and offers it to a static bounded queue that holds at most 100 events.
 * startThread must run before anything is sent: it submits a SendQueueThread that blocks on the
 * queue, opens a connection for each URL, reads the body into a string and only logs it. An
 * exception that escapes the per-request handlers makes the worker post codes 9 and 3 to two UI
 * handlers and then loop again. All state is static and shared by every caller.
 */
package com.altadex.common;

import android.util.Log;

import com.altadex.remotefox.ControlsListActivity;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;

public class CommandHandler {
    private static final String TAG = CommandHandler.class.getCanonicalName();
    /**
     * A single-thread executor means queued URLs are requested strictly in arrival order. Because
     * run never returns, a second startThread call leaves its new worker waiting behind the first.
     */
    private static ExecutorService executorSendThread = Executors.newSingleThreadExecutor();
    /**
     * Replaced on every startThread call, so it refers to the most recently submitted worker.
     */
    private static SendQueueThread sendQueueThread;
    final static int SEND_QUEUE_SIZE = 100;
    /**
     * Capacity 100: once 100 events are waiting, offer in addToSendQueue returns false and the new
     * event is not added.
     */
    private static BlockingQueue<QEvent> sendQueue = new LinkedBlockingQueue<QEvent>(
            SEND_QUEUE_SIZE);
    private static AtomicBoolean activeReq = new AtomicBoolean();

    /**
     * Must be called before events can leave the queue; events offered earlier wait in the queue
     * until the worker starts taking them.
     */
    public static void startThread() {
        sendQueueThread = new SendQueueThread();
        executorSendThread.execute(sendQueueThread);
        if (commondefine.debug) {
            Log.v(TAG, "Start thread...");
        }
    }

    /**
     * Returns at once; the request runs later on the worker thread, and the caller never sees the
     * response.
     */
    public static void sendToolCmd(String url) {
        final QEvent ev = new QEvent(url);

        if (commondefine.debug) {
            Log.v(TAG, "commandArrived: " + url);
        }

        addToSendQueue(ev);
    }

    

    /**
     * Performs the same GET as the worker does, but synchronously on the caller's thread; any
     * failure is printed and swallowed.
     */
    private static void sendRequest(URL u) {
        try {
            HttpURLConnection conn = (HttpURLConnection) u.openConnection();
            // Sets a 15 s read timeout and a 20 s connect timeout, so a stalled server blocks the
            // calling thread for at most about 35 s per request.
            conn.setReadTimeout(15 * 1000); // milliseconds
            conn.setConnectTimeout(20 * 1000); // milliseconds
            conn.setRequestMethod("GET");
            conn.setDoInput(true);
            // Starts the query
            conn.connect();
            // For HTTP error statuses, getInputStream throws an IOException, which lands in the
            // catch below.
            InputStream stream = conn.getInputStream();
            if (commondefine.debug) {
                Log.v(TAG, "after conn.getInputStream");
            }
            String data = JSonParser.convertStreamToString(stream);

            if (commondefine.debug) {
                Log.v(TAG, "after convertStreamToString");
            }
            if (commondefine.debug) {
                Log.v(TAG, "Data received: " + data);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    

    /**
     * Add event to the send queue
     */
    public static void addToSendQueue(QEvent qEvent) {
        // Non-blocking: if the queue is full, the event is not added and the caller gets no error.
        if (!sendQueue.offer(qEvent)) {
        }

        if (sendQueue.size() >= SEND_QUEUE_SIZE) {
        }

    }

   
    

    /**
     * Thread for sending the commands
     */
    static class SendQueueThread implements Runnable {
        /**
         * Checked before each take of the inner loop; stop clears it.
         */
        boolean running = true;

        public void stop() {
            running = false;
        }

        public void run() {
            // The outer loop lets the worker resume taking events after an exception has escaped
            // the inner loop.
            while (true) {
                try {
                    if (commondefine.debug) {
                        Log.v(TAG, "Start thread success");
                    }

                    while (running) {
                        if (commondefine.debug) {
                            Log.v(TAG, "we are here after while(running)");

                        }
                        // Blocks until an event is available; an interruption here is what
                        // typically reaches the outer catch.
                        QEvent qe = sendQueue.take();
                        if (commondefine.debug) {
                            Log.v(TAG, "got command: " + qe.url);
                        }

                        if (qe instanceof QEvent) {
                            if (commondefine.debug) {
                                Log.v(TAG, "command Arrived in Queue");

                            }

                            URL u = null;
                            try {
                                // A malformed URL string throws here and is caught by the e1
                                // handler, so that event is skipped and the loop continues.
                                u = new URL(qe.url);
                                try {
                                    if (commondefine.debug) {
                                        Log.v(TAG, "URL: " + qe.url);
                                    }

                                    HttpURLConnection conn = (HttpURLConnection) u
                                            .openConnection();
                                    conn.setReadTimeout(15 * 1000);
                                    conn.setConnectTimeout(20 * 1000);
                                    conn.setRequestMethod("GET");
                                    conn.setDoInput(true);
                                    // Starts the query
                                    conn.connect();
                                    InputStream stream = conn.getInputStream();
                                    if (commondefine.debug) {
                                        Log.v(TAG, "after conn.getInputStream");
                                    }
                                    String data = JSonParser.convertStreamToString(stream);

                                    if (commondefine.debug) {
                                        Log.v(TAG, "after convertStreamToString");
                                    }

                                    if (commondefine.debug) {
                                        Log.v(TAG, "Data received: " + data);
                                    }
                                } catch (Exception e) {
                                    // Connection and read failures for one URL are printed only;
                                    // the loop moves on to the next event without notifying the
                                    // UI.
                                    e.printStackTrace();
                                }
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Sends code 9 to the JSonParser handler and code 3 to the
                    // ControlsListActivity handler, then the outer loop restarts the worker.
                    JSonParser.m_Handler.sendEmptyMessage(9);
                    ControlsListActivity.m_Handler.sendEmptyMessage(3);
                    Log.e("login", "JSONParser connection failed");
                }
            }
        }
    }

    /**
     * Class representing a request event in the queue
     */
    public static class QEvent {
        String url;

        /**
         * Stores the URL string as given; it is parsed only when the worker takes the event.
         */
        QEvent(String l) {
            url = l;
        }
    }

}
