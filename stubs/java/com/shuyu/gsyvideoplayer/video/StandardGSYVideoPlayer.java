// Stand-in for com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer of GSYVideoPlayer (not
// served), written from this project's callers: a plain video renderer with no controls, a
// FrameLayout showing a SurfaceView, playing a URL on the platform MediaPlayer and reporting
// prepared and completion to its VideoAllCallBack. Player errors are logged, never thrown.
// Caching (cacheWithPlay, cachePath) and the title are not used.
package com.shuyu.gsyvideoplayer.video;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.listener.VideoAllCallBack;

import java.io.File;

public class StandardGSYVideoPlayer extends FrameLayout {

    private static final String TAG = "StandardGSYVideoPlayer";

    private SurfaceView surfaceView;
    private SurfaceHolder surfaceHolder;
    private MediaPlayer mediaPlayer;
    private VideoAllCallBack videoAllCallBack;
    private String url;

    public StandardGSYVideoPlayer(Context context) {
        super(context);
        init(context);
    }

    public StandardGSYVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        surfaceView = new SurfaceView(context);
        addView(surfaceView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                surfaceHolder = holder;
                if (mediaPlayer != null) {
                    try {
                        mediaPlayer.setDisplay(holder);
                    } catch (Exception e) {
                        Log.e(TAG, "setDisplay failed", e);
                    }
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                surfaceHolder = null;
                if (mediaPlayer != null) {
                    try {
                        mediaPlayer.setDisplay(null);
                    } catch (Exception e) {
                        Log.e(TAG, "setDisplay failed", e);
                    }
                }
            }
        });
    }

    public void setVideoAllCallBack(VideoAllCallBack callBack) {
        this.videoAllCallBack = callBack;
    }

    /**
     * Only the url is stored here; cacheWithPlay, cachePath and title are ignored, while the
     * library's player uses them to cache the video as it plays and to show a title.
     */
    public void setUp(String url, boolean cacheWithPlay, File cachePath, String title) {
        this.url = url;
    }

    /**
     * Plays the URL given to setUp from its start, replacing any video playing now.
     */
    public void startPlayLogic() {
        release();
        if (url == null) {
            return;
        }
        final String playUrl = url;
        final MediaPlayer player = new MediaPlayer();
        mediaPlayer = player;
        GSYVideoManager.register(this);
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                if (mp != mediaPlayer) {
                    return;
                }
                try {
                    mp.start();
                } catch (Exception e) {
                    Log.e(TAG, "start failed: " + playUrl, e);
                    return;
                }
                if (videoAllCallBack != null) {
                    videoAllCallBack.onPrepared(playUrl);
                }
            }
        });
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (mp == mediaPlayer && videoAllCallBack != null) {
                    videoAllCallBack.onAutoComplete(playUrl);
                }
            }
        });
        // A player error is only logged and, for the current player, ends in release(); the
        // VideoAllCallBack is never told, unlike the library, whose callback has onPlayError for
        // this.
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Log.e(TAG, "play error " + what + "/" + extra + ": " + playUrl);
                if (mp == mediaPlayer) {
                    release();
                }
                return true;
            }
        });
        try {
            if (surfaceHolder != null) {
                player.setDisplay(surfaceHolder);
            }
            player.setDataSource(playUrl);
            player.prepareAsync();
        } catch (Exception e) {
            Log.e(TAG, "cannot play " + playUrl, e);
            release();
        }
    }

    public void onVideoPause() {
        if (mediaPlayer != null) {
            try {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                }
            } catch (Exception e) {
                Log.e(TAG, "pause failed", e);
            }
        }
    }

    public void release() {
        MediaPlayer player = mediaPlayer;
        mediaPlayer = null;
        if (player != null) {
            try {
                player.release();
            } catch (Exception e) {
                Log.e(TAG, "release failed", e);
            }
        }
    }
}
