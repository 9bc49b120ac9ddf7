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
	private final b a;
	private GenericRequestBuilder<com.bumptech.glide.gifdecoder.GifDecoder, com.bumptech.glide.gifdecoder.GifDecoder, Bitmap, Bitmap> f_3;
	private final com.bumptech.glide.gifdecoder.GifDecoder b;
	private final Handler c;
	private boolean d = false;
	private boolean e = false;
	private boolean h;
	private a_2 g;

	f(b frameCallback, com.bumptech.glide.gifdecoder.GifDecoder gifDecoder, Handler handler,
			GenericRequestBuilder<com.bumptech.glide.gifdecoder.GifDecoder, com.bumptech.glide.gifdecoder.GifDecoder, Bitmap, Bitmap> requestBuilder) {
		// With no handler given, one on the main looper with callback c is made, so frames (what
		// 1) are shown and released (what 2) on the main thread.
		if (handler == null) {
			handler = new Handler(Looper.getMainLooper(), new c());
		}
		this.a = frameCallback;
		this.b = gifDecoder;
		this.c = handler;
		this.f_3 = requestBuilder;
	}

	public f(Context context, b frameCallback, com.bumptech.glide.gifdecoder.GifDecoder gifDecoder, int width, int height) {
		this(frameCallback, gifDecoder, null,
				a(context, gifDecoder, width, height, Glide.get(context).getBitmapPool()));
	}

	/**
	 * Sets a single {@link com.bumptech.glide.load.Transformation} for all frames.
	 *
	 * @param transformation
	 *            The transformation to apply.
	 */
	public void a(com.bumptech.glide.load.Transformation<Bitmap> transformation) {
		if (transformation == null) {
			throw new NullPointerException("Transformation must not be null");
		}
		f_3 = f_3.transform(new com.bumptech.glide.load.Transformation[]{transformation});
	}

	/**
	 * A second call while running does nothing. Clearing h means frames that arrive from now on
	 * are shown again after c().
	 */
	public void a() {
		if (d) {
			return;
		}
		d = true;
		h = false;
		e();
	}

	public void b() {
		d = false;
	}

	/**
	 * Sets h so that a frame still loading when this runs is released on arrival instead of being
	 * shown.
	 */
	public void c() {
		b();
		if (g != null) {
			Glide.clear(g);
			g = null;
		}
		h = true;
	}

	public Bitmap d() {
		return g != null ? g.a() : null;
	}

	private void e() {
		// Only one frame loads at a time. e stays true until a(a_2) receives the loaded frame.
		if (!d || e) {
			return;
		}
		e = true;
		// b.getNextDelay() is read before b.advance() and added to the current uptime. For example, uptime 1000
		// plus 100 gives 1100, the time at which the frame is posted.
		long targetTime = SystemClock.uptimeMillis() + b.getNextDelay();
		b.advance();
		a_2 next = new a_2(c, b.getCurrentFrameIndex(), targetTime);
		// Each request gets a new d with a random UUID, so no two frame requests have equal
		// signatures.
		f_3.signature(new d()).into(next);
	}

	void a(a_2 delayTarget) {
		if (h) {
			c.obtainMessage(2, delayTarget).sendToTarget();
			return;
		}

		// The new frame replaces g and is reported before the old one is sent for release, so g
		// never points at a released frame.
		a_2 previous = g;
		g = delayTarget;
		a.b(delayTarget.b);

		if (previous != null) {
			c.obtainMessage(2, previous).sendToTarget();
		}

		e = false;
		e();
	}

	private static GenericRequestBuilder<com.bumptech.glide.gifdecoder.GifDecoder, com.bumptech.glide.gifdecoder.GifDecoder, Bitmap, Bitmap> a(Context context,
			com.bumptech.glide.gifdecoder.GifDecoder gifDecoder, int width, int height, com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool bitmapPool) {
		GifFrameResourceDecoder frameResourceDecoder = new GifFrameResourceDecoder(bitmapPool);
		GifFrameModelLoader gifFrameUrlLoader = new GifFrameModelLoader();
		Encoder gifFrameResourceLoader = com.bumptech.glide.load.resource.NullEncoder.get();

		return Glide.with(context).using(gifFrameUrlLoader, com.bumptech.glide.gifdecoder.GifDecoder.class).load(gifDecoder).as(Bitmap.class)
				.sourceEncoder(gifFrameResourceLoader).decoder(frameResourceDecoder).skipMemoryCache(true)
				.diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE).override(width, height);
	}
	
	static class d implements com.bumptech.glide.load.Key {
		private final UUID a;

		public d()

		{
			this(UUID.randomUUID());
		}

		d(UUID id) {
			this.a = id;
		}

		@Override
		public boolean equals(Object o) {
			if (o instanceof d) {
				d other = (d) o;
				return other.a.equals(a);
			}
			return false;
		}

		@Override
		public int hashCode() {
			return a.hashCode();
		}

		@Override
		public void updateDiskCacheKey(MessageDigest messageDigest) throws UnsupportedEncodingException {
			throw new UnsupportedOperationException("Not implemented");
		}
	}

	static class a_2 extends com.bumptech.glide.request.target.SimpleTarget<Bitmap> {
		private final Handler a;
		private final int b;
		private final long c;
		private Bitmap d;

		public a_2(Handler handler, int index, long targetTime) {
			this.a = handler;
			this.b = index;
			this.c = targetTime;
		}

		public Bitmap a() {
			return d;
		}

		@Override
		public void onResourceReady(Bitmap resource, com.bumptech.glide.request.animation.GlideAnimation<? super Bitmap> glideAnimation) {
			// Posts the frame for time c. If that time has already passed, the message is due at
			// once.
			this.d = resource;
			Message msg = a.obtainMessage(1, this);
			a.sendMessageAtTime(msg, c);
		}
	}

	public interface b {
		public void b(int index);
	}

	private class c implements Handler.Callback {
		@Override
		public boolean handleMessage(Message msg) {
			if (msg.what == 1) {
				a_2 delayTarget = (a_2) msg.obj;
				a(delayTarget);
				return true;
			} else if (msg.what == 2) {
				a_2 target = (a_2) msg.obj;
				Glide.clear(target);
			}
			return false;
		}
	}
}
