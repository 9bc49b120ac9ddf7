/*
 * Shows an exit-screen panel of recommended video tiles and app tiles inside a scroll view and
 * sends the user's choice to an AdsJumpListener. refresh() pulls video schedules with queryAd(2)
 * and app tracks with queryAd(1) from LiveDataManager. It binds at most 12 and 10 of them into
 * fixed tile slots and hides empty sections, or shows a placeholder image when nothing is visible.
 * Each tile's image view gets a numeric id that the click, focus and key callbacks map back to
 * both the slot and the list entry. Focus changes scroll the panel by region and animate the
 * focused tile.
 */
package com.calrovio.live_show.exit_view.exit_ads;

import android.content.Context;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.calrovio.live.R;
import com.calrovio.live_data.LiveDataManager;
import com.calrovio.live_data.liveads.model.AdsSchedule;
import com.calrovio.live_data.liveads.model.AdsTrack;
import com.calrovio.live_show.okbar_new.func.TvFrameLayout;
import com.calrovio.security.AnimationFactory;
import com.calrovio.util.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * One instance is the click, focus and key listener for all 22 tile image views, so every callback
 * depends on the id scheme set in initListeners to tell tiles apart.
 */
public class RecommendContentView extends TvFrameLayout implements View.OnClickListener, View.OnFocusChangeListener, View.OnKeyListener {
    private AdsJumpListener listener;
    private Context context;
    private RelativeLayout hotVodView;
    public LinearLayout hotVodLayout;

    private RelativeLayout apkContentView;
    public LinearLayout hotApkLayout;
    public LinearLayout playRecordApkLayout;

    private LinearLayout playRecordScrollLayout;
    private HorizontalScrollView playRecordScrollView;
    private ScrollView hotScrollView;
    private ImageView noRecView;

    /**
     * Id of the video tile whose schedule asked for focus, or -1 when none did; refresh resets it
     * before binding, and it is public for callers to read.
     */
    public int selectedId = -1;

    /**
     * Fixed-size slot arrays filled in initViews; their lengths (12 and 10) are also the caps on
     * how many list entries refresh will show.
     */
    private MatchHotVodRecView[] hotVodViews = new MatchHotVodRecView[12];
    private HotApkRecView[] hotApkViews = new HotApkRecView[10];
    private TextView hotApkSelectText, playRecordSelectText;
    private List<AdsSchedule> hotVodList;
    private List<AdsTrack> hotApkList;

    /**
     * Number of slots bound in the last refresh; slots at or beyond these counts are GONE, and
     * focusHotVod accepts only indexes below hotVodCount.
     */
    private int hotVodCount = 0;
    private int hotApkCount = 0;
    private List<Object> placeholders = new ArrayList<Object>();

    /**
     * Hold the last tile that gained or lost focus; they are not cleared, so an id outside both
     * ranges reuses the previous view for the zoom.
     */
    private View focusedView = null;
    private View unfocusedView = null;
    /**
     * Record which scroll region was last entered so that moving focus within one region does not
     * restart the scroll animation; entering a region sets its flag and clears the other two.
     */
    private boolean vodTopMode, vodBottomMode, apkMode;

    /**
     * The call order matters: initListeners reads the tile views that initViews looks up, so
     * swapping them would dereference unset array slots.
     */
    public RecommendContentView(Context context, AdsJumpListener listener) {
        super(context);
        this.context = context;
        this.listener = listener;

        initViews();
        initExtras();
        initListeners();
    }

    private void initExtras() {

    }

    private void initViews() {
        // Fills the whole parent, then inflates the content layout and resolves every child by id;
        // the tile casts require those ids to be MatchHotVodRecView and HotApkRecView in the
        // layout.
        this.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));

        //设置门户内容的主布局
        View viewContent = LayoutInflater.from(context).inflate(
                R.layout.rec_ads_content_layout, null);
        // The layout is inflated with a null parent and then added here, so findViewById below
        // searches the newly added content.
        this.addView(viewContent);


        hotScrollView = (ScrollView) findViewById(R.id.hot_rec_layout);

        hotVodView = (RelativeLayout) findViewById(R.id.rec_vod_content_layout);
        apkContentView = (RelativeLayout) findViewById(R.id.rec_apk_content_layout);

        playRecordScrollLayout = (LinearLayout) findViewById(R.id.play_record_Horizontal_scroll);
        playRecordScrollView = (HorizontalScrollView) findViewById(R.id.play_record_HotizontalScrollView);

        noRecView = (ImageView) findViewById(R.id.no_rec_view);

        hotVodViews[0] = (MatchHotVodRecView) findViewById(R.id.fl_hotvod_00);
        hotVodViews[1] = (MatchHotVodRecView) findViewById(R.id.fl_hotvod_01);
        hotVodViews[2] = (MatchHotVodRecView) findViewById(R.id.fl_hotvod_02);
        hotVodViews[3] = (MatchHotVodRecView) findViewById(R.id.fl_hotvod_03);
        hotVodViews[4] = (MatchHotVodRecView) findViewById(R.id.fl_hotvod_04);
        hotVodViews[5] = (MatchHotVodRecView) findViewById(R.id.fl_hotvod_05);
        hotVodViews[6] = (MatchHotVodRecView) findViewById(R.id.fl_hotvod_06);
        hotVodViews[7] = (MatchHotVodRecView) findViewById(R.id.fl_hotvod_07);
        hotVodViews[8] = (MatchHotVodRecView) findViewById(R.id.fl_hotvod_08);
        hotVodViews[9] = (MatchHotVodRecView) findViewById(R.id.fl_hotvod_09);
        hotVodViews[10] = (MatchHotVodRecView) findViewById(R.id.fl_hotvod_10);
        hotVodViews[11] = (MatchHotVodRecView) findViewById(R.id.fl_hotvod_11);

        hotApkViews[0] = (HotApkRecView) findViewById(R.id.fl_hotapk_00);
        hotApkViews[1] = (HotApkRecView) findViewById(R.id.fl_hotapk_01);
        hotApkViews[2] = (HotApkRecView) findViewById(R.id.fl_hotapk_02);
        hotApkViews[3] = (HotApkRecView) findViewById(R.id.fl_hotapk_03);
        hotApkViews[4] = (HotApkRecView) findViewById(R.id.fl_hotapk_04);
        hotApkViews[5] = (HotApkRecView) findViewById(R.id.fl_hotapk_05);
        hotApkViews[6] = (HotApkRecView) findViewById(R.id.fl_hotapk_06);
        hotApkViews[7] = (HotApkRecView) findViewById(R.id.fl_hotapk_07);
        hotApkViews[8] = (HotApkRecView) findViewById(R.id.fl_hotapk_08);
        hotApkViews[9] = (HotApkRecView) findViewById(R.id.fl_hotapk_09);

        hotApkSelectText = (TextView) findViewById(R.id.hot_apk_select_id);
        playRecordSelectText = (TextView) findViewById(R.id.play_record_select_id);

        hotVodLayout = (LinearLayout) findViewById(R.id.hot_vod_layout);
        hotApkLayout = (LinearLayout) findViewById(R.id.hot_apk_main_layout);
        playRecordApkLayout = (LinearLayout) findViewById(R.id.play_record_apk_layout);
    }

    /**
     * Gives each tile's image view a numeric id so callbacks can do index = id - 100 or id - 200;
     * for example, video slot 7 becomes id 107 and app slot 3 becomes id 203.
     */
    private void initListeners() {

        // hot vod items get ids 100.., hot apk items get ids 200..
        for (int i = 0; i < hotVodViews.length; i++) {
            hotVodViews[i].getImageBG().setId(i + 100);
            hotVodViews[i].getImageBG().setOnKeyListener(this);
            hotVodViews[i].getImageBG().setOnClickListener(this);
            hotVodViews[i].getImageBG().setOnFocusChangeListener(this);

        }

        for (int i = 0; i < hotApkViews.length; i++) {
            hotApkViews[i].getImageBG().setId(i + 200);
            hotApkViews[i].getImageBG().setOnKeyListener(this);
            hotApkViews[i].getImageBG().setOnClickListener(this);
            hotApkViews[i].getImageBG().setOnFocusChangeListener(this);
        }
    }

    /**
     * Reloads both sections from LiveDataManager. The play-record section is always hidden here,
     * so noRecView appears only when both queries produce no visible tiles.
     */
    public void refresh() {
        Logger.logInfo("RecommendContent", "======= initListener setElementApkView notifyRecommendInfoDownloadComplete 149");

        //推荐数据刷新
        List<AdsSchedule> hotVodAdStructs = (List<AdsSchedule>) LiveDataManager.getInstance().queryAd(2, null);

        // Counts and selectedId are reset before binding so that a section whose query returns
        // nothing keeps zero usable slots and no stale focus target.
        selectedId = -1;
        hotVodCount = 0;
        if (hotVodAdStructs != null && hotVodAdStructs.size() > 0) {
            setHotVodView(hotVodAdStructs);
        } else {
            // An empty or null query only hides the section; the old tiles and lists are left as
            // they were but become unreachable through the zero count.
            if (hotVodLayout.getVisibility() == View.VISIBLE) {
                hotVodLayout.setVisibility(View.GONE);
            }
        }

        List<AdsTrack> hotApkAdStructs = (List<AdsTrack>) LiveDataManager.getInstance().queryAd(1, null);
        hotApkCount = 0;
        if (hotApkAdStructs != null && hotApkAdStructs.size() > 0) {
            Logger.logInfo("RecommendContent", " hotApkAdStructs.size():" + hotApkAdStructs.size());
            setHotApkView(hotApkAdStructs);
        } else {
            Logger.logInfo("RecommendContent", " hotApkAdStructs == null");
            if (hotApkLayout.getVisibility() == View.VISIBLE) {
                hotApkLayout.setVisibility(View.GONE);
            }
        }

        if (playRecordApkLayout.getVisibility() == View.VISIBLE) {
            playRecordApkLayout.setVisibility(View.GONE);
        }

        Logger.logInfo("RecommendContent", "  hot_vod_layout.getVisibility() != VISIBLE" +
                (hotVodLayout.getVisibility() != View.VISIBLE));
        Logger.logInfo("RecommendContent", "  hot_apk_main_layout.getVisibility() != VISIBLE" +
                (hotApkLayout.getVisibility() != View.VISIBLE));
        Logger.logInfo("RecommendContent", "  play_record_apk_layout.getVisibility() != VISIBLE" +
                (playRecordApkLayout.getVisibility() != View.VISIBLE));
        // Checks the three sections after they were updated above, so the placeholder image
        // reflects this refresh.
        if (hotVodLayout.getVisibility() != View.VISIBLE
                && hotApkLayout.getVisibility() != View.VISIBLE
                && playRecordApkLayout.getVisibility() != View.VISIBLE) {
            noRecView.setVisibility(View.VISIBLE);
        } else {
            noRecView.setVisibility(View.GONE);
        }
    }

    /**
     * Asks every app slot, including hidden ones beyond hotApkCount, to recheck its package state,
     * so it can be called after an install or uninstall without a full refresh.
     */
    public void checkApkInstallState() {
        Logger.logInfo("RecommendContent", " RecommendContent 204 notifyCheckApkInstallState");
        if (hotApkViews != null && hotApkViews.length > 0) {
            for (int i = 0; i < hotApkViews.length; i++) {
                hotApkViews[i].refreshApkState();
            }
        }
    }

    /**
     * Copies the input into hotVodList, which is reused across refreshes, so onClick indexes the
     * same order that was bound. With 15 entries only the first 12 show; with 5, slots 0 to 4 are
     * bound and 5 to 11 are GONE.
     */
    private void setHotVodView(List<AdsSchedule> hotVodAdStructs) {
        if (hotVodList == null) {
            hotVodList = new ArrayList<AdsSchedule>();
        } else {
            hotVodList.clear();
        }

        hotVodList.addAll(hotVodAdStructs);


        if (hotVodList.size() > 0) {
            if (hotVodList.size() > 12) {
                hotVodCount = 12;
            } else {
                hotVodCount = hotVodList.size();
            }

            hotVodLayout.setVisibility(View.VISIBLE);

            for (int i = 0; i < hotVodCount; i++) {
                bindHotVod(hotVodList.get(i), hotVodViews[i]);
            }
            for (int i = hotVodCount; i < hotVodViews.length; i++) {
                hotVodViews[i].setVisibility(View.GONE);
            }
        } else {
            hotVodLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Takes a tile id, not a slot index: focusHotVod(103) focuses slot 3 only if at least four
     * videos were bound; any other value returns false without moving focus.
     */
    public boolean focusHotVod(int id) {
        id = id - 100;
        Logger.logInfo("RecommendContent", " RecommendContent 204 id:" + id);
        if (id >= 0 && id < hotVodCount) {
            hotVodViews[id].getImageBG().requestFocus();
            // Calls both focus requests, so focus is placed even when the device is in touch mode.
            hotVodViews[id].getImageBG().requestFocusFromTouch();
            return true;
        }

        return false;
    }






    /**
     * Makes the slot visible and fills it from one schedule. If several schedules ask for focus,
     * the last one bound sets selectedId.
     */
    private void bindHotVod(final AdsSchedule hotVodAdsSchedule, final MatchHotVodRecView hotVodView) {
        hotVodView.setVisibility(View.VISIBLE);

        String imagePath = hotVodAdsSchedule.getPosterImgUrl();
        if (hotVodAdsSchedule.isRequestFocus()) {
            selectedId = hotVodView.getImageBG().getId();
        }

        // An empty poster URL skips the image load, leaving whatever the image view already shows.
        if (!TextUtils.isEmpty(imagePath)) {
            LiveDataManager.getInstance().bitmapLoader.showImage(imagePath, hotVodView.getImageView(), null);
        }

        // Chooses the background by slot: the first slot gets the wide frame, the next two get the
        // tall frame, and all others get the normal frame.
        if (hotVodView.getId() == R.id.fl_hotvod_00) {
            hotVodView.setBackgroundResource(R.drawable.hot_vod_bg_width);
        } else if (hotVodView.getId() == R.id.fl_hotvod_01 || hotVodView.getId() == R.id.fl_hotvod_02) {
            hotVodView.setBackgroundResource(R.drawable.hot_vod_bg_height);
        } else {
            hotVodView.setBackgroundResource(R.drawable.hot_vod_bg_normal);
        }

        hotVodView.setTextLeft(hotVodAdsSchedule.getTitle());


    }

    /**
     * Same bind and hide pattern as setHotVodView, capped at 10 app tiles and stored in hotApkList
     * for onClick.
     */
    private void setHotApkView(List<AdsTrack> hotApkAdStructs) {
        if (hotApkList == null) {
            hotApkList = new ArrayList<AdsTrack>();
        } else {
            hotApkList.clear();
        }
        hotApkList.addAll(hotApkAdStructs);

        if (hotApkList.size() > 0) {
            if (hotApkList.size() > 10) {
                hotApkCount = 10;
            } else {
                hotApkCount = hotApkList.size();
            }

            hotApkLayout.setVisibility(View.VISIBLE);

            for (int i = 0; i < hotApkCount; i++) {
                bindHotApk(hotApkList.get(i), hotApkViews[i]);
            }
            for (int i = hotApkCount; i < hotApkViews.length; i++) {
                hotApkViews[i].setVisibility(View.GONE);
            }
        } else {
            hotApkLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Binds an app track's icon and title, and passes its package name so the tile can show its
     * install state.
     */
    private void bindHotApk(AdsTrack hotVodAdsSchedule, final HotApkRecView hotVodView) {
        hotVodView.setVisibility(View.VISIBLE);

        String imagePath = hotVodAdsSchedule.getIconUrl();

        Logger.logInfo("RecommendContent", "======= initListener setElementApkView title:"
                + hotVodAdsSchedule.getTitle() + " url" + imagePath);


        if (!TextUtils.isEmpty(imagePath)) {
            LiveDataManager.getInstance().bitmapLoader.showImage(imagePath, hotVodView.getImageView(), null);
        }
        hotVodView.setApkName(hotVodAdsSchedule.getTitle());
        hotVodView.setApkState(hotVodAdsSchedule.getAppPkg());

    }




    /**
     * Turns the clicked id back into a slot and a list index. Ids 100 to 199 open the matching
     * video schedule, ids 200 to 299 open the matching app track, and other ids do nothing.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id > 99 &&
                id < 200) {
            MatchHotVodRecView hotVodView = hotVodViews[id - 100];
            AdsSchedule adsSchedule = hotVodList.get(id - 100);

            listener.jumpToApp(hotVodView, adsSchedule);
        } else if (id > 199 &&
                id < 300) {
            HotApkRecView hotApkRecView = hotApkViews[id - 200];
            AdsTrack adsTrack = hotApkList.get(id - 200);
            listener.jumpToApk(hotApkRecView, adsTrack);
        }
    }

    /**
     * On focus gain, scrolls by region, updates the app position label and zooms the tile in. On
     * focus loss, zooms the tile back out.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        int id = v.getId();

        //1、显示焦点
        if (hasFocus) {
            //1.1获取焦点
            Logger.logVerbose("RecommendContent", "RecommendContent view.getId ");
            Logger.logVerbose("RecommendContent", "RecommendContent 377 " +
                    " hot_vod_view.getHeight() " + hotVodView.getHeight() + " view.getHeight() " + v.getHeight() + " view.getScrollY() = " + v.getScrollY());

            // Ids 100 to 106 (the first seven video slots) form the top region and scroll the
            // panel back to its top.
            if (id > 99 &&
                    id < 107) {
                Logger.logVerbose("RecommendContent", "RecommendContent 378 " +
                        " hot_vod_view.getHeight() " + hotVodView.getHeight() + " view.getHeight() " + v.getHeight());
                if (!vodTopMode) {
                    smoothScrollTo(0, 0);
                    vodTopMode = true;
                    vodBottomMode = false;
                    apkMode = false;
                }
                if (playRecordSelectText.getVisibility() == View.VISIBLE) {
                    playRecordSelectText.setVisibility(View.GONE);
                }

                if (hotApkSelectText.getVisibility() == View.VISIBLE) {
                    hotApkSelectText.setVisibility(View.GONE);
                }

            } else if (id > 106 &&
                    id < 112) {
                Logger.logVerbose("RecommendContent", "RecommendContent 380 " +
                        " hot_vod_view.getHeight() " + hotVodView.getHeight() + " view.getHeight() " + v.getHeight() + " view.getScrollY() = " + v.getScrollY());
                if (!vodBottomMode) {
                    smoothScrollTo(0, v.getScrollY() + v.getHeight());
                    vodBottomMode = true;
                    apkMode = false;
                    vodTopMode = false;
                }
                if (playRecordSelectText.getVisibility() == View.VISIBLE) {
                    playRecordSelectText.setVisibility(View.GONE);
                }

                if (hotApkSelectText.getVisibility() == View.VISIBLE) {
                    hotApkSelectText.setVisibility(View.GONE);
                }
            } else if (id > 199 &&
                    id < 300) {
                Logger.logVerbose("RecommendContent", "RecommendContent 383 " + " hot_apk_layout.getScrollY()" +
                        hotApkLayout.getScrollY() + "  hot_apk_layout.getHeight() " + hotApkLayout.getHeight());
                if (playRecordSelectText.getVisibility() == View.VISIBLE) {
                    playRecordSelectText.setVisibility(View.GONE);
                }

                if (hotApkSelectText.getVisibility() != View.VISIBLE) {
                    hotApkSelectText.setVisibility(View.VISIBLE);
                }
                if (!apkMode) {
                    smoothScrollTo(0, hotVodView.getHeight() + 100);
                    apkMode = true;
                    vodBottomMode = false;
                    vodTopMode = false;
                }

                // The label shows the zero-based slot over the array length, so id 203 displays
                // "3/10" whatever the bound count.
                hotApkSelectText.setText((id - 200) + "/" + hotApkViews.length);
            }
            //1.2 设置被选择项目
            if (id > 99 &&
                    id < 200) {
                focusedView = hotVodViews[id - 100];
            } else if (id > 199 &&
                    id < 300) {
                focusedView = hotApkViews[id - 200];
            }

            if (focusedView != null) {

                zoomIn(focusedView);
            }

        } else {  //2、失去焦点
            if (id > 99 &&
                    id < 200) {
                unfocusedView = hotVodViews[id - 100];
            } else if (id > 199 &&
                    id < 300) {
                unfocusedView = hotApkViews[id - 200];
            }
            if (unfocusedView != null) {
                zoomOut(unfocusedView);
            }
        }
    }

    /**
     * Handles only ACTION_DOWN, so each press is acted on once. The direction handlers return
     * false, which leaves the event unconsumed for Android's default focus movement; Enter and
     * center run onClick and consume the event.
     */
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        int id = v.getId();
        boolean isHandled = false;
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            // each direction also accepts an alternate key code
            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_UP:
                case KeyEvent.KEYCODE_BUTTON_R2: {
                    Logger.logVerbose("RecommendContent", "RecommendContent 548 " +
                            " ====>  onKey==>KEYCODE_DPAD_UP ");
                    isHandled = handleUpKey(id);
                }
                break;
                case KeyEvent.KEYCODE_DPAD_DOWN:
                case KeyEvent.KEYCODE_BUTTON_R1: {
                    Logger.logVerbose("RecommendContent", "RecommendContent 548 " +
                            " ====>  onKey==>KEYCODE_DPAD_DOWN ");
                    isHandled = handleDownKey(id);
                }
                break;
                case KeyEvent.KEYCODE_DPAD_LEFT:
                case KeyEvent.KEYCODE_BUTTON_THUMBL: {
                    Logger.logVerbose("RecommendContent", "RecommendContent 548 " +
                            " ====>  onKey==>KEYCODE_DPAD_LEFT ");
                    isHandled = handleLeftKey(id);
                }
                break;
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                case KeyEvent.KEYCODE_BUTTON_L2: {
                    Logger.logVerbose("RecommendContent", "RecommendContent 548 " +
                            " ====>  onKey==>KEYCODE_DPAD_RIGHT ");
                    isHandled = handleRightKey(id);
                }
                break;
                case KeyEvent.KEYCODE_ENTER:
                case KeyEvent.KEYCODE_DPAD_CENTER: {
                    onClick(v);
                    isHandled = true;
                }
                break;

                default: {
                    Logger.logVerbose("RecommendContent", "RecommendContent 548 " +
                            " ====>  onKey==>default ");
                }
                break;
            }
        }
        return isHandled;
    }

    /**
     * Returns false so a down press falls through to default focus search.
     */
    private boolean handleDownKey(int id) {
        boolean isHandled = false;

        return isHandled;
    }

    private boolean handleUpKey(int id) {
        boolean isHandled = false;

        return isHandled;
    }

    /**
     * Only logs the id and returns false, leaving left moves to the default focus search.
     */
    private boolean handleLeftKey(int id) {
        boolean isHandled = false;
        Logger.logVerbose("RecommendContent", "RecommendContent 502 " +
                " ====>  onKey==>key_Left ViewId = " + id);

        return isHandled;
    }

    private boolean handleRightKey(int id) {
        boolean isHandled = false;

        return isHandled;
    }

    /**
     * Scrolls the inner ScrollView, not this layout; the coordinates are offsets within that
     * scroll view's content.
     */
    public void smoothScrollTo(int fx, int fy) {
        hotScrollView.smoothScrollTo(fx, fy);
        invalidate();
    }

    /**
     * Raises the tile above its siblings before scaling so the enlarged tile is drawn over its
     * neighbours.
     */
    public void zoomIn(View v) {
        v.bringToFront();
        v.bringToFront();
        Animation scaleAnimation = AnimationFactory.createScaleAnimation(
                1.0f, 1.05f, 1.0f, 1.1f, 100L);
        v.startAnimation(scaleAnimation);
    }

    /**
     * Uses the start and end values of zoomIn in reverse, so a focus gain followed by a loss
     * returns the tile to its normal size.
     */
    public void zoomOut(View v) {
        Animation scaleAnimation = AnimationFactory
                .createScaleAnimation(1.05f, 1.0f, 1.1f, 1.0f, 100L);
        v.startAnimation(scaleAnimation);
    }

}
