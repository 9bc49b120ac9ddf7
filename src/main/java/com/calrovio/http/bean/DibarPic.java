/*
 * Read-only holder of a title and an image URL, exposed only through getters.
 */
package com.calrovio.http.bean;

/**
 * 底栏图片
 */
public class DibarPic {
    private String title;
    private String imgUrl;

    public String getTitle() {
        return title;
    }

    public String getImgUrl() {
        return imgUrl;
    }
}
