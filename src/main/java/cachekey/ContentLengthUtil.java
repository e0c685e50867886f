package cachekey;

import com.google.android.exoplayer2.upstream.cache.ContentMetadata;

/** Utility class for retrieving the length of cached content. */
public final class ContentLengthUtil {

  /**
   * Returns the content length stored in {@code metadata}, or -1 if no
   * length is stored.
   */
  public static long getContentLength(ContentMetadata metadata) {
    // "exo_len" is ExoPlayer's metadata name for the content length. -1 means the length is
    // unknown.
    return metadata.get("exo_len", -1L);
  }
}
