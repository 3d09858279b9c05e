/*
 * Backs a drag-sortable channel grid. ChannelMangerActivity calls reorderItems during a drag,
 * setHideItem to blank the dragged cell, editChannel to show checkboxes, and setRemove then remove
 * to delete a channel. isListChanged tells the caller whether the list was edited. Position 0 is
 * fixed: it never shows a checkbox, and nothing can be moved onto it.
 */
package com.cyredex.jynews.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.cyredex.jynews.R;
import com.cyredex.jynews.entity.SettingEntity;
import com.cyredex.jynews.ui.ChannelMangerActivity;
import com.cyredex.jynews.widget.DragGridView;

import java.util.Collections;
import java.util.List;

public class ChannelAdpter extends BaseAdapter {

    private List<SettingEntity.ChannelsBean.ChannelBean> channelList;

    private LayoutInflater mInflater;
    /**
     * Position drawn invisible while it is being dragged; -1 means every cell is shown.
     */
    private int mHidePosition = -1;
    /**
     * Set by reorderItems, addItem and remove(); removeItem leaves it unchanged.
     */
    private boolean isListChanged = false;// item是否有改动
    /**
     * Only stored and returned through setVisible and isVisible.
     */
    boolean isVisible = true;
    /**
     * Index chosen by setRemove and consumed by remove(), which resets it to -1.
     */
    public int remove_position = -1;
    private boolean editFlag = false;
    /**
     * Receives checkbox clicks as item clicks on the grid.
     */
    ChannelMangerActivity channelActivity;

    /**
     * This constructor leaves the list unset, so setListData must be called before the adapter is
     * used.
     */
    public ChannelAdpter(Context context) {
        mInflater = LayoutInflater.from(context);
    }

    public ChannelAdpter(Context context, List<SettingEntity.ChannelsBean.ChannelBean> list, ChannelMangerActivity channelActivity) {
        this.channelList = list;
        this.mInflater = LayoutInflater.from(context);
        this.channelActivity = channelActivity;
    }

    @Override
    public int getCount() {
        return channelList.size();
    }

    @Override
    public SettingEntity.ChannelsBean.ChannelBean getItem(int position) {
        return channelList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A fresh view is built on every call, so hidden and checked states never carry over from
        // recycled cells.
        View itemView = mInflater.inflate(R.layout.channel_item, null);
        TextView mTextView = (TextView) itemView.findViewById(R.id.item_channel_name);
        final CheckBox channelEdit = (CheckBox) itemView.findViewById(R.id.channel_edit);
        // Names longer than 5 characters are cut to their first 5.
        mTextView.setText(channelList.get(position).getName().length() > 5 ? channelList.get(position).getName().substring(0, 5) : channelList.get(position).getName());
        // INVISIBLE keeps the cell's space in the grid, so the other cells do not move while it is
        // dragged.
        if (position == mHidePosition) {
            itemView.setVisibility(View.INVISIBLE);
        }
        if (position == 0) {
            channelEdit.setVisibility(View.GONE);
        } else {
            if (editFlag) {
                channelEdit.setVisibility(View.VISIBLE);
            }else {
                channelEdit.setVisibility(View.GONE);
            }
        }
        // The parent must be a DragGridView, or this cast throws.
        final DragGridView gridView = (DragGridView) parent;
        // Every checkbox is checked exactly when edit mode is on.
        channelEdit.setChecked(editFlag);
        channelEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click is forwarded as an item click, with the position also used as the id.
                channelActivity.onItemClick(gridView, itemView, position, position);
            }
        });

        return itemView;
    }

    /**
     * 重新排列元素
     *
     * @param oldPosition
     * @param newPosition
     */
    public void reorderItems(int oldPosition, int newPosition) {
        // A move onto position 0 is ignored. Otherwise adjacent swaps carry the item along:
        // [A,B,C,D] moved from 1 to 3 swaps (1,2) and then (2,3), giving [A,C,D,B].
        if (newPosition != 0) {
            isListChanged = true;
            SettingEntity.ChannelsBean.ChannelBean temp = channelList.get(oldPosition);
            if (oldPosition < newPosition) {
                for (int i = oldPosition; i < newPosition; i++) {
                    Collections.swap(channelList, i, i + 1);
                }
            } else if (oldPosition > newPosition) {
                for (int i = oldPosition; i > newPosition; i--) {
                    Collections.swap(channelList, i, i - 1);
                }
            }
            channelList.set(newPosition, temp);
        }
    }

    /**
     * 隐藏元素
     *
     * @param hidePosition
     */
    public void setHideItem(int hidePosition) {
        // Pass -1 to show every cell again.
        this.mHidePosition = hidePosition;
        notifyDataSetChanged();
    }

    /**
     * 增加元素
     *
     * @param channel
     */
    public void addItem(SettingEntity.ChannelsBean.ChannelBean channel) {
        channelList.add(channel);
        isListChanged = true;
        notifyDataSetChanged();
    }

    /**
     * 移除元素
     *
     */
    public void removeItem(int removePosition) {
        channelList.remove(removePosition);
        notifyDataSetChanged();
    }

    /**
     * 设置编辑模式
     *
     * @param editFlag
     */
    public void editChannel(boolean editFlag) {
        this.editFlag = editFlag;
        notifyDataSetChanged();
    }

    public List<SettingEntity.ChannelsBean.ChannelBean> getChannnelLst() {
        return channelList;
    }

    /**
     * 设置删除的position
     *
     * @param position
     */
    public void setRemove(int position) {
        remove_position = position;
        notifyDataSetChanged();
    }

    /**
     * 删除选中的频道
     */
    public void remove() {
        // setRemove must first set a valid index; with -1 this remove throws.
        channelList.remove(remove_position);
        remove_position = -1;
        isListChanged = true;
        notifyDataSetChanged();
    }

    /**
     * 设置频道列表
     *
     * @param list
     */
    public void setListData(List<SettingEntity.ChannelsBean.ChannelBean> list) {
        // The adapter keeps the caller's list itself, so later edits to that list show up here.
        channelList = list;
        notifyDataSetChanged();
    }

    public boolean isVisible() {
        return isVisible;
    }

    /**
     * 获取频道列表是否有改动
     *
     * @return
     */
    public boolean isListChanged() {
        return isListChanged;
    }

    public void setVisible(boolean visible) {
        isVisible = visible;
    }

}
