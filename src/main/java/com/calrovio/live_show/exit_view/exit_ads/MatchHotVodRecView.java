/*
 * Tile for a recommended video: an image, a background frame, an optional left caption, and a
 * download area with a bar and percent text. Each of the three constructors inflates the same
 * layout into this view and then calls initViews to bind the children; one also takes the
 * AdsSchedule, which setHotVodAdStruct can set later. As a VodProgressListener it shows the
 * download area, updates the bar and percent text, and hides the area again.
 */
package com.calrovio.live_show.exit_view.exit_ads;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.calrovio.live.R;
import com.calrovio.live_data.liveads.model.AdsSchedule;

public class MatchHotVodRecView extends RelativeLayout implements VodProgressListener {

	private ImageView bitmapView;
	
	private ImageView backgroundView;
	
	private TextView leftText;
	
	private SeekBar progressBar;
	
	private RelativeLayout downloadLayout;
	
	private TextView progressText;
	
	private Bitmap background;
	
	private AdsSchedule adStruct;
	
	private Context context ; 
	
	public MatchHotVodRecView(Context context) {
        super(context);
        LayoutInflater inflater = (LayoutInflater)  context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Root this attaches the inflated children to this view, which initViews then searches.
		inflater.inflate(R.layout.match_rec_vod_view, this);
		this.context = context;
		// Must follow inflation, since initViews looks up children of the inflated layout.
		initViews();

    }
	
	public MatchHotVodRecView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater)  context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.match_rec_vod_view, this);
		this.context = context;
		initViews();
    }
	
	public MatchHotVodRecView(Context context, AdsSchedule adStruct){
        super(context);
        LayoutInflater inflater = (LayoutInflater)  context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.match_rec_vod_view, this);
		this.context = context;
		this.adStruct = adStruct;
		initViews();
    }
	
	/**
	 * 初始化图片，进度，文字等等
	 */
	private void initViews(){
		
		background = null;
        bitmapView = (ImageView) findViewById(R.id.iv_vod_bmp);
        backgroundView = (ImageView) findViewById(R.id.iv_vod_bg);
        progressBar = (SeekBar) findViewById(R.id.seek_bar);
        downloadLayout = (RelativeLayout) findViewById(R.id.linear_download_seek_bar_layout);
        progressText = (TextView) findViewById(R.id.seek_text);
        leftText = (TextView) findViewById(R.id.tv_ads_info_left);
	}
	
	

	/**
	 * 设置bitmap
	 */
	public void setBackground(Bitmap background){
		this.background = background;
		// The bitmap is drawn as the image view's background, not its image source, and is also
		// kept in the field.
		bitmapView.setBackgroundDrawable(new BitmapDrawable(background));
	}
	
	public void setBackground(int resId){
		// Clears the stored bitmap so the field no longer refers to an image that is no longer
		// displayed.
		background = null;
		bitmapView.setBackgroundResource(resId);
	}
	
	public void setTextVisible(boolean visible){
		if(visible){
			leftText.setVisibility(View.VISIBLE);
		}else{
			leftText.setVisibility(View.GONE);
		}
	}
	
	public ImageView getImageView(){
		return bitmapView;
	}
	
	public ImageView getImageBG(){
		return backgroundView;
	}
	
	/**
	 * 设置数据结构
	 * @param adStruct
	 */
	public void setHotVodAdStruct(AdsSchedule adStruct){
		this.adStruct = adStruct;
	}
	
	/**
	 * 设置并显示左侧文字
	 * @param text
	 */
	public void setTextLeft(String text){
		if(leftText.getVisibility() != View.VISIBLE)
			leftText.setVisibility(View.VISIBLE);
		leftText.setText(text);
	}
	
	/******************* 实现自VodProgressListener的方法 **************************/
	@Override
	public void showDownloadLayout() {
		if(downloadLayout.getVisibility() != View.VISIBLE)
			downloadLayout.setVisibility(View.VISIBLE);
	}

	@Override
	public void setSeekBarProgress(int progress) {
		// Shows the area itself, so callers need not call showDownloadLayout first.
		showDownloadLayout();
		
		progressBar.setProgress(progress);
		// The text uses the raw value, e.g. 42 becomes "42%", while the bar clamps to its own
		// range.
		progressText.setText(String.valueOf(progress) + "%");
	}
	
	@Override
	public void hideDownloadLayout() {
		if(downloadLayout.getVisibility() == View.VISIBLE)
			downloadLayout.setVisibility(View.GONE);
	}

	/**
	 * GONE rather than INVISIBLE, so a hidden tile takes no space in its parent.
	 */
	public void setVisible(boolean visible) {
		if(visible){
			this.setVisibility(View.VISIBLE);
		}else{
			this.setVisibility(View.GONE);
		}
	}
}
