// Stand-in for the StartApp medium-rectangle banner (an ad service, not rebuilt): an empty view
// that records that an ad was asked for and, with no ad to show, takes no room.
package com.startapp.sdk.ads.banner;

import android.content.Context;
import android.view.View;

public class Mrec extends View {
    public static int loadCount;

    public Mrec(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(0, 0);
    }

    public void loadAd() {
        loadCount++;
    }
}
