/*
 * Holds the splash screen's root layout, a fragment container, the nested error view binding and
 * an image. The caller passes all of them in, since no view lookup happens here.
 */
package solver;

import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentContainerView;

import app.binding.ErrorViewBinding;

/**
 * Views of activity_splash.
 */
public class SplashBinding {
    public final ConstraintLayout root;
    public final FragmentContainerView container;
    public final ErrorViewBinding errorLayout;
    public final ImageView imageView;

    public SplashBinding(ConstraintLayout root, FragmentContainerView container, ErrorViewBinding errorLayout, ImageView imageView) {
        this.root = root;
        this.container = container;
        this.errorLayout = errorLayout;
        this.imageView = imageView;
    }
}
