/*
 * One process-wide player that decodes video with MediaPlayer and draws it on a single
 * TextureView, which callers move between page containers. setup builds the render view; when its
 * surface appears, the surface is handed to the current MediaPlayer. play creates a fresh
 * MediaPlayer for each source and prepares it asynchronously. Once prepared, it seeks to the
 * position PlaybackStore holds for that URL and starts. Pausing and stopping save the position and
 * completion resets it to 0, so a source resumes where it was left. The state field follows the
 * MediaPlayer lifecycle and guards pause, resume and restartFrom.
 */
package com.fennora.sdk.sen.videob.player;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.Surface;
import android.view.TextureView;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.fennora.sdk.sen.videob.config.PlayerEnvironment;
import com.fennora.sdk.sen.videob.config.PlayerSettings;
import com.fennora.sdk.sen.videob.event.OnPlayerEventListener;
import com.fennora.sdk.sen.videob.listener.OnPlayStateListener;
import com.fennora.sdk.sen.videob.source.VideoSource;
import com.fennora.sdk.sen.videob.store.PlaybackStore;

/**
 * The one shared player of the video wall header: a MediaPlayer drawing on a TextureView that is
 * moved into whichever page container shows the current video.
 */
public class VideoPlayer {

    /**
     * The states follow the MediaPlayer lifecycle and are set only by this class.
     */
    public static final int STATE_ERROR = -1;
    public static final int STATE_IDLE = 0;
    public static final int STATE_INITIALIZED = 1;
    public static final int STATE_PREPARED = 2;
    public static final int STATE_STARTED = 3;
    public static final int STATE_PAUSED = 4;
    public static final int STATE_STOPPED = 5;
    public static final int STATE_PLAYBACK_COMPLETE = 6;

    public static final int EVENT_RENDER_START = -99015;
    public static final int EVENT_PLAY_COMPLETE = -99016;

    /**
     * Created lazily on the first getInstance call. The synchronized getter makes concurrent first
     * calls share one instance.
     */
    private static VideoPlayer instance;

    private Context context;
    private MediaPlayer mediaPlayer;
    private TextureView renderView;
    private Surface surface;
    private String url;
    private int state = STATE_IDLE;
    private OnPlayerEventListener eventListener;
    private OnPlayStateListener stateListener;

    public static synchronized VideoPlayer getInstance() {
        if (instance == null) {
            instance = new VideoPlayer();
        }
        return instance;
    }

    /**
     * Makes the player ready to draw for the given screen. Only one kind of render view exists
     * (a TextureView), so renderType is accepted as given.
     */
    public void setup(Context context, int renderType) {
        attachContext(context);
        // A new view is built only when none exists or the screen context differs. For the same
        // context, the existing view and its surface are kept.
        if (renderView == null || renderView.getContext() != context) {
            TextureView view = new TextureView(context);
            view.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
                @Override
                public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
                    // The surface and the MediaPlayer can appear in either order. If the player
                    // exists, it gets the surface here; otherwise play attaches it when it creates
                    // the player.
                    surface = new Surface(texture);
                    if (mediaPlayer != null) {
                        mediaPlayer.setSurface(surface);
                    }
                }

                @Override
                public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
                }

                @Override
                public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
                    if (mediaPlayer != null) {
                        mediaPlayer.setSurface(null);
                    }
                    surface = null;
                    // Returning true lets the TextureView release the SurfaceTexture itself once
                    // it is destroyed.
                    return true;
                }

                @Override
                public void onSurfaceTextureUpdated(SurfaceTexture texture) {
                }
            });
            // The old view is taken out and the new one placed in the same container, so a context
            // change keeps the video where it was shown.
            ViewGroup oldParent = renderView == null ? null : (ViewGroup) renderView.getParent();
            if (oldParent != null) {
                oldParent.removeView(renderView);
            }
            renderView = view;
            if (oldParent != null) {
                attachContainer(oldParent);
            }
        }
    }

    public void attachContext(Context context) {
        this.context = context;
    }

    /** Moves the render view into the container, filling it. */
    public void attachContainer(ViewGroup container) {
        if (renderView == null) {
            // Builds the render view on first use with the container's context. The render type is
            // not used.
            setup(container.getContext(), 2);
        }
        // A view already in this container is left in place rather than removed and re-added.
        if (renderView.getParent() == container) {
            return;
        }
        if (renderView.getParent() != null) {
            ((ViewGroup) renderView.getParent()).removeView(renderView);
        }
        // Index 0 puts the video beneath the container's other children, so anything laid over it
        // stays visible.
        container.addView(renderView, 0, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /** Moves the render view into another container; with stop set, the current video is stopped first. */
    public void switchContainer(ViewGroup container, boolean stop) {
        if (stop) {
            stop();
        }
        attachContainer(container);
    }

    /**
     * Plays the source from where it was last left. A source that cannot be opened puts the
     * player in the error state.
     */
    public void play(VideoSource source) {
        // When the player is disabled or there is no source, the current playback is left
        // untouched.
        if (!PlayerSettings.isEnabled() || source == null) {
            return;
        }
        // Must run before url changes, so the old source's position is saved under its own URL.
        stop();
        url = source.getUrl();
        mediaPlayer = new MediaPlayer();
        if (surface != null) {
            mediaPlayer.setSurface(surface);
        }
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                state = STATE_PREPARED;
                // A remembered position above 0 is sought first. After a completed run, the saved
                // 0 starts the video from the beginning.
                int position = PlaybackStore.get(url);
                if (position > 0) {
                    mp.seekTo(position);
                }
                mp.start();
                state = STATE_STARTED;
                // Fired once playback has actually started, after any seek.
                fire(EVENT_RENDER_START);
            }
        });
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                state = STATE_PLAYBACK_COMPLETE;
                // Resetting to 0 makes the next play of this URL start from the beginning.
                PlaybackStore.save(url, 0);
                fire(EVENT_PLAY_COMPLETE);
            }
        });
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                state = STATE_ERROR;
                // Returning true marks the error handled, so MediaPlayer does not go on to call
                // the completion listener.
                return true;
            }
        });
        try {
            // Prefers the context last attached and falls back to the application context kept by
            // PlayerEnvironment.
            Context ctx = context != null ? context : PlayerEnvironment.getContext();
            mediaPlayer.setDataSource(ctx, Uri.parse(url));
            state = STATE_INITIALIZED;
            // Preparation runs in the background; STATE_PREPARED and the start follow in the
            // prepared listener.
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            // A failure in setDataSource or prepareAsync leaves the player in STATE_ERROR, which
            // blocks pause, resume and restartFrom.
            state = STATE_ERROR;
        }
    }

    public void pause() {
        if (mediaPlayer != null && state == STATE_STARTED) {
            mediaPlayer.pause();
            // Saving on pause lets a later play of the same URL continue from here.
            PlaybackStore.save(url, mediaPlayer.getCurrentPosition());
            state = STATE_PAUSED;
        }
    }

    public void resume() {
        if (mediaPlayer != null && (state == STATE_PAUSED || state == STATE_PREPARED)) {
            mediaPlayer.start();
            state = STATE_STARTED;
        }
    }

    public void restartFrom(int positionMs) {
        // Works in any prepared state, including after completion, since isPrepared counts
        // STATE_PLAYBACK_COMPLETE.
        if (mediaPlayer != null && isPrepared()) {
            mediaPlayer.seekTo(positionMs);
            mediaPlayer.start();
            state = STATE_STARTED;
        }
    }

    public boolean isPrepared() {
        return state == STATE_PREPARED || state == STATE_STARTED || state == STATE_PAUSED || state == STATE_PLAYBACK_COMPLETE;
    }

    public int getState() {
        return state;
    }

    public void setOnPlayerEventListener(OnPlayerEventListener listener) {
        eventListener = listener;
    }

    public void setOnPlayStateListener(OnPlayStateListener listener) {
        stateListener = listener;
    }

    private void stop() {
        if (mediaPlayer != null) {
            // The position is saved only while playing or paused. A completed run keeps its saved
            // 0.
            if (state == STATE_STARTED || state == STATE_PAUSED) {
                PlaybackStore.save(url, mediaPlayer.getCurrentPosition());
            }
            // The player is released each time, so every play builds a new MediaPlayer. The state
            // becomes STATE_IDLE even when there was no player.
            mediaPlayer.release();
            mediaPlayer = null;
        }
        state = STATE_IDLE;
    }

    /** Releases the media player and the render view; the next call starts afresh. */
    public void destroy() {
        stop();
        if (renderView != null && renderView.getParent() != null) {
            ((ViewGroup) renderView.getParent()).removeView(renderView);
        }
        // With the view cleared, the next attachContainer builds a new one through setup.
        renderView = null;
        surface = null;
        context = null;
        eventListener = null;
        stateListener = null;
    }

    private void fire(int event) {
        if (eventListener != null) {
            // Each event gets a new, empty Bundle.
            eventListener.onPlayerEvent(event, new Bundle());
        }
    }
}
