/*
 * Shows a full-screen dialog that offers to download or open the app named by an AdsItem. bindAd
 * fills in the title, decides whether the dialog can be cancelled, and labels the confirm button
 * "download" or "open" after checking whether the package is installed. On a click, the dialog
 * hands the ad to DownloadListener, opens the installed app and dismisses, or releases the player
 * and dismisses. setProgress swaps the buttons for a progress text, and dismiss swaps them back.
 * The views exist only after onCreate, so bindAd and setProgress need the dialog to have been
 * shown first.
 */
package com.calrovio.live_show.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calrovio.live.MainActivity;
import com.calrovio.live.R;
import com.calrovio.live_data.LiveDataConfig;
import com.calrovio.live_show.LiveShowPresenter;
import com.calrovio.live_data.liveads.model.AdsItem;
import com.calrovio.util.StringUtils;

public class DownloadAppDialog extends Dialog implements View.OnClickListener,DownloadDialogView {
    private Button determineButton;
    private Button cancelButton;
    private TextView titleView;
    private TextView progressTextView;
    private LinearLayout bottomButtonLayout;
    private RelativeLayout cancelsLayout;

    private Context context;
    private LiveShowPresenter liveShowController;

    /**
     * Set by bindAd and read by onClick; while it is null, the confirm button does nothing.
     */
    private AdsItem currentAd;

    private DownloadListener downloadListener;

    public DownloadAppDialog(Context context,
                             LiveShowPresenter liveShowController,
                             int themeResId,
                             DownloadListener downloadListener) {
        super(context, themeResId);
        this.downloadListener = downloadListener;
        this.context = context;
        this.liveShowController = liveShowController;
    }

    /**
     * Must run after setContentView, because it looks up every view in the inflated layout.
     */
    private void bindViews(){
        titleView = (TextView) findViewById(R.id.tv_title);
        progressTextView = (TextView) findViewById(R.id.progress_text);
        determineButton = (Button) findViewById(R.id.determine_button);
        cancelButton = (Button) findViewById(R.id.cancels_button);
        bottomButtonLayout = (LinearLayout) findViewById(R.id.bottom_button_layout);
        cancelsLayout = (RelativeLayout) findViewById(R.id.cancels_layout);

        determineButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFormat(PixelFormat.RGBA_8888);
        // Android requires window features to be requested before setContentView, so this has to
        // stay above it.
        this.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.download_app_layout_xml);
        // The dialog cannot be cancelled until bindAd binds an enabled ad.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        bindViews();
    }

    @Override
    public void bindAd(AdsItem ad) {
        this.currentAd = ad;

        // An enabled ad shows its title, hides the cancel row and allows back or outside-touch
        // dismissal; a disabled ad keeps the title's space blank and leaves the cancel button as
        // the way out.
        if(ad.isEnabled()) {
            titleView.setVisibility(View.VISIBLE);
            if (!StringUtils.isBlank(ad.getDescription())) {
                titleView.setText(ad.getDescription());
            }else{
                // With a blank description, the title falls back to the two third-party texts
                // joined without a separator.
                titleView.setText(LiveDataConfig.getInstance().thirdPartyText1 + LiveDataConfig.getInstance().thirdPartyText2);
            }
            cancelsLayout.setVisibility(View.GONE);

            setCancelable(true);
            setCanceledOnTouchOutside(true);
        }else{
            titleView.setVisibility(View.INVISIBLE);
            cancelsLayout.setVisibility(View.VISIBLE);

            setCancelable(false);
            setCanceledOnTouchOutside(false);
        }

        // Clears any progress text left from an earlier download.
        progressTextView.setText("");

        if(!LiveDataConfig.getInstance().downloader.isAppInstalled(ad.getAppPkg())){
            determineButton.setText(R.string.download);
        }else{
            determineButton.setText(R.string.open);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.determine_button:
                // The install state is checked again at click time, because it can change between
                // bindAd and the click.
                if(this.currentAd != null){
                    if(!LiveDataConfig.getInstance().downloader.isAppInstalled(currentAd.getAppPkg())){
                        // The dialog stays open after this call so that setProgress can show the
                        // download.
                        downloadListener.startDownload(currentAd);
                    }else{
                        // Action data with a non-blank data field opens the app by its type,
                        // action and data; otherwise the app is opened by type 0 with its package
                        // name and null data.
                        if(currentAd.getActionData() != null
                                && !StringUtils.isBlank(currentAd.getActionData().getData())){
                            LiveDataConfig.getInstance().downloader.openApp(currentAd.getActionData().getType(),currentAd.getActionData().getAction(),currentAd.getActionData().getData());
                        }else{
                            LiveDataConfig.getInstance().downloader.openApp(0,currentAd.getAppPkg(),null);
                        }
                        dismiss();
                    }
                }
                break;
            case R.id.cancels_button:
                // The player is released through MainActivity only when that instance and its
                // playerController both exist; the dialog is dismissed either way.
                if(MainActivity.getInstance() != null && MainActivity.getInstance().playerController != null){
                    MainActivity.getInstance().playerController.releaseIfPlaying();
                }
                dismiss();
                break;
        }
    }

    @Override
    public void setProgress(int progress) {
        // Hides the buttons and shows the text, then replaces "(A)" in the template with the
        // number; for example, progress 42 turns "(A)" into "42".
        if(this.bottomButtonLayout.getVisibility() == View.VISIBLE){
            this.bottomButtonLayout.setVisibility(View.GONE);
        }
        if(this.progressTextView.getVisibility() != View.VISIBLE){
            this.progressTextView.setVisibility(View.VISIBLE);
        }
        progressTextView.setText(context.getString(R.string.app_download_progress).replace("(A)", ""+progress));
    }

    @Override
    public void dismiss() {
        super.dismiss();
        if(this.bottomButtonLayout.getVisibility() != View.VISIBLE){
            this.bottomButtonLayout.setVisibility(View.VISIBLE);
        }
        if(this.progressTextView.getVisibility() == View.VISIBLE){
            this.progressTextView.setVisibility(View.GONE);
        }
    }




}
