/*
 * Holds string constants telling local messages from server messages, with type codes and a value
 * meaning all.
 */
package com.renlenia.cardson.entity;

/**
 * 消息常量
 */
public class MessageConstant {
    /**
     * 本地消息
     */
    public static final String MESSAGE_LOCAL = "local";
    /**
     * 服务端消息
     */
    public static final String MESSAGE_SERVER = "server";

    /**
     * The type codes "0" and "1" sit beside the words local and server, so code comparing types
     * must use the codes.
     */
    public static final String MESSAGE_TYPE_LOCAL = "0";

    public static final String MESSAGE_TYPE_SERVER = "1";

    public static final String MESSAGE_ALL = "all";
}
