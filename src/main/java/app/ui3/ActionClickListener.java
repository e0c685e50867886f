/*
 * Click listener that an ErrorDialog attaches to its buttons, where the action code fixed at
 * construction decides what a click does and target supplies the activity each action uses. Code 0
 * asks the App singleton to share through WhatsApp, 1 asks it to close the app, and 2 and every
 * other value open a fixed web address in a viewing activity.
 */
package app.ui3;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.welnero.appinventer.App;

public final class ActionClickListener implements View.OnClickListener {
    public final int action;

    public final ErrorDialog target;

    @Override
    public final void onClick(View view) {
        switch (action) {
            case 0:
                App.getInstance().shareWhatsApp(target.activity);
                return;
            case 1:
                App.getInstance().closeApp(target.activity);
                return;
            case 2:
                this.target.activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://website.example")));
                return;
            default:
                this.target.activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://website.example")));
                return;

        }

    }

    public ActionClickListener(ErrorDialog dialog, int type) {
        this.action = type;
        this.target = dialog;
    }
}
