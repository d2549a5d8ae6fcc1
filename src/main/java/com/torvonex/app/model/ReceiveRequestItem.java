/*
 * Holds one list row for three kinds of server data in a single Serializable class, so adapters
 * and detail screens can share one type and pass it in an Intent extra. Each constructor fills
 * only the fields of its own shape and leaves the rest null. Several getters are aliases that read
 * the same field under the name each screen uses.
 */
package com.torvonex.app.model;

import java.io.Serializable;

/**
 * One row of a list read from the server, in three shapes: a wallet transaction (7 fields,
 * TransactionHistoryActivity), a money request sent or received (8 or 9 fields, the request
 * lists) and a recharge order (11 fields, RechargeHistory; passed to RechargeDetail as an extra).
 */
public class ReceiveRequestItem implements Serializable {
    /**
     * Used by every shape: the transaction id, the request id or the recharge row id.
     */
    private String id;
    /**
     * The sender for a transaction and the other user for a request; it stays null for a recharge.
     */
    private String name;
    private String amount;
    private String createdAt;
    private String note;
    private String photo;
    /**
     * Only the request and recharge constructors fill this, so getMobile returns null for a
     * transaction.
     */
    private String mobile;
    private String status;
    private String sendAt;
    private String toUser;
    private String orderId;
    private String serviceType;
    private String serviceProvider;
    private String completedOn;
    private String trackId;
    private String processStatus;
    private String coins;

    /** A transaction: id, sender, signed amount, time, note, recipient photo, recipient. */
    public ReceiveRequestItem(String transactionId, String fromUser, String amount, String createdAt,
                              String note, String toPhoto, String toUser) {
        // mobile, status and sendAt stay null here, and so do all the recharge-only fields.
        this.id = transactionId;
        this.name = fromUser;
        this.amount = amount;
        this.createdAt = createdAt;
        this.note = note;
        this.photo = toPhoto;
        this.toUser = toUser;
    }

    /** A money request: id, other user's name, amount, time, note, photo, mobile, status. */
    public ReceiveRequestItem(String id, String name, String amount, String createdAt, String note,
                              String photo, String mobile, String status) {
        this.id = id;
        this.name = name;
        this.amount = amount;
        this.createdAt = createdAt;
        this.note = note;
        this.photo = photo;
        this.mobile = mobile;
        this.status = status;
    }

    /** A money request with the time it was sent. */
    public ReceiveRequestItem(String id, String name, String amount, String createdAt, String note,
                              String photo, String mobile, String status, String sendAt) {
        // Reuses the eight-field constructor so the two request shapes cannot drift apart; only
        // sendAt is added.
        this(id, name, amount, createdAt, note, photo, mobile, status);
        this.sendAt = sendAt;
    }

    /** A recharge order. */
    public ReceiveRequestItem(String id, String orderId, String serviceType, String serviceProvider,
                              String mobileNumber, String status, String completedOn, String trackId,
                              String processStatus, String coins, String amount) {
        // name, createdAt, note and photo stay null here, so getName and getNote return null for a
        // recharge row.
        this.id = id;
        this.orderId = orderId;
        this.serviceType = serviceType;
        this.serviceProvider = serviceProvider;
        this.mobile = mobileNumber;
        this.status = status;
        this.completedOn = completedOn;
        this.trackId = trackId;
        this.processStatus = processStatus;
        this.coins = coins;
        this.amount = amount;
    }

    public String getId() { return id; }
    /**
     * getTransactionId, getFromUser, getToPhoto and getMobileNumber read the same fields as getId,
     * getName, getPhoto and getMobile, so the two names in each pair can never disagree.
     */
    public String getTransactionId() { return id; }
    public String getName() { return name; }
    public String getFromUser() { return name; }
    public String getAmount() { return amount; }
    public String getCreatedAt() { return createdAt; }
    public String getNote() { return note; }
    public String getPhoto() { return photo; }
    public String getToPhoto() { return photo; }
    public String getToUser() { return toUser; }
    public String getMobile() { return mobile; }
    public String getMobileNumber() { return mobile; }
    public String getStatus() { return status; }
    public String getSendAt() { return sendAt; }
    public String getOrderId() { return orderId; }
    public String getServiceType() { return serviceType; }
    public String getServiceProvider() { return serviceProvider; }
    public String getCompletedOn() { return completedOn; }
    public String getTrackId() { return trackId; }
    public String getProcessStatus() { return processStatus; }
    public String getCoins() { return coins; }
}
