/*
 * Shows the in-call video panel. The remote-video surface is handed to the shared Linphone core
 * through AndroidVideoWindowImpl, and the end button terminates calls on that core. No capture
 * surface is passed, so no local preview is drawn.
 */
package com.example.thcsys_web.test;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import org.linphone.mediastream.video.AndroidVideoWindowImpl;

public class PanelVideoFragment extends Fragment {
    private Button btnEnd;
    private static int width;
    private static int height;
    public SurfaceView mVideoView;
    public SurfaceView mCaptureView;
    public AndroidVideoWindowImpl androidVideoWindowImpl;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView (LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState){
        View view = inflater.inflate(R.layout.pane_call,container, false);
        mVideoView = view.findViewById(R.id.videoSurface);
        btnEnd = view.findViewById(R.id.endCall);
        // A null capture view gives AndroidVideoWindowImpl no preview surface, so the preview
        // callbacks below have nothing to act on.
        mCaptureView = null;
        btnEnd.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){
                // terminateAllCalls ends every call on the core, not only the one shown.
                LinphoneMiniManager.mLinphoneCore.terminateAllCalls();
            }
        });
        androidVideoWindowImpl = new AndroidVideoWindowImpl(mVideoView, mCaptureView, new AndroidVideoWindowImpl.VideoWindowListener() {
            public void onVideoRenderingSurfaceReady(AndroidVideoWindowImpl vw, SurfaceView surface) {
                // Points the core's output at the ready surface and keeps mVideoView on the
                // surface actually used.
                LinphoneMiniManager.mLinphoneCore.setNativeVideoWindowId(vw);
                mVideoView = surface;
            }
            @Override
            public void onVideoPreviewSurfaceReady(AndroidVideoWindowImpl vw, SurfaceView surface) {
            }
            @Override
            public void onVideoRenderingSurfaceDestroyed(AndroidVideoWindowImpl vw) {
                // The core may already be gone when the surface is destroyed; otherwise it is
                // detached so it stops drawing into a dead surface.
                if (LinphoneMiniManager.mLinphoneCore != null) {
                    LinphoneMiniManager.mLinphoneCore.setNativeVideoWindowId(null);
                }
            }
            @Override
            public void onVideoPreviewSurfaceDestroyed(AndroidVideoWindowImpl vw) {

            }
        });
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }
}
