/*
 * Plain holder of one user's profile: identity, point totals, address, identity and bank numbers,
 * level and image, plus per-child lists. Every setter stores its argument as given, and every
 * getter returns the stored reference. Nothing here parses, checks or links the fields to one
 * another.
 */
package com.fentatia.kei.model;

import java.util.ArrayList;

public class User {
    /**
     * The points fields are strings as received, so sums or comparisons need parsing by the
     * caller; each stays null until set.
     */
    private String displayName, dob, emailId, points, gender, userRole, earnedPoints, sentPoints, receivedPoints;

    /**
     * Address and profile fields, kept as strings; pin_code is a string too, so a leading zero
     * survives.
     */
    private String cust_id, userTitle, full_address, city, district, pin_code, state, education, anniversary;

    /**
     * Identity and bank numbers, also plain strings with no format checks.
     */
    private String licence_no, adhar_no, pan_no, bank_account_no, account_type, bank_name, ifsc_code, bank_branch;

    /**
     * user_image is stored as given; nothing here loads or checks it.
     */
    private String user_level, user_image;

    // the girl children's details, one entry per child
    private ArrayList<String> nameList = new ArrayList<>(), dayList = new ArrayList<>(), monthList = new ArrayList<>(),
            yearList = new ArrayList<>(), schoolNameList = new ArrayList<>();

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDob(String dob) {
        this.dob = dob;
    }

    public String getDob() {
        return dob;
    }

    public void setEmailId(String emailId) {
        this.emailId = emailId;
    }

    public String getEmailId() {
        return emailId;
    }

    public void setPoints(String points) {
        this.points = points;
    }

    public String getPoints() {
        return points;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getGender() {
        return gender;
    }

    public void setUserRole(String userRole) {
        this.userRole = userRole;
    }

    public String getUserRole() {
        return userRole;
    }

    public void setEarnedPoints(String earnedPoints) {
        this.earnedPoints = earnedPoints;
    }

    public String getEarnedPoints() {
        return earnedPoints;
    }

    public void setSentPoints(String sentPoints) {
        this.sentPoints = sentPoints;
    }

    public String getSentPoints() {
        return sentPoints;
    }

    public void setReceivedPoints(String receivedPoints) {
        this.receivedPoints = receivedPoints;
    }

    public String getReceivedPoints() {
        return receivedPoints;
    }

    public void setCust_id(String cust_id) {
        this.cust_id = cust_id;
    }

    public String getCust_id() {
        return cust_id;
    }

    public void setUserTitle(String userTitle) {
        this.userTitle = userTitle;
    }

    public String getUserTitle() {
        return userTitle;
    }

    public void setFull_address(String full_address) {
        this.full_address = full_address;
    }

    public String getFull_address() {
        return full_address;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCity() {
        return city;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public String getDistrict() {
        return district;
    }

    public void setPin_code(String pin_code) {
        this.pin_code = pin_code;
    }

    public String getPin_code() {
        return pin_code;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getState() {
        return state;
    }

    public void setEducation(String education) {
        this.education = education;
    }

    public String getEducation() {
        return education;
    }

    public void setAnniversary(String anniversary) {
        this.anniversary = anniversary;
    }

    public String getAnniversary() {
        return anniversary;
    }

    public void setLicence_no(String licence_no) {
        this.licence_no = licence_no;
    }

    public String getLicence_no() {
        return licence_no;
    }

    public void setAdhar_no(String adhar_no) {
        this.adhar_no = adhar_no;
    }

    public String getAdhar_no() {
        return adhar_no;
    }

    public void setPan_no(String pan_no) {
        this.pan_no = pan_no;
    }

    public String getPan_no() {
        return pan_no;
    }

    public void setBank_account_no(String bank_account_no) {
        this.bank_account_no = bank_account_no;
    }

    public String getBank_account_no() {
        return bank_account_no;
    }

    public void setAccount_type(String account_type) {
        this.account_type = account_type;
    }

    public String getAccount_type() {
        return account_type;
    }

    public void setBank_name(String bank_name) {
        this.bank_name = bank_name;
    }

    public String getBank_name() {
        return bank_name;
    }

    public void setIfsc_code(String ifsc_code) {
        this.ifsc_code = ifsc_code;
    }

    public String getIfsc_code() {
        return ifsc_code;
    }

    public void setBank_branch(String bank_branch) {
        this.bank_branch = bank_branch;
    }

    public String getBank_branch() {
        return bank_branch;
    }

    public void setUser_level(String user_level) {
        this.user_level = user_level;
    }

    public String getUser_level() {
        return user_level;
    }

    public void setUser_image(String user_image) {
        this.user_image = user_image;
    }

    public String getUser_image() {
        return user_image;
    }

    /**
     * The list object itself is replaced, so a reference got earlier from getNameList no longer
     * reflects this User; null is stored too.
     */
    public void setNameList(ArrayList<String> nameList) {
        this.nameList = nameList;
    }

    /**
     * Returns the stored list, not a copy, so adding to it changes this User.
     */
    public ArrayList<String> getNameList() {
        return nameList;
    }

    public void setDayList(ArrayList<String> dayList) {
        this.dayList = dayList;
    }

    public ArrayList<String> getDayList() {
        return dayList;
    }

    /**
     * Day, month and year are separate string lists, so a full date needs the same position in all
     * three.
     */
    public void setMonthList(ArrayList<String> monthList) {
        this.monthList = monthList;
    }

    public ArrayList<String> getMonthList() {
        return monthList;
    }

    public void setYearList(ArrayList<String> yearList) {
        this.yearList = yearList;
    }

    public ArrayList<String> getYearList() {
        return yearList;
    }

    /**
     * Like the other list setters, this replaces the list object instead of copying its entries.
     */
    public void setSchoolNameList(ArrayList<String> schoolNameList) {
        this.schoolNameList = schoolNameList;
    }

    public ArrayList<String> getSchoolNameList() {
        return schoolNameList;
    }

}
