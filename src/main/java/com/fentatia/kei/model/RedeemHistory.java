/*
 * Serializable record of one redemption request, with snake_case String fields that are each null
 * until set. It stores request, outcome and amount details side by side and never derives one
 * value from another.
 */
package com.fentatia.kei.model;

import java.io.Serializable;

public class RedeemHistory implements Serializable {
    /**
     * Flags such as is_redeemed and deleted are kept as text, and so are the amounts; this class
     * never converts them.
     */
    private String redeemID, request_timestamp, mobile_no, user_text, is_redeemed, redeemed_on, redeemed_by,
            redeem_type, redeem_channel, redeem_value, redeem_rs, conversion_rate, redeem_note,
            redeem_message, winnter_table_id, deleted;

    public String getRedeemID() {
        return redeemID;
    }

    public void setRedeemID(String redeemID) {
        this.redeemID = redeemID;
    }


    public String getRequest_timestamp() {
        return request_timestamp;
    }

    public void setRequest_timestamp(String request_timestamp) {
        this.request_timestamp = request_timestamp;
    }

    public String getMobile_no() {
        return mobile_no;
    }

    public void setMobile_no(String mobile_no) {
        this.mobile_no = mobile_no;
    }

    public String getUser_text() {
        return user_text;
    }

    public void setUser_text(String user_text) {
        this.user_text = user_text;
    }

    public String getIs_redeemed() {
        return is_redeemed;
    }

    /**
     * The value is stored as given, so a reader must compare the string itself rather than test a
     * boolean.
     */
    public void setIs_redeemed(String is_redeemed) {
        this.is_redeemed = is_redeemed;
    }

    public String getRedeemed_on() {
        return redeemed_on;
    }

    public void setRedeemed_on(String redeemed_on) {
        this.redeemed_on = redeemed_on;
    }

    public String getRedeemed_by() {
        return redeemed_by;
    }

    public void setRedeemed_by(String redeemed_by) {
        this.redeemed_by = redeemed_by;
    }

    public String getRedeem_type() {
        return redeem_type;
    }

    public void setRedeem_type(String redeem_type) {
        this.redeem_type = redeem_type;
    }

    public String getRedeem_channel() {
        return redeem_channel;
    }

    public void setRedeem_channel(String redeem_channel) {
        this.redeem_channel = redeem_channel;
    }

    public String getRedeem_value() {
        return redeem_value;
    }

    /**
     * The redeem value, conversion rate and rupee amount are set independently, so any agreement
     * between them, e.g. value times rate equalling redeem_rs, holds only if the code that fills
     * the record keeps it.
     */
    public void setRedeem_value(String redeem_value) {
        this.redeem_value = redeem_value;
    }

    public String getRedeem_rs() {
        return redeem_rs;
    }

    public void setRedeem_rs(String redeem_rs) {
        this.redeem_rs = redeem_rs;
    }

    public String getConversion_rate() {
        return conversion_rate;
    }

    /**
     * The rate is a string, so a caller computing with it must parse it and handle null or
     * non-numeric text.
     */
    public void setConversion_rate(String conversion_rate) {
        this.conversion_rate = conversion_rate;
    }

    public String getRedeem_note() {
        return redeem_note;
    }

    public void setRedeem_note(String redeem_note) {
        this.redeem_note = redeem_note;
    }

    public String getRedeem_message() {
        return redeem_message;
    }

    public void setRedeem_message(String redeem_message) {
        this.redeem_message = redeem_message;
    }

    public String getWinnter_table_id() {
        return winnter_table_id;
    }

    /**
     * The accessor names follow the field winnter_table_id exactly as spelled.
     */
    public void setWinnter_table_id(String winnter_table_id) {
        this.winnter_table_id = winnter_table_id;
    }

    public String getDeleted() {
        return deleted;
    }

    /**
     * A record marked as deleted is still returned like any other, because this class never
     * filters on this flag.
     */
    public void setDeleted(String deleted) {
        this.deleted = deleted;
    }
}
