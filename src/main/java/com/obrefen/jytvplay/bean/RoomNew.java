/*
 * Models one room together with its streams: the room's counters, status, type, duration and text
 * fields sit in public fields with matching getters and setters, and streamList holds StreamNew
 * entries that each carry one stream's ids, keys, times and play, publish and replay URLs. The
 * fields and the accessors reach the same storage, so a write through either is seen by the other.
 * Because the room and every stream are Serializable and no field is transient, serializing a
 * RoomNew writes all of its streams including every key and password field.
 */
package com.obrefen.jytvplay.bean;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java derives one from the class shape; adding, removing or
 * retyping a field changes it, and data serialized before the change will no longer deserialize.
 */
public class RoomNew implements Serializable{

    /**
     * Numeric fields default to 0 and String fields to null until set, so a stored 0 cannot be
     * told apart from a missing value.
     */
    public int id;
    public int supportNum;//支持数
    public int notSupportNum;//不支持数
    public int reviewNum;//评论数
    /**
     * status and type are plain ints with no range check in this class; any value may be stored.
     */
    public int status;//状态
    public int type;//类型
    /**
     * streamNum is stored apart from streamList and nothing here keeps it equal to the array
     * length; for example, setStreamList with two streams leaves streamNum at whatever it was.
     */
    public int streamNum;//流数

    /**
     * Room duration is a double, while StreamNew keeps its duration as a String, so the two are
     * not interchangeable without parsing.
     */
    public double duration;//时长
    public String name;
    public String coverUrl;
    public String pauseUrl;
    public String reviewFlag;
    public String danMuFlag;
    public String reviewListFlag;
    public String  detail;
    public String raiders;

    /**
     * An array, not a List; it is null until set, and an empty array means a room with no streams.
     */
    public StreamNew[] streamList;

    /**
     * Serializable like its room, so a RoomNew with streams serializes whole.
     */
    public static class StreamNew implements Serializable {
        /**
         * Stream ids and counters are ints defaulting to 0; roomId is not checked against the id
         * of the RoomNew holding the stream.
         */
        public int id;//流id
        public int roomId;//房间id
        public int status;//流状态
        public int reviewNum;//该流评论数
        public int supportNum;//流转推支持数




        public String code;//推流名称
        public String name;//流名称
        public String arenaName;//推流code
        public String arenaStreamId;//空间流id
        /**
         * secretKey, privateKey and password are public Strings with getters, so any code holding
         * a StreamNew can read them, and they are part of its serialized form.
         */
        public String secretKey;//私钥 推流的账户密码

        public String privateKey;//:私钥,该私钥需要在获取的结果中查询
        public String streamName;//:流名称
        public String password;//:房间密码
        public String createTime;//:流创建时间
        public String updateTime;//:流更新时间
        public String coverUrl;//该流封面地址
        /**
         * roomStatus is a String, unlike the int status on both RoomNew and StreamNew, so
         * comparing them needs a conversion.
         */
        public String roomStatus;//该房间状态(作为标示状态只能使用)

        /**
         * Although labelled in seconds, duration is text, so arithmetic needs parsing first, and a
         * null or non-numeric value must be handled by the caller.
         */
        public String duration;//该流时长(单位s)
        public String startTime;//直播开始时间
        public String reviewFlag;//是否允许评论


        /**
         * Each stream holds separate HLS, RTMP, FLV, publish and replay URLs; any of them may be
         * null, as nothing in this class fills them in.
         */
        public String playhlsUrl;//该流下hls格式流播放地址
        public String playrtmpUrl;//rtmp格式流播放地址
        public String playflvUrl;//云端flv格式流播放地址
        public String publishUrl;//推流地址
        public String replayUrl;//录制时云端生成的回放地址
        public String extInfo;//直播间说明
        public String streamType;//直播间类型


        /**
         * The accessors below only read or write the public field of the same name, with no checks
         * or copies.
         */
        public int getId() {
            return id;
        }

        public void setId(int mId) {
            this.id = mId;
        }

        public int getRoomId() {
            return roomId;
        }

        public void setRoomId(int mRoomId) {
            this.roomId = mRoomId;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int mStatus) {
            this.status = mStatus;
        }

        public int getReviewNum() {
            return reviewNum;
        }

        public void setReviewNum(int mReviewNum) {
            this.reviewNum = mReviewNum;
        }

        public int getSupportNum() {
            return supportNum;
        }

        public void setSupportNum(int mSupportNum) {
            this.supportNum = mSupportNum;
        }

        public String getCode() {
            return code;
        }

        public void setCode(String mCode) {
            this.code = mCode;
        }

        public String getName() {
            return name;
        }

        public void setName(String mName) {
            this.name = mName;
        }

        public String getArenaName() {
            return arenaName;
        }

        public void setArenaName(String mArenaName) {
            this.arenaName = mArenaName;
        }

        public String getArenaStreamId() {
            return arenaStreamId;
        }

        public void setArenaStreamId(String mArenaStreamId) {
            this.arenaStreamId = mArenaStreamId;
        }

        public String getSecretKey() {
            return secretKey;
        }

        public void setSecretKey(String mSecretKey) {
            this.secretKey = mSecretKey;
        }

        public String getPrivateKey() {
            return privateKey;
        }

        public void setPrivateKey(String mPrivateKey) {
            this.privateKey = mPrivateKey;
        }

        public String getStreamName() {
            return streamName;
        }

        public void setStreamName(String mStreamName) {
            this.streamName = mStreamName;
        }

        public String getPassword() {
            return password;
        }

        public void setPassword(String mPassword) {
            this.password = mPassword;
        }

        public String getCreateTime() {
            return createTime;
        }

        public void setCreateTime(String mCreateTime) {
            this.createTime = mCreateTime;
        }

        public String getUpdateTime() {
            return updateTime;
        }

        public void setUpdateTime(String mUpdateTime) {
            this.updateTime = mUpdateTime;
        }

        public String getCoverUrl() {
            return coverUrl;
        }

        public void setCoverUrl(String mCoverUrl) {
            this.coverUrl = mCoverUrl;
        }

        public String getRoomStatus() {
            return roomStatus;
        }

        public void setRoomStatus(String mRoomStatus) {
            this.roomStatus = mRoomStatus;
        }

        public String getDuration() {
            return duration;
        }

        public void setDuration(String mDuration) {
            this.duration = mDuration;
        }

        public String getStartTime() {
            return startTime;
        }

        public void setStartTime(String mStartTime) {
            this.startTime = mStartTime;
        }

        public String getReviewFlag() {
            return reviewFlag;
        }

        public void setReviewFlag(String mReviewFlag) {
            this.reviewFlag = mReviewFlag;
        }

        public String getPlayhlsUrl() {
            return playhlsUrl;
        }

        public void setPlayhlsUrl(String mPlayhlsUrl) {
            this.playhlsUrl = mPlayhlsUrl;
        }

        public String getPlayrtmpUrl() {
            return playrtmpUrl;
        }

        public void setPlayrtmpUrl(String mPlayrtmpUrl) {
            this.playrtmpUrl = mPlayrtmpUrl;
        }

        public String getPlayflvUrl() {
            return playflvUrl;
        }

        public void setPlayflvUrl(String mPlayflvUrl) {
            this.playflvUrl = mPlayflvUrl;
        }

        public String getPublishUrl() {
            return publishUrl;
        }

        public void setPublishUrl(String mPublishUrl) {
            this.publishUrl = mPublishUrl;
        }

        public String getReplayUrl() {
            return replayUrl;
        }

        public void setReplayUrl(String mReplayUrl) {
            this.replayUrl = mReplayUrl;
        }

        public String getExtInfo() {
            return extInfo;
        }

        public void setExtInfo(String mExtInfo) {
            this.extInfo = mExtInfo;
        }

        public String getStreamType() {
            return streamType;
        }

        public void setStreamType(String mStreamType) {
            this.streamType = mStreamType;
        }
    }





    /**
     * The room's accessors follow the same pattern: plain reads and writes of the public fields,
     * with no validation.
     */
    public int getId() {
        return id;
    }

    public void setId(int mId) {
        this.id = mId;
    }

    public int getSupportNum() {
        return supportNum;
    }

    public void setSupportNum(int mSupportNum) {
        this.supportNum = mSupportNum;
    }

    public int getNotSupportNum() {
        return notSupportNum;
    }

    public void setNotSupportNum(int mNotSupportNum) {
        this.notSupportNum = mNotSupportNum;
    }

    public int getReviewNum() {
        return reviewNum;
    }

    public void setReviewNum(int mReviewNum) {
        this.reviewNum = mReviewNum;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int mStatus) {
        this.status = mStatus;
    }

    public int getType() {
        return type;
    }

    public void setType(int mType) {
        this.type = mType;
    }

    public int getStreamNum() {
        return streamNum;
    }

    public void setStreamNum(int mStreamNum) {
        this.streamNum = mStreamNum;
    }

    public double getDuration() {
        return duration;
    }

    public void setDuration(double mDuration) {
        this.duration = mDuration;
    }

    public String getName() {
        return name;
    }

    public void setName(String mName) {
        this.name = mName;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String mCoverUrl) {
        this.coverUrl = mCoverUrl;
    }

    public String getPauseUrl() {
        return pauseUrl;
    }

    public void setPauseUrl(String mPauseUrl) {
        this.pauseUrl = mPauseUrl;
    }

    public String getReviewFlag() {
        return reviewFlag;
    }

    public void setReviewFlag(String mReviewFlag) {
        this.reviewFlag = mReviewFlag;
    }

    public String getDanMuFlag() {
        return danMuFlag;
    }

    public void setDanMuFlag(String mDanMuFlag) {
        this.danMuFlag = mDanMuFlag;
    }

    public String getReviewListFlag() {
        return reviewListFlag;
    }

    public void setReviewListFlag(String mReviewListFlag) {
        this.reviewListFlag = mReviewListFlag;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String mDetail) {
        this.detail = mDetail;
    }

    public String getRaiders() {
        return raiders;
    }

    public void setRaiders(String mRaiders) {
        this.raiders = mRaiders;
    }

    /**
     * Returns the array itself, not a copy, so writing to an element through the result changes
     * this room's streams.
     */
    public StreamNew[] getStreamList() {
        return streamList;
    }

    /**
     * Keeps the passed array by reference; later edits to that array by the caller show up in this
     * room, and passing null clears the streams.
     */
    public void setStreamList(StreamNew[] mStreamList) {
        this.streamList = mStreamList;
    }
}
