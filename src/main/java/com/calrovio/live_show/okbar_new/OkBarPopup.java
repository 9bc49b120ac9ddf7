/*
 * Drives a remote-control channel picker with a category column, an optional province column and a
 * channel column. Selection and click events store indexes and post delayed messages to
 * messageHandler: 2 loads a category, 3 loads a province, 4 focuses channels and 1 hides. Rapid
 * moves cancel superseded loads, so only the last selection inside 200 ms is loaded. show2 pulls
 * fresh data through reset and restores the playing channel, and key presses and clicks restart a
 * 10-second auto-hide. Clicking a channel hands the indexes to ChannelPlayCallback and closes the
 * popup.
 */
package com.calrovio.live_show.okbar_new;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.calrovio.live.R;
import com.calrovio.live_data.LiveDataManager;
import com.calrovio.live_data.model.ConnectionInfo;
import com.calrovio.live_data.model.ServerEntry;
import com.calrovio.util.Logger;
import com.calrovio.util.PingbiManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class OkBarPopup extends BaseOkBarPopup implements View.OnFocusChangeListener,
        View.OnKeyListener, AdapterView.OnItemClickListener, AdapterView.OnItemSelectedListener {

    /**
     * Province names of the category last loaded by selectCategory, which selectProvince indexes
     * into.
     */
    private List<String> provinces;
    /**
     * Channels currently in the channel list, which onItemSelected reads the highlighted channel
     * from.
     */
    private List<ConnectionInfo> channels;

    private String categoryName;
    private String provinceName;

    /**
     * Starts as an empty entry rather than null, so Left and Right keys pressed before any load
     * still have an entry to call hasProvinces on.
     */
    private ServerEntry currentCategory = new ServerEntry();
    private ConnectionInfo selectedChannel;

    private ArrayList<ServerEntry> categories = new ArrayList<ServerEntry>();
    /**
     * Replaced in reset by LiveDataManager's map. Lookups use the category name for categories
     * without provinces and the province name otherwise.
     */
    private HashMap<String, ArrayList<ConnectionInfo>> channelMap = new HashMap<String,
            ArrayList<ConnectionInfo>>();

    /**
     * Created lazily by postTask on the thread that first posts.
     */
    private Handler postHandler;

    /**
     * The playing channel, whose type, province and program indexes are preselected when matching
     * lists load.
     */
    private ConnectionInfo currentSelection;

    private String logTag = "PopOkBar";

    /**
     * Compared in onItemClick so that clicking the category already loaded schedules no reload.
     */
    private int lastCategoryIndex;
    private int lastProvinceIndex;
    private int lastChannelIndex;

    /**
     * A Handler with no looper argument binds to the constructing thread's looper. Messages are
     * handled later, so cases 2 and 3 read categoryIndex and provinceIndex as they are at delivery
     * time, not when posted.
     */
    private Handler messageHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    hide();
                    break;

                case 2:
                    // Records the load so a later click on the same category is skipped.
                    lastCategoryIndex = categoryIndex;
                    selectCategory(categoryIndex);
                    break;

                case 3:
                    selectProvince(provinceIndex);
                    break;

                case 4:
                    if (channelList != null) {
                        channelList.requestFocus();
                        // requestFocusFromTouch takes focus even when the device is in touch mode,
                        // where requestFocus alone may not.
                        channelList.requestFocusFromTouch();
                    }
                    break;

                default:
                    break;
            }
        }
    };

    private int pendingIndex = -1;

    /**
     * These stay -1 until a selection or click sets them, and they are passed as-is to
     * setSelectionFromTop and playChannel.
     */
    private int categoryIndex = -1;
    private int provinceIndex = -1;
    private int channelIndex = -1;

    /**
     * Captured by the Runnables posted from selectCategory and selectProvince.
     */
    private OkBarPopup self = this;

    private ViewGroup rootView;
    private ChannelPlayCallback playCallback;

    public OkBarPopup(ViewGroup parent, ChannelPlayCallback callback) {
        super(parent, callback);
        // Used as the anchor for showAtLocation.
        this.rootView = parent;
        this.playCallback = callback;
    }

    /**
     * Runs inside the base constructor, before this class's field initializers and constructor
     * body. It must not touch messageHandler, rootView or playCallback, which are still unset at
     * that point.
     */
    @Override
    protected void bindListeners() {
        classList.setOnItemSelectedListener(this);
        provinceList.setOnItemSelectedListener(this);
        channelList.setOnItemSelectedListener(this);

        classList.setOnFocusChangeListener(this);
        provinceList.setOnFocusChangeListener(this);
        channelList.setOnFocusChangeListener(this);

        classList.setOnItemClickListener(this);
        provinceList.setOnItemClickListener(this);
        channelList.setOnItemClickListener(this);

        classList.setOnKeyListener(this);
        provinceList.setOnKeyListener(this);
        channelList.setOnKeyListener(this);
    }

    @Override
    public void show2() {
        // Only acts when the popup is hidden, so a call while visible does nothing, not even
        // restarting the dismiss timer.
        boolean isShowing = isShowing();

        try {
            if (!isShowing) {
                // 显示前重置
                reset();

                /* 将布局文件添加到ViewManager */
                showAtLocation(rootView, Gravity.START | Gravity.TOP, 0, 0);

                // 设置客类列表
                categoryAdapter.setClasses(categories);

                if (currentSelection != null) {
                    Logger.logVerbose(logTag, logTag + " 673  ====>  (getCurTypeIndex " + currentSelection.getTypeIndex());
                    Logger.logVerbose(logTag, logTag + " 673  ====>  (getCurProvinceIndex " + currentSelection.getProvinceIndex());
                    Logger.logVerbose(logTag, logTag + " 673  ====>  (getCurProgramIndex " + currentSelection.getProgramIndex());
                    // Scrolls to the playing category, loads it 200 ms later, then focuses
                    // channels at 220 ms. Both messages go to the same handler, so the load is
                    // handled before the focus move.
                    this.classList.setSelectionFromTop(currentSelection.getTypeIndex(), 0);
                    categoryIndex = currentSelection.getTypeIndex();

                    // Drops a load already queued by a selection event, so only this one runs.
                    if (messageHandler.hasMessages(2)) {
                        messageHandler.removeMessages(2);
                    }
                    messageHandler.sendEmptyMessageDelayed(2, 200);

                    messageHandler.sendEmptyMessageDelayed(4, 220);
                } else {
                    // With no current channel the list starts at the first category, and no load
                    // is scheduled here.
                    this.classList.setSelectionFromTop(0, 0);
                }

                // Starts the 10-second auto-hide.
                delayDismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDataLoaded() {

    }

    @Override
    public void hide() {
        dismiss();
    }

    @Override
    public void release() {
    }

    @Override
    public void refresh() throws Exception {
    }

    private void reset() {
        // Re-read on every show, so data loaded since the last show appears in the lists.
        categories = LiveDataManager.getInstance().categories;
        channelMap = LiveDataManager.getInstance().channelsByCat;
        currentSelection = LiveDataManager.getInstance().getCurrentStruct();
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Passes the list's selected row and focus flag to its adapter, which updates that row's
        // focus state.
        switch (v.getId()) {

            case R.id.lvClass:
                categoryAdapter.setFocusState(this.classList.getSelectedView(), hasFocus);

                Logger.logInfo(logTag, " AutoDismissPopupWindow onFocusChange Cat b:" + hasFocus);
                break;

            case R.id.lvProvince:
                provinceAdapter.setFocusState(provinceList.getSelectedView(), hasFocus);

                Logger.logInfo(logTag, " AutoDismissPopupWindow onFocusChange Province b:" + hasFocus);
                break;

            case R.id.lvChannels:
                channelAdapter.setFocusState(this.channelList.getSelectedView(), hasFocus);

                Logger.logInfo(logTag, " AutoDismissPopupWindow onFocusChange LiveChannel b:" + hasFocus);
                break;

            default:
                break;
        }
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent keyEvent) {
        Logger.logVerbose(logTag, logTag + " 518  ====>  onKey ");
        // Only key-down does work, and each key-down restarts the auto-hide.
        if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
            delayDismiss();
            Logger.logVerbose(logTag, logTag + " 673  ====>  (keyEvent.getAction() == KeyEvent.ACTION_DOWN) ");

            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    Logger.logVerbose(logTag, logTag + " 548  ====>  onKey==>KEYCODE_BACK ");
                    onBackKey(v);
                    // Consuming back keeps the key from reaching other handlers after the popup
                    // hides.
                    return true;

                // R1 acts like down; onDpadDown returns false, so the ListView moves its own
                // selection.
                case KeyEvent.KEYCODE_DPAD_DOWN:
                case KeyEvent.KEYCODE_BUTTON_R1:
                    Logger.logVerbose(logTag, logTag + " 548  ====>  onKey==>KEYCODE_DPAD_DOWN ");
                    return onDpadDown(v);

                case KeyEvent.KEYCODE_DPAD_UP:
                case KeyEvent.KEYCODE_BUTTON_R2:
                    Logger.logVerbose(logTag, logTag + " 548  ====>  onKey==>KEYCODE_DPAD_UP ");
                    return onDpadUp(v);

                case KeyEvent.KEYCODE_DPAD_LEFT:
                case KeyEvent.KEYCODE_BUTTON_THUMBL:
                    Logger.logVerbose(logTag, logTag + " 548  ====>  onKey==>KEYCODE_DPAD_LEFT ");
                    return onDpadLeft(v);

                case KeyEvent.KEYCODE_DPAD_RIGHT:
                case KeyEvent.KEYCODE_BUTTON_L2:
                    Logger.logVerbose(logTag, logTag + " 548  ====>  onKey==>KEYCODE_DPAD_RIGHT ");
                    return onDpadRight(v);

                default:
                    Logger.logVerbose(logTag, logTag + " 548  ====>  onKey==>default ");
                    break;
            }
        } else if (keyEvent.getAction() == KeyEvent.ACTION_UP) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_DOWN:
                case KeyEvent.KEYCODE_BUTTON_R1:
                case KeyEvent.KEYCODE_DPAD_UP:
                case KeyEvent.KEYCODE_BUTTON_R2:
                    return true;

                default:
                    break;
            }
        }

        // Returning false lets the ListView handle the key.
        return false;
    }

    private void onBackKey(View v) {
        boolean isDismis = true; // 返回键---直接关闭菜单；
        if (isDismis) {
            hide();
        }
    }

    /**
     * Left from channels goes to provinces if the loaded category has them, otherwise to
     * categories, restoring the stored index. Left elsewhere, or an exception, returns false and
     * leaves the key to the list.
     */
    private boolean onDpadLeft(View v) {
        try {
            switch (v.getId()) {
                case R.id.lvClass:
                    break;

                case R.id.lvChannels:
                    Logger.logWarn(logTag, "== key_Left " + currentCategory.getName() + "  " + currentCategory.hasProvinces());

                    if (currentCategory.hasProvinces()) {
                        provinceList.setSelectionFromTop(provinceIndex, 0);
                        provinceList.requestFocus();
                        provinceList.requestFocusFromTouch();
                    } else {
                        this.classList.setSelectionFromTop(categoryIndex, 0);
                        this.classList.requestFocus();
                        this.classList.requestFocusFromTouch();
                    }

                    return true;

                default:
                    break;
            }
        } catch (Exception e) {
        }

        return false;
    }

    /**
     * Right moves one column: category to province or channel, and province to channel. On the
     * channel list it is consumed with no move. Other views, or an exception, return false.
     */
    private boolean onDpadRight(View v) {
        boolean result = true;
        try {
            switch (v.getId()) {
                case R.id.lvClass:
                    Logger.logWarn(logTag, "== key_Right " + currentCategory.getName() + "  " + currentCategory.hasProvinces());

                    if (currentCategory.hasProvinces()) {
                        provinceList.setSelectionFromTop(provinceIndex, 0);
                        provinceList.requestFocus();
                        provinceList.requestFocusFromTouch();
                    } else {
                        // channelIndex may still be -1 or belong to an earlier list, since it is
                        // only updated by channel selection or click.
                        channelList.setSelectionFromTop(channelIndex, 0);
                        channelList.requestFocus();
                        channelList.requestFocusFromTouch();
                    }

                    break;

                case R.id.lvProvince:
                    channelList.setSelectionFromTop(channelIndex, 0);
                    channelList.requestFocus();
                    channelList.requestFocusFromTouch();

                    break;

                case R.id.lvChannels:
                    break;

                default:
                    result = false;
                    break;
            }
        } catch (Exception e) {
            result = false;
        }

        return result;
    }

    /**
     * False leaves vertical movement to the ListView, which then fires onItemSelected.
     */
    private boolean onDpadDown(View v) {
        return false;
    }

    private boolean onDpadUp(View v) {
        return false;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        Logger.logVerbose(logTag, " 696 ====> onItemClick () position = " + position);

        try {
            switch (parent.getId()) {
                case R.id.lvClass:
                    delayDismiss();

                    categoryIndex = position;

                    // Clicking the category loaded last does not reload.
                    if (lastCategoryIndex != categoryIndex) {
                        lastCategoryIndex = categoryIndex;

                        if (messageHandler.hasMessages(2)) {
                            messageHandler.removeMessages(2);
                        }

                        messageHandler.sendEmptyMessageDelayed(2, 200);
                    }
                    break;

                // Unlike categories, a province click always reschedules a load, even for the same
                // province.
                case R.id.lvProvince:
                    delayDismiss();

                    provinceIndex = position; // 省份

                    lastProvinceIndex = provinceIndex;

                    if (messageHandler.hasMessages(3)) {
                        messageHandler.removeMessages(3);
                    }

                    messageHandler.sendEmptyMessageDelayed(3, 200);
                    break;

                case R.id.lvChannels:
                    Logger.logVerbose(logTag, " 700 ====> onItemClick () R.id.lvChannels ");

                    // The auto-hide is cancelled because the popup closes right after playback
                    // starts.
                    if (messageHandler.hasMessages(1)) {
                        messageHandler.removeMessages(1);
                    }

                    channelIndex = position;

                    lastChannelIndex = channelIndex;

                    int index = channelIndex;

                    Logger.logVerbose(logTag, " 700 ====> onItemClick () R.id.lvChannels currentCategorySelectionIndex = " + categoryIndex);
                    Logger.logVerbose(logTag, " 700 ====> onItemClick () R.id.lvChannels currentProvinceSelectionIndex = " + provinceIndex);
                    Logger.logVerbose(logTag, " 700 ====> onItemClick () R.id.lvChannels index = " + index);

                    PingbiManager.getInstance(context).onChannelChanged();
                    // The epg time is always 0. provinceIndex is sent even for categories without
                    // provinces, holding whatever value it last had.
                    playCallback.playChannel(categoryIndex, provinceIndex, index, 0);

                    hide();
                    break;

                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
        switch (parent.getId()) {
            case R.id.lvClass:
                categoryIndex = position;
                Logger.logInfo(logTag, " AutoDismissPopupWindow Cat 445 onItemSelected lvClass currentCategorySelectionIndex:" + categoryIndex);
                if (messageHandler.hasMessages(2)) {
                    messageHandler.removeMessages(2);
                }

                // Delay 200ms to process category selection
                messageHandler.sendEmptyMessageDelayed(2, 200);
                break;

            case R.id.lvProvince:
                provinceIndex = position;
                Logger.logInfo(logTag, " AutoDismissPopupWindow Cat 445 onItemSelected lvProvince currentProvinceSelectionIndex:" + provinceIndex);

                if (messageHandler.hasMessages(3)) {
                    messageHandler.removeMessages(3);
                }

                messageHandler.sendEmptyMessageDelayed(3, 200);
                break;

            case R.id.lvChannels:
                channelIndex = position;
                Logger.logInfo(logTag, " AutoDismissPopupWindow onItemSelected LiveChannel currentChannelSelectionIndex:" + channelIndex);
                // Reads from the channels last loaded, so position is taken as an index into that
                // list.
                if (channels != null && channels.size() > 0) {
                    selectedChannel = channels.get(position);
                    if (selectedChannel != null) {
                        Logger.logInfo(logTag, " AutoDismissPopupWindow Channel onItemSelected mLiveChannel:" + selectedChannel.getEpgName());
                    } else {
                        Logger.logInfo(logTag, " AutoDismissPopupWindow Channel onItemSelected mLiveChannel == mull");
                    }
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    /**
     * Loads the category at position, returning silently if categories are empty, the entry is
     * null or its name is empty. Example: the playing channel has type 2 and province 5, and
     * category 2 is loaded. With 8 provinces, row 5 is preselected; with 4 provinces, row 0 is
     * preselected.
     */
    private void selectCategory(int position) {
        try {
            Logger.logInfo(logTag, " AutoDismissPopupWindow onItemSelected Cat position:" + position);

            if (categories == null || categories.size() <= 0) {
                return;
            }

            currentCategory = categories.get(position);

            if (currentCategory == null) {
                return;
            }

            categoryName = currentCategory.getName();

            Logger.logInfo(logTag, " AutoDismissPopupWindow Cat onItemSelected cat_name:" + categoryName);

            if (TextUtils.isEmpty(categoryName)) {
                return;
            }

            // Stored before the branch, so selectProvince works from this category's list.
            provinces = currentCategory.getProvinces();

            if (currentCategory.hasProvinces()) {
                Logger.logInfo(logTag, " AutoDismissPopupWindow Cat onItemSelected has Province:");

                provinceList.setVisibility(View.VISIBLE);
                channelList.setVisibility(View.VISIBLE);

                provinceAdapter.setItems(currentCategory.getProvinces());

                if (currentSelection != null
                        && position == currentSelection.getTypeIndex()
                        && provinces.size() > currentSelection.getProvinceIndex()) {
                    provinceList.setSelectionFromTop(currentSelection.getProvinceIndex(), 0);
                } else {
                    provinceList.setSelectionFromTop(0, 0);
                }

                // The task runs after the current message, once the list has applied the new
                // adapter contents. getSelectedView and getSelectedItemPosition then reflect the
                // new rows, and the province at that position is loaded.
                postTask(new Runnable() {
                    private final OkBarPopup popup;

                    {
                        popup = self;
                    }

                    @Override
                    public void run() {
                        popup.provinceAdapter.setFocusState(popup.provinceList.getSelectedView(), popup.provinceList.isFocused());
                        popup.selectProvince(popup.provinceList.getSelectedItemPosition());
                    }
                });
            } else {
                Logger.logInfo(logTag, " AutoDismissPopupWindow Cat onItemSelected no Province:");
                // Without provinces the province column is removed from layout and channels are
                // looked up by the category name.
                provinceList.setVisibility(View.GONE);
                channelList.setVisibility(View.VISIBLE);
                channels = channelMap.get(categoryName);

                if (channels != null && channels.size() > 0) {
                    if (channelList.getVisibility() != View.VISIBLE) {
                        channelList.setVisibility(View.VISIBLE);
                    }

                    // INVISIBLE keeps the tip's space while channels show; with no channels, the
                    // channel list becomes GONE and the tip is shown.
                    if (tipView.getVisibility() != View.INVISIBLE) {
                        tipView.setVisibility(View.INVISIBLE);
                    }

                    channelAdapter.setChannels(channels);

                    // The playing program is preselected only in its own category and only if its
                    // index fits the list.
                    if (currentSelection != null
                            && position == currentSelection.getTypeIndex() && channels.size()
                                > currentSelection.getProgramIndex()) {
                        channelList.setSelectionFromTop(currentSelection.getProgramIndex(), 0);
                    } else {
                        channelList.setSelectionFromTop(0, 0);
                    }

                    postTask(new Runnable() {
                        private final OkBarPopup popup;

                        {
                            popup = self;
                        }

                        @Override
                        public void run() {
                            popup.channelAdapter.setFocusState(popup.channelList.getSelectedView(), popup.channelList.isFocused());
                        }
                    });
                } else {
                    if (channelList.getVisibility() != View.GONE) {
                        channelList.setVisibility(View.GONE);
                    }
                    if (tipView.getVisibility() != View.VISIBLE) {
                        tipView.setVisibility(View.VISIBLE);
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * The parameter shadows the field, and message 3 passes the field's value. The index must be
     * within provinces. Any exception is swallowed and leaves the views as they were.
     */
    private void selectProvince(int provinceIndex) {
        try {
            Logger.logInfo(logTag, " AutoDismissPopupWindow onItemSelected Province");

            if (provinces == null || provinces.size() <= 0) {
                Logger.logInfo(logTag, " AutoDismissPopupWindow Province onItemSelected provinces == null");
                return;
            }

            provinceName = provinces.get(provinceIndex);

            Logger.logInfo(logTag, " AutoDismissPopupWindow Province onItemSelected province_name:" + provinceName);

            // Channel lists for provinces are keyed by province name in the same map used for
            // category names.
            channels = channelMap.get(provinceName);

            if (channels != null) {
                Logger.logInfo(logTag, " AutoDismissPopupWindow Province onItemSelected mLiveChannels.size():" + channels.size());
            } else {
                Logger.logInfo(logTag, " AutoDismissPopupWindow Province onItemSelected mLiveChannels == null");
            }

            if (channels != null && channels.size() > 0) {
                if (channelList.getVisibility() != View.VISIBLE) {
                    channelList.setVisibility(View.VISIBLE);
                }

                if (tipView.getVisibility() != View.INVISIBLE) {
                    tipView.setVisibility(View.INVISIBLE);
                }

                this.channelAdapter.setChannels(channels);

                // Only the category is compared, so the playing program index is preselected in
                // every province of that category where it fits.
                if (currentSelection != null
                        && categoryIndex == currentSelection.getTypeIndex() && channels.size()
                                > currentSelection.getProgramIndex()) {
                    this.channelList.setSelectionFromTop(currentSelection.getProgramIndex(), 0);
                } else {
                    this.channelList.setSelectionFromTop(0, 0);
                }

                postTask(new Runnable() {
                    private final OkBarPopup popup;

                    {
                        popup = self;
                    }

                    @Override
                    public void run() {
                        popup.channelAdapter.setFocusState(popup.channelList.getSelectedView(), popup.channelList.isFocused());
                    }
                });
            } else {
                if (channelList.getVisibility() != View.GONE) {
                    channelList.setVisibility(View.GONE);
                }
                if (tipView.getVisibility() != View.VISIBLE) {
                    tipView.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Removes the pending hide and schedules a new one at 10 000 ms, so the popup closes 10 s
     * after the last key-down or click.
     */
    private void delayDismiss() {
        Logger.logVerbose(logTag, logTag + " 506   delayDismissView==> ");

        if (messageHandler.hasMessages(1)) {
            messageHandler.removeMessages(1);
        }

        messageHandler.sendEmptyMessageDelayed(1, 10 * 1000);

        return;
    }

    /**
     * Posts to the back of the queue of the handler's thread, so the task runs after the work
     * already queued there.
     */
    private void postTask(Runnable task) {
        if (postHandler == null) {
            postHandler = new Handler();
        }

        postHandler.post(task);
    }
}
