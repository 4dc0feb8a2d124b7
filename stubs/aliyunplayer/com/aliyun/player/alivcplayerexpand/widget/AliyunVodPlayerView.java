// Stand-in for the Aliyun player's AliyunVodPlayerView (com.aliyun.player.alivcplayerexpand.widget). No video
// engine: a black box that keeps its source and a play position. Setting a source "prepares" it on the main
// looper and starts playing; while playing the position advances with elapsed time.
package com.aliyun.player.alivcplayerexpand.widget;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.FrameLayout;

import com.aliyun.player.source.VidSts;

public class AliyunVodPlayerView extends FrameLayout {
    public interface OnPreparedListener {
        void onPrepared();
    }

    /** The player's control layer; only the shown position is kept. */
    public class ControlView {
        public int getVideoPosition() {
            return (int) position();
        }

        public void setVideoPosition(int position) {
            seekTo(position);
        }
    }

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final ControlView mControlView = new ControlView();
    private OnPreparedListener mPreparedListener;
    private VidSts mSource;
    private boolean mPlaying, mResumeOnStart;
    private long mBase, mStartedAt;
    private final Runnable mPrepare = () -> {
        start();
        if (mPreparedListener != null) mPreparedListener.onPrepared();
    };

    public AliyunVodPlayerView(Context context) {
        this(context, null);
    }

    public AliyunVodPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
    }

    public ControlView getControlView() {
        return mControlView;
    }

    public VidSts getVidSts() {
        return mSource;
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        mPreparedListener = listener;
    }

    public void setVidSts(VidSts source) {
        mHandler.removeCallbacks(mPrepare);
        mSource = source;
        mPlaying = false;
        mBase = 0;
        mHandler.post(mPrepare);
    }

    private long position() {
        return mPlaying ? mBase + SystemClock.uptimeMillis() - mStartedAt : mBase;
    }

    private void start() {
        mStartedAt = SystemClock.uptimeMillis();
        mPlaying = true;
    }

    public void seekTo(int ms) {
        mBase = Math.max(0, ms);
        mStartedAt = SystemClock.uptimeMillis();
    }

    public void pause() {
        mBase = position();
        mPlaying = false;
    }

    public void onResume() {
        if (mResumeOnStart) start();
        mResumeOnStart = false;
    }

    public void onStop() {
        mResumeOnStart = mPlaying;
        pause();
    }

    public void onDestroy() {
        mHandler.removeCallbacks(mPrepare);
        pause();
        mPreparedListener = null;
        mSource = null;
    }

    /** Nothing here takes a key for itself: every key goes on to the caller's default handling. */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return true;
    }

    public void hideDanmakuView() {}

    public void startNetWatch() {}
}
