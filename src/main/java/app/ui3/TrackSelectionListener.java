/*
 * Applies the choices made in a TrackSelectionDialog to a DefaultTrackSelector when the dialog's
 * button is clicked. Starting from the parameters captured at construction, it rebuilds each
 * renderer's state from the dialog's per-renderer tabs and then passes the whole builder to the
 * selector in one call. The button index passed to onClick is not read.
 */
package app.ui3;

import android.content.DialogInterface;

import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;

import java.util.Collections;
import java.util.List;

public final class TrackSelectionListener implements DialogInterface.OnClickListener {
    public final DefaultTrackSelector.Parameters params;
    public final MappingTrackSelector.MappedTrackInfo trackInfo;
    public final TrackSelectionDialog dialog;
    public final DefaultTrackSelector selector;

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        DefaultTrackSelector.Parameters.Builder builder = params.buildUpon();
        // Each renderer's overrides are cleared first, so a renderer with no tab or an empty list
        // ends with none, and a missing tab also leaves the renderer enabled.
        for (int renderer = 0; renderer < trackInfo.getRendererCount(); renderer++) {
            builder.clearSelectionOverrides(renderer);
            TrackSelectionDialog.RendererTab tab = dialog.rendererTabs.get(renderer);
            builder.setRendererDisabled(renderer, tab != null && tab.disabled);
            List<DefaultTrackSelector.SelectionOverride> list = tab == null ? Collections.emptyList() : tab.overrides;
            if (!list.isEmpty()) {
                // Only the first override in a tab's list is applied.
                builder.setSelectionOverride(renderer, trackInfo.getTrackGroups(renderer), list.get(0));
            }
        }
        selector.setParameters(builder);
    }

    public TrackSelectionListener(DefaultTrackSelector.Parameters parameters, MappingTrackSelector.MappedTrackInfo mappedTrackInfo, TrackSelectionDialog dialog2, DefaultTrackSelector defaultTrackSelector) {
        this.params = parameters;
        this.trackInfo = mappedTrackInfo;
        this.dialog = dialog2;
        this.selector = defaultTrackSelector;
    }
}
