/*
 * Gives fragments a shared progress dialog and a wrapper that runs Retrofit calls in the
 * background. onAttach stores the host activity and builds the dialog, so showDialog, hideDialog
 * and callRetrofit depend on the fragment having been attached first. callRetrofit checks
 * connectivity, shows the dialog if asked, enqueues the call, and on success or failure hides the
 * dialog before handing the result to the caller's callback.
 */
package com.brisalin.client.fragment;

import android.app.Activity;
import android.content.Context;

import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.brisalin.client.custom.ProgressDialog;
import com.brisalin.client.util.CommonUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BaseFragment extends Fragment {
    private static final String TAG = BaseFragment.class.getSimpleName();

    private ProgressDialog mProgressDialog;
    private Activity mActivity;

    public BaseFragment() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The context is cast to Activity because the connectivity check, the no-internet dialog
        // and the progress dialog all use this activity.
        mActivity = (Activity) context;
        mProgressDialog = new ProgressDialog(mActivity);
    }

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

    public <T> void callRetrofit(final Call<T> call, boolean showProgress, final Callback<T> callback) {
        if (!CommonUtils.isConnectedToInternet(mActivity)) {
            // Offline, the request is never enqueued, but the caller's onFailure still runs with a
            // "No Internet" Throwable, so callers clean up the same way as for a network error.
            mActivity.runOnUiThread(() -> CommonUtils.showNoInternetDialog(mActivity));
            hideDialog();
            callback.onFailure(call, new Throwable("No Internet"));
            return;
        }
        if (showProgress)
            showDialog();
        call.enqueue(new Callback<T>() {
            @Override
            public void onResponse(Call<T> call, Response<T> response) {
                CommonUtils.log(TAG, call.request().url() + ":Response:" + new Gson().toJson(response.body()));
                // The dialog is hidden whether or not showProgress was set; the isShowing guard
                // makes this a no-op when nothing is shown.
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


}
