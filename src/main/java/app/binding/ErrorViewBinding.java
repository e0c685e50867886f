/*
 * Looks up the error screen's icon, title, text and two buttons once from a root view, so callers
 * reach them as fields.
 */
package app.binding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.welnero.appinventer.R;

/**
 * Views of the error screen (layout error_view).
 */
public class ErrorViewBinding {
    public final View root;
    public final ImageView icon;
    public final TextView title;
    public final TextView text;
    public final Button actionButton;
    public final Button extraButton;

    public ErrorViewBinding(View root) {
        this.root = root;
        icon = root.findViewById(R.id.error_icon);
        title = root.findViewById(R.id.error_title);
        text = root.findViewById(R.id.error_text);
        actionButton = root.findViewById(R.id.error_action_btn);
        extraButton = root.findViewById(R.id.error_extra_btn);
    }

    /**
     * Only calls the constructor, so a view missing from root ends up as a null field, because
     * findViewById returns null.
     */
    public static ErrorViewBinding bind(View root) {
        return new ErrorViewBinding(root);
    }
}
