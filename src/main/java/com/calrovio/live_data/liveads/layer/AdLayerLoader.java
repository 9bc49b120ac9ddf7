/*
 * Fetches the ad-layer list, downloads each listed image into the internal ad_layer directory and
 * prunes leftover files. downloadAdLayers, through parseAdLayers, fills layerInfos, and
 * downloadFiles must run afterwards because it consumes that same list from its head, one entry
 * per recursive call, recording each saved path under its resource id in PreferenceStore. When the
 * list is empty it collects the directory's file names into oldFiles, removes stale ones, logs
 * both directories and finally clears the owning cache's loading flag.
 */
package com.calrovio.live_data.liveads.layer;

import android.content.Context;

import com.calrovio.live_data.LiveDataConfig;
import com.calrovio.live_data.net.HttpUtil;
import com.calrovio.live_data.prefs.PreferenceStore;
import com.calrovio.security.FileDownloader;
import com.calrovio.util.Logger;
import com.calrovio.util.StringUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdLayerLoader {
	
	/**
	 * Both directories are captured from LiveDataConfig when the loader is built, while
	 * downloadFiles rebuilds paths from the current config on each call; the base paths must end
	 * with a separator since "ad_layer/" is appended directly.
	 */
	private String sdAdLayerDir = LiveDataConfig.getInstance().downloadPath + "ad_layer/";
	private String dataAdLayerDir= LiveDataConfig.getInstance().internalFilesPath + "ad_layer/";
	private Context context;
	private AdLayerCache cache;
	public List<AdLayerInfo> layerInfos;
	
	public AdLayerLoader(Context context,AdLayerCache cache){
		this.context=context;
		this.cache=cache;
	}
		
	/**
	 * Returns null for blank input or invalid JSON, an empty list when there is no "data" array,
	 * and otherwise one entry per element having both a title and a saleUrl. Example: a data array
	 * with one complete element and one whose title is empty yields a list of size 1. An element
	 * that is not an object throws JSONException and the whole parse returns null.
	 */
	public List<AdLayerInfo> parseAdLayers(String adJson) {
		
		if(!StringUtils.isBlank(adJson))
		{
			// The returned list is this field itself, so later downloadFiles calls shrink what the
			// caller received.
			layerInfos = new ArrayList<AdLayerInfo>();
			JSONObject jsonObj;
			
			try {
				jsonObj = new JSONObject(adJson);
				
				JSONArray adlayerArray  = null;
				
				if(jsonObj!=null && (adlayerArray = jsonObj.optJSONArray("data"))!=null &&  !StringUtils.isBlank(adlayerArray.toString()))
				{
					for(int i=0;i<adlayerArray.length();i++)
					{
						JSONObject adlayerObject = adlayerArray.getJSONObject(i);
						
						AdLayerInfo adlayer = new AdLayerInfo();
						
						String resource_id = adlayerObject.optString("title");
						String url = adlayerObject.optString("saleUrl");
						String md5 = adlayerObject.optString("md5");
						
						
						if(!StringUtils.isBlank(resource_id) && !StringUtils.isBlank(url))
						{
							adlayer.setResourceId(resource_id);
							adlayer.setUrl(url);
							adlayer.md5 = md5;
							
							Logger.logVerbose("info", "==== AD_LAYER parse i="+i);
							Logger.logVerbose("info", "==== AD_LAYER parse ad_layer="+resource_id);
							Logger.logVerbose("info", "==== AD_LAYER parse url="+url);
							
							layerInfos.add(adlayer);
						}
						
						Logger.logVerbose("info", "AD_LAYER : mAdLayerInfos.size() 101 ="+layerInfos.size());
					}
				}
				
				Logger.logVerbose("info", "AD_LAYER : mAdLayerInfos.size() 104 ="+layerInfos.size());
				
				return layerInfos;
				
			} catch (JSONException e) {
				e.printStackTrace();
				Logger.logVerbose("info", "AD_LAYER :JSONException e="+e);
			}
		}
		
		return null;
	}
	

	/**
	 * Up to four requests are made: the first plus three retries spaced one second apart while the
	 * response is the literal "SocketException". If the last one still returns that text, it is
	 * non-blank and goes to parseAdLayers, whose JSON error turns it into null. A null response or
	 * any thrown exception also yields null.
	 */
	public List<AdLayerInfo> downloadAdLayers(String url) 
	{
		
		if(url == null || "".equals(url))
			return null;
		
		Logger.logVerbose("info", "==== AD_LAYER Download:url="+url);
		layerInfos = new ArrayList<AdLayerInfo>();
		
		String result = null;
		
		if(url!=null)
		{
			int retryTimes = 0;

			try 
			{
				// Retry up to three times when the request fails with a socket error
				while(true)
				{
					result=HttpUtil.doGet(url, null);
					
					if(result.equals("SocketException") && retryTimes<3)
					{
						retryTimes++;
						
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					else
					{
						
						break;
					}
				}
			}
			catch (IOException e1) 
			{
				e1.printStackTrace();
				result = null;

			} catch (Exception e) 
			{
				result = null;
			}
			
			Logger.logVerbose("info", "==== AD_LAYER Download:path="+result);
			
			if(!StringUtils.isBlank(result))
				return parseAdLayers(result);
		}
		
		
		return null;
		
	}
	
	/**
	 * Handles only the head entry, removes it and recurses, so the recursion depth grows with the
	 * number of entries.
	 */
	public void downloadFiles()
	{
		Logger.logVerbose("info", "==== AD_LAYER startDownloadFile ");
		
		if(this.layerInfos!=null && layerInfos.size()>0)
		{
			AdLayerInfo ad = layerInfos.get(0);

			String url = ad.getUrl();
			String resource_id = ad.getResourceId();
			String md5 = ad.getMd5();
			
			Logger.logVerbose("info", "==== AD_LAYER  startDownloadFile getResource_id="+resource_id);
			Logger.logVerbose("info", "==== AD_LAYER  startDownloadFile url="+url);
			
			// Name is the resource id plus the URL text from its last dot; e.g. title "banner"
			// with a URL ending in "img.png" gives "banner.png" under internalFilesPath +
			// "ad_layer/".
			String fileName = resource_id+url.substring(url.lastIndexOf("."));
			String sdPath = LiveDataConfig.getInstance().downloadPath + "ad_layer/" + fileName;
			String dataPath = LiveDataConfig.getInstance().internalFilesPath + "ad_layer/" + fileName;
			
			Logger.logVerbose("info", "==== AD_LAYER  startDownloadFile sdPath="+sdPath);
			Logger.logVerbose("info", "==== AD_LAYER  startDownloadFile dataPath="+dataPath);
			
			
			// Rejects names that resolve outside the ad_layer directory, such as a title
			// containing "../"; such entries are logged and skipped but still removed from the
			// list.
			if(isInsideDir(new File(dataAdLayerDir), new File(dataPath)))
			{
				File file = FileDownloader.downloadFileWithMd5(url, dataPath, md5);
				Logger.logVerbose("info", "==== AD_LAYER  startDownloadFile DownLoadFile sdPath");

				if(file!=null && file.exists())
				{
					PreferenceStore.getInstance().putAdLayerString(resource_id, dataPath);
				}
				else
				{
					Logger.logVerbose("info", "==== AD_LAYER  startDownloadFile DownLoadFile sdPath error ");
					Logger.logVerbose("info", "==== AD_LAYER  startDownloadFile DownLoadFile dataPath ");
					
					// One more attempt with the same URL, path and md5; the preference entry is
					// written only when a file exists afterwards.
					File file2 = FileDownloader.downloadFileWithMd5(url, dataPath, md5);

					if(file2!=null && file2.exists())
					{
						PreferenceStore.getInstance().putAdLayerString(resource_id, dataPath);
					}
					else
					{
						Logger.logVerbose("info", "==== AD_LAYER  startDownloadFile DownLoadFile dataPath error ");
					}
					
				}
			}
			else
			{
				Logger.logVerbose("info", "==== AD_LAYER  startDownloadFile invalid fileName="+fileName);
			}
			
			if(layerInfos.size()>0){
				layerInfos.remove(0);
			}
			// Continue with the next pending entry
			downloadFiles();
		}
		else
		{
			// Every name present, including images just downloaded, is queued; the ones saved in
			// this pass survive because their preference path was just written and exists.
			oldFiles=new ArrayList<String>();
			
			File dir = new File(LiveDataConfig.getInstance().internalFilesPath + "ad_layer");

			if(dir.exists() && dir.isDirectory())
			{
				String[] filelist = dir.list();
				
				for (int j=0;j< filelist.length;j++)
				{
					String docName=filelist[j];
					File f = new File(docName);
					
					String fileName = f.getName();
					oldFiles.add(fileName);
				}
			}
			
			removeOldFiles();

			logDirectoryContents();
		}
		
	}
	

	/**
	 * Compares canonical paths, so ".." and symbolic links are resolved first; the appended
	 * separator stops a sibling such as ad_layer2 from matching ad_layer. An IOException counts as
	 * outside.
	 */
	private static boolean isInsideDir(File dir, File file) {
		try {
			String dirPath = dir.getCanonicalPath();
			String filePath = file.getCanonicalPath();
			return filePath.startsWith(dirPath + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	private void logDirectoryContents() {
		File sdDir = new File(LiveDataConfig.getInstance().downloadPath + "ad_layer/");
		File dataDir = new File(LiveDataConfig.getInstance().internalFilesPath + "ad_layer/");
		
		if(sdDir.exists() && sdDir.isDirectory())
		{
			
			String[] filelist = sdDir.list();
			
			for (int j=0;j< filelist.length;j++)
			{
				Logger.logVerbose("info", "==== AD_LAYER  sdPath path="+ filelist[j]);
			}
			
		}
		
		if(dataDir.exists() && dataDir.isDirectory())
		{
			
			String[] filelist = dataDir.list();
			
			for (int j=0;j< filelist.length;j++)
			{
				Logger.logVerbose("info", "==== AD_LAYER  dataPath path="+ filelist[j]);
			}
			
		}
		
		// Clearing the flag here, at the end of the pass, is what lets
		// AdLayerCache.startLoadThread accept the next request after a successful fetch.
		cache.loading = false;
	}
	
	private List<String> oldFiles;

	// Deletes stored files whose preference entries no longer point to an existing file
	private void removeOldFiles()
	{
		if(oldFiles!=null && oldFiles.size()>0)
		{
			String name = oldFiles.get(0);
			
			String key;
			// The key drops the last extension, e.g. "banner.png" gives "banner", matching how
			// downloadFiles named the file after its resource id.
			if(name.contains("."))
				key = name.substring(0, name.lastIndexOf("."));
			else
				key=name;
			
			Logger.logVerbose("info", "==== AD_LAYER last ad_lsyer key:"+key+" name:"+name);
			
			String bakPath = PreferenceStore.getInstance().getAdLayerString(key+"_bak");
			String path = PreferenceStore.getInstance().getAdLayerString(key);
			
			Logger.logVerbose("info", "AD_LAYER:removeOldDownload  bakPath="+bakPath);
			Logger.logVerbose("info", "AD_LAYER:removeOldDownload  path="+path);
			
			// The file removed is found by its own name in the data directory, not at the stored
			// path.
			if(!new File(path).exists())
			{
				if(new File(dataAdLayerDir+name).exists())
				{
					new File(dataAdLayerDir+name).delete();
				}
				
				PreferenceStore.getInstance().removeAdLayerKey(key);
			}
			
			// The backup entry is checked separately and its file is looked up in the download
			// directory.
			if(!new File(bakPath).exists())
			{
				if(new File(sdAdLayerDir+name).exists())
				{
					new File(sdAdLayerDir+name).delete();
				}
					
				PreferenceStore.getInstance().removeAdLayerKey(key+"_bak");
			}
			
			// Head-first removal and recursion mirror downloadFiles, one directory entry per call.
			oldFiles.remove(0);
			
			removeOldFiles();
		}
	}

}
