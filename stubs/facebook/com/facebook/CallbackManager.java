/*
 * Stand-in for the Facebook SDK's CallbackManager. The stand-in LoginManager delivers its result
 * itself, so there is nothing to forward here.
 */
package com.facebook;

import android.content.Intent;

public interface CallbackManager {

    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return (requestCode, resultCode, data) -> false;
        }
    }
}
