/*
 * Public fields holding a numeric version, a main and a backup URL, and an MD5 string.
 */
package com.calrovio.live_data.dex.bean;

/**
 * 插件版本信息
 */
public class JarVersionInfo {
    public long version;
    public String url;
    public String urlBak;
    public String md5;
}
