package com.briratro.reveal.driver.ui.views;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.briratro.reveal.driver.Logger;

import java.io.IOException;

/**
 * Handles correct outputting of video to a container/view enabling user to play video.
 */
public class VideoContainer extends FrameLayout implements TextureView.SurfaceTextureListener {

    private final TextureView textureView;

    private State playbackState;
    private MediaPlayer mediaPlayer;
    private boolean videoPrepared;
    private boolean videoDataAvailable;
    private boolean viewAvailable;
    private boolean readyToPlay;
    private MediaPlayerListener mediaPlayerListener;
    private Surface surface;

    public interface MediaPlayerListener {
        void onVideoPrepared();
        void onVideoEnd();
    }

    //This enum drives the player and the actions
    private enum State {
        UNINITIALIZED, PLAY, STOP, PAUSE, END
    }

    public VideoContainer(Context context) {
        this(context, null);

    }

    public VideoContainer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The container is drawn on a hardware layer. TextureView only draws in a
        // hardware-accelerated window.
        setLayerType(LAYER_TYPE_HARDWARE, null);
        textureView = new TextureView(context);
        textureView.setSurfaceTextureListener(this);
        addView(textureView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The player exists from construction, so setLooping() and isPlaying() work before
        // setVideoUri().
        initPlayer();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mediaPlayer == null) {
            initPlayer();
        }
    }

    @Override
    public void onDetachedFromWindow() {
        if (mediaPlayer != null) {
            releasePlayer();
        }
        super.onDetachedFromWindow();
    }

    public void setListener(MediaPlayerListener mediaPlayerListener) {
        this.mediaPlayerListener = mediaPlayerListener;
    }

    /**
     * initPlayer() clears readyToPlay, so play() has to be called again for each new URI. An
     * IOException is only logged, and prepare() is skipped.
     */
    public void setVideoUri(Uri uri) {
        // Setting up the new video.
        // We are resetting the media player in case it has already been initialized
        initPlayer();
        try {
            mediaPlayer.setDataSource(getContext(), uri);
            videoDataAvailable = true;
            prepare();
        } catch (IOException e) {
            Logger.d("VideoContainer error:", e.getMessage());
        }
    }

    /**
     * Plays or resumes the video.
     */
    public void play() {

        // Throws only if no data source has ever been set successfully.
        if (!videoDataAvailable) {
            throw new IllegalStateException("VideoContainer: play() called but nothing to play. call setVideoUri() first");
        }
        
        // Records the request even when playback cannot start yet. onPrepared() and
        // onSurfaceTextureAvailable() check this flag and call play() once both the video and the
        // surface are ready.
        readyToPlay = true;

        //The video is not loaded yet.
        if (!videoPrepared) {
            return;
        }

        //The view has not loaded yet.
        if (!viewAvailable) {
            return;
        }

        if (playbackState == State.PLAY) {

            if (!mediaPlayer.isPlaying()) {
                mediaPlayer.start();
            }

            return;
        } else if (playbackState == State.PAUSE) {
            playbackState = State.PLAY;
            mediaPlayer.start();
            return;
        }

        // After the end or a stop, playback restarts from position 0.
        if (playbackState == State.END || playbackState == State.STOP) {
            playbackState = State.PLAY;
            mediaPlayer.seekTo(0);
            mediaPlayer.start();
            return;
        }

        // Reached from UNINITIALIZED for the first start.
        playbackState = State.PLAY;
        mediaPlayer.start();
    }

    /**
     * Pauses the player. If the player is playing.
     */
    public void pause() {
        // Clears a pending play request; otherwise does nothing in PAUSE, STOP or END. From
        // UNINITIALIZED it still sets PAUSE, so a later play() calls start() without seeking.
        readyToPlay = false;
        if (playbackState == State.PAUSE) {
            return;
        }
        if (playbackState == State.STOP) {
            return;
        }
        if (playbackState == State.END) {
            return;
        }
        playbackState = State.PAUSE;

        if (isPlaying()) {
            mediaPlayer.pause();
        }
    }

    /**
     * Stops the player.
     */
    public void stop() {

        readyToPlay = false;
        if (playbackState == State.STOP) {
            return;
        }
        if (playbackState == State.END) {
            return;
        }
        playbackState = State.STOP;

        // Seeks to 0 only if the player was playing. Otherwise play() from STOP does the seek.
        if (isPlaying()) {
            mediaPlayer.pause();
            mediaPlayer.seekTo(0);
        }
    }

    /**
     * Enable player looping or not.
     *
     * @param looping enable looping.
     */
    public void setLooping(boolean looping) {
        if (mediaPlayer != null) {
            mediaPlayer.setLooping(looping);
        }
    }


    public boolean isPlaying() {
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }

    /**
     * Releases the media player
     */
    public void releasePlayer() {
        mediaPlayer.release();
        mediaPlayer = null;
    }


    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        // A new Surface wraps each SurfaceTexture the view provides.
        surface = new Surface(surfaceTexture);
        if (mediaPlayer != null) {
            mediaPlayer.setSurface(surface);
        }

        //We have a surface to render to so we set the viewAvailable flag to true.
        viewAvailable = true;

        // All three must hold, otherwise play() would return early anyway.
        final boolean forcePlay = videoDataAvailable && readyToPlay && videoPrepared;

        if (forcePlay) {
            play();
        }
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        viewAvailable = false;
        if (mediaPlayer != null) {
            mediaPlayer.setSurface(null);
        }
        if (surface != null) {
            surface.release();
            surface = null;
        }
        // Returning true means TextureView releases the SurfaceTexture after this call.
        return true;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
    }

    /**
     * reset() returns an existing player to idle so a new data source can be set. viewAvailable
     * and videoDataAvailable are left as they are.
     */
    private void initPlayer() {
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            if (surface != null) {
                mediaPlayer.setSurface(surface);
            }
        } else {
            mediaPlayer.reset();
        }
        videoPrepared = false;
        readyToPlay = false;
        playbackState = State.UNINITIALIZED;
    }

    private void prepare() {
        mediaPlayer.setOnVideoSizeChangedListener(
                new MediaPlayer.OnVideoSizeChangedListener() {

                    @Override
                    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                    }
                });

        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mp) {
                // END makes the next play() seek to 0. With looping on, MediaPlayer does not call
                // onCompletion.
                playbackState = State.END;
                if (mediaPlayerListener != null) {
                    mediaPlayerListener.onVideoEnd();
                }

            }
        });

        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {

            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Logger.e("VideoContainer: Playback Error %s, %s", what, extra);
                // Returning true marks the error as handled, so MediaPlayer does not also call the
                // completion listener.
                return true;
            }
        });

        mediaPlayer.prepareAsync();
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                                              /**
                                               * Player listener when preparation is done.
                                               */
                                              @Override
                                              public void onPrepared(MediaPlayer mp) {

                                                  //Video is now ready to be played. We set the flag for that.
                                                  videoPrepared = true;

                                                  //If these 2 flags are already true that would mean that
                                                  // play or resume was previously pressed
                                                  //And the app should have already started playback.
                                                  if (readyToPlay && viewAvailable) {
                                                      // Starts playback that play() requested before
                                                      // preparation finished.
                                                      play();
                                                  }
                                                  if (mediaPlayerListener != null) {
                                                      mediaPlayerListener.onVideoPrepared();
                                                  }
                                              }
                                          }
        );
    }

}
