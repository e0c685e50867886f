/*
 * RecyclerView decoration that insets every item by the same amount on all four sides, read once
 * in pixels from a dimension resource in the constructor, so two neighbouring items sit twice that
 * amount apart.
 */
package app.ui3;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class SpacingDecoration extends RecyclerView.ItemDecoration {

    public final int spacing;

    public SpacingDecoration(Context context, int space_dimen) {
        spacing = context.getResources().getDimensionPixelSize(space_dimen);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView recyclerView, RecyclerView.State state) {
        ((RecyclerView.LayoutParams) view.getLayoutParams()).getViewLayoutPosition();
        outRect.set(0, 0, 0, 0);
        outRect.set(spacing, spacing, spacing, spacing);
    }
}
