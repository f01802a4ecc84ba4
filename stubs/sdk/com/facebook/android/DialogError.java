// Stand-in for the Facebook Android SDK (com.facebook.android), written from the project's calls
// (ShareToFacebook, LoginDialogListener).
package com.facebook.android;

public class DialogError extends Throwable {
}
