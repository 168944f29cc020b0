/*
 * Serializable record of one point transaction, where each field, including the point amounts, is
 * a String that stays null until its setter runs. Instances are filled field by field through
 * setters and hold no logic beyond storing and returning values.
 */
package com.fentatia.kei.model;

import java.io.Serializable;

/**
 * Every field is a String, so the whole object can be written with default Java serialization.
 */
public class PointHistory implements Serializable {
    /**
     * Debit and credit amounts are kept as text; any arithmetic needs the caller to parse them,
     * and a field that was never set stays null.
     */
    private String pointID, authDate, gratName, winChannel, winCode, codeSerialNumber, debitCreditStatus, debitPoint, creditPoint, status;

    /**
     * The sender, receiver and point status are set separately from the other fields, so a record
     * may carry any mix of them.
     */
    private String senderMobileNo, receiverMobileNumber, pointStatus;

    public void setPointID(String pointID) {
        this.pointID = pointID;
    }

    public String getPointID() {
        return pointID;
    }

    /**
     * The parameter spelling differs from the field, but the value goes straight into
     * receiverMobileNumber.
     */
    public void setReceiverMobileNumber(String reciverMobileNumber) {
        this.receiverMobileNumber = reciverMobileNumber;
    }

    public String getReceiverMobileNumber() {
        return receiverMobileNumber;
    }

    /**
     * This setter is named setSenderMobilenumber while its getter is getSenderMobileNo, and both
     * read and write the same senderMobileNo field.
     */
    public void setSenderMobilenumber(String senderMobileNo) {
        this.senderMobileNo = senderMobileNo;
    }

    public String getSenderMobileNo() {
        return senderMobileNo;
    }

    public void setPointStatus(String pointStatus) {
        this.pointStatus = pointStatus;
    }

    public String getPointStatus() {
        return pointStatus;
    }

    public void setAuthDate(String authDate) {
        this.authDate = authDate;
    }

    public String getAuthDate() {
        return authDate;
    }

    public void setGratName(String gratName) {
        this.gratName = gratName;
    }

    public String getGratName() {
        return gratName;
    }

    public void setWinChannel(String winChannel) {
        this.winChannel = winChannel;
    }

    public String getWinChannel() {
        return winChannel;
    }

    public void setWinCode(String winCode) {
        this.winCode = winCode;
    }

    public String getWinCode() {
        return winCode;
    }

    public void setCodeSerialNumber(String codeSerialNumber) {
        this.codeSerialNumber = codeSerialNumber;
    }

    public String getCodeSerialNumber() {
        return codeSerialNumber;
    }

    /**
     * The status is stored exactly as given, so this class applies no check on its value.
     */
    public void setDebitCreditStatus(String debitCreditStatus) {
        this.debitCreditStatus = debitCreditStatus;
    }

    public String getDebitCreditStatus() {
        return debitCreditStatus;
    }

    public void setDebitPoint(String debitPoint) {
        this.debitPoint = debitPoint;
    }

    public String getDebitPoint() {
        return debitPoint;
    }

    public void setCreditPoint(String creditPoint) {
        this.creditPoint = creditPoint;
    }

    public String getCreditPoint() {
        return creditPoint;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getStatus() {
        return status;
    }

}
