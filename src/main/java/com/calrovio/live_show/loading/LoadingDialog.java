/*
 * Full-screen, untitled dialog used as the loading overlay: show2 shows it and hide dismisses it.
 * Its visibility check also requires the inflated loading view to be visible.
 */
package com.calrovio.live_show.loading;

import android.app.Dialog;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.calrovio.live.R;

public class LoadingDialog extends Dialog implements LoadingView {

    private View loadingView;

    public LoadingDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getWindow().setFormat(PixelFormat.RGBA_8888);
        // requestWindowFeature must come before setContentView below, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.loading_layout);
        loadingView = findViewById(R.id.rl_loading_view);
        // The back key and outside taps cannot dismiss it; only hide does.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    @Override
    public void show2() {
        show();
    }

    @Override
    public void hide() {
        // Dismisses rather than calling Dialog.hide, removing the window; a later show2 shows it
        // again.
        dismiss();
    }

    @Override
    public boolean isShowing() {
        // Reports whether the dialog window is showing, before the first show() too.
        return super.isShowing() && loadingView.getVisibility() == View.VISIBLE;
    }
}
