// Stand-in for com.google.android.exoplayer2.ui.spherical.SceneRenderer (ExoPlayer's spherical-video
// renderer, not in ExoPlayer 2.19.1): only the frame flag that app.video.renderer.FrameAvailableListener sets.
package com.google.android.exoplayer2.ui.spherical;

import java.util.concurrent.atomic.AtomicBoolean;

public final class SceneRenderer {
    /** Set when the surface texture has a new frame. */
    public final AtomicBoolean frameAvailable = new AtomicBoolean();
}
