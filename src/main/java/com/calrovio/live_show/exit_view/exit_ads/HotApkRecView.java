/*
 * Tile for a recommended APK showing its icon, background, name, and either an installed or
 * not-installed label or a download progress bar. setApkState stores the package name and asks the
 * PackageManager which label to use; refreshApkState and showApkState repeat that check with the
 * stored name. As an ApkProgressListener it swaps the label for the bar on showProgress and swaps
 * back on showApkState.
 */
package com.calrovio.live_show.exit_view.exit_ads;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.calrovio.util.Logger;
import com.calrovio.live.R;

public class HotApkRecView extends RelativeLayout implements ApkProgressListener{

	
	private ImageView iconView;
	
	private ImageView backgroundView;
	
	private TextView infoText;
	
	private TextView titleText;
	
	private SeekBar progressBar;
	
	private Context context;

	private String packageName;

	public HotApkRecView(Context context) {
		super(context);
		this.context = context;
		LayoutInflater inflater = (LayoutInflater)  context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflating with this as root attaches the layout's children here, so findViewById below
		// finds them.
		inflater.inflate(R.layout.rec_apk_view, this);
		
		iconView = (ImageView) findViewById(R.id.iv_apk_icon);
		backgroundView = (ImageView) findViewById(R.id.iv_apk_bg);
		infoText = (TextView) findViewById(R.id.tv_apk_info);
		titleText = (TextView) findViewById(R.id.tv_apk_title);
		progressBar = (SeekBar) findViewById(R.id.seek_bar);
	}
	
	public HotApkRecView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        LayoutInflater inflater = (LayoutInflater)  context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.rec_apk_view, this);
        iconView = (ImageView) findViewById(R.id.iv_apk_icon);
		backgroundView = (ImageView) findViewById(R.id.iv_apk_bg);
		infoText = (TextView) findViewById(R.id.tv_apk_info);
		titleText = (TextView) findViewById(R.id.tv_apk_title);
		progressBar = (SeekBar) findViewById(R.id.seek_bar);
	}
	
	public void setIcon(Bitmap bitmap){
		iconView.setImageBitmap(bitmap);
	}
	
	public ImageView getImageView(){
		return iconView;
	}
	
	/**
	 * 设置应用名称
	 * @param text
	 */
	public void setApkName(String text){
		
		if(titleText.getVisibility() != View.VISIBLE)
			titleText.setVisibility(View.VISIBLE);
		titleText.setText(text);
	}
	
	public ImageView getImageBG(){
		return backgroundView;
	}
	
	
	/**
	 * 设置指定包名的APK的安装未安装状态
	 * @param packageName
	 */
	public void setApkState(String packageName) {
		// Stored so refreshApkState and showApkState can recheck later without being given the
		// name again.
		this.packageName = packageName;
		progressBar.setVisibility(View.GONE);
		infoText.setVisibility(View.VISIBLE);
		// Queried on every call rather than cached, so an install or uninstall since the last call
		// shows up.
		boolean ss = isInstalled(packageName);
		Logger.logInfo("PPSS"," RecommendContent checkApkState 204 notifyCheckApkInstallState ss:"+ss);
		if(ss){
			infoText.setText(R.string.hot_apk_installed);
		}else{
			infoText.setText(R.string.hot_apk_notinstall);
		}
	}
	
	/**
	 * 设置上次存储的指定包名的APK的安装未安装状态
	 */
	public void refreshApkState() {
		Logger.logInfo("PPSS"," RecommendContent checkApkState 204 notifyCheckApkInstallState packageName:"+packageName);
		// Does nothing until setApkState has stored a non-empty name.
		if(!TextUtils.isEmpty(packageName)){
			setApkState(packageName);
		}
	}

	
	/**
	 * GET_UNINSTALLED_PACKAGES also matches packages removed with their data kept, so those count
	 * as installed here.
	 */
	private boolean isInstalled(String packageName) {  
        if(packageName == null || "".equals(packageName))  
             return false;  
        try {  
             // getApplicationInfo throws NameNotFoundException for an unknown package, so reaching
             // the next line means it was found.
             context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);  
             return true;
        } catch (PackageManager.NameNotFoundException e) {  
             return false;  
        }  
   }
	
	/**
	 * 隐藏状态信息，显示下载进度
	 * @param progress
	 */
	@Override
	public void showProgress(int progress) {
		if(infoText.getVisibility() == View.VISIBLE)
			infoText.setVisibility(View.GONE);
		
		if(progressBar.getVisibility() != View.VISIBLE){
			progressBar.setVisibility(View.VISIBLE);
		}
		
		// The SeekBar clamps the value to its range, whose maximum comes from the layout.
		progressBar.setProgress(progress);
	}
	
	@Override
	public void showApkState() {
		if(progressBar.getVisibility() == View.VISIBLE)
			progressBar.setVisibility(View.GONE);
		
		if(infoText.getVisibility() != View.VISIBLE)
			infoText.setVisibility(View.VISIBLE);
		
		// With no stored name the label is shown again but keeps its previous text.
		if(!TextUtils.isEmpty(packageName)){
			setApkState(packageName);
		}
	}
}
