/*
 * Activity that hosts one purchase flow of the IAPLib library. Its configuration arrives through
 * static setters before launch: initSettings builds the library settings, setPid sets the product
 * id and setMessages the dialog texts. onCreate starts the library with those settings and shows a
 * centred progress spinner. It then either closes at once when no pid is set or asks the player to
 * confirm. The live instance is kept in sThis, so static calls from TStore's listener can open
 * dialogs on it or finish it, and close clears it.
 */
package com.telvinix.tstore;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.feelingk.iap.IAPActivity;
import com.feelingk.iap.IAPLib;
import com.feelingk.iap.IAPLibSetting;
import com.telvinix.R;

public class TStoreActivity extends IAPActivity
{

    private static final String TAG = "TStoreActivity";
    private static String sAid;
    private static IAPLibSetting sSetting;
    private static String sPid;
    /**
     * Set in onCreate and cleared by close. The static helpers act on this instance.
     */
    private static TStoreActivity sThis = null;

    private static String purchaseTitle, purchaseMessage, cancelTitle, cancelMessage;

    private static final String IP = null;
    private static final int PORT = 0;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "start init");
        try {
            // Uses the sSetting built by initSettings, so TStore.init must have run first. A
            // failure is only logged, and the screen is still built.
            IAPLibInit(sSetting);
        } catch (Exception e) {
            Log.i(TAG, "error init" + e.getMessage());
            e.printStackTrace();
        }
        Log.i(TAG, "finish init");
        // Stored before any dialog is shown, because showPrePurchaseDialog, purchaseDlg and close
        // all go through sThis.
        sThis = this;
        LinearLayout layout = new LinearLayout(this);
        layout.setGravity(Gravity.CENTER);
        layout.setOrientation(LinearLayout.VERTICAL);
        setContentView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
        ProgressBar progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleLarge);
        layout.addView(progressBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        // With no pid, the activity finishes at once without showing any dialog.
        if (sPid == null || sPid.length() == 0) {
            Log.e(TAG, "pid is empty");
            close();
        }
        else {
            showPrePurchaseDialog();
        }
    }

    /**
     * Request item authentication for the current pid
     */
    public static void sendAuth() {
        if (sThis != null) {
            sThis.sendItemAuth(sPid);
        }
    }

    public static void purchaseDlg() {
        if (sThis != null) {
            // Opens the library's purchase dialog for the current sPid and passes the other three
            // arguments as null.
            sThis.popPurchaseDlg(sPid, null, null, null);
        }
    }

    /**
     * Finishes the activity and clears sThis. A second call finds null and does nothing.
     */
    public static void close()
    {
        if (sThis != null) {
            sThis.finish();
            sThis = null;
        }
    }

    public static void setPid(String pid) {
        sPid = pid;
    }

    public static void setMessages(String purchase_title, String purchase_message,
            String cancel_title, String cancel_message) {
        purchaseTitle = purchase_title;
        purchaseMessage = purchase_message;
        cancelTitle = cancel_title;
        cancelMessage = cancel_message;
    }

    /**
     * Must run before the activity is created. The listener given here receives every library
     * callback for later purchases.
     */
    public static void initSettings(String aid, IAPLib.OnClientListener listener)
    {
        Log.i(TAG, "init IAP activity");
        sAid = aid;

        sSetting = new IAPLibSetting();
        sSetting.AppID = sAid;
        sSetting.BP_IP = IP;
        sSetting.BP_Port=PORT;
        sSetting.ClientListener = listener;
        Log.i(TAG, "init IAP activity done");
    }

    /**
     * Open Dialog and ask player if he really wants to buy item
     */
    public static void showPrePurchaseDialog() {
        // Confirming opens the purchase dialog. The negative button and a back-press cancel both
        // lead to the cancel dialog, and from there to close.
        if (sThis != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(sThis);
            builder.setTitle(purchaseTitle)
                   .setMessage(purchaseMessage)
                   .setPositiveButton(sThis.getString(R.string.tstore_dialog_ok), new DialogInterface.OnClickListener() {
                       public void onClick(DialogInterface dialog, int id) {
                           purchaseDlg();
                       }
                   })
                   .setNegativeButton(sThis.getString(R.string.tstore_dialog_cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        showCancelPurchaseDialog();
                    }
                   })
                   .setOnCancelListener(new DialogInterface.OnCancelListener() {
            
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        showCancelPurchaseDialog();
                    }
                })
                   .show();
        }
    }

    /**
     * Popup telling user the purchase was cancelled, then closes the activity
     */
    public static void showCancelPurchaseDialog() {
        // Unlike the other helpers, this one builds its dialog on sThis without a null check.
        // Pressing ok or cancelling the dialog both finish the activity.
        AlertDialog.Builder builder = new AlertDialog.Builder(sThis);
        builder.setTitle(cancelTitle)
               .setMessage(cancelMessage)
               .setPositiveButton("ok", new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int id) {
                       close();
                   }
               })
               .setOnCancelListener(new DialogInterface.OnCancelListener() {
                
                @Override
                public void onCancel(DialogInterface dialog) {
                    close();
                }
            })
               .show();
    }
}
