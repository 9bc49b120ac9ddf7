/*
 * Shows a list of plain strings, one per row, in the class_name text view of item_class_new, with
 * the row's views cached in a TextViewHolder tag. setItems copies the strings and notifies the
 * attached list. In tvMode, setFocusState disables the text of the row left when focus leaves,
 * remembers it in focusedView and re-enables it on the next call. Also in tvMode, getView enables
 * row text while the list is focused.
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

import java.util.ArrayList;
import java.util.List;

public class TextListAdapter extends BaseAdapter {

    private boolean selectable = false;

    //业务实体列表
    private List<String> items;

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
    static class TextViewHolder {

        View mainView;

        TextView textView;

        public TextViewHolder(View itemView) {
            mainView = itemView.findViewById(R.id.main_view);
            textView = (TextView) itemView.findViewById(R.id.class_name);
        }

    }

    /**
     * 构造函数
     *
     * @param context 上下文
     * @param tvMode  是否需要作为TV版应用
     */
    public TextListAdapter(Context context, boolean tvMode) {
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
        // Outside tvMode this does nothing. The previously disabled view is restored before the
        // given row, cast from its tag without a check, is disabled on focus loss.
        if (tvMode) {
            this.focused = focusing;
            if (focusedView != null) {
                focusedView.setEnabled(true);
            }
            if (view != null && !focusing) {
                TextViewHolder holder = (TextViewHolder) view.getTag();
                holder.textView.setEnabled(false);
                focusedView = holder.textView;
            }
        }
    }

    /**
     * 设置业务实体
     *
     * @param strings 业务实体列表
     */
    public void setItems(List<String> strings) {
        // The adapter keeps its own copy, so the caller's list can change afterwards; null input
        // leaves an empty list.
        if (this.items != null) {
            this.items.clear();
            this.items = null;
        }
        this.items = new ArrayList<>();
        if (strings != null) {
            this.items.addAll(strings);
        }
        notifyIfNotEmpty();
    }

    /**
     * 列表项不为空时通知数据视图变更
     */
    private void notifyIfNotEmpty() {
        // Empty items notify too, so clearing the items refreshes the list.
        if (this.items != null) {
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Null for a missing or empty list and for any position outside 0 to size-1.
        return (items == null || items.isEmpty() || position < 0 || position >= items.size()) ? null : items.get(position);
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
            view.setTag(new TextViewHolder(view));
        }
        TextViewHolder holder = (TextViewHolder) view.getTag();
        // items is read without a null check, so setItems must have run before rows are requested.
        String str = items.get(position);
        holder.textView.setText(str);
        // applyFocus only enables, so while the list is unfocused each recycled row keeps its
        // current enabled state.
        if (tvMode) {
            applyFocus(holder.textView, str);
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
