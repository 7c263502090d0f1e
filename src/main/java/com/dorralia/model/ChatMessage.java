/*
 * Holds one chat message as a row of the xUtils-mapped table "m_message". Each field is bound by
 * @Column to a column of the same name, with "id" marked as the primary key. The four fields from
 * id to content are public, and the rest are private and reached only through getter and setter
 * pairs. The full constructor fills every column except id, which keeps the int default 0 unless
 * setId is called. toString prints every column for logging.
 */
package com.dorralia.model;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 聊天 消息的 基本类 bean   对应 数据库中的表
 */
@Table(name = "m_message")
public class ChatMessage {
    /**
     * Primary-key column; neither constructor assigns it, so a freshly built message carries 0
     * here.
     */
    @Column(name = "id", isId = true)
    public int id;

    /**
     * 接收者
     */
    @Column(name = "target_id")
    public String target_id;

    /**
     * 发送者
     */
    @Column(name = "sender_id")
    public String sender_id;

    /**
     * 日期
     */
    @Column(name = "date")
    public String date;

    /**
     * 内容
     */
    @Column(name = "content")
    public String content;

    /**
     * From here down the column fields are private, so unlike the public fields above they can
     * only be read or changed through the getters and setters.
     */
    @Column(name = "thumUri")
    private String thumUri;

    /**
     * 本地地址
     */
    @Column(name = "localUri")
    private String localUri;

    /**
     * 远程
     */
    @Column(name = "remoteUri")
    private String remoteUri;

    /**
     * 语音
     */
    @Column(name = "voiceUri")
    private String voiceUri;

    /**
     * Latitude and longitude are doubles, so a message built with the no-argument constructor and
     * never given a location reports 0.0 and 0.0 rather than null.
     */
    @Column(name = "lat")
    private double lat;

    /**
     * 经纬度
     */
    @Column(name = "lng")
    private double lng;

    @Column(name = "poi")
    private String poi;

    /**
     * imgUri
     */
    @Column(name = "imgUri")
    private String imgUri;

    /**
     * Leaves every String column null and both coordinates 0.0, so an instance can be created
     * empty and filled field by field.
     */
    public ChatMessage() {
    }

    /**
     * target_id comes before sender_id and all ten text arguments are Strings, so a call that
     * swaps two of them still compiles but stores each value in the wrong column.
     */
    public ChatMessage(String target_id, String sender_id, String date,
                       String content,
                       String thumUri,
                       String localUri,
                       String remoteUri,
                       String voiceUri,
                       double lat,
                       double lng,
                       String poi,
                       String imgUri) {

        this.target_id = target_id;
        this.sender_id = sender_id;
        this.date = date;
        this.content = content;
        this.thumUri = thumUri;
        this.localUri = localUri;
        this.remoteUri = remoteUri;
        this.voiceUri = voiceUri;
        this.lat = lat;
        this.lng = lng;
        this.poi = poi;
        this.imgUri = imgUri;
    }

    public String getContent() {
        return content;
    }

    public String getDate() {
        return date;
    }

    public int getId() {
        return id;
    }

    public String getImgUri() {
        return imgUri;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }

    public String getLocalUri() {
        return localUri;
    }

    public String getPoi() {
        return poi;
    }

    public String getRemoteUri() {
        return remoteUri;
    }

    public String getSender_id() {
        return sender_id;
    }

    public String getTarget_id() {
        return target_id;
    }

    public String getThumUri() {
        return thumUri;
    }

    public String getVoiceUri() {
        return voiceUri;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setImgUri(String imgUri) {
        this.imgUri = imgUri;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public void setLocalUri(String localUri) {
        this.localUri = localUri;
    }

    public void setPoi(String poi) {
        this.poi = poi;
    }

    public void setRemoteUri(String remoteUri) {
        this.remoteUri = remoteUri;
    }

    public void setSender_id(String sender_id) {
        this.sender_id = sender_id;
    }

    public void setTarget_id(String target_id) {
        this.target_id = target_id;
    }

    public void setThumUri(String thumUri) {
        this.thumUri = thumUri;
    }

    public void setVoiceUri(String voiceUri) {
        this.voiceUri = voiceUri;
    }

    /**
     * Output is labelled "Message" and lists all twelve columns, id included, in declaration
     * order.
     */
    @Override
    public String toString() {
        return "Message [id=" + id + ", target_id=" + target_id
                + ", sender_id=" + sender_id + ", date=" + date + ", content="
                + content + ", thumUri=" + thumUri + ", localUri=" + localUri
                + ", remoteUri=" + remoteUri + ", voiceUri=" + voiceUri
                + ", lat=" + lat + ", lng=" + lng + ", poi=" + poi
                + ", imgUri=" + imgUri + "]";
    }
}
