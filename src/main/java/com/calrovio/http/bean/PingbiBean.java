/*
 * Read-only holder of two boolean flags and a list of keywords, with no setters. getKeywords
 * returns the stored list itself, which is null when it was never set.
 */
package com.calrovio.http.bean;

import java.util.List;

/**
 * 屏蔽配置
 */
public class PingbiBean {
    // 强制跳转到指定频道
    private boolean block;
    // 退出时清除应用数据
    private boolean clearData;
    // 分类名屏蔽关键字
    private List<String> keywords;

    public boolean isBlock() {
        return block;
    }

    public boolean isClearData() {
        return clearData;
    }

    public List<String> getKeywords() {
        return keywords;
    }
}
