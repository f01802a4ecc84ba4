/*
 * Receives the result of the authorization dialog opened by ShareToFacebook's login path. On
 * success it saves the new session's credentials and posts any pending message. A failure or a
 * cancel is only logged.
 */
package com.telvinix.facebook;

import android.os.Bundle;
import android.util.Log;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;

class LoginDialogListener implements Facebook.DialogListener {
    
    public void onComplete(Bundle values) {
        // Saving first lets a later restoreCredentials reuse this token without showing the dialog
        // again.
        ShareToFacebook.saveCredentials(ShareToFacebook.facebook);
        if (ShareToFacebook.messageToPost != null) {
            ShareToFacebook.postToWall(ShareToFacebook.messageToPost);
        }
        Log.d("facebook", "Authentication success!");
    }

    public void onFacebookError(FacebookError error) {
        Log.d("facebook", "Authentication with Facebook failed!");
    }

    public void onError(DialogError error) {
        Log.d("facebook", "Authentication with Facebook failed!");
    }

    public void onCancel() {
        Log.d("facebook", "Authentication with Facebook cancelled!");
    }
}
