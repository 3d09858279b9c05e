package com.cyredex.jynews.entity;

import java.util.List;

/**
 * Reply of nav/{channelid}: the channels of one channel group.
 */
public class ChannelEntity {

    private int code;
    private List<SettingEntity.ChannelsBean.ChannelBean> data;

    public int getCode() {
        return code;
    }

    public List<SettingEntity.ChannelsBean.ChannelBean> getData() {
        return data;
    }
}
