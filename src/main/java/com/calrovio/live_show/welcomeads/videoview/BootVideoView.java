/*
 * A SurfaceView that plays a single video URI through its own MediaPlayer, replays it by reopening
 * whenever it finishes normally, and reports failures to a BootVideoViewListener. setVideoPath or
 * setVideoURI only store the URI. The surface callbacks drive the lifecycle: surfaceCreated calls
 * openVideo when the network is connected, and openVideo, after a 100 ms timer delay, builds or
 * reuses the player, sets its source and display and prepares it asynchronously. The prepared
 * callback records the start time and starts playback. surfaceDestroyed releases the player and
 * clears the flags so the next surface opens it again. mediaPlayer, isPrepared and videoOpened are
 * read and written by the UI callbacks, the timer thread and the player callbacks without any
 * locking.
 */
package com.calrovio.live_show.welcomeads.videoview;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.MediaController;

import com.calrovio.live_data.net.NetUtils;
import com.calrovio.util.Logger;

import java.io.IOException;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

public class BootVideoView extends SurfaceView implements MediaController.MediaPlayerControl {

    private String tag = "BootVideoView";
    private Uri videoUri;
    private SurfaceHolder surfaceHolder = null;
    public MediaPlayer mediaPlayer = null;
    /**
     * Set true only by internalPreparedListener, and cleared when the surface is destroyed or a
     * new player is built; most public controls do nothing until it is true.
     */
    public boolean isPrepared;
    public int videoWidth;
    public int videoHeight;
    /**
     * Wall-clock milliseconds at which the prepared callback started playback; compared against
     * completionTimeMillis to tell a failed short play from a full pass.
     */
    public long preparedTimeMillis = 0;
    public long completionTimeMillis = 0;

    /**
     * A value of -1 means unknown; getDuration replaces it with the player's duration once it is
     * positive.
     */
    private int cachedDuration;
    private int bufferPercent;

    private Context context;
    private BootVideoViewListener bootVideoViewListener;
    private MediaPlayer.OnPreparedListener preparedListener;
    private MediaPlayer.OnCompletionListener completionListener;
    private MediaPlayer.OnErrorListener errorListener;

    /**
     * Only openTimer is created in this class; cancelTimers cancels and clears all three.
     */
    public Timer openTimer, hideTimer, delayTimer;
    /**
     * Set by setVideoPath and, in this class, only written to logs.
     */
    public boolean playRequested = false;

    /**
     * Set when a start is requested before the player is prepared, and cleared by a real start or
     * by pause.
     */
    private boolean startPending;

    /**
     * Position stored by seekTo before preparation; surfaceChanged applies it once the surface
     * matches the video size. Zero means nothing is pending.
     */
    private int pendingSeekPosition;
    /**
     * Becomes true as soon as openVideo has a URI, even if there is no surface yet; surfaceCreated
     * skips opening while it is true.
     */
    private boolean videoOpened = false;


    /**
     * Delegates with a default style of 0; the delegate already stores the context and runs
     * initVideoView.
     */
    public BootVideoView(Context paramContext, AttributeSet paramAttributeSet) {
        this(paramContext, paramAttributeSet, 0);
        this.context = paramContext;
        initVideoView();
    }

    public BootVideoView(Context paramContext, AttributeSet paramAttributeSet,
                         int paramInt) {
        super(paramContext, paramAttributeSet, paramInt);
        this.context = paramContext;
        initVideoView();
    }

    public int getVideoWidth() {
        return videoWidth;
    }

    public int getVideoHeight() {
        return videoHeight;
    }

    /**
     * getDefaultSize returns the video size only for an UNSPECIFIED spec and the spec's size for
     * AT_MOST or EXACTLY, so before preparation (size 0) the view takes whatever the parent
     * offers.
     */
    protected void onMeasure(int paramInt1, int paramInt2) {
        int i = getDefaultSize(this.videoWidth, paramInt1);
        int j = getDefaultSize(this.videoHeight, paramInt2);
        setMeasuredDimension(i, j);
    }


    /**
     * Records the video size, forwards to the outside listener, then starts at once, whether or
     * not the network is connected or a start was pending.
     */
    MediaPlayer.OnPreparedListener internalPreparedListener = new MediaPlayer.OnPreparedListener() {
        public void onPrepared(MediaPlayer mp) {
            Logger.logVerbose(tag, "Error: mPreparedListener");
            BootVideoView.this.isPrepared = true;
            videoWidth = mp.getVideoWidth();
            videoHeight = mp.getVideoHeight();
            if (preparedListener != null) {
                preparedListener.onPrepared(mediaPlayer);
            }

            preparedTimeMillis = Calendar.getInstance().getTimeInMillis();
            mediaPlayer.start();
        }
    };
    private MediaPlayer.OnCompletionListener internalCompletionListener = new MediaPlayer.OnCompletionListener() {
        public void onCompletion(MediaPlayer mp) {
            Logger.logVerbose(tag, "Error: mCompletionListener");
            if (completionListener != null) {
                completionListener.onCompletion(mp);
            }
            // Example: prepared at 10000 ms and completed at 10600 ms gives 600 < 1000, so failure
            // is reported; completed at 40000 ms, the branch below reloads the video.
            completionTimeMillis = Calendar.getInstance().getTimeInMillis();
            // A playback that ends within a second counts as a failure; otherwise the video is reopened to loop
            if (completionTimeMillis - preparedTimeMillis < 1000) {
                if (bootVideoViewListener != null) {
                    bootVideoViewListener.onPlaybackFailed();
                }
            } else {
                // The old player is released and nulled so that openVideo's timer task builds a
                // fresh one and attaches the listeners again.
                if (mediaPlayer != null) {
                    try {
                        if (isPlaying()) {
                            mediaPlayer.stop();
                        }
                        if (mediaPlayer != null)
                            mediaPlayer.release();
                        mediaPlayer = null;
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }
                }
                openVideo();
            }
        }
    };


    /**
     * Returning true marks the error as handled, so MediaPlayer does not also call the completion
     * listener and the reload path is not taken.
     */
    private MediaPlayer.OnErrorListener internalErrorListener = new MediaPlayer.OnErrorListener() {
        public boolean onError(MediaPlayer mp, int framework_err, int impl_err) {
            Logger.logVerbose(tag, "Error: mErrorListener " + " framework_err == "
                    + framework_err + " && impl_err ==" + impl_err);
            if (errorListener != null) {
                errorListener.onError(mp, framework_err, impl_err);
            }
            if (bootVideoViewListener != null) {
                bootVideoViewListener.onPlaybackFailed();
            }
            return true;
        }

    };

    /**
     * Only stores the last percentage for getBufferPercentage.
     */
    private MediaPlayer.OnBufferingUpdateListener internalBufferingListener = new MediaPlayer.OnBufferingUpdateListener() {
        public void onBufferingUpdate(MediaPlayer mp, int percent) {
            bufferPercent = percent;
        }
    };


    /**
     * Buffering start and end are consumed with no action; every other info code is left unhandled
     * by returning false.
     */
    private MediaPlayer.OnInfoListener internalInfoListener = new MediaPlayer.OnInfoListener() {

        @Override
        public boolean onInfo(MediaPlayer mp, int what, int extra) {
            if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                return true;
            }

            if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                return true;
            }
            return false;
        }
    };

    SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {

        public void surfaceChanged(SurfaceHolder surfaceholder, int i, int j,
                                   int k) {
            Logger.logVerbose(tag, "Error: surfaceChanged " + " mSurfaceHolder="
                    + surfaceHolder + "  mIsPrepared=" + BootVideoView.this.isPrepared + " isPlay=" + playRequested);
            boolean flag;
            // The seek is only applied when the new surface width j and height k equal the video
            // size. For example, a 1920x1080 video with a 1920x1080 surface applies the pending
            // position and resets it to 0.
            if (mediaPlayer != null && BootVideoView.this.isPrepared && videoWidth == j && videoHeight == k) {
                flag = true;
            } else {
                flag = false;
            }
            if (flag && pendingSeekPosition != 0) {
                mediaPlayer.seekTo(pendingSeekPosition);
                pendingSeekPosition = 0;
            }

            // Playback resumes on every surface change once prepared and online, even if it was
            // paused before.
            if (mediaPlayer != null && BootVideoView.this.isPrepared && NetUtils.getInstance().isConnected()) {
                mediaPlayer.start();
            }


        }

        public void surfaceCreated(
                SurfaceHolder surfaceholder) {
            surfaceHolder = surfaceholder;
            Logger.logVerbose(tag, "Error: surfaceCreated " + " mSurfaceHolder="
                    + surfaceHolder);


            // When offline nothing is opened here; playback waits until start() is called later
            // with the network connected.
            if (!videoOpened && !BootVideoView.this.isPrepared && NetUtils.getInstance().isConnected()) {
                openVideo();
            }

        }

        // The player is reset and released here. The next surface opens the video again with a new one.
        public void surfaceDestroyed(SurfaceHolder surfaceholder) {
            surfaceHolder = null;
            videoOpened = false;
            isPrepared = false;
            Logger.logVerbose(tag, "Error: surfaceDestroyed " + " mSurfaceHolder="
                    + surfaceHolder + "  mIsPrepared=" + BootVideoView.this.isPrepared + " isPlay=" + playRequested);
            try {
                if (mediaPlayer != null) {
                    mediaPlayer.reset();
                    if (mediaPlayer != null)
                        mediaPlayer.release();
                    mediaPlayer = null;
                }
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
    };


    private void initVideoView() {
        Logger.logVerbose(tag, "Error: initVideoView " + " mVideoWidth="
                + videoWidth + "  mVideoHeight=" + videoHeight);
        getHolder().addCallback(surfaceCallback);
        getHolder().setFormat(1);
        setFocusable(true);
        setFocusableInTouchMode(true);
        requestFocus();
    }


    /**
     * A null path is ignored and leaves the previous URI in place.
     */
    public void setVideoPath(String paramString) {
        if (paramString != null) {
            this.playRequested = true;
            setVideoURI(Uri.parse(paramString));
        }
    }

    /**
     * Only stores the URI and clears the pending start and seek; it does not open the video, which
     * happens on surface creation or start().
     */
    public void setVideoURI(Uri paramUri) {
        this.videoUri = paramUri;
        this.startPending = false;
        this.pendingSeekPosition = 0;
    }

    private void openVideo() {
        Logger.logVerbose(tag, "Error: openVideo " + "  mUri=" + videoUri
                + "  mSurfaceHolder=" + surfaceHolder);
        if (videoUri == null)
            return;

        // Marked as opened before the surface check, so a call without a surface still sets the
        // flag that surfaceCreated tests.
        videoOpened = true;
        if (surfaceHolder == null)
            return;

        // Broadcasts a pause command on the platform music service's action, so other music
        // playback stops before the video opens.
        Intent intent = new Intent("com.android.music.musicservicecommand");
        intent.putExtra("command", "pause");
        context.sendBroadcast(intent);
        // Dropping any earlier open task means rapid repeated calls leave only the latest one
        // scheduled.
        cancelTimers();
        this.openTimer = new Timer();
        // The task runs on the Timer's own background thread 100 ms later, not on the UI thread.
        this.openTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                try {

                    // Listeners, the cached duration and the buffer percent are only set up here,
                    // so a reused player keeps its earlier listeners.
                    if (mediaPlayer == null) {
                        mediaPlayer = new MediaPlayer();
                        mediaPlayer.setOnPreparedListener(internalPreparedListener);
                        isPrepared = false;
                        Logger.logError(tag, "reset duration to -1 in openVideo");
                        cachedDuration = -1;
                        mediaPlayer.setOnErrorListener(internalErrorListener);
                        mediaPlayer.setOnCompletionListener(internalCompletionListener);
                        mediaPlayer.setOnBufferingUpdateListener(internalBufferingListener);
                        mediaPlayer.setOnInfoListener(internalInfoListener);
                        bufferPercent = 0;
                    }

                    // Returning the player to the idle state makes setDataSource legal whether the
                    // player is new or already used.
                    mediaPlayer.reset();
                    try {
                        // Thread.sleep is static, so this pauses the timer thread for 200 ms; no
                        // new thread runs.
                        new Thread().sleep(200);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    Logger.logVerbose(tag, "Error: openVideo " + "  setDataSource="
                            + videoUri.toString());
                    mediaPlayer.setDataSource(context, videoUri);

                    mediaPlayer.setDisplay(surfaceHolder);
                    mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    mediaPlayer.setScreenOnWhilePlaying(true);
                    // prepareAsync returns at once, so isPrepared is normally still false here and
                    // startPending is set; the actual start comes from internalPreparedListener.
                    mediaPlayer.prepareAsync();
                    if (NetUtils.getInstance().isConnected()) {
                        if (mediaPlayer != null && isPrepared) {
                            Logger.logVerbose("info", "VideoView:mMediaPlayer.start()");
                            mediaPlayer.start();
                            startPending = false;
                        } else {
                            startPending = true;
                        }
                    }

                    Logger.logVerbose(tag, "Error: openVideo " + "  start");
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                    if (bootVideoViewListener != null) bootVideoViewListener.onPlaybackFailed();
                } catch (SecurityException e) {
                    e.printStackTrace();
                } catch (IllegalStateException e) {
                    Logger.logInfo(tag, "Unable to open content: " + videoUri + e);
                    e.printStackTrace();
                } catch (IOException e) {
                    Logger.logInfo(tag, "Unable to open content: " + videoUri + e);
                    e.printStackTrace();
                    if (bootVideoViewListener != null) bootVideoViewListener.onPlaybackFailed();
                } catch (NullPointerException e) {
                    Logger.logInfo(tag, "Unable to open content: " + videoUri + e);
                    e.printStackTrace();
                }
            }
        }, 100);
    }


    public void setBootVideoViewListener(
            BootVideoViewListener bootBootVideoViewListener) {
        bootVideoViewListener = bootBootVideoViewListener;
    }


    public void setOnPreparedListener(MediaPlayer.OnPreparedListener paramOnPreparedListener) {
        this.preparedListener = paramOnPreparedListener;
    }


    public void setOnCompletionListener(MediaPlayer.OnCompletionListener paramOnCompletionListener) {
        this.completionListener = paramOnCompletionListener;
    }

    public void setOnErrorListener(MediaPlayer.OnErrorListener paramOnErrorListener) {
        this.errorListener = paramOnErrorListener;
    }

    /**
     * Standard key codes: back (4), volume up and down (24, 25), menu (82), call and end call (5,
     * 6) pass straight to super. Headset hook (79) and play/pause (85) toggle playback and consume
     * the key. Stop (86) pauses but still passes the key on.
     */
    public boolean onKeyDown(int paramInt, KeyEvent paramKeyEvent) {
        if ((this.isPrepared) && (paramInt != 4) && (paramInt != 24)
                && (paramInt != 25) && (paramInt != 82) && (paramInt != 5)
                && (paramInt != 6)
                && (this.mediaPlayer != null)) {
            if ((paramInt == 79) || (paramInt == 85)) {
                if (isPlaying()) {
                    pause();
                } else {
                    start();
                }
                return true;
            }

            if (paramInt == 86) {
                if (isPlaying()) {
                    pause();
                }
            }
        }
        return super.onKeyDown(paramInt, paramKeyEvent);
    }


    /**
     * The timers are nulled after cancelling because a cancelled Timer cannot schedule new tasks,
     * so openVideo must create a new one.
     */
    public void cancelTimers() {
        if (this.openTimer != null) {
            this.openTimer.cancel();
            this.openTimer = null;
        }
        if (delayTimer != null) {
            delayTimer.cancel();
            delayTimer = null;
        }
        if (hideTimer != null) {
            hideTimer.cancel();
            hideTimer = null;
        }
    }

    /**
     * When offline nothing happens. When prepared, it starts. Otherwise it marks the start as
     * pending and, if unprepared, reopens the video.
     */
    public void start() {
        Logger.logVerbose("info", "VideoView:mMediaPlayer.start() mIsPrepared=" + isPrepared);
        if (NetUtils.getInstance().isConnected()) {
            if (mediaPlayer != null && isPrepared) {
                Logger.logVerbose("info", "VideoView:mMediaPlayer.start()");
                mediaPlayer.start();
                startPending = false;
            } else {
                startPending = true;
                if (!isPrepared) {
                    openVideo();
                }
            }
        }
    }

    @Override
    public void pause() {
        if (mediaPlayer != null && isPrepared) {
            if (mediaPlayer.isPlaying()) {
                Logger.logVerbose("info", "VideoView:mMediaPlayer.pause()");
                mediaPlayer.pause();
            }
        }
        startPending = false;
    }


    /**
     * The first positive duration is cached. Any call made while unprepared resets the cache to
     * -1, so a new video's length is read again.
     */
    public int getDuration() {
        if (mediaPlayer != null && isPrepared) {
            if (cachedDuration > 0) {
                return cachedDuration;
            }
            cachedDuration = mediaPlayer.getDuration();
            return cachedDuration;
        } else {
            cachedDuration = -1;
            return cachedDuration;
        }
    }

    @Override
    public int getCurrentPosition() {
        if (mediaPlayer != null && isPrepared) {
            return mediaPlayer.getCurrentPosition();
        } else {
            return 0;
        }
    }

    /**
     * While unprepared the position is kept for surfaceChanged to apply. A later call overwrites
     * an earlier one.
     */
    @Override
    public void seekTo(int paramInt) {
        if (mediaPlayer != null && isPrepared) {
            mediaPlayer.seekTo(paramInt);
        } else {
            pendingSeekPosition = paramInt;
        }
    }

    @Override
    public boolean isPlaying() {
        if (mediaPlayer != null && isPrepared) {
            return mediaPlayer.isPlaying();
        } else {
            return false;
        }
    }

    /**
     * Returns the last reported percentage while a player exists, and 0 after the player has been
     * released.
     */
    @Override
    public int getBufferPercentage() {
        if (mediaPlayer != null) {
            return bufferPercent;
        } else {
            return 0;
        }
    }

    /**
     * Together with the two seek methods, this tells a MediaController that neither pausing nor
     * seeking is supported.
     */
    @Override
    public boolean canPause() {
        return false;
    }

    @Override
    public boolean canSeekBackward() {
        return false;
    }

    @Override
    public boolean canSeekForward() {
        return false;
    }

    @Override
    public int getAudioSessionId() {
        return 0;
    }
}
