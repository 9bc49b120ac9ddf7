/*
 * A dialog that shows the confirmwindow layout at a size scaled from caller-supplied pixel
 * dimensions, dims the screen behind it and stays open on outside taps.
 */
package com.calrovio.upgrade;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.calrovio.live.R;

public class ConfirmDialog extends Dialog {
    private int width;
    private int height;

    /**
     * width and height are the reference pixel dimensions that onCreate scales from.
     */
    public ConfirmDialog(Context context, int theme, int width, int height) {
        super(context, theme);
        this.width = width;
        this.height = height;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.confirmwindow);
        Window window = getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // 背景透明度，0.0 - 1.0 （完全透明 -- 完全不透明）
        layoutParams.dimAmount = 0.6f;
        // Multiplying before dividing keeps integer precision, e.g. 1080 * 301 / 720 = 451 and
        // 1920 * 605 / 1280 = 907 px on a 1920x1080 screen.
        layoutParams.height = height * 301 / 720;
        layoutParams.width = width * 605 / 1280;
        window.setAttributes(layoutParams);
        setCanceledOnTouchOutside(false);// 在外面点击不关闭
    }
}
