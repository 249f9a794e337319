package vip.xxpay.wxface.Video;

import android.content.Context;
import android.util.AttributeSet;

import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;

/**
 * Video player without any controls (no start button, progress bar or full screen): the advert
 * screen only starts, pauses and releases it from code. The player it builds on has no controls
 * of its own, so nothing needs hiding here.
 */
public class EmptyControlVideo extends StandardGSYVideoPlayer {

    public EmptyControlVideo(Context context) {
        super(context);
    }

    public EmptyControlVideo(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
