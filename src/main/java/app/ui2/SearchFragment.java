/*
 * Runs a text search and lists the results. Submitting the SearchView lowercases the text, and
 * search() posts it to search.php through the host MainActivity's helper, hiding the list behind a
 * spinner. onSuccess either shows the not-found text or fills the list, and after the first result
 * it reuses the same ItemsAdapter. The last query is kept so that the error dialog's retry,
 * onSelected, can send it again when the network is available.
 */
package app.ui2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;
import com.google.gson.reflect.TypeToken;
import com.welnero.appinventer.Activities.MainActivity;
import com.welnero.appinventer.App;
import com.welnero.appinventer.Models.Items;
import com.welnero.appinventer.R;

import java.util.ArrayList;
import java.util.HashMap;

import app.adapters.ItemsAdapter;
import app.bindings.SearchBinding;
import app.api.ApiCallback;
import app.ui3.ErrorDialog;
import app.ui3.SpacingDecoration;
import handlers.ItemClickHandler;
import androidx.viewbinding.ViewBindings;

public class SearchFragment extends Fragment implements ApiCallback, ErrorDialog.RetryCallback {
    public static final int INITIAL_INDEX = 0;
    public SearchBinding binding;
    public MainActivity activity;
    /**
     * The last submitted query, already lowercased; null until the first submit.
     */
    public String query;
    /**
     * Created on the first successful result and kept, so later searches replace its items instead
     * of adding a new adapter and another spacing decoration.
     */
    public ItemsAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // getActivity already returns the host here because onAttach runs before onCreate, so
        // reading it before super.onCreate gives the same result.
        activity = (MainActivity) getActivity();
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Binds the search layout's views; the first missing one is reported by its resource name.
        View view = inflater.inflate(R.layout.fragment_search, null, false);
        int i = R.id.error_txt;
        TextView errorText = (TextView) ViewBindings.findChildViewById(view, R.id.error_txt);
        if (errorText != null) {
            i = R.id.pb_search;
            ProgressBar progressBar = (ProgressBar) ViewBindings.findChildViewById(view, R.id.pb_search);
            if (progressBar != null) {
                i = R.id.recycler;
                RecyclerView recycler = (RecyclerView) ViewBindings.findChildViewById(view, R.id.recycler);
                if (recycler != null) {
                    i = R.id.search;
                    SearchView searchView = (SearchView) ViewBindings.findChildViewById(view, R.id.search);
                    if (searchView != null) {
                        i = R.id.search_appbar_layout;
                        AppBarLayout appBarLayout =
                                (AppBarLayout) ViewBindings.findChildViewById(view, R.id.search_appbar_layout);
                        if (appBarLayout != null) {
                            i = R.id.searchToolbar;
                            Toolbar toolbar = (Toolbar) ViewBindings.findChildViewById(view, R.id.searchToolbar);
                            if (toolbar != null) {
                                // The search layout's root must be a CoordinatorLayout; any other
                                // root type throws ClassCastException here.
                                CoordinatorLayout root = (CoordinatorLayout) view;
                                binding = new SearchBinding(root, errorText, progressBar, recycler,
                                        searchView, appBarLayout, toolbar);
                                return root;
                            }
                        }
                    }
                }
            }
        }
        String missingId = view.getResources().getResourceName(i);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        ((SearchView) binding.searchView).requestFocus();
        ((SearchView) binding.searchView).setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            // Returning true tells the SearchView the submit was handled, so it does not perform
            // its own default search action.
            @Override
            public boolean onQueryTextSubmit(String text) {
                // Lowercasing uses the default locale, so Foo and foo send the same query.
                search(text.toLowerCase());
                return true;
            }

            @Override
            public boolean onQueryTextChange(String text) {
                // Typing sends nothing; only a submit runs a search.
                return true;
            }
        });
    }

    public final void search(String query) {
        ((RecyclerView) binding.recycler).setVisibility(View.GONE);
        ((ProgressBar) binding.progressBar).setVisibility(View.VISIBLE);

        // Stored before the request goes out, so onSelected can send exactly this query again
        // after a failure.
        this.query = query;
        HashMap<String, String> data = new HashMap<>();
        data.put("query", query);
        activity.helper.request("search.php", data, this);
    }

    @Override
    public void onError(int requestId) {
        ((ProgressBar) binding.progressBar).setVisibility(View.GONE);
        activity.contentHelper.showError(requestId, this);
    }

    @Override
    public void onSuccess(String result) {
        // A body equal to Not Found shows the error text and keeps the list hidden, old items
        // included. Every other body is parsed as a JSON array of Items.
        if (result.equals("Not Found")) {
            ((ProgressBar) binding.progressBar).setVisibility(View.GONE);
            ((RecyclerView) binding.recycler).setVisibility(View.GONE);
            ((TextView) binding.errorText).setVisibility(View.VISIBLE);
        } else {
            ((ProgressBar) binding.progressBar).setVisibility(View.GONE);
            ((RecyclerView) binding.recycler).setVisibility(View.VISIBLE);
            ((TextView) binding.errorText).setVisibility(View.GONE);

            TypeToken<ArrayList<Items>> token = new TypeToken<ArrayList<Items>>() {};
            ArrayList<Items> itemsList = activity.gson.fromJson(result, token.getType());

            if (adapter == null) {
                // Only the first successful search builds the click handler, the adapter and the
                // spacing decoration; later searches reuse them.
                ItemClickHandler cl = new ItemClickHandler(this, itemsList);

                adapter = new ItemsAdapter(itemsList, cl);
                ((RecyclerView) binding.recycler).addItemDecoration(new SpacingDecoration(requireContext(), R.dimen.spacing_medium));
                ((RecyclerView) binding.recycler).setAdapter(adapter);
            } else {
                // Replace the shown results and notify the adapter's observers.
                adapter.items.clear();
                // Copying into adapter.items keeps the adapter's own list instance in place
                // instead of swapping in the parsed list.
                adapter.items.addAll(itemsList);
                // notifyDataSetChanged rebinds every row because the old and new results are not
                // compared.
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onSelected(int requestId) {
        // Sends the stored query again only when the network is reported available; otherwise the
        // tap has no effect.
        if (App.getInstance().isNetworkAvailable(requireContext())) {
            search(query);
        }
    }
}
