/*
 * Holds one parsed ad layer: resourceId from the JSON "title", url from "saleUrl" and the expected
 * md5, which has no setter and is assigned directly.
 */
package com.calrovio.live_data.liveads.layer;

public class AdLayerInfo {
	
	public String resourceId;
	public String url;
	public String md5;

	public String getResourceId() {
		return resourceId;
	}


	public void setResourceId(String resourceId) {
		this.resourceId = resourceId;
	}


	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}


	public String getMd5() {
		return md5;
	}

}
