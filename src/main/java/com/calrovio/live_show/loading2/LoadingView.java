package com.calrovio.live_show.loading2;

/**
 *  LoadingView 接口。
 */
public interface LoadingView {

    /**
     * 判断加载窗口是否已显示。
     * 
     * @return true-已显示 false-未显示
     */
    boolean isShown();

    /**
     * 更新窗口信息。
     * 
     * @param text
     *  信息内容。
     * @param fromThread
     *  是否在后台线程调用。
     */
    void updateMessage(String text, boolean fromThread);

    /**
     * 设置取消状态。
     * 
     * @param cancelled
     *  true - 取消。 false - 不取消。
     */
    void setCancelled(boolean cancelled);
}
