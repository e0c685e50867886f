/*
 * Robolectric tests of UpdateFragment's download flow against the local ApiServer. Each test sets
 * App's data so the update URL points at a server file, adds the fragment to a bare
 * FragmentActivity, clicks the manage button, and waits on the stored preference, the download
 * status or a toast. They check the saved bytes, the progress texts, stopping and resuming, a file
 * already complete on disk, and a failing URL. They also check the unknown-sources settings screen
 * and the install intent that follow a finished download.
 */
package app.ui2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.welnero.appinventer.App;
import com.welnero.appinventer.Models.Ads;
import com.welnero.appinventer.Models.AppData;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import apiserver.ApiServer;
import testsupport.Host;
import downloader.DownloadStatus;
import downloader.core.DownloadCore;

@RunWith(RobolectricTestRunner.class)
public class UpdateFragmentTest {
    private FragmentActivity activity;
    private UpdateFragment fragment;

    /**
     * appData is replaced before the activity and fragment are built, so the fragment sees this
     * test's URL; the file argument picks which server file is fetched.
     */
    private void open(String file) {
        App.getInstance().appData = new AppData("", "", "", "", "", "3.0 MB", ApiServer.start() + file, 2,
                false, new Ads("", "", false, false, false));
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        fragment = new UpdateFragment();
        // commitNow attaches the fragment synchronously, so its binding exists when open returns.
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, fragment).commitNow();
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // A false result from Host.settle fails the test with the message "timed out".
        assertTrue("timed out", Host.settle(done));
    }

    private File apk() {
        // The download target every test reads or writes: Media_Player.apk in the activity's files
        // directory.
        return new File(activity.getFilesDir(), "Media_Player.apk");
    }

    private boolean downloadedPref() {
        return activity.getSharedPreferences("PREFERENCE", Context.MODE_PRIVATE)
                .getBoolean("\u00efsDownloaded", false);
    }

    @Test
    public void downloadCompletesAndAsksForTheInstallPermission() throws Exception {
        // With installs not allowed, a finished download has to lead to the unknown-sources
        // settings screen instead of an install.
        shadowOf(App.getInstance().getPackageManager()).setCanRequestPackageInstalls(false);
        open("update.apk");
        fragment.binding.manageButton.performClick();
        await(this::downloadedPref);

        assertTrue(fragment.isDownloaded);
        assertArrayEquals(ApiServer.updateBytes(), Files.readAllBytes(apk().toPath()));
        // Both sides of the progress text read 3.00 MB once the whole file has arrived.
        assertEquals("100%", fragment.binding.progressPercent.getText().toString());
        assertEquals("3.00 MB / 3.00 MB", fragment.binding.progressText.getText().toString());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, next.getAction());
    }

    @Test
    public void stoppedDownloadResumesToTheSameFileAndInstallsOnceInstallsAreAllowed() throws Exception {
        shadowOf(App.getInstance().getPackageManager()).setCanRequestPackageInstalls(false);
        // The server's chunk delay is saved and raised to 150 ms, so the transfer is still running
        // when the second click stops it; the finally block puts the old delay back for later
        // tests.
        long delay = ApiServer.data.get("updateChunkDelayMs").getAsLong();
        ApiServer.data.addProperty("updateChunkDelayMs", 150);
        try {
            open("update.apk");
            fragment.binding.manageButton.performClick();
            // Waits until DownloadStatus reports 2 and some bytes are on disk, so the next click
            // interrupts a transfer in progress.
            await(() -> DownloadStatus.of(fragment.downloadId) == 2 && apk().length() > 0);
            fragment.binding.manageButton.performClick();
            // The click changes the status to 3 at once, before the worker thread has returned.
            assertEquals(3, DownloadStatus.of(fragment.downloadId));
            // the executor's one thread is free once the stopped task has returned
            DownloadCore.getInstance().executors.downloadExecutor.submit(() -> { }).get(10, TimeUnit.SECONDS);
            // Part of the file stays on disk after stopping, more than zero bytes and fewer than
            // the full length.
            long kept = apk().length();
            assertTrue(kept > 0 && kept < ApiServer.updateBytes().length);
            // Running the queued main-thread work lets the stop reach the UI before the layout
            // check.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(View.GONE, fragment.binding.downloadLayout.getVisibility());

            // The third click resumes; afterwards the file must match the server's bytes exactly.
            fragment.binding.manageButton.performClick();
            await(this::downloadedPref);
        } finally {
            ApiServer.data.addProperty("updateChunkDelayMs", delay);
        }
        assertArrayEquals(ApiServer.updateBytes(), Files.readAllBytes(apk().toPath()));
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, settings.getAction());
        // the settings screen answers RESULT_CANCELED after the user allows installs
        shadowOf(App.getInstance().getPackageManager()).setCanRequestPackageInstalls(true);
        // The result arrives as cancelled, and installs are now allowed, so the next started
        // activity must be the install view.
        shadowOf(activity).receiveResult(settings, Activity.RESULT_CANCELED, null);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, next.getAction());
        // The install intent points at a content URI for the same file, with the package archive
        // MIME type.
        assertEquals("content://stvprovider/files/Media_Player.apk", next.getData().toString());
        assertEquals("application/vnd.android.package-archive", next.getType());
    }

    @Test
    public void wholeFileOnDiskWithoutTheFlagEndsOnInstall() throws Exception {
        shadowOf(App.getInstance().getPackageManager()).setCanRequestPackageInstalls(false);
        open("update.apk");
        // A complete file is written before the click, while the stored flag is still false.
        Files.write(apk().toPath(), ApiServer.updateBytes());
        fragment.binding.manageButton.performClick();
        await(this::downloadedPref);

        assertEquals("Install", fragment.binding.manageButton.getText().toString());
        assertArrayEquals(ApiServer.updateBytes(), Files.readAllBytes(apk().toPath()));
    }

    @Test
    public void failingDownloadSaysSoAndResetsTheDisplay() throws Exception {
        // This file name is expected to make the download fail.
        open("missing.apk");
        fragment.binding.manageButton.performClick();
        await(() -> ShadowToast.getTextOfLatestToast() != null);

        assertTrue(ShadowToast.getTextOfLatestToast().contains("failed"));
        assertEquals(View.GONE, fragment.binding.downloadLayout.getVisibility());
        // After the failure the status is back to 0, no flag is stored and no partial file is
        // left.
        assertEquals(0, DownloadStatus.of(fragment.downloadId));
        assertTrue(!downloadedPref() && !apk().exists());
    }
}
