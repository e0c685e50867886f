/*
 * Binds a list of Items to RecyclerView rows inflated from item_list, fills each row's title and
 * loads its image with Picasso, and passes row clicks to the ItemClickHandler as adapter
 * positions. The list is kept by reference, so every bind and count reads its current size and
 * contents.
 */
package app.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.welnero.appinventer.Models.Items;
import com.welnero.appinventer.R;

import java.util.List;

import handlers.ItemClickHandler;

/**
 * Shows items (title and image, layout item_list); a click opens the item through the handler.
 */
public class ItemsAdapter extends RecyclerView.Adapter<ItemsAdapter.Holder> {
    public final List<Items> items;
    public final ItemClickHandler handler;

    public ItemsAdapter(List<Items> items, ItemClickHandler handler) {
        this.items = items;
        this.handler = handler;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        Items item = items.get(position);
        holder.title.setText(item.getTitle());
        // Picasso is only asked to load when the url is non-null and non-empty; otherwise the
        // image view is left as it is.
        if (item.getImg() != null && !item.getImg().isEmpty()) {
            Picasso.get().load(item.getImg()).into(holder.image);
        }
        // The position is read when the click happens, not at bind time, so it follows rows moved
        // since then; it is RecyclerView.NO_POSITION if the row is being removed.
        holder.itemView.setOnClickListener(v -> handler.open(holder.getAdapterPosition()));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static class Holder extends RecyclerView.ViewHolder {
        public final ImageView image;
        public final TextView title;

        public Holder(View view) {
            super(view);
            image = view.findViewById(R.id.item_img);
            title = view.findViewById(R.id.item_title);
        }
    }
}
