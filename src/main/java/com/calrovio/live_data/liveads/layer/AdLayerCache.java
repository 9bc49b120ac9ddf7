/*
 * Coordinates ad-layer loading and serves the downloaded images. requestLoad posts a message to a
 * Handler; the handler starts a background thread that asks AdLayerLoader for the layer list,
 * resets the stored layer paths, keeps a copy in infos and lets the loader download each image.
 * The loading flag is shared with the loader: it is set when the thread runs and cleared either
 * here on an empty result or by the loader when its download pass finishes. getImage resolves a
 * resource id to a file path through PreferenceStore and caches decoded bitmaps in soft
 * references.
 */
package com.calrovio.live_data.liveads.layer;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import com.calrovio.live_data.LiveDataConfig;
import com.calrovio.live_data.LiveDataManager;
import com.calrovio.live_data.net.NetUtils;
import com.calrovio.live_data.prefs.PreferenceStore;
import com.calrovio.security.BitmapLoader;
import com.calrovio.security.Md5Utils;
import com.calrovio.util.Logger;
import com.calrovio.util.StringUtils;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdLayerCache {
	private Context context;

	public Thread loadThread;

	private final int loadMessage = 0;

	/**
	 * Created with the no-argument constructor, so messages run on the looper of the thread that
	 * builds this cache, which therefore must have one.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case loadMessage:
				loadAdLayer();
				break;
			default:
				break;
			}
		}
	};
	
	public boolean loading = false;

	public List<String> loadedNames = new ArrayList<String>();

	private SoftReference<Bitmap> lastBitmap;

	public AdLayerLoader loader;

	public List<AdLayerInfo> infos;

	/**
	 * Keyed by the md5 of the file path, not by resource id, so a primary and a backup file for
	 * one id are cached separately; soft references let the garbage collector drop entries under
	 * memory pressure.
	 */
	private Map<String, SoftReference<Bitmap>> bitmapCache = new HashMap<String, SoftReference<Bitmap>>();
	
	public LiveDataManager listener;
	
	public AdLayerCache(Context context,LiveDataManager listener) {
		this.context = context;
		this.listener=listener;
		this.loader =new AdLayerLoader(this.context,this);
	}
	
	public void requestLoad()
	{
		handler.obtainMessage(loadMessage).sendToTarget();
	}

	private void loadAdLayer() {

		Logger.logVerbose("info", "==== startLoadAdLayer: ==>start");

		startLoadThread();

		Logger.logVerbose("info", "==== startLoadAdLayer: ==>end");

	}

	private void startLoadThread() {

		// Skips the request when offline or while an earlier load has not yet reset loading.
		if (NetUtils.getInstance().isConnected() && !loading) {

			try {
				loadThread = new Thread(new Runnable() {

					@Override
					public void run() {

						loading = true;
						
						loadedNames.clear();

						List<AdLayerInfo> list = null;

						list = loader.downloadAdLayers(LiveDataConfig.getInstance().adLayerUrl);

						// A null or empty list leaves the existing preference entries untouched
						// and only clears the flag.
						if (list == null || list.isEmpty()) {

							loading = false;
							
							return;
						}
						
						PreferenceStore.getInstance().clearAdLayer();

						// A copy is needed because the returned list is the loader's own
						// layerInfos, which downloadFiles empties entry by entry.
						infos = new ArrayList<AdLayerInfo>();
						infos.addAll(list);

						int i = 0;
						for (AdLayerInfo info : list) {

							Logger.logVerbose("info", "==== AD_LAYER ============" + i + "============");
							Logger.logVerbose("info", "==== AD_LAYER ad_layer:" + info.resourceId);
							Logger.logVerbose("info", "==== AD_LAYER ad_png url:" + info.url);

							i++;

						}

						// Runs synchronously on this background thread; loading is cleared when
						// the loader finishes its pass.
						loader.downloadFiles();
					}

				});

				loadThread.start();
			}catch (Exception e) {
				e.printStackTrace();
				loading = false;
			}

		}

	}

	
	/**
	 * Lookup order is the memory cache for the primary path, the memory cache for the
	 * resource_id+"_bak" path, then the primary file on disk, then the backup file; a soft
	 * reference cleared by the collector falls through to disk. Any exception is printed and
	 * whatever bmp holds is returned, null if nothing loaded.
	 */
	public Bitmap getImage(String resource_id) 
	{
		
		Logger.logVerbose("adlayer", "378==== AD_LAYER getImage getImage:"+resource_id);
		
		Bitmap bmp = null;
		
		try 
		{
			String picPath = PreferenceStore.getInstance().getAdLayerString(resource_id);
			String bakPath ="";


			if(bitmapCache.get(Md5Utils.md5(picPath)) != null)
				bmp = bitmapCache.get(Md5Utils.md5(picPath)).get();

			if(bmp==null)
			{

				bakPath = PreferenceStore.getInstance().getAdLayerString(resource_id+"_bak");


				if(bitmapCache.get(Md5Utils.md5(bakPath)) != null)
					bmp = bitmapCache.get(Md5Utils.md5(bakPath)).get();
			}

			if(bmp==null)
			{

				Logger.logVerbose("adlayer", "384==== AD_LAYER BitmapFunc");

				if(!StringUtils.isBlank(picPath) && new File(picPath).exists())
				{

					Logger.logVerbose("info", "==== AD_LAYER getImage pic :"+picPath);

					bmp = BitmapLoader.loadBitmapFromFile(picPath);

					cacheBitmap(bmp, picPath);
				}

				if(bmp==null && !StringUtils.isBlank(bakPath) && new File(bakPath).exists())
				{
					Logger.logVerbose("info", "==== AD_LAYER getImage pic_bak :"+bakPath);

					bmp = BitmapLoader.loadBitmapFromFile(bakPath);

					cacheBitmap(bmp, bakPath);
				}

			}

		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}

		Logger.logVerbose("info", "==== AD_LAYER getImage return bmp == null:"+(bmp==null));

		return bmp;
	}


	/**
	 * A null bitmap is not cached, so the next getImage call tries the disk again.
	 */
	private void cacheBitmap(Bitmap bmp,String path)
	{
		if(bmp!=null)
		{
			lastBitmap = null;

			lastBitmap = new SoftReference<Bitmap>(bmp);

			bitmapCache.put(Md5Utils.md5(path), lastBitmap);
		}
		else
		{
			Logger.logVerbose("adlayer", "239==== AD_LAYER getImage bmp==null");
		}
	}
}
