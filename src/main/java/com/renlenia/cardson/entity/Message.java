/*
 * Stores a message as an ORMLite row keyed by id, with type, title, intro, content, owner, click
 * flag, receive time, member, read state and order references. No getters or setters exist, so
 * after construction the fields are reachable only by reflection, for example by ORMLite.
 */
package com.renlenia.cardson.entity;

import com.j256.ormlite.field.DatabaseField;

import java.sql.Timestamp;

/**
 * 消息
 */
public class Message {
    /**
     * The primary key, so two messages with equal id occupy one row.
     */
    @DatabaseField(id = true)
    private long id;
    @DatabaseField
    private int messageType;
    @DatabaseField
    private String messageTitle;
    @DatabaseField
    private String messageIntroduct;
    @DatabaseField
    private String messageContent;
    @DatabaseField
    private int messageOwner;
    /**
     * The field name mesageEnableClick is spelled this way in the table mapping and in the
     * constructor alike.
     */
    @DatabaseField
    private int mesageEnableClick;
    @DatabaseField
    private Timestamp messageReceiveTime;
    @DatabaseField
    private int memberId;
    @DatabaseField
    private int isRead;
    @DatabaseField
    private String orderNumber;
    @DatabaseField
    private long orderId;

    /**
     * Package-private no-argument constructor that ORMLite uses to create an empty instance before
     * filling fields by reflection.
     */
    Message() {
    }

    /**
     * Copies each argument into its field unchanged, with no validation, so null strings or a null
     * Timestamp are stored as given.
     */
    public Message(long id, int messageType, String messageTitle, String messageIntroduct, String messageContent,
                   int messageOwner, int mesageEnableClick, Timestamp messageReceiveTime, int memberId, int isRead, String orderNumber,
                   long orderId) {
        super();
        this.id = id;
        this.messageType = messageType;
        this.messageTitle = messageTitle;
        this.messageIntroduct = messageIntroduct;
        this.messageContent = messageContent;
        this.messageOwner = messageOwner;
        this.mesageEnableClick = mesageEnableClick;
        this.messageReceiveTime = messageReceiveTime;
        this.memberId = memberId;
        this.isRead = isRead;
        this.orderNumber = orderNumber;
        this.orderId = orderId;
    }

}
