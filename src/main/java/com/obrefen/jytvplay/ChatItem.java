/*
 * Holds the fields of one chat frame. RecPlayActivityExNew fills in type 2, the sender's name and
 * icon, the room id as master, and the text. ChatRoom.userToJson then turns the object into the
 * text that is sent to the server.
 */
package com.obrefen.jytvplay;

/**
 * One frame sent to the chat server: type 1 enters the room, type 2 is a comment.
 */
public class ChatItem {
    private int type;
    private String name;
    private int master;
    private String iconUrl;
    private String message;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getMaster() {
        return master;
    }

    public void setMaster(int master) {
        this.master = master;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
