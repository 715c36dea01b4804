/*
 * Untitled dialog using the loading layout and dialog_no_background style; setCancelable(false)
 * keeps back presses from dismissing it, and the title feature is requested before setContentView.
 */
package com.calnotro.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

import com.calnotro.R;

public class LoadingView extends Dialog {

    public LoadingView(Context context) {
        super(context, R.style.dialog_no_background);
        this.setCancelable(false);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.partial_loading_dialog);
    }

}
