/*
 * Stand-in for the Linphone SDK, which no registry serves: tells its listener when the video
 * surface is ready and when it is gone (the app gives no preview surface).
 */
package org.linphone.mediastream.video;

import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class AndroidVideoWindowImpl {

    public interface VideoWindowListener {
        void onVideoRenderingSurfaceReady(AndroidVideoWindowImpl vw, SurfaceView surface);

        void onVideoRenderingSurfaceDestroyed(AndroidVideoWindowImpl vw);

        void onVideoPreviewSurfaceReady(AndroidVideoWindowImpl vw, SurfaceView surface);

        void onVideoPreviewSurfaceDestroyed(AndroidVideoWindowImpl vw);
    }

    /**
     * Unlike the SDK class, this stub ignores previewSurface, so the preview callbacks never fire.
     */
    public AndroidVideoWindowImpl(final SurfaceView renderingSurface, final SurfaceView previewSurface, final VideoWindowListener listener) {
        renderingSurface.getHolder().addCallback(new SurfaceHolder.Callback() {
            public void surfaceCreated(SurfaceHolder holder) {
                listener.onVideoRenderingSurfaceReady(AndroidVideoWindowImpl.this, renderingSurface);
            }

            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            public void surfaceDestroyed(SurfaceHolder holder) {
                listener.onVideoRenderingSurfaceDestroyed(AndroidVideoWindowImpl.this);
            }
        });
    }
}
