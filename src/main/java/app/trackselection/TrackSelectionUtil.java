/*
 * Static hooks called around track selection events; as shown, each hook has an empty body and
 * shouldCancelLoad returns false for every input, so calling them changes nothing.
 */
package app.trackselection;

import com.google.android.exoplayer2.source.chunk.Chunk;
import com.google.android.exoplayer2.trackselection.ExoTrackSelection;

import java.util.List;

public final class TrackSelectionUtil {
    public static boolean shouldCancelLoad(ExoTrackSelection trackSelection, long playbackPositionUs, Chunk loadingChunk, List queue) {
        // With false returned regardless of position, chunk or queue, a caller asking this method
        // never cancels a load.
        return false;
    }

    public static void onSelected(ExoTrackSelection trackSelection) {

    }

    public static void onDeselected(ExoTrackSelection trackSelection) {

    }

    public static void setTrackEnabled(ExoTrackSelection trackSelection, boolean enabled) {

    }
}
