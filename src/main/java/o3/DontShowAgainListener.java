/*
 * Dialog button handler that writes false under isShowDialog in the private PREFERENCE file, then
 * closes the dialog.
 */
package o3;

import android.content.Context;
import android.content.DialogInterface;

import com.welnero.appinventer.Activities.MainActivity;

/**
 * "Don't show again" of the welcome dialog: stores PREFERENCE/isShowDialog=false.
 */
public class DontShowAgainListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;

    public DontShowAgainListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // apply updates memory at once and writes to disk in the background, so the click never
        // waits on storage.
        activity.getSharedPreferences("PREFERENCE", Context.MODE_PRIVATE).edit()
                .putBoolean("isShowDialog", false).apply();
        dialog.dismiss();
    }
}
