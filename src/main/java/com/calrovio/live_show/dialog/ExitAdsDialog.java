/*
 * Shows a full-screen exit dialog with an ad poster and confirm and cancel buttons. onCreate
 * inflates the layout and sets a default drawable. bindExitAd stores the schedule and its
 * VodProgressListener and asks ExitAdsActionListener to load the poster into the image view.
 * Confirm passes the stored pair to onConfirm, cancel calls onCancel, and both then dismiss the
 * dialog.
 */
package com.calrovio.live_show.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import com.calrovio.live.R;
import com.calrovio.live_data.liveads.model.AdsSchedule;
import com.calrovio.live_show.LiveShowPresenter;
import com.calrovio.live_show.exit_view.exit_ads.VodProgressListener;

public class ExitAdsDialog extends Dialog implements View.OnClickListener,ExitDialogView {
    private Button sureButton;
    private Button cancelButton;
    private ImageView adImageView;

    private Context context;

    /**
     * Both are set only by bindExitAd and passed unchanged to onConfirm; they stay null if nothing
     * was bound.
     */
    private AdsSchedule exitAd;
    private VodProgressListener adListener;

    private ExitAdsActionListener exitListener;
    private LiveShowPresenter liveShowController;


    public ExitAdsDialog(Context context,
                         LiveShowPresenter liveShowController,
                         int themeResId,
                         ExitAdsActionListener exitListener) {
        super(context, themeResId);
        this.context = context;
        this.exitListener = exitListener;
        this.liveShowController = liveShowController;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFormat(PixelFormat.RGBA_8888);
        // The window feature is requested before setContentView, as Android requires.
        this.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.download_dialog);
        sureButton = (Button) findViewById(R.id.btn_sure);
        cancelButton = (Button) findViewById(R.id.btn_cancel);
        adImageView = (ImageView) findViewById(R.id.iv_disanfang_pic);

        sureButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        // A bundled icon is shown until bindExitAd has the poster loaded over it.
        adImageView.setImageResource(R.drawable.icon_program);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()){
            case R.id.btn_sure:
                // Passes whatever bindExitAd last stored, which can be null, and dismisses
                // afterwards.
                exitListener.onConfirm(adListener,exitAd);
                dismiss();
                break;
            case R.id.btn_cancel:
                exitListener.onCancel();
                dismiss();
                break;
        }
    }

    /**
     * Will bind the Exit Ad to this dialog.
     * @param adListener the ad listener
     * @param exitAd the ads schedule.
     */
    @Override
    public void bindExitAd(VodProgressListener adListener, AdsSchedule exitAd) {
        // adImageView is assigned in onCreate, so call this after show(). A null schedule leaves
        // the image unchanged; otherwise the image is loaded from its getPosterImgUrl() value.
        this.exitAd = exitAd;
        this.adListener = adListener;

        if(this.exitAd != null){
            // The image view is made visible only when there is a schedule to show.
            if(adImageView.getVisibility() != View.VISIBLE){
                adImageView.setVisibility(View.VISIBLE);
            }
            this.exitListener.loadImage(this.exitAd.getPosterImgUrl(),adImageView);
        }
    }
}
