/*
 * Holds the main screen's views, all handed in by the caller: the drawer root, the fragment
 * containers for the page and for the search, the nested error binding, the navigation drawer and
 * the toolbar. MainActivityTest finds fragments in the main container and fires the menus of the
 * toolbar and navigation view.
 */
package u3;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentContainerView;

import com.google.android.material.navigation.NavigationView;

import app.binding.ErrorViewBinding;

/**
 * Views of activity_main.
 */
public class MainBinding {
    public final DrawerLayout root;
    public final FragmentContainerView containerMain;
    public final FragmentContainerView containerSearch;
    /**
     * drawerLayout is a separate field and may be the same object as root; nothing here checks or
     * requires that.
     */
    public final DrawerLayout drawerLayout;
    public final ErrorViewBinding errorMain;
    public final NavigationView navigationView;
    public final Toolbar toolbarMain;

    public MainBinding(DrawerLayout root, FragmentContainerView containerMain, FragmentContainerView containerSearch,
                       DrawerLayout drawerLayout, ErrorViewBinding errorMain, NavigationView navigationView, Toolbar toolbarMain) {
        this.root = root;
        this.containerMain = containerMain;
        this.containerSearch = containerSearch;
        this.drawerLayout = drawerLayout;
        this.errorMain = errorMain;
        this.navigationView = navigationView;
        this.toolbarMain = toolbarMain;
    }
}
