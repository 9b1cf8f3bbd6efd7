/*
 * Stand-in for the Facebook SDK's LoginManager (Facebook sign-in can't be had here). It signs in
 * the account that the system property facebook.id names (facebook.name and facebook.email give
 * its profile, see GraphRequest) and reports success on the main thread; with no facebook.id set
 * it reports a cancel. logOut forgets the current token.
 */
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.Collection;

public class LoginManager {

    private static LoginManager instance;
    private FacebookCallback<LoginResult> callback;

    public static synchronized LoginManager getInstance() {
        if (instance == null) instance = new LoginManager();
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        String id = System.getProperty("facebook.id");
        new Handler(Looper.getMainLooper()).post(() -> {
            if (callback == null) return;
            if (TextUtils.isEmpty(id)) {
                callback.onCancel();
                return;
            }
            AccessToken token = new AccessToken("token-" + id, id);
            AccessToken.setCurrentAccessToken(token);
            callback.onSuccess(new LoginResult(token));
        });
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }
}
