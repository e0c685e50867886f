/*
 * Holds the list screen's views, looked up once by id under the given root. inflate builds that
 * layout without a parent, so the caller must attach root itself.
 */
package layouts;

import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.welnero.appinventer.R;

/**
 * Views of fragment_list, the home and category lists.
 */
public class ListBinding {
    public final RelativeLayout root;
    public final ProgressBar progressBar;
    public final LinearLayout adContainer;
    public final RecyclerView recycler;

    public ListBinding(RelativeLayout root) {
        this.root = root;
        progressBar = root.findViewById(R.id.progress_bar);
        adContainer = root.findViewById(R.id.ad_container);
        recycler = root.findViewById(R.id.recycler);
    }

    public static ListBinding inflate(LayoutInflater inflater) {
        // With a null parent the root's own layout attributes are not applied until it is added to
        // a parent.
        return new ListBinding((RelativeLayout) inflater.inflate(R.layout.fragment_list, null, false));
    }
}
