/*
 * Implemented by DexLoader to start background plugin checking and loading.
 */
package com.calrovio.live_data.dex.jar;

public interface Loadable  {

    /**
     * 开始检查并加载插件
     */
    void checkAndLoad();

}
