/*
 * Loads and shows the home screen's item list. When the view is created, home.php is posted with
 * no parameters through the host MainActivity's request helper. onSuccess parses the JSON array
 * into Items, shows an Mrec ad and sets an ItemsAdapter whose clicks go to ItemClickHandler.
 * onError passes the request id to the activity's error display, whose retry calls onSelected.
 */
package app.ui2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.reflect.TypeToken;
import com.welnero.appinventer.Activities.MainActivity;
import com.welnero.appinventer.App;
import com.welnero.appinventer.Models.Items;
import com.welnero.appinventer.R;
import com.startapp.sdk.ads.banner.Mrec;

import java.util.ArrayList;
import java.util.HashMap;

import app.adapters.ItemsAdapter;
import app.api.ApiCallback;
import app.ui3.ErrorDialog;
import app.ui3.SpacingDecoration;
import handlers.ItemClickHandler;
import layouts.ListBinding;

public class HomeFragment extends Fragment implements ApiCallback, ErrorDialog.RetryCallback {
    public static final int INITIAL_INDEX = 0;
    public MainActivity activity;
    public ListBinding binding;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept for the life of the fragment; the cast assumes the host is a MainActivity, and
        // every request and callback goes through it.
        activity = (MainActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = ListBinding.inflate(inflater);
        return (RelativeLayout) binding.root;
    }

    @Override
    public void onDestroy() {
        // The request helper belongs to the activity, so its requests are cancelled here as this
        // fragment is destroyed.
        activity.helper.cancelRequests();
        super.onDestroy();
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        loadHome();
    }

    public final void loadHome() {
        ((ProgressBar) binding.progressBar).setVisibility(View.VISIBLE);

        HashMap<String, String> data = new HashMap<>();
        activity.helper.request("home.php", data, this);
    }

    @Override
    public void onError(int requestId) {
        ((ProgressBar) binding.progressBar).setVisibility(View.GONE);
        activity.contentHelper.showError(requestId, this);
    }

    @Override
    public void onSuccess(String result) {
        ((ProgressBar) binding.progressBar).setVisibility(View.GONE);

        App.getInstance().showMrecAd((LinearLayout) binding.adContainer, new Mrec(requireContext()));

        TypeToken<ArrayList<Items>> token = new TypeToken<ArrayList<Items>>() {};
        // Gson needs the TypeToken's full generic type to build an ArrayList of Items rather than
        // a list of maps.
        ArrayList<Items> itemsList = activity.gson.fromJson(result, token.getType());

        ItemClickHandler cl = new ItemClickHandler(this, itemsList);

        ItemsAdapter adapter = new ItemsAdapter(itemsList, cl);
        ((RecyclerView) binding.recycler).addItemDecoration(new SpacingDecoration(requireContext(), R.dimen.spacing_medium));
        ((RecyclerView) binding.recycler).setAdapter(adapter);
    }

    @Override
    public void onSelected(int requestId) {
        // A retry reloads only when the network is reported available; otherwise the tap has no
        // effect.
        if (App.getInstance().isNetworkAvailable(requireContext())) {
            loadHome();
        }
    }
}
