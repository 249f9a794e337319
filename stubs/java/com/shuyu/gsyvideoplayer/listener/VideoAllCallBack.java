// Stand-in for com.shuyu.gsyvideoplayer.listener.VideoAllCallBack of GSYVideoPlayer (not served),
// written from this project's callers: what the player reports about a video.
package com.shuyu.gsyvideoplayer.listener;

public interface VideoAllCallBack {

    /** The video is loaded and starts playing. */
    void onPrepared(String url, Object... objects);

    /** The video played to its end. */
    void onAutoComplete(String url, Object... objects);
}
