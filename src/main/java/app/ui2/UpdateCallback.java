/*
 * Each instance is run for one download event and updates the fragment's binding, so the
 * fragment's view must still exist when it runs. Completion also saves the downloaded flag in the
 * PREFERENCE shared preferences, which UpdateFragment.onViewCreated reads back to offer installing
 * the file.
 */
package app.ui2;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.welnero.appinventer.App;
import com.welnero.appinventer.R;

/**
 * The download's callbacks on UpdateFragment's screen, run on the main thread:
 * setId 0 start, 1 pause, 2 completion, 3 error.
 */
public final class UpdateCallback implements Runnable {
    public final UpdateFragment owner;
    /**
     * Any value other than 0, 1 or 2 takes the failure branch.
     */
    public final int setId;

    public UpdateCallback(UpdateFragment owner, int setId) {
        this.owner = owner;
        this.setId = setId;
    }

    @Override
    public void run() {
        switch (setId) {
            case 0: // started or resumed: the bar now shows the real progress
                owner.binding.manageButton.setText("Cancel");
                owner.binding.downloadProgress.setIndeterminate(false);
                break;
            case 1: // stopped
                resetDisplay();
                break;
            case 2: // the file is complete
                // The flag is saved as well as the field, so a recreated UpdateFragment also knows
                // the file is complete.
                App.getInstance().getSharedPreferences("PREFERENCE", Context.MODE_PRIVATE)
                        .edit().putBoolean("\u00efsDownloaded", true).apply();
                owner.isDownloaded = true;
                owner.binding.manageButton.setText("Install");
                // Installation starts only while the fragment is attached, because
                // startInstallation needs its activity; otherwise the button only changes to read
                // Install.
                if (owner.isAdded()) {
                    owner.startInstallation();
                }
                break;
            default: // failed
                Toast.makeText(App.getInstance(), "Download failed, please try again.", Toast.LENGTH_SHORT)
                        .show();
                resetDisplay();
                break;
        }
    }

    /** The display of a download that is not running, as UpdateFragment.startDownload leaves it. */
    private void resetDisplay() {
        owner.binding.manageButton.setText(App.getInstance().getString(R.string.update));
        owner.binding.progressText.setText("0.0 MB / 0.0 MB");
        owner.binding.downloadProgress.setProgress(0);
        owner.binding.progressPercent.setText("0%");
        owner.binding.downloadProgress.setIndeterminate(false);
        owner.binding.downloadLayout.setVisibility(View.GONE);
    }
}
