/*
 * Serializable record of one chat message: its text, the sender and receiver names and ids, send
 * time, content and conversation type codes, read flag, and voice playback state and length. The
 * full constructor sets every field except group and unReadNum, which stay null and 0 until they
 * are assigned directly.
 */
package com.velneria.box.model;

import java.io.Serializable;

public class ChatMessage implements Serializable {
    /**
     * Fixed at 1L; if this value changes, instances serialized under the old value will no longer
     * deserialize.
     */
    private static final long serialVersionUID = 1L;
    public String id;//聊天内容id
    public String message;//聊天内容
    public long time;//发送时间
    public boolean isPlay;
    public String sendName;//发送者名称 (这里可能需要根据环信的去获取)
    public String receiverName;//接收者名称
    public String group;
    public String headImg;//显示在头像的第一个字
    public String send_id;//发送者id (唯一标识符)
    public String receiver_id;//接受者id (唯一标识符)
    public String receiverUserImg;
    public int content_type;//消息的内容类型: 0-文本,1-语音,2-图片
    public int object_type;//消息类型: 0-群组消息,1-两两聊天
    public int is_read;//消息是否已读
    public long audioTime;

    public long unReadNum;

    public ChatMessage() {
    }

    /**
     * Parameter order differs from field order: headImg comes before message, and receiverUserImg
     * comes last, so callers must match this order.
     */
    public ChatMessage(String id, String sendName, String receiverName, String headImg, String message,
                       long time, int content_type, int object_type,
                       String send_id, String receiver_id, int is_read, boolean isPlay, long audioTime, String receiverUserImg) {
        this.id = id;
        this.sendName = sendName;
        this.receiverName = receiverName;
        this.headImg = headImg;
        this.message = message;
        this.time = time;
        this.content_type = content_type;
        this.object_type = object_type;
        this.send_id = send_id;
        this.receiver_id = receiver_id;
        this.is_read = is_read;
        this.isPlay = isPlay;
        this.audioTime = audioTime;
        this.receiverUserImg = receiverUserImg;
    }
}
