/*
 * Groups one record of app settings: text fields, an integer version, an enabled flag and a nested
 * Ads object. The record is filled either through the ten-argument constructor or through the
 * empty constructor followed by the setters, and the getters then read it back.
 */
package com.welnero.appinventer.Models;

public class AppData {

    /**
     * Every string stays null until it is set, and version stays 0, when the object is built with
     * the empty constructor.
     */
    private String signature, img, message, whatsapp,email,size,link;
    private int version;
    private boolean enabled;
    /**
     * This holds a reference to the Ads object that was passed in, and getAds returns that same
     * object, so changes made through the getter show up here as well.
     */
    private Ads ads;

    public Ads getAds() {
        return ads;
    }

    public String getEmail() {
        return email;
    }

    public String getImg() {
        return img;
    }

    public String getLink() {
        return link;
    }

    public String getMessage() {
        return message;
    }

    public String getSignature() {
        return signature;
    }

    public String getSize() {
        return size;
    }

    public int getVersion() {
        return version;
    }

    public String getWhatsapp() {
        return whatsapp;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setAds(Ads ads) {
        this.ads = ads;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public void setWhatsapp(String whatsapp) {
        this.whatsapp = whatsapp;
    }

    /**
     * Leaves every field at its default (null strings, version 0, enabled false, ads null) so that
     * the setters can fill it in afterwards.
     */
    public  AppData()
    {

    }

    /**
     * The parameters come in the same order as the fields are declared, with version, enabled and
     * ads last, so callers must pass the seven strings first.
     */
    public AppData(String signature, String img, String message,String whatsapp,String email, String size,String link, int version, boolean enabled, Ads ads) {
        this.signature = signature;
        this.img = img;
        this.message = message;
        this.whatsapp = whatsapp;
        this.email = email;
        this.size = size;
        this.link = link;
        this.version = version;
        this.enabled = enabled;
        this.ads = ads;
    }
}
