/*
 * Checks that CacheKeyUtil.getCacheKey returns a DataSpec's custom key when one is set and
 * otherwise the whole URI string, query included, so URIs that differ only in their query get
 * different keys.
 */
package cachekey;

import static org.junit.Assert.assertEquals;

import android.net.Uri;
import com.google.android.exoplayer2.upstream.DataSpec;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class) // nothing of App is needed
public class CacheKeyUtilTest {
    @Test
    public void keyWhenSetElseFullUri() {
        Uri uri = Uri.parse("https://cdn.example/v/seg1.ts?token=a");
        assertEquals("seg1", CacheKeyUtil.getCacheKey(new DataSpec.Builder().setUri(uri).setKey("seg1").build()));
        assertEquals("https://cdn.example/v/seg1.ts?token=a", CacheKeyUtil.getCacheKey(new DataSpec(uri)));
    }
}
