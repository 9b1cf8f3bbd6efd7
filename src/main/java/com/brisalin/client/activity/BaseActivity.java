/*
 * Base screen for activities that call the backend. It owns one progress dialog, created in
 * onCreate. It wraps Retrofit calls so each request checks connectivity first, shows and hides
 * that dialog, logs the outcome, then forwards it to the caller's callback. onCreate must run
 * before callRetrofit, since it sets the dialog and the context used for the connectivity check.
 */
package com.brisalin.client.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.brisalin.client.custom.ProgressDialog;
import com.brisalin.client.util.CommonUtils;

import retrofit2.Call;
import retrofit2.Response;

public class BaseActivity extends AppCompatActivity {

    private static final String TAG = BaseActivity.class.getSimpleName();
    private Activity mActivity;
    private ProgressDialog mProgressDialog;

    @Override
    protected void onCreate(final Bundle savedInstances) {
        super.onCreate(savedInstances);
        mActivity = this;
        mProgressDialog = new ProgressDialog(mActivity);
    }

    /**
     * The isShowing guard keeps repeated calls from showing the same dialog twice.
     */
    public void showDialog() {
        if (mProgressDialog != null && !mProgressDialog.isShowing()) {
            mProgressDialog.show();
        }
    }

    public void hideDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    public <T> void callRetrofit(Call<T> call, boolean showProgress, retrofit2.Callback<T> callback) {
        // When offline the request is never enqueued. The caller's onFailure runs at once, on the
        // calling thread, with a Throwable whose message is "No Internet".
        if (!CommonUtils.isConnectedToInternet(mActivity)) {
            mActivity.runOnUiThread(() -> CommonUtils.showNoInternetDialog(mActivity));
            hideDialog();
            callback.onFailure(call, new Throwable("No Internet"));
            return;
        }
        if (showProgress)
            showDialog();
        call.enqueue(new retrofit2.Callback<T>() {
            @Override
            public void onResponse(Call<T> call, Response<T> response) {
                // Retrofit on Android delivers these callbacks on the main thread, so the dialog
                // is dismissed here before the caller sees the result.
                CommonUtils.log(TAG, call.request().url() + ":Response:" + new Gson().toJson(response.body()));
                hideDialog();
                callback.onResponse(call, response);
            }

            @Override
            public void onFailure(Call<T> call, Throwable t) {
                CommonUtils.log(TAG, call.request().url() + ":Error Response:" + t.toString());
                hideDialog();
                callback.onFailure(call, t);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow acts as back, and the item is still passed to the superclass.
        if (item.getItemId() == android.R.id.home) onBackPressed();
        return super.onOptionsItemSelected(item);
    }
}
