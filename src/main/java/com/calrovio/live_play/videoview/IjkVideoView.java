/*
 * Wraps an IMediaPlayer in a SurfaceView and exposes it through
 * MediaController.MediaPlayerControl. It keeps two states: currentState is what the player has
 * reached, and targetState is what the caller asked for, so a start or pause made too early takes
 * effect once the player can act on it. Player callbacks update the states, the video size and the
 * buffer percent, and the surface callback records the surface size and releases the player when
 * the surface goes away. Every player error goes through handleError, which, depending on the
 * error codes and the network state, releases the player, calls playFunction.restartPlay or calls
 * playFunction.exitTimeshift.
 */
package com.calrovio.live_play.videoview;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.MediaController;

import com.calrovio.live_data.net.NetUtils;
import com.calrovio.live_play.LivePlayer;
import com.calrovio.live_play.control.error.PlayErrorListener;
import com.calrovio.util.AppConfig;
import com.orhanobut.logger.Logger;

import java.util.Calendar;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public class IjkVideoView extends SurfaceView implements MediaController.MediaPlayerControl
{
    public static String TAG = "IjkVideoView_dyl";

    /**
     * Raised by handleError for each error that reaches its last branch; once it reaches 2, that
     * branch calls exitTimeshift instead of restartPlay.
     */
    public int errorCount = 0;

	/**
	 * videoWidth and videoHeight come from the player, and surfaceWidth and surfaceHeight come
	 * from surfaceChanged; setFixedSize is always given the surface pair.
	 */
	private int videoWidth;
	private int videoHeight;
	private int surfaceWidth;
	private int surfaceHeight;

	private IMediaPlayer mediaPlayer;
	private IMediaPlayer.OnPreparedListener preparedListener;
	private IMediaPlayer.OnErrorListener errorListener;
	private IMediaPlayer.OnSeekCompleteListener seekCompleteListener;

    /**
     * Opened by both constructors under "Live_Date"; setScale reads "scale_flag" from it into
     * scaleFlag, defaulting to 0.
     */
    public SharedPreferences preferences;
    private LivePlayer playerHandler;

    public int scaleFlag;
    private int bufferPercent;
    private SurfaceHolder surfaceHolder = null;
    private PlayErrorListener videoViewCallback;

    /**
     * handleError compares the two times: an error less than 3000 ms after previousErrorTimeMs can
     * still lead to a restart.
     */
    private long lastErrorTimeMs = 0;
    private long previousErrorTimeMs = 0;

    /**
     * Holds a seek position asked for before the player could seek, and is set to 0 when a seek
     * goes straight to the player.
     */
    private int seekWhenPrepared;

	public IjkVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
        preferences = context.getSharedPreferences("Live_Date", Context.MODE_PRIVATE);
		initVideoView(context);
	}

	public IjkVideoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
        preferences = context.getSharedPreferences("Live_Date", Context.MODE_PRIVATE);
		initVideoView(context);
    }

	public int getCurrentState() {
		return currentState;
	}
	
	/**
	 * Replaces the built-in handler held in mOnCompletionListener, unlike setOnErrorListener,
	 * which stores a separate listener that the built-in error handler forwards to.
	 */
	public void setOnCompletionListener(IMediaPlayer.OnCompletionListener l) {
		mOnCompletionListener = l;
	}

	public void setOnErrorListener(IMediaPlayer.OnErrorListener l) {
		errorListener = l;
	}

	public void setOnInfoListener(IMediaPlayer.OnInfoListener l) {
		mOnInfoListener = l;
	}

	public void setOnPreparedListener(IMediaPlayer.OnPreparedListener l) {
		preparedListener = l;
	}

	public void setOnSeekCompleteListener(IMediaPlayer.OnSeekCompleteListener l) {
		seekCompleteListener = l;
	}

	public void setOnVideoSizeChangedListener(IMediaPlayer.OnVideoSizeChangedListener l) {
		mOnVideoSizeChangedListener = l;
	}

    public void setVideoViewCallBack(PlayErrorListener callBack) {
        videoViewCallback = callBack;
    }

	private IMediaPlayer.OnPreparedListener mOnPreparedListener = new IMediaPlayer.OnPreparedListener() {
		@Override
		public void onPrepared(IMediaPlayer mp) {
			// The state is set before the forward so that the listener and the start() calls below
			// pass isInPlaybackState.
			currentState = STATE_PREPARED;
			if (preparedListener != null) {
				preparedListener.onPrepared(mediaPlayer);
			}
			videoWidth = mp.getVideoWidth();
			videoHeight = mp.getVideoHeight();

            Logger.d("onPrepared: onPreparedTime:" + System.currentTimeMillis());

			// Both branches start playback when it was requested; known dimensions only add
			// pinning the holder to the surface size first.
			if (videoWidth != 0 && videoHeight != 0) {
                getHolder().setFixedSize(surfaceWidth, surfaceHeight);
                if (targetState == STATE_PLAYING) {
                    start();
                }
            } else {
                if (targetState == STATE_PLAYING) {
                    start();
                }
            }
        }
	};

	private IMediaPlayer.OnCompletionListener mOnCompletionListener = new IMediaPlayer.OnCompletionListener() {
		@Override
		public void onCompletion(IMediaPlayer mp) {
			// Setting targetState as well keeps surfaceChanged from starting playback again after
			// the end.
			currentState = STATE_PLAYBACK_COMPLETED;
			targetState = STATE_PLAYBACK_COMPLETED;
			Logger.d("onCompletion: ");
		}
	};

	private IMediaPlayer.OnBufferingUpdateListener mOnBufferingUpdateListener = new IMediaPlayer.OnBufferingUpdateListener() {
		@Override
		public void onBufferingUpdate(IMediaPlayer mp, int percent) {
			bufferPercent = percent;
		}
	};

	private IMediaPlayer.OnInfoListener mOnInfoListener = new IMediaPlayer.OnInfoListener() {
		@Override
		public boolean onInfo(IMediaPlayer mp, int what, int extra) {

		    Logger.d("onInfo: ");
		    return false;
        }
	};

	private IMediaPlayer.OnErrorListener mOnErrorListener = new IMediaPlayer.OnErrorListener() {
		@Override
		public boolean onError(IMediaPlayer mp, int framework_err, int impl_err) {

            // With both states at ERROR, isInPlaybackState is false from here on, so isPlaying()
            // inside handleError is always false for this call.
            currentState = STATE_ERROR;
            targetState = STATE_ERROR;

            Logger.e("onError: IjkVideoView: currentState=" + currentState + ", targetState=" + targetState, new Object[0]);
            if (errorListener != null) {
                errorListener.onError(mp, framework_err, impl_err);
            }
            if (videoViewCallback != null) {
                videoViewCallback.onFail();
            }

            // handleError always returns true, so the error counts as handled.
            return handleError(framework_err, impl_err);
		}
	};

	private IMediaPlayer.OnVideoSizeChangedListener mOnVideoSizeChangedListener = new IMediaPlayer.OnVideoSizeChangedListener() {
		@Override
		public void onVideoSizeChanged(IMediaPlayer mp, int width, int height, int sar_num, int sar_den) {
            videoWidth = mp.getVideoWidth();
            videoHeight = mp.getVideoHeight();
            if (videoWidth != 0 && videoHeight != 0) {
                getHolder().setFixedSize(surfaceWidth, surfaceHeight);
                requestLayout();
            }
        }
	};

    /**
     * surfaceChanged starts playback only if a player exists, playback was requested and the video
     * size equals the new surface size; for example, a 1920x1080 video on a 1920x1080 surface
     * starts, but a 1280x720 surface does not.
     */
    SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {

	    @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

            Logger.d("surfaceChanged: ");

            surfaceWidth = width;
            surfaceHeight = height;
            boolean isValidState = (targetState == STATE_PLAYING);
            boolean hasValidSize = (videoWidth == width && videoHeight == height);

            if (mediaPlayer != null && isValidState && hasValidSize) {
                start();
            }
        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {

            Logger.d("surfaceCreated: ");

            surfaceHolder = holder;
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {

            Logger.d("surfaceDestroyed: ");

            surfaceHolder = null;
            // Passing true also clears targetState, so the player does not resume by itself when a
            // new surface appears.
            releasePlayer(true);
        }
    };

    /**
     * Both fields take the constants below; only PREPARED, PLAYING, PAUSED and PLAYBACK_COMPLETED
     * count as a playback state.
     */
    private int currentState = STATE_IDLE;
	private int targetState  = STATE_IDLE;
	private static final int STATE_ERROR = -1;
	private static final int STATE_IDLE = 0;
	private static final int STATE_PREPARING = 1;
	private static final int STATE_PREPARED = 2;
	private static final int STATE_PLAYING = 3;
	private static final int STATE_PAUSED = 4;
	private static final int STATE_PLAYBACK_COMPLETED = 5;
	
	private void initVideoView(Context ctx) {
		Logger.d("initVideoView: ");
		currentState = STATE_IDLE;
		targetState = STATE_IDLE;
		getHolder().addCallback(surfaceCallback);
		getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		setFocusable(true);
		setFocusableInTouchMode(true);
		requestFocus();
	}
	
	/**
	 * Does nothing when there is no player, and leaves both states unchanged in that case; unlike
	 * releasePlayer, it calls stop rather than reset before release.
	 */
	public void stopPlayback() {
        Logger.d("stopPlayback: ");
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
			currentState = STATE_IDLE;
			targetState  = STATE_IDLE;
		}
	}
	
	@Override
	public void start() {
        Logger.d("start: ");
        if (isInPlaybackState()) {
			mediaPlayer.start();
			currentState = STATE_PLAYING;
		}
		targetState = STATE_PLAYING;
	}
	
	@Override
	public void pause() {
		if (isInPlaybackState()) {
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.pause();
				currentState = STATE_PAUSED;
			}
		}
		targetState = STATE_PAUSED;
	}

	@Override
	public int getDuration() {
		// Returns -1 outside a playback state; the player's long duration is narrowed to int.
		return isInPlaybackState() ? (int)mediaPlayer.getDuration() : -1;
	}

	@Override
	public int getCurrentPosition() {
		return isInPlaybackState() ? (int)mediaPlayer.getCurrentPosition() : 0;
	}

	@Override
	public void seekTo(int pos) {
		if (isInPlaybackState()) {
			mediaPlayer.seekTo(pos);
			seekWhenPrepared = 0;
		} else {
            seekWhenPrepared = pos;
        }
	}

	@Override
	public boolean isPlaying() {
		return isInPlaybackState() && mediaPlayer.isPlaying();
	}

    @Override
    public int getBufferPercentage() {
        // Returns the last value reported by onBufferingUpdate while a player exists, and 0
        // otherwise.
        return mediaPlayer != null ? bufferPercent : 0;
    }

	private boolean isInPlaybackState() {
		return (mediaPlayer != null &&
				currentState != STATE_ERROR &&
				currentState != STATE_IDLE &&
				currentState != STATE_PREPARING);
	}

    @Override
    public boolean canPause() {
        return true;
    }

    @Override
    public boolean canSeekBackward() {
        return true;
    }

    @Override
    public boolean canSeekForward() {
        return true;
    }

    @Override
	public int getAudioSessionId() {
		return mediaPlayer.getAudioSessionId();
	}

    /**
     * Re-reads the flag and requests a layout pass so the new value is used the next time the view
     * is laid out.
     */
    public void setScale(Context ctx) {
        scaleFlag = preferences.getInt("scale_flag", 0);
        requestLayout();
    }

    /**
     * With clearTarget false, targetState survives, so a later onPrepared starts playback again.
     */
    public void releasePlayer(boolean clearTarget) {
        if (mediaPlayer != null) {
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
            currentState = STATE_IDLE;
            if (clearTarget) {
                targetState = STATE_IDLE;
            }
        }
    }

    /**
     * Only onError calls this, so currentState is already ERROR here and the last branch catches
     * every code pair that the first three do not match.
     */
    private boolean handleError(int frameworkErr, int implErr) {

        try {

            if (frameworkErr == -32 && implErr == 0) {

                // For this code pair, the player is fully released before the replay is requested.
                releasePlayer(true);
                playerHandler.playFunction.restartPlay();

            } else if (frameworkErr == 100 && implErr == 0) {

                // The player is stopped and released only if it is still playing; otherwise it is
                // kept as it is.
                if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                    mediaPlayer.release();
                    mediaPlayer = null;
                }

                playerHandler.playFunction.restartPlay();

            } else if (NetUtils.getInstance().isConnected() && frameworkErr == -1003 && implErr == 0 && AppConfig.errorCount < 5) {

                AppConfig.errorCount++;

                releasePlayer(true);

            } else if (!isPlaying()) {

                // Resets the shared counter, so a later error of the previous kind again gets five
                // releases without restart.
                AppConfig.errorCount = 0;

                errorCount++;

                // With no network connection, the player is stopped and released here before
                // restartPlay or exitTimeshift is called.
                if (!NetUtils.getInstance().isConnected()) {
                    stopPlayback();
                }

                lastErrorTimeMs = Calendar.getInstance().getTimeInMillis();

                // errorCount is raised before this test, so the first error here (count 1)
                // restarts if it came within 3000 ms, and the second (count 2) always calls
                // exitTimeshift.
                if ((lastErrorTimeMs - previousErrorTimeMs < 3000) && (errorCount < 2)) {
                    playerHandler.playFunction.restartPlay();
                } else {
                    playerHandler.playFunction.exitTimeshift();
                }
            }

        } catch (Exception e) {
            // Exceptions from restartPlay or exitTimeshift are printed and swallowed.
            e.printStackTrace();
        }

        return true;
    }
}
