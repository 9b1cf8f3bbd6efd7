package com.brisalin.client.custom;

import android.app.Activity;
import android.app.Dialog;

import com.brisalin.client.R;

/**
 * The spinner shown while a server call runs; it can't be cancelled by the user.
 */
public class ProgressDialog extends Dialog {

    public ProgressDialog(Activity activity) {
        super(activity);
        setContentView(R.layout.dialog_progress);
        setCancelable(false);
    }
}
