package cachekey;

import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.cache.CacheKeyFactory;

/** Utility class for retrieving a consistent key for cached content. */
public final class CacheKeyUtil {

  // Reads the default factory so that it is initialized together with this class.
  static {
    CacheKeyFactory defaultFactory = CacheKeyFactory.DEFAULT;
  }

  /** Returns the key of a {@link DataSpec}, or its URI when no key is set. */
  public static String resolveCacheKey(DataSpec dataSpec) {
    String key = dataSpec.key;
    // Without a key, content is cached under its full URI string. So two URIs that differ only in
    // their query get separate entries.
    return key != null ? key : dataSpec.uri.toString();
  }

  /** Returns the cache key for a {@link DataSpec}. */
  public static String getCacheKey(DataSpec dataSpec) {
    return resolveCacheKey(dataSpec);
  }
}
