/*
 * Full-screen popup that lists the settings menu over a parent view. It reads the current channel
 * from the presenter and saved settings from PreferenceStore, then reports each change through
 * MenuActionListener. A row acts either on a click or on left and right keys. Each action method
 * changes a field, calls the listener with an action id equal to the row number, and then
 * refreshes the adapter, which reads those public fields back. Stream changes from other threads
 * are passed through a Handler message 5. show2 reloads settings before it shows the popup, so the
 * rows are drawn with current values.
 */
package com.calrovio.live_show.menu;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.calrovio.live.MainActivity;
import com.calrovio.live.R;
import com.calrovio.live_data.LiveDataConfig;
import com.calrovio.live_data.prefs.PreferenceStore;
import com.calrovio.live_data.model.ConnectionInfo;
import com.calrovio.live_show.LiveShowPresenter;
import com.calrovio.util.AppConfig;
import com.calrovio.util.Logger;

public class MenuPopup extends PopupWindow implements View.OnFocusChangeListener, View.OnKeyListener, MenuStateListener {
    // === 字段 ===
    private String tag;                    // "MenuView"
    private Context context;               // 上下文
    private ListView list;                 // 主列表
    private ViewGroup parent;              // 父容器
    private MenuAdapter adapter;           // 适配器
    private TextView versionText;          // 版本文本
    private boolean visible;               // 可见状态
    private boolean enabled = true;        // 使能标志
    private LiveShowPresenter programSource; // 数据源
    /**
     * These fields are public because MenuAdapter reads them when it draws rows 0, 1, 2 and 5.
     */
    public int streamIndex;                // 流索引
    public int streamCount;                // 流数量
    public boolean showGroup;              // 是否显示收藏组
    public int typeIndex;                  // 类型索引
    public int bootStart;                  // 开机自启
    private MenuActionListener listener;   // 动作监听

    // === 构造 ===
    public MenuPopup(Context context, ViewGroup parent, LiveShowPresenter source, MenuActionListener listener) {
        this.tag = "MenuView";
        // -1 means no row is highlighted. No row case in the key handlers matches it, so left and
        // right do nothing until the list reports a selection.
        this.selectedPosition = -1;
        // A Handler built with no looper uses the constructing thread's looper. Message 5
        // refreshes the menu there, and only while it is shown.
        this.handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 5:
                        if (visible) refresh();
                        break;
                }
            }
        };

        this.context = context;
        this.programSource = source;
        this.listener = listener;
        this.parent = parent;

        View view = LayoutInflater.from(this.parent.getContext()).inflate(R.layout.pop_main_menu_new, null);
        setContentView(view);
        // The value -1 is MATCH_PARENT, so the popup covers the whole window of the parent.
        setWidth(-1);
        setHeight(-1);
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new BitmapDrawable());
        update();
        initViews(view);
    }

    // === 初始化控件 ===
    public void initViews(View view) {
        this.versionText = (TextView) view.findViewById(R.id.version_name);
        this.versionText.setText("版本：" + LiveDataConfig.getInstance().versionName);
        this.list = (ListView) view.findViewById(R.id.menu_list);
        // The adapter gets this popup so that it can read streamIndex, streamCount, showGroup,
        // typeIndex and bootStart.
        this.adapter = new MenuAdapter(this.context, this, true);
        this.list.setAdapter(this.adapter);
        this.list.setOnKeyListener(this);
        // The highlighted row is tracked so that the left and right handlers know which setting to
        // change.
        this.list.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                selectedPosition = pos;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                selectedPosition = -1;
            }
        });
        this.list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                selectedPosition = pos;
                // A click on row 2 always steps the scope forward. Row 4 changes no state and only
                // reports action 4.
                switch (pos) {
                    case 0: selectNextStream(); break;
                    case 1: toggleGroup(); break;
                    case 2: switchType(true); break;
                    case 3: toggleChangeType(); break;
                    case 4: listener.onMenuAction(4, 0, false); break;
                    case 5: toggleBootStart(); break;
                }
            }
        });
        loadSettings();
    }

    // === 加载程序信息 ===
    public void loadProgramInfo() {
        // Copies the current channel's URL index, favourite flag and URL count. If the presenter
        // throws, the error is logged and the earlier values stay.
        if (programSource != null) {
            try {
                ConnectionInfo info = programSource.getCurrentChannel();
                if (info != null) {
                    streamIndex = info.getUrlIndex();
                    showGroup = info.isFavorite();
                    streamCount = info.getUrls().size();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // === 加载设置 ===
    public void loadSettings() {
        if (programSource != null) {
            // typeIndex defaults to 2. onChangeType is written into the shared config because row
            // 3 of the adapter reads it from there.
            bootStart = PreferenceStore.getInstance().getInt("boot_start", 0);
            typeIndex = PreferenceStore.getInstance().getInt(AppConfig.zoomInfoKey, 2);
            LiveDataConfig.getInstance().onChangeType = PreferenceStore.getInstance().getInt("onchange_type", 0);
            loadProgramInfo();
        }
    }

    // === 显示/隐藏 ===
    @Override
    public void show2() {
        try {
            loadSettings();
            showAtLocation(this.parent, 8388659, 0, 0);
            adapter.refresh();
        } catch (Exception e) {
            e.printStackTrace();
        }
        visible = true;
    }

    @Override
    public void hide() {
        // visible is cleared before dismissing, so a message 5 still in the queue does not refresh
        // a hidden menu.
        visible = false;
        dismiss();
    }

    @Override
    public void onStreamChanged(int streamIdx) {
        Logger.logVerbose(tag, "playFunction====>568-------------------->notifyCurrentProgramStreamChanged() = index = " + streamIdx);
        Logger.logVerbose(tag, "menuView====>506------------------->notifyCurrentProgramStreamChanged() = Thread.currentThread().getId() = " + Thread.currentThread().getId());
        streamIndex = streamIdx;
        // 非主线程时交给 Handler 刷新
        if (Thread.currentThread().getId() != 1) {
            handler.sendEmptyMessage(5);
        } else if (visible) {
            refresh();
        }
    }

    @Override
    public void refresh() {
        // The channel data is reloaded first, so streamIndex and streamCount come from the
        // presenter rather than from earlier menu steps.
        loadProgramInfo();
        adapter.refresh();
    }

    // === 焦点变化 ===
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
    }

    // === 按键分发 ===
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        Logger.logVerbose("onKey", "onKey  =====> start keycode = " + keyCode);
        boolean consumed = false;
        // Only key-down events are handled, and key-up returns false. Every key-down is first
        // passed to the activity's dataManager before the menu acts on it.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            MainActivity.getInstance().dataManager.onKeyDown(keyCode);
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                case KeyEvent.KEYCODE_ESCAPE:
                    Logger.logVerbose("onKey", "onKey  =====> KEYCODE_BACK ");
                    consumed = handleBack(v);
                    break;
                case KeyEvent.KEYCODE_DPAD_UP:
                case KeyEvent.KEYCODE_BUTTON_R2:
                    consumed = handleUp(v);
                    break;
                case KeyEvent.KEYCODE_DPAD_DOWN:
                case KeyEvent.KEYCODE_BUTTON_R1:
                    consumed = handleDown(v);
                    break;
                case KeyEvent.KEYCODE_DPAD_LEFT:
                case KeyEvent.KEYCODE_BUTTON_THUMBL:
                    consumed = handleLeft(v);
                    break;
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                case KeyEvent.KEYCODE_CTRL_RIGHT:
                    consumed = handleRight(v);
                    break;
                case KeyEvent.KEYCODE_DPAD_CENTER:
                case KeyEvent.KEYCODE_ENTER:
                    Logger.logVerbose("onKey", "onKey  =====> KEYCODE_DPAD_CENTER ");
                    consumed = handleCenter(v);
                    break;
                default:
                    Logger.logVerbose("onKey", "652  =====> KEYCODE_BACK ");
                    // Keys that are not listed are consumed, so the list never handles them
                    // itself.
                    consumed = true;
                    break;
            }
        }
        return consumed;
    }

    // === 按键处理 ===
    private boolean handleBack(View v) {
        // Returns false after hiding, so the key is not consumed by this listener.
        hide();
        return false;
    }

    /**
     * Right steps rows 0 and 2 forward and reports action 4 on row 4. It returns false, so the
     * ListView still gets the key.
     */
    private boolean handleRight(View v) {
        switch (v.getId()) {
            case R.id.menu_list:
                switch (selectedPosition) {
                    case 0: selectNextStream(); break;
                    case 2: switchType(true); break;
                    case 4: listener.onMenuAction(4, 0, false); break;
                }
                break;
        }
        return false;
    }

    private boolean handleLeft(View v) {
        switch (v.getId()) {
            case R.id.menu_list:
                switch (selectedPosition) {
                    case 0: selectPrevStream(); break;
                    case 2: switchType(false); break;
                    case 4: listener.onMenuAction(4, 0, false); break;
                }
                break;
        }
        return false;
    }

    private boolean handleDown(View v) {
        boolean consumed = false;
        switch (v.getId()) {
            case R.id.menu_list:
                // Moving down from the last row wraps to the first. For example, with 6 titles,
                // position 5 goes to 0, and the key is consumed so the list does not move again.
                if (selectedPosition == LiveDataConfig.getInstance().menuTitles.length - 1) {
                    list.setSelection(0);
                    consumed = true;
                }
                break;
        }
        return consumed;
    }

    private boolean handleUp(View v) {
        boolean consumed = false;
        switch (v.getId()) {
            case R.id.menu_list:
                // Moving up from row 0 wraps to the last row, and the key is consumed.
                if (selectedPosition == 0) {
                    list.setSelection(LiveDataConfig.getInstance().menuTitles.length - 1);
                    consumed = true;
                }
                break;
        }
        return consumed;
    }

    private boolean handleCenter(View v) {
        return false;
    }

    // === 业务方法 ===
    private void selectNextStream() {
        // With a single stream there is nothing to switch and the listener is not called.
        // Otherwise the index wraps; for example, index 2 with count 3 becomes 0. With count 0 the
        // index stays the same but action 0 is still reported.
        if (streamCount < 0 || streamCount == 1) return;
        if (streamCount >= 1 && streamIndex < streamCount - 1) {
            streamIndex++;
        } else if (streamCount >= 1 && streamIndex == streamCount - 1) {
            streamIndex = 0;
        }
        listener.onMenuAction(0, streamIndex, false);
        adapter.refresh();
    }

    private void selectPrevStream() {
        // This steps backwards with wrapping; for example, index 0 with count 3 becomes 2. Count 0
        // leaves the index as it is but still reports it.
        if (streamCount == 1) return;
        if (streamCount != 0) {
            if (streamCount >= 1 && streamIndex > 0) {
                streamIndex--;
            } else {
                streamIndex = streamCount - 1;
            }
        }
        listener.onMenuAction(0, streamIndex, false);
        adapter.refresh();
    }

    private void toggleGroup() {
        if (showGroup) {
            showGroup = false;
        } else {
            showGroup = true;
        }
        // The new favourite state travels in the boolean argument, and the value is 0.
        listener.onMenuAction(1, 0, showGroup);
        adapter.refresh();
    }

    private void switchType(boolean next) {
        // The index wraps over the length of scopeNames. With 4 names, next from 3 gives 0 and
        // previous from 0 gives 3.
        if (next) {
            if (typeIndex < LiveDataConfig.getInstance().scopeNames.length - 1) {
                typeIndex++;
            } else {
                typeIndex = 0;
            }
        } else {
            if (typeIndex > 0) {
                typeIndex--;
            } else {
                typeIndex = LiveDataConfig.getInstance().scopeNames.length - 1;
            }
        }
        listener.onMenuAction(2, typeIndex, false);
        adapter.refresh();
    }

    private void toggleBootStart() {
        // The value moves between 1 and 2. Any other value, such as the default 0, becomes 1.
        if (bootStart == 1) {
            bootStart = 2;
        } else {
            bootStart = 1;
        }
        listener.onMenuAction(5, bootStart, false);
        adapter.refresh();
    }

    private void toggleChangeType() {
        // The flag is flipped in the shared config itself: 0 becomes 1, and any other value
        // becomes 0. The new value is then reported as action 3.
        if (LiveDataConfig.getInstance().onChangeType == 0) {
            LiveDataConfig.getInstance().onChangeType = 1;
        } else {
            LiveDataConfig.getInstance().onChangeType = 0;
        }
        listener.onMenuAction(3, LiveDataConfig.getInstance().onChangeType, false);
        adapter.refresh();
    }

    // === 字段 ===
    private Handler handler;               // 消息处理
    private int selectedPosition;          // 选中位置
}
