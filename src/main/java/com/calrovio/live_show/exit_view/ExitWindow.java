/*
 * Full-screen, focusable popup that asks the user to continue or exit, with a recommendation panel
 * inside it. The constructor inflates the layout, wires click and key listeners to both buttons
 * and puts a RecommendContentView in the ad container; onCreate runs last as an empty hook. show2
 * shows the popup centered on the parent, tries to focus the previously selected recommendation
 * and otherwise focuses the exit button, then queues a delayed timeout message. Navigation and
 * other keys restart that delay. Back, Escape and the continue button only hide the popup; the
 * exit button hides it and then calls onExit. Ad jumps from the panel go unchanged to the
 * ExitListener.
 */
package com.calrovio.live_show.exit_view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.calrovio.util.Logger;
import com.calrovio.live.R;
import com.calrovio.live_data.liveads.model.AdsSchedule;
import com.calrovio.live_data.liveads.model.AdsTrack;
import com.calrovio.live_show.exit_view.exit_ads.AdsJumpListener;
import com.calrovio.live_show.exit_view.exit_ads.ApkProgressListener;
import com.calrovio.live_show.exit_view.exit_ads.RecommendContentView;
import com.calrovio.live_show.exit_view.exit_ads.VodProgressListener;

public class ExitWindow extends PopupWindow implements RecommendView{

	private final String tag = "ExitWindow";
	
	//根布局
	private View rootView;
	//继续按钮
	private TextView continueButton;
	//退出按钮
	private TextView exitButton;
	//二维码
	private ImageView qrCodeView;
	
	//父控件	
	protected ViewGroup parent;
	
	protected RecommendContentView recommendContent;
	
	protected FrameLayout adsContainer;
	
	private ExitWindow self;
	
	private ExitListener listener;
	
	private Context context;
	
	/**
	 * parent is both the anchor passed to showAtLocation and the source of the Context, so it must
	 * be non-null.
	 */
	public ExitWindow(ViewGroup parent, ExitListener listener) {
		super(parent, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

		this.parent = parent;
		this.context = parent.getContext();
		this.listener = listener;
		
		LayoutInflater inflater = LayoutInflater.from(context);
		// Inflated with a null root, so any size in the layout root is ignored; width, height and
		// focus are set in code below.
		View view = inflater.inflate(R.layout.view_exist, null);

		setContentView(view);
		setWidth(LayoutParams.MATCH_PARENT);
		setHeight(LayoutParams.MATCH_PARENT);
		setFocusable(true);
		setOutsideTouchable(true);
		update();
		
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		
		initViews(view);
		
		self = this;
		
		// Runs after initViews, so an override already sees every view field set.
		onCreate();
	}

	public void onCreate(){
	}
	
	/**
	 * The click, key and ads listener fields are assigned by field initializers, which run before
	 * the constructor body, so they are non-null when this is called.
	 */
	public void initViews(View rootView) {
		// The field gets the child with id rootView, while every lookup below uses the parameter,
		// which is the whole inflated layout.
		this.rootView = rootView.findViewById(R.id.rootView);

		// 初始化对象
		continueButton = (TextView) rootView.findViewById(R.id.btnContinue);
		exitButton = (TextView) rootView.findViewById(R.id.btnExit);
		qrCodeView = (ImageView) rootView.findViewById(R.id.ivQRCode);

		// 设置监听
		continueButton.setOnClickListener(continueButtonListener);
		exitButton.setOnClickListener(exitButtonListener);
		
		continueButton.setOnKeyListener(keyListener);
		exitButton.setOnKeyListener(keyListener);
		
		adsContainer = (FrameLayout) rootView.findViewById(R.id.flRecommend);
		// Built with adsListener, so jumps from the panel reach the forwarding at the end of this
		// class.
		recommendContent = new RecommendContentView(context,adsListener);
		// Clearing first leaves exactly one recommendation view in the container even if initViews
		// runs again.
		adsContainer.removeAllViews();
		adsContainer.addView(recommendContent);
	}

	@Override
	public void show2() {

		Logger.logVerbose(tag, "   showView()   ");
		// Skips showing twice; an exception from showAtLocation is only printed, and the timeout
		// below is still restarted.
		if (context != null && !isShowing()) {
			try {
				showAtLocation(parent, Gravity.CENTER, 0, 0);
				
				// A negative selectedId means nothing was selected, e.g. -1 goes straight to the
				// else branch; focusHotVod returning false also falls back to the exit button.
				if (recommendContent != null && recommendContent.selectedId >=0) {
					if(false == recommendContent.focusHotVod(recommendContent.selectedId)){
						exitButton.requestFocus();
						// requestFocusFromTouch leaves touch mode, so the focus highlight appears
						// even after a touch interaction.
						exitButton.requestFocusFromTouch();
					}
				}else{

					exitButton.requestFocus();
					exitButton.requestFocusFromTouch();
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		// Runs even when the popup was already showing, so calling show2 again restarts the
		// 15-second delay.
		resetTimeout();
	}

	@Override
	public void hide() {
		Logger.logVerbose(tag, " 219 isShowing = " + isShowing());
		
		// Cancelling first leaves no timeout message queued after the popup is gone.
		if (timeoutHandler.hasMessages(TIMEOUT_MSG)) {
			timeoutHandler.removeMessages(TIMEOUT_MSG);
		}

		dismiss();
		Logger.logVerbose(tag, "222 isShowing = " + isShowing());
		
		
	}
	
	@Override
	public void refreshRecommend() {
		recommendContent.refresh();
	}

	
	@Override
	public void notifyApkInstall() {
		Logger.logInfo(tag," RecommendContent notifyCheckApkInstallState");
		recommendContent.checkApkInstallState();
	}
	

	
	/************************** 类内部使用的方法 ************************/
	private static final int TIMEOUT_MSG = 0;
	
	/**
	 * Removes any queued message before queueing a new one 15 * 1000 = 15000 ms ahead, so at most
	 * one is pending.
	 */
	private void resetTimeout() {
		if (timeoutHandler.hasMessages(TIMEOUT_MSG)) {
			timeoutHandler.removeMessages(TIMEOUT_MSG);
		}
		timeoutHandler.sendEmptyMessageDelayed(TIMEOUT_MSG, 15 * 1000);
	}

	/**
	 * The no-argument Handler binds to the Looper of the thread that builds this window, which
	 * must therefore have one, normally the UI thread.
	 */
	private Handler timeoutHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
				case TIMEOUT_MSG:
					break;
			}
		}
	};
	
	private View.OnKeyListener keyListener = new View.OnKeyListener() {
		
		@Override
		public boolean onKey(View v, int event, KeyEvent keyEvent) {
			// Only key-down is handled; key-up returns false and passes through untouched.
			if(keyEvent.getAction() != KeyEvent.ACTION_DOWN )
				return false;
			
			
			// Returning false lets focus navigation proceed; returning true consumes the key. Each
			// remote key code is treated exactly like the named key above it.
			switch (event) {
				case KeyEvent.KEYCODE_DPAD_LEFT:
				case KeyEvent.KEYCODE_BUTTON_THUMBL:
					//处理左键
					resetTimeout();
					return false;
				// Right is consumed only when both panel layouts are not VISIBLE, e.g. video GONE
				// and APK INVISIBLE returns true, so focus cannot move into an empty panel; this
				// branch does not restart the timeout.
				case KeyEvent.KEYCODE_DPAD_RIGHT:
				case KeyEvent.KEYCODE_CTRL_RIGHT:
					 Logger.logInfo("PPSS", "================= recommendContent.hot_vod_layout："+ (recommendContent.hotVodLayout.getVisibility() !=View.VISIBLE));
					Logger.logInfo("PPSS", "================= recommendContent.hot_apk_main_layout："+(recommendContent.hotApkLayout.getVisibility() !=View.VISIBLE));
	
					boolean flag = false;
		            //处理右键：右侧没有可见的推荐内容时消费该按键
					if(recommendContent.hotVodLayout.getVisibility() != View.VISIBLE &&
							recommendContent.hotApkLayout.getVisibility() != View.VISIBLE ){
						flag = true;
					}
					return flag;
				case KeyEvent.KEYCODE_DPAD_UP:
				case KeyEvent.KEYCODE_BUTTON_R2:
					//处理上键
					resetTimeout();
					return false;
					
				case KeyEvent.KEYCODE_DPAD_DOWN:
				case KeyEvent.KEYCODE_BUTTON_R1:
					//处理下键的监听
					resetTimeout();
					return false;
					
				// Returning false lets the view turn the key into a click, so the button's
				// OnClickListener handles it.
				case KeyEvent.KEYCODE_DPAD_CENTER:
				case KeyEvent.KEYCODE_ENTER:
					//处理回车
					return false;
				case KeyEvent.KEYCODE_BACK:
				case KeyEvent.KEYCODE_ESCAPE:
					// hide also removes the message; returning true keeps Back from reaching
					// anything else.
					if(timeoutHandler.hasMessages(TIMEOUT_MSG)){
						timeoutHandler.removeMessages(TIMEOUT_MSG);
					}
						hide();
					return true;
				// Any other key, e.g. a digit, is consumed after restarting the timeout, so it
				// does not reach views under the popup.
				default:
					Logger.logVerbose(tag, "Default  ");
					//处理其他按钮的事件
					resetTimeout();
					return true;
			}
		}
	};
	
	/**continueButton按钮的事件处理 */
	private OnClickListener continueButtonListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			Logger.logVerbose(tag, "   showView()  btnContinue ");
			hide();
		}
	};
	
	/**exitButton按钮的事件处理 */
	private OnClickListener exitButtonListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			Logger.logVerbose(tag, "   showView()  btnExit ");
			// The popup is dismissed before the host is told to exit.
			hide();
			listener.onExit();
		}
	};
	
	/**
	 * Uses ExitWindow.this.listener because each method's parameter named listener shadows the
	 * field.
	 */
	protected AdsJumpListener adsListener = new AdsJumpListener() {
		
		@Override
		public void jumpToApp(VodProgressListener listener, AdsSchedule adStruct) {
			Logger.logVerbose(tag, "jumpOtherApp ===>");
			ExitWindow.this.listener.onVodJump(listener, adStruct);
		}

		@Override
		public void jumpToApk(ApkProgressListener listener, AdsTrack adStruct) {
			Logger.logVerbose(tag, "jumpOtherApk ===>");
			ExitWindow.this.listener.onApkJump(listener, adStruct);
		}
	};
}
