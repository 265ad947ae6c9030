/*
 * Carries the details of one purchase target as a Parcelable: a request code, video and media
 * identity, a product code string, a client id, a redirect URL and a string map. Each setter
 * returns the same instance, so calls can be chained, as PurchaseVipActivity does when it builds
 * one from a product-code query. Parcelling writes and reads a fixed sequence of fields, and
 * mediaName and mediaId are not part of that sequence.
 */
package com.pritenor.video.core.feature.bss;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;

public class PurchaseInfo implements Parcelable{

    int requestCode;

    String videoId;

    String videoName;

    HashMap<String, String> cp_accesstoken;

    String mediaName;

    String mediaId;

    /**
     * Product code. PurchaseVipActivity treats it as possibly holding several codes separated by
     * commas, and maps each code back to this object.
     */
    String pcode;

    /**
     * Stays 0 unless set. The activity passes it to payment together with redircturl, after
     * finding this object by product code.
     */
    long clientId;

    String redircturl;

    public PurchaseInfo() {
    }

    public String getMediaId() {
        return mediaId;
    }

    public PurchaseInfo setMediaId(String mediaId) {
        this.mediaId = mediaId;
        return this;
    }

    public String getMediaName() {
        return mediaName;
    }

    public PurchaseInfo setMediaName(String mediaName) {
        this.mediaName = mediaName;
        return this;
    }

    public HashMap<String, String> getCp_accesstoken() {
        return cp_accesstoken;
    }

    public PurchaseInfo setCp_accesstoken(HashMap<String, String> cp_accesstoken) {
        this.cp_accesstoken = cp_accesstoken;
        return this;
    }


    public int getRequestCode() {
        return requestCode;
    }

    public PurchaseInfo setRequestCode(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }

    public String getVideoId() {
        return videoId;
    }

    public PurchaseInfo setVideoId(String videoId) {
        this.videoId = videoId;
        return this;
    }

    public String getVideoName() {
        return videoName;
    }

    public PurchaseInfo setVideoName(String videoName) {
        this.videoName = videoName;
        return this;
    }

    public String getPcode() {
        return pcode;
    }

    public PurchaseInfo setPcode(String pcode) {
        this.pcode = pcode;
        return this;
    }

    public long getClientId() {
        return clientId;
    }

    public PurchaseInfo setClientId(long clientId) {
        this.clientId = clientId;
        return this;
    }

    public String getRedircturl() {
        return redircturl;
    }

    public PurchaseInfo setRedircturl(String redircturl) {
        this.redircturl = redircturl;
        return this;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        // Fields are written in a fixed order that the Parcel constructor must read back in
        // exactly the same order, so a new field has to go at the same position in both. mediaName
        // and mediaId are not written, so a copy rebuilt from a parcel has them null.
        dest.writeInt(this.requestCode);
        dest.writeString(this.videoId);
        dest.writeString(this.videoName);
        dest.writeString(this.pcode);
        dest.writeLong(this.clientId);
        dest.writeString(this.redircturl);
        dest.writeMap(this.cp_accesstoken);
    }

    protected PurchaseInfo(Parcel in) {
        // Reads the fields in the order writeToParcel wrote them. The map is read last because it
        // was written last.
        this.requestCode = in.readInt();
        this.videoId = in.readString();
        this.videoName = in.readString();
        this.pcode = in.readString();
        this.clientId = in.readLong();
        this.redircturl = in.readString();
        this.cp_accesstoken = in.readHashMap(new ClassLoader() {});
    }

    /**
     * The Android framework uses this to recreate instances from a parcel. createFromParcel hands
     * the parcel to the protected constructor.
     */
    public static final Parcelable.Creator<PurchaseInfo> CREATOR = new Parcelable.Creator<PurchaseInfo>() {
        @Override
        public PurchaseInfo createFromParcel(Parcel source) {
            return new PurchaseInfo(source);
        }

        @Override
        public PurchaseInfo[] newArray(int size) {
            return new PurchaseInfo[size];
        }
    };
}
