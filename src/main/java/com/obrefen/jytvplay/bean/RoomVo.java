package com.obrefen.jytvplay.bean;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** Body of /room/detail. The room travels as the ROOMINFO extra, so all of it is Serializable. */
public class RoomVo {
    private Room room;

    public Room getRoom() {
        return room;
    }

    public static class Room implements Serializable {
        public int id;
        public String name;
        /** 1 live, 2 ended (replay). */
        public int status;
        /** 1 is a 360 video. */
        public int type;
        public String detail;
        public String raiders;
        /** A web page for the room, opened in CommonHtmlContainerActivity; may be empty. */
        public String linkUrl;
        public List<StreamVo> streamList;

        public int getStatus() {
            return status;
        }

        public int getType() {
            return type;
        }

        public List<StreamVo> getStreamList() {
            return streamList != null ? streamList : new ArrayList<StreamVo>();
        }
    }

    public static class StreamVo implements Serializable {
        public int id;
        public String name;
        public String playhlsUrl;
        public String playflvUrl;
        public String playrtmpUrl;
        public String replayUrl;

        public String getReplayUrl() {
            return replayUrl;
        }

        /** The live address the platform player handles best: HLS, then FLV, then RTMP. */
        public String getPlayUrl() {
            if (!TextUtils.isEmpty(playhlsUrl)) return playhlsUrl;
            if (!TextUtils.isEmpty(playflvUrl)) return playflvUrl;
            return playrtmpUrl;
        }
    }
}
