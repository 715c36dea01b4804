/*
 * Runs one API call off the main thread with retries. A subclass supplies create, which calls an
 * API method, and overrides the empty success, error, complete and failure hooks. send keys each
 * task by an id in a static map, so a new send with the same id cancels the earlier task. On each
 * RetrofitError, failure is posted to the main thread and the call is retried every ten seconds if
 * repeat is set. Once create returns, onPostExecute calls success or error based on
 * Response.success, then complete.
 */
package com.calnotro.server;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import com.calnotro.R;
import com.calnotro.helpers.Utils;

import java.security.SecureRandom;
import java.util.HashMap;

import retrofit.RetrofitError;

abstract public class Request<T> {

    /**
     * Called on the task's background thread; a RetrofitError it throws is caught and leads to a
     * retry or a stop.
     */
    abstract public Response<T> create(Context context);

    /**
     * Milliseconds between retries, so ten seconds.
     */
    private static final Integer RETRY_DELAY = 10000;

    /**
     * Tasks in flight by id, shared across all requests; onPostExecute removes the entry.
     */
    private static HashMap<String, AsyncTask> workers = new HashMap<>();

    private Context context;

    /**
     * Number in 0..999 used only to tell runs apart in log tags of the form id_token.
     */
    private int token;

    /**
     * Counts create attempts across retries; only the first failure is diagnosed.
     */
    private int tries;

    public Request(Context context) {
        this.context = context;
        this.token = Math.abs(new SecureRandom().nextInt() % 1000);
        this.tries = 0;
    }

    public void success(Context context, T data) {

    }

    public void error(Context context, String message) {

    }

    public void complete(Context context, Response<T> response) {

    }

    public void failure(Context context, RetrofitError error) {

    }

    public void send() {
        this.send(Utils.randId());
    }

    public void send(String id) {
        this.send(id, true);
    }

    public void send(final String id, final boolean repeat) {
        // Cancelling the earlier task with the same id means its onPostExecute will not run, so
        // only the latest send delivers success or error.
        if (Request.workers.containsKey(id)) {
            Utils.log(id + "_" + this.token, "Cancelling");
            Request.workers.get(id).cancel(true);
        }

        // Captured so the anonymous task can reach this request's fields and overridable hooks.
        final Request self = this;
        AsyncTask worker = new AsyncTask<Void, Void, Response<T>>() {

            @Override
            protected Response doInBackground(Void... args) {
                while (true) {
                    tries += 1;
                    Response<T> response;
                    try {
                        Utils.log(id + "_" + token, "Trying " + tries);
                        response = self.create(self.context);
                    } catch (final RetrofitError error) {
                        Utils.log(id + "_" + token, "Failure");
                        // The hooks and the toast touch the UI, so failure handling is posted to
                        // the main looper instead of running here.
                        Handler mainThread = new Handler(Looper.getMainLooper());
                        mainThread.post(new Runnable() {
                            @Override
                            public void run() {
                                // On the first failure only, a live network means a server or
                                // parsing error and is just logged; no network shows
                                // R.string.network_error.
                                if (tries == 1) {
                                    if (self.isConnected(self.context)) {
                                        Utils.log(id + "_" + self.token, "Failure: internal (" + error.getMessage() + ")");
                                    } else {
                                        Utils.log(id + "_" + self.token, "Failure: connection");
                                        Utils.announce(self.context, self.context.getString(R.string.network_error));
                                    }
                                }
                                self.failure(self.context, error);
                            }
                        });
                        // With repeat the task sleeps and loops. Without it, the task cancels
                        // itself, so the check below breaks out. A cancel from a newer send
                        // interrupts the sleep, and the loop then also breaks.
                        if (repeat) {
                            try {
                                Thread.sleep(Request.RETRY_DELAY);
                            } catch (InterruptedException ignore) { }
                        } else {
                            this.cancel(true);
                        }
                        if (this.isCancelled()) {
                            break;
                        }
                        continue;
                    }
                    return response;
                }
                // Reached only once cancelled, and a cancelled AsyncTask skips onPostExecute.
                return null;
            }

            @Override
            protected void onPostExecute(Response<T> response) {
                // The id is freed before the hooks run, so a hook can send again with the same id
                // without cancelling its own task.
                Request.workers.remove(id);
                if (response.success) {
                    Utils.log(id + "_" + token, "Success");
                    self.success(self.context, response.data);
                } else {
                    Utils.log(id + "_" + token, "Error: " + response.error);
                    self.error(self.context, response.error);
                }
                self.complete(self.context, response);
            }
        }.execute();
        Request.workers.put(id, worker);
    }

    /**
     * False when there is no active network or when anything throws while asking
     * ConnectivityManager.
     */
    private boolean isConnected(Context context) {
        boolean result = false;
        try {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo network = manager.getActiveNetworkInfo();
            result = (network != null && network.isConnectedOrConnecting());
        } catch (Exception ignore) { }
        return result;
    }

}
