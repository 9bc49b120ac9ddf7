/*
 * Bottom-centered loading message for the welcome screen, added to the parent at construction and
 * made visible by the first accepted message. updateMessage sets the text on the caller's thread,
 * or, when fromThread is true, posts it to a Handler that applies the same show-then-set steps on
 * the thread that built this object. Both paths do nothing while cancelled, and setCancelled hides
 * the view and clears shown, so the next accepted message shows it again.
 */
package com.calrovio.live_show.loading2;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calrovio.util.AppConfig;
import com.calrovio.util.Logger;
import com.calrovio.live.R;

public class WelcomeLoadingView implements LoadingView{

	private String tag = "test_splash";

    /**
     * Variable whether show is called
     */
    boolean shown;

    private boolean cancelled;

	LinearLayout loadingShow;

	LinearLayout processLayout;

	TextView waitingText;
	
	Context context;
	
	ViewGroup parent;
	
	public float scaleX;
	
	public float scaleY;
	
	/**
	 * Bound to the constructing thread's Looper; cancelled is checked again on delivery, so a
	 * message posted before a cancel is dropped.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
					if (!cancelled) {
						if (!shown) {
							shown = true;
							loadingShow.setVisibility(View.VISIBLE);
						}
						String text = (String) msg.obj;
						waitingText.setText(text);
					}
					break;
	
				default:
					break;
			}
		}
	};

	public WelcomeLoadingView(Context context,ViewGroup parent){
		this.context = context;
		this.parent = parent;
		
		//获取缩放比
		scaleX = AppConfig.zoomScale;
		scaleY = AppConfig.zoomOffset;
		
		// Both scale fields must be set first, since the margin and padding below are computed
		// from them.
		initViews();
	}
	
	private void initViews() {
		LayoutInflater inflater = LayoutInflater.from(context);
		// Null root, so the layout params are built in code below before the view is added to
		// parent.
		View rootView = inflater.inflate(R.layout.welcome_loading_show_layout, null);
		
		// 初始化对象
		loadingShow = (LinearLayout) rootView.findViewById(R.id.loading_show);
		processLayout = (LinearLayout) rootView.findViewById(R.id.process_linear);
		waitingText = (TextView) rootView.findViewById(R.id.waiting);
		
		// 设置布局的参数
		FrameLayout.LayoutParams loading_params = new FrameLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		loading_params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
		// Bottom margin is 13 scaled by scaleY and truncated, e.g. scaleY 1.5 gives (int) 19.5 =
		// 19 px.
		loading_params.setMargins(0, 0, 0, (int) (13 * scaleY));
		loadingShow.setLayoutParams(loading_params);
		loadingShow.setGravity(Gravity.CENTER);
		
		LinearLayout.LayoutParams param_processLayout = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		processLayout.setLayoutParams(param_processLayout);
		
		
		LinearLayout.LayoutParams param_waitingText = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		waitingText.setLayoutParams(param_waitingText);
		// 按缩放比设置文字内边距
		waitingText.setPadding((int) (5 * scaleX), (int) (5 * scaleY), (int) (5 * scaleX), (int) (5 * scaleY));
		// 添加到加载页面
		parent.addView(rootView);
	}

    public boolean isShown() {
        return shown;
    }

	@Override
	public void updateMessage(String text, boolean fromThread) {
        Logger.logInfo("data", "isThread = " + fromThread);
        if (!cancelled) {
            // fromThread should be true on any thread other than the handler's, because the views
            // below may only be changed on that thread.
            if (fromThread) {
            	postMessage(text);
            } else {
                if (!shown) {
                    shown = true;
                    loadingShow.setVisibility(View.VISIBLE);
                }
                waitingText.setText(text);
            }
        } else {
            // Reapplying cancel keeps the view hidden and shown false while cancelled.
            setCancelled(true);
        }
	}
	
	private void postMessage(String text) {
		Message msg = Message.obtain();
		// What 1 is the only case the handler acts on; the text travels in obj.
		msg.what = 1;
		msg.obj = text;
		handler.sendMessage(msg);
	}

	@Override
	public void setCancelled(boolean cancelled) {
        // shown is cleared even for setCancelled(false), so after re-enabling, the next message
        // makes the view visible again.
        this.shown = false;
        this.cancelled = cancelled;
        loadingShow.setVisibility(View.GONE);
	}
}
