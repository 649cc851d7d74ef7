package com.velneria.box.huanxin.db;

/**
 * 好友申请消息（MainActivity 只持有该字段）
 */
public class InviteMessgeDao {
}
