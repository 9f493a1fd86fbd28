/*
 * Stand-in for the Linphone SDK, which no registry serves: the media settings of one call.
 */
package org.linphone.core;

public class CallParams {
    private boolean videoEnabled;
    private int audioBandwidthLimit;

    public void enableVideo(boolean enable) {
        videoEnabled = enable;
    }

    public void setAudioBandwidthLimit(int limit) {
        audioBandwidthLimit = limit;
    }
}
