/*
 * Shows a rating prompt once, unless forced, and reports the outcome through two optional
 * callbacks. When the stored "rated" flag is unset or force is true, a dialog offers to open the
 * app's store entry; accepting opens it, stores the flag so later calls skip the dialog, and runs
 * positive. Declining or cancelling both track a close and run negative without setting the flag,
 * so the prompt comes back next time. When the dialog is skipped, positive runs at once, so an
 * earlier rating counts as acceptance.
 */
package com.calnotro.helpers;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.calnotro.R;

public class Rate {

    public static void show(final Context context, boolean force, final Runnable positive, final Runnable negative) {
        if( (DataStore.is(context, "rated") == false) || (force == true) ) {
            AlertDialog rating = new AlertDialog.Builder(context)
                    .setView(View.inflate(context, R.layout.rating, null))
                    .setPositiveButton(R.string.rate_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {

                            String packageName = Application.getPackage(context);
                            Log.d("Debug", "packageName = " + packageName);

                            // The intent targets this app's own package, built by
                            // Application.createIntent with the "application" kind.
                            Intent rateIntent = Application.createIntent(context, "application", packageName);
                            context.startActivity(rateIntent);

                            Utils.announce(context, R.string.rate_success);
                            Analytics.trackEvent(context, "rate", "opened", true);

                            // Set only on this path, so only acceptance stops future prompts.
                            DataStore.set(context, "rated", true);
                            if (positive != null) {
                                positive.run();
                            }
                        }
                    })
                    .setNegativeButton(R.string.rate_cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {

                            Analytics.trackEvent(context, "rate", "closed", true);

                            if (negative != null) {
                                negative.run();
                            }
                        }
                    }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                        // Back or a touch outside the dialog cancels it without pressing a button;
                        // it is handled exactly like the negative button.
                        @Override
                        public void onCancel(DialogInterface dialog) {

                            Analytics.trackEvent(context, "rate", "closed", true);

                            if (negative != null) {
                                negative.run();
                            }
                        }
                    }).show();

            // Done after show() so the dialog window wraps the rating layout.
            rating.getWindow().setLayout(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        } else {
            if (positive != null) {
                positive.run();
            }
        }
    }
}
