/*
 * Turns a tap on a list position into navigation. open looks the item up in the shared list and
 * acts on its numeric type: it shows a category or channel fragment through the hosting
 * MainActivity, starts the Player activity with the item's slug, or hands the item's link to the
 * system's view intent. The fragment must be attached to a MainActivity, because open casts its
 * activity to that class.
 */
package handlers;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.welnero.appinventer.Activities.MainActivity;
import com.welnero.appinventer.Activities.Player;
import com.welnero.appinventer.Models.Items;

import java.util.List;

import app.ui2.CategoryFragment;
import app.ui2.ChannelFragment;
import app.ui2.SearchFragment;

/**
 * Opens an item of a list by its type: 1 category, 2 channel page, 3 player, 4 link.
 */
public class ItemClickHandler {
    public static final int TYPE_CATEGORY = 1, TYPE_CHANNEL = 2, TYPE_PLAYER = 3, TYPE_LINK = 4;
    public final Fragment fragment;
    public final List<Items> items;

    public ItemClickHandler(Fragment fragment, List<Items> items) {
        this.fragment = fragment;
        this.items = items;
    }

    public void open(int position) {
        // Out-of-range positions, negative or past the end, do nothing instead of throwing.
        if (position < 0 || position >= items.size()) return;
        Items item = items.get(position);
        MainActivity activity = (MainActivity) fragment.requireActivity();
        // Only types that replace the page pop the search first, so players and links open on top
        // and the search is still there when the user comes back.
        if (fragment instanceof SearchFragment && item.getType() != TYPE_LINK && item.getType() != TYPE_PLAYER) {
            // the search covers container_main: leave it to show the opened page
            activity.getSupportFragmentManager().popBackStack();
        }
        // One fresh Bundle serves whichever fragment branch runs. An unknown type matches no
        // branch, so at most the search pop above has happened.
        Bundle args = new Bundle();
        if (item.getType() == TYPE_CATEGORY) {
            CategoryFragment category = new CategoryFragment();
            args.putString("param1", item.getSlug());
            category.setArguments(args);
            activity.showFragment(category, "catFrag");
        } else if (item.getType() == TYPE_CHANNEL) {
            ChannelFragment channel = new ChannelFragment();
            args.putString("slug", item.getSlug());
            channel.setArguments(args);
            activity.showFragment(channel, "channelFrag");
        } else if (item.getType() == TYPE_PLAYER) {
            activity.startActivity(new Intent(activity, Player.class).putExtra("slug", item.getSlug()));
        } else if (item.getType() == TYPE_LINK) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(item.getLink())));
        }
    }
}
