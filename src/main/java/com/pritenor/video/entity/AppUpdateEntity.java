/*
 * Holds an app-update reply: version details, the APK download address and its MD5, and app-market
 * values. It also keeps client-side state for the downloaded file, whether to install now, whether
 * a download is running, and silent install. It extends ResponseEntity, so it also carries that
 * base class's response fields. Every member is a plain field with a getter and setter, and no
 * setter validates its input.
 */
package com.pritenor.video.entity;

import com.pritenor.video.common.net.ResponseEntity;
import com.pritenor.video.framework.entity.FileEntity;

/**
 * App自动升级Entity
 *
 */
public class AppUpdateEntity extends ResponseEntity {
    /**
     * Codes for updateType; TYPE_NULL is 0, the same value an unset int field has, so an entity
     * whose type was never set reads as TYPE_NULL.
     */
    public static final int TYPE_NULL = 0;
    public static final int TYPE_FORCE = 1;
    public static final int TYPE_NORMAL = 2;
    public static final int TYPE_BACKGROUND = 3;

    /**
     * setUpdateType accepts any int, so a value outside 0 to 3 is stored unchanged.
     */
    private int updateType;
    /**
     * The version code is kept as a String, so a numeric comparison must parse it first.
     */
    private String versionCode;
    private String versionName;
    private String releaseDate;
    private String recentChange;

    private String apkUrl;
    /**
     * Expected MD5 digest of the APK at apkUrl, stored as given.
     */
    private String apkMD5;

    /**
     * Market identifiers and URIs; this class only stores them and does not combine them with
     * apkUrl.
     */
    private String marketAppId;
    private String marketPackageName;
    private String marketRef;
    private String marketUri;
    private String marketBindUri;
    /**
     * Kept apart from versionName; nothing here compares the two.
     */
    private String currentVersionName;

    /**
     * Local state changed through setters while an update is handled, alongside the reply fields
     * above.
     */
    private FileEntity fileEntity;
    private boolean installNow;
    private boolean isDownloading;

    private boolean isSilentlyInstall;  // 是否需要静默安装

    public int getUpdateType() {
        return updateType;
    }

    public void setUpdateType(int updateType) {
        this.updateType = updateType;
    }

    public String getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(String versionCode) {
        this.versionCode = versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public String getReleaseDate() {
        return releaseDate;
    }

    public void setReleaseDate(String releaseDate) {
        this.releaseDate = releaseDate;
    }

    public String getRecentChange() {
        return recentChange;
    }

    public void setRecentChange(String recentChange) {
        this.recentChange = recentChange;
    }

    public String getApkUrl() {
        return apkUrl;
    }

    public void setApkUrl(String apkUrl) {
        this.apkUrl = apkUrl;
    }

    public String getApkMD5() {
        return apkMD5;
    }

    public void setApkMD5(String apkMD5) {
        this.apkMD5 = apkMD5;
    }

    public String getMarketAppId() {
        return marketAppId;
    }

    public void setMarketAppId(String marketAppId) {
        this.marketAppId = marketAppId;
    }

    public String getMarketPackageName() {
        return marketPackageName;
    }

    public void setMarketPackageName(String marketPackageName) {
        this.marketPackageName = marketPackageName;
    }

    public String getMarketRef() {
        return marketRef;
    }

    public void setMarketRef(String marketRef) {
        this.marketRef = marketRef;
    }

    public String getMarketUri() {
        return marketUri;
    }

    public void setMarketUri(String marketUri) {
        this.marketUri = marketUri;
    }

    public String getCurrentVersionName() {
        return currentVersionName;
    }

    public void setCurrentVersionName(String currentVersionName) {
        this.currentVersionName = currentVersionName;
    }

    public String getMarketBindUri() {
        return marketBindUri;
    }

    public void setMarketBindUri(String marketBindUri) {
        this.marketBindUri = marketBindUri;
    }

    public boolean isInstallNow() {
        return installNow;
    }

    public void setInstallNow(boolean installNow) {
        this.installNow = installNow;
    }

    public boolean isDownloading() {
        return isDownloading;
    }

    /**
     * The setter name drops the "is" prefix of the field it sets; the same holds for
     * setSilentlyInstall.
     */
    public void setDownloading(boolean downloading) {
        isDownloading = downloading;
    }

    public FileEntity getFileEntity() {
        return fileEntity;
    }

    public void setFileEntity(FileEntity fileEntity) {
        this.fileEntity = fileEntity;
    }

    public void setSilentlyInstall(boolean silentlyInstall) {
        isSilentlyInstall = silentlyInstall;
    }

    public boolean isSilentlyInstall() {
        return isSilentlyInstall;
    }
}
