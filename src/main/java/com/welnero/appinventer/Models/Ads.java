/*
 * Holds one set of ad settings: an app id, a Unity id and three on/off flags. The empty
 * constructor leaves the ids null and the flags false until the setters fill them, while the
 * five-argument constructor sets everything at once.
 */
package com.welnero.appinventer.Models;

public class Ads {
    private  String appid;
    private String unityId;
    private boolean enabled;
    private boolean nat;
    private boolean inter;

    public Ads()
    {
    }

    /**
     * The accessor pair named StartId reads and writes the appid field, so the property name seen
     * through the accessors differs from the field name.
     */
    public String getStartId() {
        return appid;
    }

    public String getUnityId() {
        return unityId;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isInter() {
        return inter;
    }

    public boolean isNat() {
        return nat;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setInter(boolean inter) {
        this.inter = inter;
    }

    public void setNat(boolean nat) {
        this.nat = nat;
    }

    public void setStartId(String appid) {
        this.appid= appid;
    }

    public void setUnityId(String unityId) {
        this.unityId = unityId;
    }


    public Ads(String appid, String unityId, boolean enabled, boolean nat, boolean inter) {
        this.appid = appid;
        this.unityId = unityId;
        this.enabled = enabled;
        this.nat = nat;
        this.inter = inter;
    }


}
