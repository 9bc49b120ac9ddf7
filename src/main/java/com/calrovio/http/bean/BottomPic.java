package com.calrovio.http.bean;

/**
 * 底部购物图片配置
 */
public class BottomPic {
}
