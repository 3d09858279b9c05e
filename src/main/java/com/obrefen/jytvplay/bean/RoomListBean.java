package com.obrefen.jytvplay.bean;

import com.obrefen.jytvplay.util.Models;

import java.util.ArrayList;
import java.util.List;

/** Body of /room/list. */
public class RoomListBean {
    private List<Models.RoomNew> roomList;

    /** Never null: an absent list reads as empty. */
    public List<Models.RoomNew> getRoomList() {
        return roomList != null ? roomList : new ArrayList<Models.RoomNew>();
    }
}
