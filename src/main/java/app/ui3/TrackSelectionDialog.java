/*
 * A dialog fragment for choosing a playback track. create reads the selector's current parameters
 * into one RendererTab per video, audio or text renderer and flattens every track of those
 * renderers into rows. onCreateView turns the rows into labelled single-choice items, and pick
 * edits the tabs' overrides. The ok and cancel buttons go through DialogClickListener and the
 * clickListener that create builds from the parameters, the track info, this dialog and the
 * selector. The dismiss listener passed to create runs after every dismissal.
 */
package app.ui3;

import android.content.DialogInterface;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Lists the tracks of every video, audio and text renderer that has some, one row each, after an
 * "Auto" row. Picking a row makes that track its renderer's override ("Auto" clears them all);
 * apply hands the choices to clickListener, cancel drops them.
 */
public class TrackSelectionDialog extends DialogFragment {
    /**
     * Keyed by renderer index. Only renderers that create keeps have an entry, so every row names
     * a renderer that is present here.
     */
    public final SparseArray<RendererTab> rendererTabs = new SparseArray<>();
    public DialogInterface.OnClickListener clickListener;
    public DialogInterface.OnDismissListener dismissListener;
    /**
     * Set only by create, so it is null when the system recreates the fragment from saved state;
     * onCreateView checks for this case.
     */
    public MappingTrackSelector.MappedTrackInfo info;
    public ListView list;
    /** The row's renderer and override, index-aligned with the list after its "Auto" row. */
    public final List<int[]> rows = new ArrayList<>();

    /**
     * The choice for one renderer: whether it was disabled when the dialog opened, and its
     * override list, where an empty list means the selector chooses on its own.
     */
    public static final class RendererTab {
        public boolean disabled;
        /**
         * Starts as the immutable empty list. create and pick always replace the whole list
         * instead of changing it, because the empty and singleton lists cannot be modified.
         */
        public List<DefaultTrackSelector.SelectionOverride> overrides = Collections.emptyList();
    }

    public static TrackSelectionDialog create(DefaultTrackSelector selector,
            MappingTrackSelector.MappedTrackInfo info, DialogInterface.OnDismissListener onDismiss) {
        TrackSelectionDialog dialog = new TrackSelectionDialog();
        DefaultTrackSelector.Parameters params = selector.getParameters();
        for (int r = 0; r < info.getRendererCount(); r++) {
            TrackGroupArray groups = info.getTrackGroups(r);
            int type = info.getRendererType(r);
            // Renderers with no groups, or of another type such as metadata, get no tab and no
            // rows. && binds tighter than ||, so the test reads: empty, or not one of the three
            // types.
            if (groups.length == 0 || type != C.TRACK_TYPE_VIDEO && type != C.TRACK_TYPE_AUDIO && type != C.TRACK_TYPE_TEXT) continue;
            RendererTab tab = new RendererTab();
            tab.disabled = params.getRendererDisabled(r);
            // Returns the override only if one was set for this exact group array; on null the tab
            // keeps its empty list.
            DefaultTrackSelector.SelectionOverride current = params.getSelectionOverride(r, groups);
            if (current != null) tab.overrides = Collections.singletonList(current);
            dialog.rendererTabs.put(r, tab);
            for (int g = 0; g < groups.length; g++) {
                // Each row is {renderer, group, track}, added renderer by renderer and group by
                // group. With video renderer 0 holding one group of 3 tracks and audio renderer 1
                // holding 2 groups of 1 track, the rows are
                // [0,0,0],[0,0,1],[0,0,2],[1,0,0],[1,1,0], at list positions 1 to 5.
                for (int t = 0; t < groups.get(g).length; t++) dialog.rows.add(new int[] {r, g, t});
            }
        }
        // Built only after all tabs are filled in, and given this dialog so that it can read the
        // tabs when the user applies.
        dialog.clickListener = new TrackSelectionListener(params, info, dialog, selector);
        dialog.dismissListener = onDismiss;
        dialog.info = info;
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
        if (info == null) { // recreated without its player: nothing to offer
            dismissAllowingStateLoss();
            return null;
        }
        LinearLayout root = new LinearLayout(requireContext());
        root.setOrientation(LinearLayout.VERTICAL);
        List<String> labels = new ArrayList<>();
        labels.add("Auto");
        for (int[] row : rows) {
            Format f = info.getTrackGroups(row[0]).get(row[1]).getFormat(row[2]);
            // The label is the height if known (720p), else the bitrate in kbps by integer
            // division (2500000 gives 2500 kbps), else the language, else the track's 1-based
            // number within its group.
            labels.add(f.height > 0 ? f.height + "p" : f.bitrate > 0 ? f.bitrate / 1000 + " kbps"
                    : f.language != null ? f.language : "Track " + (row[2] + 1));
        }
        list = new ListView(requireContext());
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        list.setAdapter(new ArrayAdapter<>(requireContext(),
                android.R.layout.simple_list_item_single_choice, labels));
        list.setOnItemClickListener((parent, view, position, id) -> pick(position));
        // Width -1 is MATCH_PARENT. Height 0 with weight 1 gives the list the space left over
        // after the button row.
        root.addView(list, new LinearLayout.LayoutParams(-1, 0, 1));
        LinearLayout buttons = new LinearLayout(requireContext());
        root.addView(buttons);
        // Index 0 is cancel and 1 is ok. The loop index becomes the type passed to
        // DialogClickListener, so the order of this array matters.
        String[] names = {getString(android.R.string.cancel), getString(android.R.string.ok)};
        for (int type = 0; type < 2; type++) {
            Button button = new Button(requireContext());
            button.setText(names[type]);
            button.setOnClickListener(new DialogClickListener(this, type));
            buttons.addView(button);
        }
        return root;
    }

    /** Row 0 ("Auto") clears every override; any other row replaces its renderer's override. */
    public void pick(int position) {
        if (position == 0) {
            // Emptying every list leaves no renderer forced to a track.
            for (int i = 0; i < rendererTabs.size(); i++) rendererTabs.valueAt(i).overrides = Collections.emptyList();
            return;
        }
        // position - 1 skips the Auto row. In the example above, position 3 gives rows.get(2) =
        // [0,0,2], so renderer 0's override becomes group 0, track 2, and other renderers keep
        // theirs.
        int[] row = rows.get(position - 1);
        rendererTabs.get(row[0]).overrides =
                Collections.singletonList(new DefaultTrackSelector.SelectionOverride(row[1], row[2]));
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Runs after the fragment's own dismiss handling; null when the fragment was recreated
        // without create.
        if (dismissListener != null) dismissListener.onDismiss(dialog);
    }
}
