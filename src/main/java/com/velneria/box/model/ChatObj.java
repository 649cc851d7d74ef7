/*
 * Summary row for a chat with one user or group: its id, name, avatar URL, latest message and last
 * time. type is kept as a String code, not an int.
 */
package com.velneria.box.model;

public class ChatObj {
    public String id;//用户id
    public String userName;//用户名称
    public String headImg;//头像url
    public String content;//聊天信息
    public String type;//与该用户聊天类型: 0-群聊, 1-私聊
    public long time;//最后聊天时间


    public ChatObj() {
    }

    public ChatObj(String id, String userName, String headImg, String content, String type, long time) {
        this.id = id;
        this.userName = userName;
        this.headImg = headImg;
        this.content = content;
        this.type = type;
        this.time = time;
    }
}
