/*
 * Static helpers for null-or-empty checks, reading system properties by reflection, and inspecting
 * installed packages and their signing certificates. getMIUIVersion builds on getSystemProperties,
 * which returns an empty string when reflection fails. isSystemSignature and isAppInstalled scan
 * the full installed-package list on every call.
 */
package com.midavia.apps.boss.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.text.TextUtils;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Method;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * 工具类
 *
 */
public class Utils {
    private static final String SYSTEM_SIGNATURE_HASH = "88daa889de21a80bca64464243c9ede6";

    /**
     * All three isEmpty overloads treat null the same as a size or length of zero.
     */
    public static <T> boolean isEmpty(Collection<T> list) {
        return list == null || list.size() == 0;
    }

    public static boolean isEmpty(Map map) {
        return map == null || map.size() == 0;
    }

    public static boolean isEmpty(String string) {
        return string == null || string.length() == 0 ;
    }

    /**
     * 解析包签名信息
     *
     * @param signature
     * @return
     */
    public static String parsePackageSignature(Signature signature) {

        try {
            CertificateFactory certFactory = CertificateFactory
                    .getInstance("X.509");
            X509Certificate cert = (X509Certificate) certFactory
                    .generateCertificate(new ByteArrayInputStream(signature.toByteArray()));
            // Builds one descriptive line from the signature algorithm name, the public key text,
            // the decimal serial number and the subject name. Only CertificateException is caught,
            // and it yields an empty string.
            String pubKey = cert.getPublicKey().toString();
            String signNumber = cert.getSerialNumber().toString();

            StringBuilder builder = new StringBuilder();
            builder.append("signName:").append(cert.getSigAlgName())
                    .append(", pubKey:").append(pubKey)
                    .append(", signNumber:").append(signNumber)
                    .append(", subjectDN:").append(cert.getSubjectDN().toString());
            return builder.toString();
        } catch (CertificateException e) {
            e.printStackTrace();
        }
        return "";
    }

    public static boolean isSystemSignature(Context context) {
        String pkgName = context.getPackageName();
        PackageManager pm = context.getPackageManager();
        boolean isSystem = false;
        // Scans every installed package, with signatures, to find this app's own entry. The flag
        // stays true once any one signature's MD5.encode result matches the constant, compared
        // case-insensitively.
        for (PackageInfo packageInfo : pm.getInstalledPackages(PackageManager.GET_SIGNATURES)) {
            if (packageInfo.packageName.equals(pkgName)) {
                for (Signature signature : packageInfo.signatures) {
                    if (SYSTEM_SIGNATURE_HASH.equalsIgnoreCase(MD5.encode(signature.toCharsString()))) {
                        isSystem |= true;
                    }
                }
            }
        }
        return isSystem;
    }


    public static String getMIUIVersion() {
        // When the first read comes back empty, the same key is read a second time. An empty
        // string is returned if both reads are empty.
        String miuiUiVersion = getSystemProperties("ro.miui.ui.version.name");
        if (TextUtils.isEmpty(miuiUiVersion)) {
            miuiUiVersion = getSystemProperties("ro.miui.ui.version.name");
        }
        return miuiUiVersion;
    }

    public static String getSystemProperties(String name) {
        String ret = "";

        try {
            //通过反射获取系统变量
            Class spClass = Class.forName("android.os.SystemProperties");
            Method method = spClass.getMethod("get", new Class[]{String.class});
            // get is static, so invoke ignores the Class passed as receiver. Any exception,
            // including the class being unavailable, leaves the default empty string.
            ret = (String) method.invoke(spClass, new Object[]{name});
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }


    public static boolean isAppInstalled(Context context, String packageName) {
        List<PackageInfo> pinfo = context.getPackageManager().getInstalledPackages(0);
        for (int i = 0; i < pinfo.size(); i++) {
            // The name match is case-insensitive, and the first hit returns true. Flag 0 lists the
            // packages without extra detail.
            if (pinfo.get(i).packageName.equalsIgnoreCase(packageName))
                return true;
        }
        return false;
    }

}
