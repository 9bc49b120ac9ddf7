/*
 * Adapts a list of ServerEntry items into rows showing each entry's name, inflated from
 * item_class_new and cached through a ClassViewHolder stored in each row's tag. setClasses copies
 * the input and notifies the attached list. In tvMode the adapter also follows list focus:
 * setFocusState disables the name of the row left behind when focus leaves and re-enables it on
 * the next call, while getView enables names while the list is focused. Outside tvMode both of
 * these steps are skipped.
 */
package com.calrovio.live_show.okbar_new.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calrovio.live.R;
import com.calrovio.live_data.model.ServerEntry;

import java.util.ArrayList;
import java.util.List;

public class ClassAdapter extends BaseAdapter {

    private boolean selectable = false;

    //业务实体列表
    private List<ServerEntry> classes;

    //上下文
    private Context context;

    //用于显示列表项的布局
    private int itemLayout;

    //是否是电视版
    private boolean tvMode = false;

    //字体颜色
    private ColorStateList textColors;

    //当前获取到焦点的View
    private View focusedView = null;

    //当前Adapter所在的父组件有无焦点
    private boolean focused = false;

    //列表项视图缓存
    static class ClassViewHolder {

        View mainView;

        TextView classNameView;

        public ClassViewHolder(View itemView) {
            mainView = itemView.findViewById(R.id.main_view);
            classNameView = (TextView) itemView.findViewById(R.id.class_name);
        }

    }

    /**
     * 构造函数
     *
     * @param context 上下文
     * @param tvMode  是否需要作为TV版应用
     */
    public ClassAdapter(Context context, boolean tvMode) {
        this.context = context;
        this.tvMode = tvMode;
        // The text colors are assigned only in tvMode.
        itemLayout = R.layout.item_class_new;
        if (tvMode) {
            textColors = this.context.getResources().getColorStateList(R.color.main_channel_clazz_text_color);
        }
    }

    /**
     * 设置Adapter所在的组建接收焦点的状态
     *
     * @param view     状态改变后获取到焦点的组件视图
     * @param focusing 父组件是否有焦点
     */
    public void setFocusState(View view, boolean focusing) {
        // One remembered view: the previous one is re-enabled first, then the given row's name is
        // disabled only when focus is lost. The tag is cast without a check, so the view must be a
        // row built by getView.
        if (tvMode) {
            this.focused = focusing;
            if (focusedView != null) {
                focusedView.setEnabled(true);
            }
            if (view != null && !focusing) {
                ClassViewHolder holder = (ClassViewHolder) view.getTag();
                holder.classNameView.setEnabled(false);
                focusedView = holder.classNameView;
            }
        }
    }

    /**
     * 设置业务实体
     *
     * @param channels 业务实体列表
     */
    public void setClasses(List<ServerEntry> channels) {
        // Copies into a fresh ArrayList, so the caller's list can change afterwards without
        // affecting the rows; null input yields an empty list.
        if (this.classes != null) {
            this.classes.clear();
            this.classes = null;
        }
        this.classes = new ArrayList<>();
        if (channels != null) {
            this.classes.addAll(channels);
        }
        notifyIfNotEmpty();
    }

    /**
     * 列表项不为空时通知数据视图变更
     */
    private void notifyIfNotEmpty() {
        // Empty input notifies too, so the attached list is told that the count dropped to 0.
        if (this.classes != null) {
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return classes != null ? classes.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Null for a missing or empty list and for any position outside 0 to size-1.
        return (classes == null || classes.isEmpty() || position < 0 || position >= classes.size()) ? null : classes.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every position reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            view = LayoutInflater.from(context).inflate(itemLayout, null);
            view.setTag(new ClassViewHolder(view));
        }
        ClassViewHolder holder = (ClassViewHolder) view.getTag();
        // The list is read directly, so setClasses must have been called before rows are
        // requested.
        ServerEntry entry = classes.get(position);
        String className = entry.getName();
        holder.classNameView.setText(className);
        if (tvMode) {
            // Focus-driven enabling runs only in tvMode; since applyFocus never disables, an
            // unfocused list leaves each row's enabled state as it was.
            applyFocus(holder.classNameView, className);
        }
        return view;
    }

    /**
     * 父组件有焦点时启用文字组件
     *
     * @param currentView 列表项的文字组件
     * @param str         列表项文字（未使用）
     */
    private void applyFocus(TextView currentView, String str) {
        if (focused) {
            currentView.setEnabled(true);
        }
    }

}
