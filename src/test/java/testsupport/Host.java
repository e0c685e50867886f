/*
 * Prepares the shared host before each test or run: a fresh data folder, the local API server with
 * ApiRequester pointed at it, the manifest's Picasso and Firebase init providers, and an H.264
 * decoder for the player. Tests call start in their setup before any activity is built, so the
 * folder and server base are in place when Splash or Player first use them. settle drains the main
 * looper until a condition holds, and trapExit lets a test catch System.exit.
 */
package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContextWrapper;
import android.media.MediaCodecInfo.CodecCapabilities;
import android.media.MediaCodecInfo.CodecProfileLevel;
import android.media.MediaFormat;
import android.os.Looper;

import com.google.firebase.provider.FirebaseInitProvider;
import com.google.gson.Gson;
import com.squareup.picasso.PicassoProvider;
import com.welnero.appinventer.App;
import com.welnero.appinventer.Models.AppData;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.Random;

import java.util.function.BooleanSupplier;

import apiserver.ApiServer;
import app.ui3.ApiRequester;

/** What the host does before the app runs: the API stand-in server and the manifest's library providers. */
public final class Host {
    /**
     * Null until start has run; tests build expected URLs from it.
     */
    public static String base;

    public static void start() {
        // Done first, before any activity or provider reads the data folder.
        safeDataDir();
        base = ApiServer.start();
        // baseUrl is static, so every requester made afterwards sends to this server.
        ApiRequester.baseUrl = base;
        // Authorities are formed from the app id com.example.app plus each provider's suffix.
        Robolectric.setupContentProvider(PicassoProvider.class, "com.example.app.com.squareup.picasso");
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "com.example.app.firebaseinitprovider");
        avcDecoder();
    }

    /** The device's H.264 decoder, as Robolectric's codec shadows offer one: it passes samples through. */
    private static void avcDecoder() {
        CodecProfileLevel level = new CodecProfileLevel();
        level.profile = CodecProfileLevel.AVCProfileBaseline;
        level.level = CodecProfileLevel.AVCLevel4;
        // Advertises a baseline-profile AVC decoder up to 1920x1080 in the flexible YUV 420 colour
        // format, so the player finds a decoder for its H.264 video.
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("host.avc.decoder")
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                        .setMediaFormat(MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 1920, 1080))
                        .setProfileLevels(new CodecProfileLevel[] {level})
                        .setColorFormats(new int[] {CodecCapabilities.COLOR_FormatYUV420Flexible}).build())
                .build());
        // Input and output buffers of 64 KiB each; the codec copies every input buffer to the
        // output unchanged.
        ShadowMediaCodec.addDecoder("host.avc.decoder",
                new ShadowMediaCodec.CodecConfig(64 * 1024, 64 * 1024, (in, out) -> out.put(in)));
    }

    /** Gives App the config that app.php serves, as Splash stores it. */
    public static void appConfig() throws java.io.IOException {
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(base + "app.php").openConnection();
        // Enabling output and closing the empty body sends a POST with no parameters.
        c.setDoOutput(true);
        c.getOutputStream().close();
        try (java.io.InputStream in = c.getInputStream()) {
            // Reads the whole reply as a string in the platform charset and parses it with Gson
            // into AppData.
            App.getInstance().appData = new Gson().fromJson(new String(in.readAllBytes()), AppData.class);
        }
    }

    /**
     * Robolectric's data folder lies under a temporary folder whose random name may hold "999" or
     * dots, which Splash refuses: give the app a fresh one under /tmp named by letters only.
     */
    public static void safeDataDir() {
        StringBuilder name = new StringBuilder("/tmp/appdata-");
        Random random = new Random();
        // Ten random lowercase letters give 26^10 possible names, with no digits or dots.
        for (int i = 0; i < 10; i++) name.append((char) ('a' + random.nextInt(26)));
        File dir = new File(name.toString());
        dir.mkdirs();
        // Both the ApplicationInfo and the three data-folder fields of the base context's package
        // info point at the new folder, so every data-folder lookup sees it.
        RuntimeEnvironment.getApplication().getApplicationInfo().dataDir = dir.getPath();
        Object packageInfo = ReflectionHelpers.getField(
                ((ContextWrapper) RuntimeEnvironment.getApplication()).getBaseContext(), "mPackageInfo");
        for (String field : new String[] {"mDataDirFile", "mCredentialProtectedDataDirFile", "mDeviceProtectedDataDirFile"}) {
            ReflectionHelpers.setField(packageInfo, field, dir);
        }
    }

    /** Runs the main looper until the condition holds (10 s at most). */
    public static boolean settle(BooleanSupplier until) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            // The looper is idled before the first check, so settle(() -> true) runs the queued
            // main-looper work once and returns.
            shadowOf(Looper.getMainLooper()).idle();
            if (until.getAsBoolean()) return true;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt ends the wait and counts as failure.
                return false;
            }
        }
        return false;
    }

    /** Turns System.exit (App.closeApp) into an ExitTrapped exception. */
    @SuppressWarnings("removal")
    public static void trapExit() {
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                // Throwing from checkExit makes System.exit throw instead of stopping the JVM;
                // callers must clear the manager with System.setSecurityManager(null) afterwards.
                throw new ExitTrapped();
            }

            // Allowing every other permission keeps ordinary code, including the later reset of
            // the manager, from being refused.
            @Override
            public void checkPermission(java.security.Permission perm) {
            }
        });
    }

    /**
     * Extends SecurityException, the type checkExit may throw, so it passes out of System.exit to
     * the test.
     */
    public static class ExitTrapped extends SecurityException {
    }
}
