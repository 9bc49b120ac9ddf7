package com.bumptech.glide.load.resource.gif;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import com.bumptech.glide.GenericRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Encoder;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.util.UUID;

/**
 * Loads the frames of an animated gif one after another, each at the time it is due.
 */
class f {
	private final FrameCallback callback;
	private GenericRequestBuilder<com.bumptech.glide.gifdecoder.GifDecoder, com.bumptech.glide.gifdecoder.GifDecoder, Bitmap, Bitmap> requestBuilder;
	private final com.bumptech.glide.gifdecoder.GifDecoder gifDecoder;
	private final Handler handler;
	private boolean isRunning = false;
	private boolean isLoadPending = false;
	private boolean isCleared;
	private DelayTarget current;

	f(FrameCallback frameCallback, com.bumptech.glide.gifdecoder.GifDecoder gifDecoder, Handler handler,
			GenericRequestBuilder<com.bumptech.glide.gifdecoder.GifDecoder, com.bumptech.glide.gifdecoder.GifDecoder, Bitmap, Bitmap> requestBuilder) {
		// With no handler given, one on the main looper with a FrameLoaderCallback is made, so
		// frames (what 1) are shown and released (what 2) on the main thread.
		if (handler == null) {
			handler = new Handler(Looper.getMainLooper(), new FrameLoaderCallback());
		}
		this.callback = frameCallback;
		this.gifDecoder = gifDecoder;
		this.handler = handler;
		this.requestBuilder = requestBuilder;
	}

	public f(Context context, FrameCallback frameCallback, com.bumptech.glide.gifdecoder.GifDecoder gifDecoder, int width, int height) {
		this(frameCallback, gifDecoder, null,
				getRequestBuilder(context, gifDecoder, width, height, Glide.get(context).getBitmapPool()));
	}

	/**
	 * Sets a single {@link com.bumptech.glide.load.Transformation} for all frames.
	 *
	 * @param transformation
	 *            The transformation to apply.
	 */
	public void setFrameTransformation(com.bumptech.glide.load.Transformation<Bitmap> transformation) {
		if (transformation == null) {
			throw new NullPointerException("Transformation must not be null");
		}
		requestBuilder = requestBuilder.transform(new com.bumptech.glide.load.Transformation[]{transformation});
	}

	/**
	 * A second call while running does nothing. Clearing isCleared means frames that arrive from
	 * now on are shown again after clear().
	 */
	public void start() {
		if (isRunning) {
			return;
		}
		isRunning = true;
		isCleared = false;
		loadNextFrame();
	}

	public void stop() {
		isRunning = false;
	}

	/**
	 * Sets isCleared so that a frame still loading when this runs is released on arrival instead
	 * of being shown.
	 */
	public void clear() {
		stop();
		if (current != null) {
			Glide.clear(current);
			current = null;
		}
		isCleared = true;
	}

	public Bitmap getCurrentFrame() {
		return current != null ? current.getResource() : null;
	}

	private void loadNextFrame() {
		// Only one frame loads at a time. isLoadPending stays true until onFrameReady receives the
		// loaded frame.
		if (!isRunning || isLoadPending) {
			return;
		}
		isLoadPending = true;
		// gifDecoder.getNextDelay() is read before gifDecoder.advance() and added to the current
		// uptime. For example, uptime 1000 plus 100 gives 1100, the time at which the frame is posted.
		long targetTime = SystemClock.uptimeMillis() + gifDecoder.getNextDelay();
		gifDecoder.advance();
		DelayTarget next = new DelayTarget(handler, gifDecoder.getCurrentFrameIndex(), targetTime);
		// Each request gets a new FrameSignature with a random UUID, so no two frame requests have
		// equal signatures.
		requestBuilder.signature(new FrameSignature()).into(next);
	}

	void onFrameReady(DelayTarget delayTarget) {
		if (isCleared) {
			handler.obtainMessage(2, delayTarget).sendToTarget();
			return;
		}

		// The new frame replaces current and is reported before the old one is sent for release,
		// so current never points at a released frame.
		DelayTarget previous = current;
		current = delayTarget;
		callback.onFrameReady(delayTarget.index);

		if (previous != null) {
			handler.obtainMessage(2, previous).sendToTarget();
		}

		isLoadPending = false;
		loadNextFrame();
	}

	private static GenericRequestBuilder<com.bumptech.glide.gifdecoder.GifDecoder, com.bumptech.glide.gifdecoder.GifDecoder, Bitmap, Bitmap> getRequestBuilder(Context context,
			com.bumptech.glide.gifdecoder.GifDecoder gifDecoder, int width, int height, com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool bitmapPool) {
		GifFrameResourceDecoder frameResourceDecoder = new GifFrameResourceDecoder(bitmapPool);
		GifFrameModelLoader gifFrameUrlLoader = new GifFrameModelLoader();
		Encoder gifFrameResourceLoader = com.bumptech.glide.load.resource.NullEncoder.get();

		return Glide.with(context).using(gifFrameUrlLoader, com.bumptech.glide.gifdecoder.GifDecoder.class).load(gifDecoder).as(Bitmap.class)
				.sourceEncoder(gifFrameResourceLoader).decoder(frameResourceDecoder).skipMemoryCache(true)
				.diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE).override(width, height);
	}
	
	static class FrameSignature implements com.bumptech.glide.load.Key {
		private final UUID uuid;

		public FrameSignature()

		{
			this(UUID.randomUUID());
		}

		FrameSignature(UUID id) {
			this.uuid = id;
		}

		@Override
		public boolean equals(Object o) {
			if (o instanceof FrameSignature) {
				FrameSignature other = (FrameSignature) o;
				return other.uuid.equals(uuid);
			}
			return false;
		}

		@Override
		public int hashCode() {
			return uuid.hashCode();
		}

		@Override
		public void updateDiskCacheKey(MessageDigest messageDigest) throws UnsupportedEncodingException {
			throw new UnsupportedOperationException("Not implemented");
		}
	}

	static class DelayTarget extends com.bumptech.glide.request.target.SimpleTarget<Bitmap> {
		private final Handler handler;
		private final int index;
		private final long targetTime;
		private Bitmap resource;

		public DelayTarget(Handler handler, int index, long targetTime) {
			this.handler = handler;
			this.index = index;
			this.targetTime = targetTime;
		}

		public Bitmap getResource() {
			return resource;
		}

		@Override
		public void onResourceReady(Bitmap resource, com.bumptech.glide.request.animation.GlideAnimation<? super Bitmap> glideAnimation) {
			// Posts the frame for targetTime. If that time has already passed, the message is due
			// at once.
			this.resource = resource;
			Message msg = handler.obtainMessage(1, this);
			handler.sendMessageAtTime(msg, targetTime);
		}
	}

	public interface FrameCallback {
		public void onFrameReady(int index);
	}

	private class FrameLoaderCallback implements Handler.Callback {
		@Override
		public boolean handleMessage(Message msg) {
			if (msg.what == 1) {
				DelayTarget delayTarget = (DelayTarget) msg.obj;
				onFrameReady(delayTarget);
				return true;
			} else if (msg.what == 2) {
				DelayTarget target = (DelayTarget) msg.obj;
				Glide.clear(target);
			}
			return false;
		}
	}
}
