/*
 * Downloads an update package into the app's files directory and hands it to the system installer.
 * onViewCreated reads the saved downloaded flag and starts installation at once when the file is
 * also present. Otherwise the manage button goes through startDownload, which starts, cancels or
 * resumes a request in the shared RequestQueue, keyed by downloadId. UpdateCallback instances
 * report start, stop, completion and failure back onto the binding, and completion may call
 * startInstallation. On Android O and later, startInstallation first asks for install permission,
 * and onActivityResult continues once the settings screen returns.
 */
package app.ui2;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BlendMode;
import android.graphics.BlendModeColorFilter;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.viewbinding.ViewBindings;

import com.welnero.appinventer.App;
import com.welnero.appinventer.R;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

import app.bindings.UpdateBinding;
import downloader.DownloadProgressListener;
import downloader.DownloadStatus;
import downloader.core.DownloadCore;
import downloader.http.HttpClient;
import downloader.queue.DownloadConfig;
import downloader.queue.DownloadTask;
import downloader.queue.RequestQueue;
import downloader.request.DownloadRequest;
import downloader.request.RequestBuilder;
import support.ModeHandler;
import text.StringSupport;

public class UpdateFragment extends Fragment {
    public static final int INITIAL_INDEX = 0;
    public UpdateBinding binding;
    /**
     * Starts at 100 and is replaced by the MD5-derived id when a new download is queued;
     * startDownload checks the queue status stored under this value.
     */
    public int downloadId = 100;
    /**
     * Set from preferences in onViewCreated and by UpdateCallback on completion; it is only
     * trusted together with the file actually being present.
     */
    public boolean isDownloaded = false;

    /**
     * Only request code 1234, the code startInstallation uses, together with the permission now
     * granted, leads to installation; every other result shows the permission toast.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The settings screen answers RESULT_CANCELED even when the user allowed installs.
        if (requestCode == 1234 && requireContext().getPackageManager().canRequestPackageInstalls()) {
            startInstallation();
        } else {
            Toast.makeText(getContext(), "Permission required for installing update!", Toast.LENGTH_SHORT)
                    .show();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = LayoutInflater.from(getContext()).inflate(R.layout.fragment_update, null, false);
        // i holds the id being checked, so the exception names the first missing view, in the same
        // order the UpdateBinding constructor takes them.
        int i = R.id.close_btn_update;
        ImageButton imageButton = (ImageButton) ViewBindings.findChildViewById(root, R.id.close_btn_update);
        if (imageButton != null) {
            i = R.id.download_layout;
            LinearLayout linearLayout = (LinearLayout) ViewBindings.findChildViewById(root, R.id.download_layout);
            if (linearLayout != null) {
                i = R.id.download_progress;
                ProgressBar progressBar = (ProgressBar) ViewBindings.findChildViewById(root, R.id.download_progress);
                if (progressBar != null) {
                    i = R.id.progress_percent;
                    TextView textView = (TextView) ViewBindings.findChildViewById(root, R.id.progress_percent);
                    if (textView != null) {
                        i = R.id.progress_txt;
                        TextView textView2 = (TextView) ViewBindings.findChildViewById(root, R.id.progress_txt);
                        if (textView2 != null) {
                            i = R.id.size;
                            TextView textView3 = (TextView) ViewBindings.findChildViewById(root, R.id.size);
                            if (textView3 != null) {
                                i = R.id.update_manage_btn;
                                Button button = (Button) ViewBindings.findChildViewById(root, R.id.update_manage_btn);
                                if (button != null) {
                                    i = R.id.webBtn;
                                    Button button2 = (Button) ViewBindings.findChildViewById(root, R.id.webBtn);
                                    if (button2 != null) {
                                        // The layout's root must be a RelativeLayout, or this cast
                                        // throws ClassCastException.
                                        binding = new UpdateBinding((RelativeLayout) root, imageButton,
                                                linearLayout, progressBar, textView,
                                                textView2, textView3, button, button2);
                                        return root;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        String missingId = root.getResources().getResourceName(i);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The same path that startDownload writes to and installApk checks: the files directory
        // plus Media_Player.apk.
        File file =
                new File(
                        requireContext().getApplicationContext().getFilesDir().getAbsolutePath(),
                        "Media_Player.apk");

        binding.closeButton.setOnClickListener(new ButtonClickListener(this, 0));

        SharedPreferences prefs =
                requireActivity().getSharedPreferences("PREFERENCE", Context.MODE_PRIVATE);
        // The saved flag is always checked together with file.exists(), so a flag left true after
        // the file was deleted leads to a new download, not an install.
        isDownloaded = prefs.getBoolean("\u00efsDownloaded", false);

        binding.sizeText.setText(App.getInstance().getAppData().getSize());

        // With both the flag and the file present, installation is offered as soon as the screen
        // opens, and the permission settings may appear first.
        if (isDownloaded && file.exists()) {
            binding.manageButton.setText("Install");
            startInstallation();
        }

        binding.manageButton.setOnClickListener(
                v -> {
                    // If either condition is missing, the tap downloads; for example, a true flag
                    // with the file gone calls startDownload. While a download is running,
                    // startDownload's first branch turns this same tap into a cancel.
                    if (!isDownloaded || !file.exists()) {
                        startDownload();
                    } else {
                        startInstallation();
                    }
                });

        binding.webButton.setOnClickListener(new ButtonClickListener(this, 1));
    }

    public final void startInstallation() {
        // canRequestPackageInstalls and the per-app unknown-sources setting exist from Android O
        // on; older releases go straight to installApk.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            boolean isGranted = requireActivity().getPackageManager().canRequestPackageInstalls();
            if (!isGranted) {
                // Opens this package's unknown-sources settings page; the result comes back to
                // onActivityResult under request code 1234.
                startActivityForResult(new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES)
                        .setData(Uri.parse(String.format("package:%s", getActivity().getPackageName()))),
				   1234);
            } else {
                installApk();
            }
        } else {
            installApk();
        }
    }

    public final void installApk() {
        File file = new File(
			     requireContext().getApplicationContext().getFilesDir().getAbsolutePath(),
			     "Media_Player.apk");
        if (file.exists()) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // The stvprovider authority must match a FileProvider declared for the app, or
            // getUriForFile throws IllegalArgumentException. The content URI lets the installer
            // read a file kept in private storage.
            Uri contentUri = FileProvider.getUriForFile(getContext(), "stvprovider", file);
            intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Without read permission on the content URI, the installer could not open the
            // package.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            try {
                requireActivity().startActivity(intent);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
                Toast.makeText(getContext(),
                        "Update failed, please download and install it from our website.",
                        Toast.LENGTH_SHORT)
                        .show();
            }
        } else {
            // A missing file leads back to a download, whether the call came from the button or
            // from the completion callback.
            startDownload();
        }
    }

    /**
     * Every manage-button tap that is not an install lands here, so this works as a toggle keyed
     * on the queue status of downloadId. A running download is stopped, a stopped one is resumed,
     * and anything else builds and queues a new request.
     */
    public final void startDownload() {
        // A running download (status 2) is switched to status 3 and the progress UI is reset.
        if (2 == DownloadStatus.of(downloadId)) {
            DownloadRequest running = RequestQueue.getInstance().requests.get(downloadId);
            // A missing queue entry is skipped, and the display is reset all the same.
            if (running != null) {
                running.status = 3;
            }
            // This is the same reset that UpdateCallback applies on stop or failure.
            binding.manageButton.setText(getResources().getString(R.string.update));
            binding.progressText.setText("0.0 MB / 0.0 MB");
            binding.downloadProgress.setProgress(0);
            binding.progressPercent.setText("0%");
            binding.downloadProgress.setIndeterminate(false);
            binding.downloadLayout.setVisibility(View.GONE);
            return;
        }

        binding.downloadLayout.setVisibility(View.VISIBLE);
        // The bar stays indeterminate until the start callback switches it to real progress.
        binding.downloadProgress.setIndeterminate(true);

        // BlendModeColorFilter exists from Android Q on; older releases use the PorterDuff
        // overload of setColorFilter.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            binding.downloadProgress
                    .getIndeterminateDrawable()
                    .setColorFilter(
                            new BlendModeColorFilter(Color.WHITE, BlendMode.SRC_ATOP));
        } else {
            binding.downloadProgress
                    .getIndeterminateDrawable()
                    .setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
        }
        binding.manageButton.setText("Cancel");

        // A download in status 3 is queued again (status 1) and resubmitted.
        if (3 == DownloadStatus.of(downloadId)) {
            // Resuming reuses the same DownloadRequest with its callbacks and listener, so
            // downloadId does not change.
            DownloadRequest stopped = RequestQueue.getInstance().requests.get(downloadId);
            if (stopped != null) {
                stopped.status = 1;
                stopped.future = DownloadCore.getInstance().executors
                        .downloadExecutor.submit(new DownloadTask(stopped));
            }
            return;
        }

        HttpClient httpClient = new HttpClient();
        // DownloadConfig.shared is a single shared object, so these settings reach every reader of
        // it, not only this request.
        DownloadConfig config = DownloadConfig.shared;
        config.readTimeout = 20000;
        config.connectTimeout = 20000;
        config.userAgent = "PRDownloader";
        config.httpClient = httpClient;
        config.mode = new ModeHandler(2);

        String url = App.getInstance().getAppData().getLink();
        String dirPath = requireContext().getApplicationContext().getFilesDir().getAbsolutePath();

        RequestBuilder builder = new RequestBuilder(url, dirPath, "Media_Player.apk");
        DownloadRequest request = new DownloadRequest(builder);
        // These setId values match UpdateCallback's cases: 0 start, 1 pause, 2 completion, 3
        // error.
        request.startCallback = new UpdateCallback(this, 0);
        request.pauseCallback = new UpdateCallback(this, 1);
        request.completeCallback = new UpdateCallback(this, 2);
        request.errorCallback = new UpdateCallback(this, 3);
        request.progressListener = new DownloadProgressListener() {
            @Override
            public void onProgress(long bytesDone, long totalBytes) {
                // Guards against an unknown total. For example, 5,242,880 of 10,485,760 bytes
                // gives 50, while a total of 0 or less gives 0 percent.
                int percent = totalBytes > 0 ? (int) (bytesDone * 100 / totalBytes) : 0;
                // With no known total, the bytes done are shown on both sides, for example 3.00 MB
                // / 3.00 MB.
                binding.progressText.setText(SizeFormatter.formatMegabytes(bytesDone) + " / "
                        + SizeFormatter.formatMegabytes(totalBytes > 0 ? totalBytes : bytesDone));
                binding.progressPercent.setText(percent + "%");
                binding.downloadProgress.setProgress(percent);
            }
        };

        // The download id is the hash code of the MD5 hex digest of url/dir/file.
        String requestUrl = request.url;
        String requestDir = request.dirPath;
        String requestFile = request.fileName;
        // For url U and dir D the key is U, D and Media_Player.apk joined with File.separator.
        StringBuilder pathBuilder = StringSupport.newBuilder(requestUrl);
        String separator = File.separator;
        String key = pathBuilder.append(separator).append(requestDir).append(separator)
                .append(requestFile).toString();
        byte[] digest;
        try {
            // The same url, dir and file name always produce the same digest, and therefore the
            // same downloadId.
            digest = MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8"));
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException("NoSuchAlgorithmException", e);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("UnsupportedEncodingException", e);
        }
        StringBuilder hex = new StringBuilder(digest.length * 2);
        for (byte value : digest) {
            // Masking turns each byte into 0 to 255, and the leading zero keeps two digits per
            // byte, so 0x0a appends 0a rather than a.
            int unsigned = value & 0xff;
            if (unsigned < 16) {
                hex.append("0");
            }
            hex.append(Integer.toHexString(unsigned));
        }
        // String.hashCode folds the 32-character hex string into the int id that the queue map
        // uses as its key.
        request.downloadId = hex.toString().hashCode();

        RequestQueue queue = RequestQueue.getInstance();
        // Registered in the queue map before it is submitted, so later taps can find the request
        // by its id.
        queue.requests.put(request.downloadId, request);
        request.status = 1;
        // Each new request takes the next number from the queue's shared counter.
        request.sequence = queue.sequence.incrementAndGet();
        request.future = DownloadCore.getInstance().executors
                .downloadExecutor.submit(new DownloadTask(request));
        // Stored last, so the status checks on the next tap refer to this request.
        downloadId = request.downloadId;
    }

    @Override
    public void onDestroyView() {
        // Clears the static DownloadCore instance at the same time as this screen's view.
        if (DownloadCore.instance != null) {
            DownloadCore.instance = null;
        }
        super.onDestroyView();
    }

    public static final class SizeFormatter {
        public static String formatMegabytes(long v) {
            // Uses binary megabytes: 1,572,864 bytes divided by 1,048,576 gives 1.50 MB.
            // Locale.ENGLISH keeps the decimal point whatever the device language.
            return String.format(Locale.ENGLISH, "%.2f MB", v / (1024d * 1024d));
        }
    }
}
