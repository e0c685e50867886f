package app.ui3;

import android.content.DialogInterface;

import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;

import java.util.Collections;
import java.util.List;

/**
 * Applies the dialog's choices to the selector when a dialog button is clicked. Which button was
 * clicked is not checked.
 */
public final class TrackSelectionListener implements DialogInterface.OnClickListener {
    public final DefaultTrackSelector.Parameters params;
    public final MappingTrackSelector.MappedTrackInfo trackInfo;
    public final TrackSelectionDialog dialog;
    public final DefaultTrackSelector selector;

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        DefaultTrackSelector.Parameters parameters = this.params;
        MappingTrackSelector.MappedTrackInfo mappedTrackInfo = this.trackInfo;
        TrackSelectionDialog dialog2 = this.dialog;
        DefaultTrackSelector defaultTrackSelector = this.selector;
        DefaultTrackSelector.Parameters.Builder builder = parameters.buildUpon();
        for (int i2 = 0; i2 < mappedTrackInfo.getRendererCount(); i2++) {
            builder.clearSelectionOverrides(i2);
            TrackSelectionDialog.RendererTab tab = dialog2.rendererTabs.get(i2);
            // A renderer without a tab is left enabled.
            builder.setRendererDisabled(i2, tab != null && tab.disabled);
            TrackSelectionDialog.RendererTab tab2 = (TrackSelectionDialog.RendererTab) dialog2.rendererTabs.get(i2);
            List<DefaultTrackSelector.SelectionOverride> list = tab2 == null ? Collections.emptyList() : tab2.overrides;
            // Only the first override of each renderer is applied.
            if (!list.isEmpty()) {
                builder.setSelectionOverride(i2, mappedTrackInfo.getTrackGroups(i2), list.get(0));
            }
        }
        // The selector changes only here, so all renderers are updated in one step.
        defaultTrackSelector.setParameters(builder);
    }

    public TrackSelectionListener(DefaultTrackSelector.Parameters parameters, MappingTrackSelector.MappedTrackInfo mappedTrackInfo, TrackSelectionDialog dialog2, DefaultTrackSelector defaultTrackSelector) {
        this.params = parameters;
        this.trackInfo = mappedTrackInfo;
        this.dialog = dialog2;
        this.selector = defaultTrackSelector;
    }
}
