/*
 * Checks that AssetHandler accepts only file URIs under android_asset, and that loading one
 * returns the asset's text, compared with the same file read from the source tree.
 */
package com.squareup.picasso;

import static org.junit.Assert.*;

import android.content.Context;
import android.net.Uri;
import java.nio.file.Files;
import java.nio.file.Paths;
import okio.Okio;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class) // nothing of App is needed
public class AssetHandlerTest {
    @Test
    public void loadsAssetUriFromApkAssets() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        AssetHandler handler = new AssetHandler(context);
        Request request = new Request.Builder(Uri.parse("file:///android_asset/privacy_policy.html")).build();
        assertTrue(handler.canHandleRequest(request));
        // The same file name on another file path is refused, and so is an https URL whose path
        // contains android_asset, so both the scheme and the path prefix matter.
        assertFalse(handler.canHandleRequest(new Request.Builder(Uri.parse("file:///sdcard/privacy_policy.html")).build()));
        assertFalse(handler.canHandleRequest(new Request.Builder(Uri.parse("https://x.example/android_asset/a.png")).build()));

        RequestHandler.Result result = handler.load(request, 0);
        assertEquals(Picasso.LoadedFrom.DISK, result.getLoadedFrom());
        // The path is relative to the working directory, which for Gradle unit tests is the module
        // directory.
        String expected = new String(Files.readAllBytes(Paths.get("src/main/assets/privacy_policy.html")), "UTF-8");
        assertEquals(expected, Okio.buffer(result.getSource()).readUtf8());
    }
}
