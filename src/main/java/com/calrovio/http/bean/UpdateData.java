package com.calrovio.http.bean;

/**
 * 升级信息，data 为 DES 加密后的 Base64 文本
 */
public class UpdateData {
    private String data;

    public String getData() {
        return data;
    }
}
