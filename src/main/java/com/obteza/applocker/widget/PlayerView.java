/*
 * Wraps a VideoView with a title, a back label and a play/pause label inflated from
 * widget_player_view. It reports back clicks, source preparation and playback completion to an
 * optional listener. Callers set the file with setVideoSource and begin with start, and the label
 * text follows start and pause. Attaching a lifecycle owner pauses playback on ON_PAUSE and stops
 * it on ON_DESTROY.
 */
package com.obteza.applocker.widget;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import com.obteza.applocker.R;

/**
 *    desc   : 视频播放控件：VideoView 播放一个文件，带返回、标题和播放/暂停键
 */
public final class PlayerView extends FrameLayout implements LifecycleEventObserver, View.OnClickListener,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener {

    private final VideoView videoView;
    private final TextView titleView;
    private final TextView backView;
    private final TextView playView;

    /**
     * Optional; every callback checks it for null. The interface methods default to no-ops, so a
     * listener overrides only what it needs.
     */
    private OnPlayListener listener;
    /** 是否可点击画面暂停/继续 */
    private boolean gestureEnabled = true;

    public PlayerView(Context context) {
        this(context, null);
    }

    public PlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.widget_player_view, this);
        videoView = findViewById(R.id.vv_player_view_video);
        titleView = findViewById(R.id.tv_player_view_title);
        backView = findViewById(R.id.tv_player_view_back);
        playView = findViewById(R.id.tv_player_view_play);
        videoView.setOnPreparedListener(this);
        videoView.setOnCompletionListener(this);
        videoView.setOnClickListener(this);
        backView.setOnClickListener(this);
        playView.setOnClickListener(this);
    }

    /** 跟随界面生命周期：界面暂停时暂停播放，销毁时释放 */
    public void setLifecycleOwner(LifecycleOwner owner) {
        owner.getLifecycle().addObserver(this);
    }

    public void setOnPlayListener(OnPlayListener listener) {
        this.listener = listener;
    }

    public void setVideoTitle(CharSequence title) {
        titleView.setText(title);
    }

    public void setVideoSource(String path) {
        videoView.setVideoPath(path);
    }

    public void setGestureEnabled(boolean enabled) {
        gestureEnabled = enabled;
    }

    /** 开始播放 */
    public void start() {
        videoView.start();
        // The label shows the action the next tap will take: pause while playing, play while
        // paused.
        playView.setText(R.string.player_pause);
    }

    /** 暂停播放 */
    public void pause() {
        videoView.pause();
        playView.setText(R.string.player_play);
    }

    /** 跳到 progress 毫秒处 */
    public void setProgress(int progress) {
        // Only seeks; it does not start or pause playback and leaves the label unchanged.
        videoView.seekTo(progress);
    }

    @Override
    public void onClick(View view) {
        if (view == backView) {
            if (listener != null) {
                listener.onClickBack(this);
            }
        } else if (view == playView || (view == videoView && gestureEnabled)) {
            if (videoView.isPlaying()) {
                pause();
            } else {
                start();
            }
        }
    }

    @Override
    public void onPrepared(MediaPlayer player) {
        // onPrepared fires when the source is ready, not when playback begins, so onPlayStart is
        // reported even if start has not been called yet.
        if (listener != null) {
            listener.onPlayStart(this);
        }
    }

    @Override
    public void onCompletion(MediaPlayer player) {
        // Resets the label because playback has stopped at the end.
        playView.setText(R.string.player_play);
        if (listener != null) {
            listener.onPlayEnd(this);
        }
    }

    @Override
    public void onStateChanged(@NonNull LifecycleOwner source, @NonNull Lifecycle.Event event) {
        if (event == Lifecycle.Event.ON_PAUSE) {
            pause();
        } else if (event == Lifecycle.Event.ON_DESTROY) {
            videoView.stopPlayback();
        }
    }

    /** 播放监听 */
    public interface OnPlayListener {

        /** 点击了返回 */
        default void onClickBack(PlayerView view) {}

        /** 开始播放 */
        default void onPlayStart(PlayerView view) {}

        /** 播放结束 */
        default void onPlayEnd(PlayerView view) {}
    }
}
