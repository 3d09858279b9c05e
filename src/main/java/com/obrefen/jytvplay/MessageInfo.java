/*
 * Holds a message's type, text and file path, plus a nested subject record. The subject carries
 * id, icon, name, stream id, master and a channel whose state flags are all strings.
 */
package com.obrefen.jytvplay;

public class MessageInfo {
    public String type;
    public String message;
    public String filePath;

    public String getFilePath() {
        return filePath;
    }
    class Subject{
         public  String id;
        public String joinAt;
        public String icon;
        public String name;
        public String streamId;
        public String master;
        public Channel channel;
    };

    class Channel {
        public  String inputShutdown;
        public String open;
        public  String outputShutdown;
        public String shutdown;
        public  String registered;
        public  String active;
        public String writable;
    };

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    /**
     * Returns the same object as the public subject field, which stays null until something
     * assigns it.
     */
    public Subject GetSubject()
    {
        return subject;
    }
    public Subject subject;
}
