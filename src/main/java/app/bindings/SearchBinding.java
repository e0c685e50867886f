/*
 * Holds the views of the search screen, all passed in by the caller rather than looked up, so this
 * class does no inflation or findViewById. Which view lands in which field depends only on the
 * order of the arguments.
 */
package app.bindings;

import android.widget.ProgressBar;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;

/**
 * Views of fragment_search.
 */
public class SearchBinding {
    public final CoordinatorLayout root;
    public final TextView errorText;
    public final ProgressBar progressBar;
    public final RecyclerView recycler;
    public final SearchView searchView;
    public final AppBarLayout appBarLayout;
    public final Toolbar toolbar;

    /**
     * The arguments are stored as given, with no null checks. The order of the parameters is the
     * only link between a view and its field.
     */
    public SearchBinding(CoordinatorLayout root, TextView errorText, ProgressBar progressBar, RecyclerView recycler,
                         SearchView searchView, AppBarLayout appBarLayout, Toolbar toolbar) {
        this.root = root;
        this.errorText = errorText;
        this.progressBar = progressBar;
        this.recycler = recycler;
        this.searchView = searchView;
        this.appBarLayout = appBarLayout;
        this.toolbar = toolbar;
    }
}
