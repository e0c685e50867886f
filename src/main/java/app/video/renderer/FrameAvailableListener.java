/*
 * Set on a SurfaceTexture, so each new frame sets the renderer's frameAvailable to true. The
 * listener keeps no state of its own and only ever sets the flag to true, never false.
 */
package app.video.renderer;

import android.graphics.SurfaceTexture;

import com.google.android.exoplayer2.ui.spherical.SceneRenderer;

/**
 * {@link SurfaceTexture.OnFrameAvailableListener} that flags the {@link SceneRenderer} once its
 * surface texture has a new frame.
 */
public final class FrameAvailableListener implements SurfaceTexture.OnFrameAvailableListener {

  public final SceneRenderer renderer;

  public FrameAvailableListener(SceneRenderer renderer) {
    this.renderer = renderer;
  }

  @Override
  public void onFrameAvailable(SurfaceTexture surfaceTexture) {
    renderer.frameAvailable.set(true);
  }
}
