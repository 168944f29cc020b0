/*
 * Plain holder of one point receiver's address fields, email, display name, role and a status
 * flag. Setters store values as given, without checks.
 */
package com.fentatia.kei.model;

public class PointReceiver {
    /**
     * All six strings stay null until their setters run.
     */
    private String state, country, street, emailId, displayName, userRole;

    /**
     * A primitive flag, so it reads false until setStatus(true) is called.
     */
    private boolean status;

    public void setState(String state) {
        this.state = state;
    }

    public String getState() {
        return state;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getCountry() {
        return country;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public String getStreet() {
        return street;
    }

    public void setEmailId(String emailId) {
        this.emailId = emailId;
    }

    public String getEmailId() {
        return emailId;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setUserRole(String userRole) {
        this.userRole = userRole;
    }

    public String getUserRole() {
        return userRole;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    public boolean getStatus() {
        return status;
    }

}
