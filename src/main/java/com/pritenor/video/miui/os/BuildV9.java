/*
 * Classifies the running device once, at class load, into static flags built from the inherited
 * Build fields DEVICE, MODEL, HARDWARE, TYPE and VERSION.INCREMENTAL and from system properties
 * read through WLReflect. Most flags match one codename or model exactly, and the family, modem,
 * carrier and chip flags combine earlier flags with AND and OR. Static fields initialize top to
 * bottom, so any flag or helper that reads another flag must stay below it or it sees false. Some
 * methods read properties on each call, and setUserMode writes a property and then reboots.
 */
package com.pritenor.video.miui.os;

import android.content.Context;
import android.content.res.Resources;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

public class BuildV9 extends android.os.Build {
    /**
     * Always throws, so no instance can exist, and a subclass constructor would hit the same throw
     * through its super call.
     */
    protected BuildV9() throws InstantiationException {
        throw new InstantiationException("Cannot instantiate utility class");
    }

    // Device
    public static final boolean IS_D1S = "sakura".equals(DEVICE);
    /**
     * Each of these is true only when DEVICE equals that one codename exactly, and the match is
     * case-sensitive.
     */
    public static final boolean IS_A8 = "lithium".equals(DEVICE);
    public static final boolean IS_D5 = "chiron".equals(DEVICE);
    /**
     * Shares the codename "polaris" with IS_MIX2S, so the two flags always hold the same value.
     */
    public static final boolean IS_D5X = "polaris".equals(DEVICE);
    public static final boolean IS_E7 = "vince".equals(DEVICE);
    public static final boolean IS_E7S = "whyred".equals(DEVICE);
    public static final boolean IS_E7X = "versace".equals(DEVICE);
    public static final boolean IS_D1 = "rosy".equals(DEVICE);
    public static final boolean IS_E1 = "dipper".equals(DEVICE);
    public static final boolean IS_E4 = "nitrogen".equals(DEVICE);

    public static final boolean IS_E6 = "ysl".equals(DEVICE);

    /**
     * Shares "wayne" with IS_6X, so both flags are always equal.
     */
    public static final boolean IS_D2S = "wayne".equals(DEVICE);

    public static final boolean IS_E2 = "sirius".equals(DEVICE);

    public static final boolean IS_MIONE = "mione".equals(DEVICE) || "mione_plus".equals(DEVICE);
    public static final boolean IS_MI1S = "MI 1S".equals(MODEL) || "MI 1SC".equals(MODEL);
    public static final boolean IS_MITWO = "aries".equals(DEVICE) || "taurus".equals(DEVICE) || "taurus_td".equals(DEVICE);
    public static final boolean IS_MI2A = "MI 2A".equals(MODEL) || "MI 2A TD".equals(MODEL);
    /**
     * && binds tighter than ||, so this is true for "pisces" alone, or for "cancro" only when
     * MODEL starts with "MI 3"; "cancro" with "MI 4..." falls to IS_MIFOUR instead.
     */
    public static final boolean IS_MITHREE = "pisces".equals(DEVICE) || "cancro".equals(DEVICE) && MODEL.startsWith("MI 3");
    public static final boolean IS_MIFOUR = "cancro".equals(DEVICE) && MODEL.startsWith("MI 4");
    public static final boolean IS_MIFIVE = "virgo".equals(DEVICE);

    public static final boolean IS_MI_MAX2 = "MI MAX 2".equals(MODEL) || "oxygen".equals(DEVICE);

    public static final boolean IS_C10 = "meri".equals(DEVICE);

    public static final boolean IS_F1 = "cepheus".equals(DEVICE);

    public static final boolean IS_F2 = "grus".equals(DEVICE);

    public static final boolean IS_F11 = "raphael".equals(DEVICE);
    public static final boolean IS_F10 = "davinci".equals(DEVICE);
    public static final boolean IS_F1X = "crux".equals(DEVICE);
    public static final boolean IS_MIX3 = "perseus".equals(DEVICE);
    public static final boolean IS_MIX2S = "polaris".equals(DEVICE);

    public static final boolean IS_6X = "wayne".equals(DEVICE);

    public static final boolean IS_J1_CMI = "cmi".equals(DEVICE);
    public static final boolean IS_J11_LMI = "lmi".equals(DEVICE);
    public static final boolean IS_J11_LMIIN = "lmiin".equals(DEVICE);
    public static final boolean IS_J2_UMI = "umi".equals(DEVICE);

    public static final boolean IS_J7A = "atom".equals(DEVICE);

    /**
     * Same codename as IS_MIFIVE, so both flags are always equal.
     */
    public static final boolean IS_XIAOMI_NOTE_X5 = "virgo".equals(DEVICE);
    public static final boolean IS_XIAOMI_CC9 = "vela".equals(DEVICE);
    public static final boolean IS_XIAOMI_CC9E = "laurus".equals(DEVICE);
    public static final boolean IS_XIAOMI_SHARK = "shark".equals(DEVICE);
    public static final boolean IS_XIAOMI_SHARK_SKYWALKER = "skywalker".equals(DEVICE);
    public static final boolean IS_XIAOMI_U2 = "draco".equals(DEVICE);

    /**
     * Covers only the numbered phone families; the newer codename flags above are not part of it.
     */
    public static final boolean IS_XIAOMI = IS_MIONE || IS_MITWO ||
            IS_MITHREE || IS_MIFOUR || IS_MIFIVE;
    public static final boolean IS_MIPAD = "mocha".equals(DEVICE);
    public static final boolean IS_N7 = "flo".equals(DEVICE);
    public static final boolean IS_D9 = "clover".equals(DEVICE);
    public static final boolean IS_HONGMI_TWO_A = "armani".equals(DEVICE);
    public static final boolean IS_HONGMI_TWO_S =
            "HM2014011".equals(DEVICE) || "HM2014012".equals(DEVICE);
    public static final boolean IS_HONGMI_TWOS_LTE_MTK = "HM2014501".equals(DEVICE);
    public static final boolean IS_HONGMI_TWO = "HM2013022".equals(DEVICE) || "HM2013023".equals(DEVICE)
            || IS_HONGMI_TWO_A || IS_HONGMI_TWO_S;
    public static final boolean IS_HONGMI_NOTE_TWO = "Redmi Note 2".equals(MODEL) || "hermes".equals(DEVICE);
    public static final boolean IS_HONGMI_THREE = "lcsh92_wet_jb9".equals(DEVICE) ||
            "lcsh92_wet_tdd".equals(DEVICE);
    public static final boolean IS_HONGMI_THREE_LTE = "dior".equals(DEVICE);
    /**
     * Both carrier variants need the "dior" device and then split on the exact "ro.boot.modem"
     * value, "LTETD" or "LTEW"; any other value leaves both false.
     */
    public static final boolean IS_HONGMI_THREE_LTE_CM =
            IS_HONGMI_THREE_LTE && "LTETD".equals(WLReflect.getSystemProperties("ro.boot.modem"));
    public static final boolean IS_HONGMI_THREE_LTE_CU =
            IS_HONGMI_THREE_LTE && "LTEW".equals(WLReflect.getSystemProperties("ro.boot.modem"));

    public static final boolean IS_HONGMI_TWOX_CU = "HM2014811".equals(DEVICE);
    public static final boolean IS_HONGMI_TWOX_CT = "HM2014812".equals(DEVICE) ||
            "HM2014821".equals(DEVICE);
    public static final boolean IS_HONGMI_TWOX_CM = "HM2014813".equals(DEVICE) ||
            "HM2014112".equals(DEVICE);
    public static final boolean IS_HONGMI_TWOX_SA = "HM2014817".equals(DEVICE);
    public static final boolean IS_HONGMI_TWOX_IN = "HM2014818".equals(DEVICE);
    public static final boolean IS_HONGMI_TWOX_BR = "HM2014819".equals(DEVICE);
    /**
     * Ignores IS_HONGMI_TWOX_LC, which is kept separate and only joins in through IS_HONGMI below.
     */
    public static final boolean IS_HONGMI_TWOX = IS_HONGMI_TWOX_CU || IS_HONGMI_TWOX_CT ||
            IS_HONGMI_TWOX_CM || IS_HONGMI_TWOX_IN || IS_HONGMI_TWOX_SA || IS_HONGMI_TWOX_BR;
    public static final boolean IS_HONGMI_TWOX_LC = "lte26007".equals(DEVICE);
    public static final boolean IS_HONGMI_THREEX = "gucci".equals(DEVICE);
    public static final boolean IS_HONGMI_H3C_PRO = "omega".equals(DEVICE);
    /**
     * The three variants compare "persist.sys.modem" case-sensitively, so a value such as "CM"
     * matches none of them.
     */
    public static final boolean IS_HONGMI_THREEX_CM = IS_HONGMI_THREEX && "cm".equals(WLReflect.getSystemProperties("persist.sys.modem"));
    public static final boolean IS_HONGMI_THREEX_CU = IS_HONGMI_THREEX && "cu".equals(WLReflect.getSystemProperties("persist.sys.modem"));
    public static final boolean IS_HONGMI_THREEX_CT = IS_HONGMI_THREEX && "ct".equals(WLReflect.getSystemProperties("persist.sys.modem"));

    public static final boolean IS_G7A = "picasso".equals(DEVICE);
    public static final boolean IS_G7 = "begonia".equals(DEVICE);

    public static final boolean IS_HONGMI = IS_HONGMI_TWO || IS_HONGMI_THREE ||
            IS_HONGMI_TWOX || IS_HONGMI_THREE_LTE || IS_HONGMI_TWOX_LC || IS_HONGMI_TWOS_LTE_MTK || IS_HONGMI_THREEX;
    /**
     * Short-circuit evaluation means hasMsm8660Property, and its property read, only run when the
     * device is "mione" or "mione_plus".
     */
    public static final boolean IS_MIONE_CDMA = IS_MIONE && hasMsm8660Property();
    public static final boolean IS_MITWO_CDMA = IS_MITWO && "CDMA".equals(WLReflect.getSystemProperties("persist.radio.modem"));
    public static final boolean IS_MITHREE_CDMA = IS_MITHREE && "MI 3C".equals(MODEL);
    public static final boolean IS_MIFOUR_CDMA = IS_MIFOUR && "CDMA".equals(WLReflect.getSystemProperties("persist.radio.modem"));
    public static final boolean IS_MITWO_TDSCDMA = IS_MITWO && "TD".equals(WLReflect.getSystemProperties("persist.radio.modem"));
    public static final boolean IS_MITHREE_TDSCDMA = IS_MITHREE && "TD".equals(WLReflect.getSystemProperties("persist.radio.modem"));
    public static final boolean IS_MIFOUR_LTE_CM = IS_MIFOUR && "LTE-CMCC".equals(WLReflect.getSystemProperties("persist.radio.modem"));
    public static final boolean IS_MIFOUR_LTE_CU = IS_MIFOUR && "LTE-CU".equals(WLReflect.getSystemProperties("persist.radio.modem"));
    public static final boolean IS_MIFOUR_LTE_CT = IS_MIFOUR && "LTE-CT".equals(WLReflect.getSystemProperties("persist.radio.modem"));
    public static final boolean IS_MIFOUR_LTE_INDIA = IS_MIFOUR && "LTE-India".equals(WLReflect.getSystemProperties("persist.radio.modem"));
    public static final boolean IS_MIFOUR_LTE_SEASA = IS_MIFOUR && "LTE-SEAsa".equals(WLReflect.getSystemProperties("persist.radio.modem"));
    public static final boolean IS_HONGMI2_TDSCDMA = "HM2013022".equals(DEVICE);

    public static final boolean IS_A4 = "scorpio".equals(DEVICE);

    public static final boolean IS_C1 = "sagit".equals(DEVICE);

    /**
     * IS_MIFOUR_LTE_CT counts as CDMA here even though its modem string is "LTE-CT" rather than
     * "CDMA".
     */
    public static final boolean IS_CDMA = IS_MIONE_CDMA || IS_MITWO_CDMA ||
            IS_MITHREE_CDMA || IS_MIFOUR_CDMA || IS_MIFOUR_LTE_CT;
    public static final boolean IS_TDS_CDMA = IS_MITHREE_TDSCDMA || IS_HONGMI2_TDSCDMA || IS_MITWO_TDSCDMA;
    public static final boolean IS_CU_CUSTOMIZATION = "cu".equals(WLReflect.getSystemProperties("ro.carrier.name"));
    public static final boolean IS_CM_CUSTOMIZATION = "cm".equals(WLReflect.getSystemProperties("ro.carrier.name"));
    public static final boolean IS_CT_CUSTOMIZATION = "ct".equals(WLReflect.getSystemProperties("ro.carrier.name"));

    // Build Version
    private static final String REGULAR_EXPRESSION_FOR_DEVELOPMENT = "\\d+.\\d+.\\d+(-internal)?";
    private static final String REGULAR_EXPRESSION_FOR_STABLE = "([A-Z]{3}|[A-Z]{7})\\d+.\\d+";

    /**
     * String.matches needs the whole string to match, and the unescaped dots match any character;
     * for example "9.3.28" and "9.3.28-internal" match, while "9.3" does not.
     */
    public static final boolean IS_DEVELOPMENT_VERSION = !TextUtils.isEmpty(VERSION.INCREMENTAL) &&
            VERSION.INCREMENTAL.matches(REGULAR_EXPRESSION_FOR_DEVELOPMENT);

    /**
     * A "user" build counts as stable only when its incremental string did not match the
     * development pattern, so the two flags are never both true.
     */
    public static final boolean IS_STABLE_VERSION = "user".equals(TYPE) && !IS_DEVELOPMENT_VERSION;

    public static final boolean IS_OFFICIAL_VERSION = IS_DEVELOPMENT_VERSION || IS_STABLE_VERSION;

    /**
     * The empty default makes endsWith return false when the property is absent.
     */
    public static final boolean IS_ALPHA_BUILD = WLReflect.getSystemProperties("ro.product.mod_device", "").endsWith("_alpha");
    public static final boolean IS_CTA_BUILD = "1".equals(WLReflect.getSystemProperties("ro.miui.cta"));
    public static final boolean IS_CM_CUSTOMIZATION_TEST = "cm".equals(WLReflect.getSystemProperties("ro.cust.test"));
    public static final boolean IS_CU_CUSTOMIZATION_TEST = "cu".equals(WLReflect.getSystemProperties("ro.cust.test"));

    public static final boolean FEATURE_WHOLE_ANIM =
            WLReflect.getSystemPropertiesBoolean("ro.sys.ft_whole_anim", true);

    /**
     * True when HARDWARE starts with "qcom", or for any listed device, including every "cancro"
     * whatever its MODEL.
     */
    public static final boolean IS_QUALCOMM = HARDWARE.startsWith("qcom") || IS_MIONE || IS_MI1S || IS_MITWO || "cancro".equals(DEVICE) ||
            IS_MI2A || IS_MIFOUR || IS_MIFIVE || IS_HONGMI_TWO_A || IS_HONGMI_THREE_LTE;
    public static final boolean IS_NVIDIA = "pisces".equals(DEVICE) || IS_MIPAD;
    public static final boolean IS_MEDIATEK = HARDWARE.startsWith("mt") || "HM2013022".equals(DEVICE) || "HM2013023".equals(DEVICE) || IS_HONGMI_TWO_S || IS_HONGMI_TWOS_LTE_MTK || IS_HONGMI_THREE;
    public static final boolean IS_LEADCORE = HARDWARE.startsWith("leadcore") || IS_HONGMI_TWOX_LC;

    /**
     * Depends on the four chip flags above being initialized first; moving this line higher would
     * always yield null.
     */
    public static final String CHIP_ABBR = getChipAbbr();
    /**
     * These region flags are not final, so other code may reassign them after class load.
     */
    public static String REGION = WLReflect.getSystemProperties("ro.miui.region", "CN");
    public static boolean IS_TW_BUILD = checkRegion("TW");
    public static boolean IS_HK_BUILD = checkRegion("HK");
    public static boolean IS_SG_BUILD = checkRegion("SG");
    public static boolean IS_MY_BUILD = checkRegion("MY");
    public static boolean IS_PH_BUILD = checkRegion("PH");
    public static boolean IS_ID_BUILD = checkRegion("ID");
    public static boolean IS_IN_BUILD = checkRegion("IN");
    public static boolean IS_TH_BUILD = checkRegion("TH");
    /**
     * The empty default makes this false when "ro.product.mod_device" is absent.
     */
    public static final boolean IS_INTERNATIONAL_BUILD = WLReflect.getSystemProperties("ro.product.mod_device", "").endsWith("_global");
    /**
     * Relies on IS_N7 and IS_MIPAD, which must be initialized before this line.
     */
    public static final boolean IS_TABLET = isTablet();

    /**
     * Reads IS_INTERNATIONAL_BUILD, so it must stay below that field.
     */
    public static final String USERDATA_IMAGE_VERSION_CODE = getUserdataImageVersionCode();

    /**
     * The chip checks run in a fixed order, and the first true flag decides the result. A Qualcomm
     * "taurus" or "taurus_td" device matches the first branch but fails the inner test, which
     * skips every else-if and returns null; for example, DEVICE "taurus" sets IS_MITWO and so
     * IS_QUALCOMM, and the result is null rather than "qc".
     */
    public static String getChipAbbr() {
        if (IS_QUALCOMM) {
            if (!"taurus".equals(DEVICE) && !"taurus_td".equals(DEVICE)) {
                return "qc";
            }
        } else if (IS_NVIDIA) {
            return "nv";
        } else if (IS_MEDIATEK) {
            return "mt";
        } else if (IS_LEADCORE) {
            return "lc";
        }

        return null;
    }

    public static String getRegion() {
        return WLReflect.getSystemProperties("ro.miui.region");
    }

    /**
     * Reads the property again on each call, without the "CN" default used for REGION, and
     * compares ignoring case, so "tw" matches "TW".
     */
    public static boolean checkRegion(String countryCode) {
        return getRegion().equalsIgnoreCase(countryCode);
    }

    private static boolean hasMsm8660Property() {
        // "ro.soc.name" is either "msm8660" or the literal "unkown" on these devices
        String ro = WLReflect.getSystemProperties("ro.soc.name");

        return "msm8660".equals(ro) || "unkown".equals(ro);
    }

    /**
     * Two device flags short-circuit to true. Otherwise it converts the screen size to dp and
     * tests the shorter side against 600. For example, 1200x1920 px at density 2.0 gives 600x960
     * dp, rounded to 600, so the result is true, while 1080x1920 at 3.0 gives 360, so the result
     * is false.
     */
    private static boolean isTablet() {
        if ((IS_N7 || IS_MIPAD)) {
            return true;
        }

        DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
        // Uses the system display metrics, not an app context, because this runs during static
        // initialization when no Context is available.
        float screenWidth = dm.widthPixels / dm.density;
        float screenHeight = dm.heightPixels / dm.density;
        // Smallest screen side in dp, rounded
        int sWidth = (int) (Math.min(screenWidth, screenHeight) + 0.5f);
        return sWidth >= 600;
    }

    /**
     * For the same two devices it returns false without asking the PackageManager; otherwise the
     * result is whatever the package manager reports for the flash feature.
     */
    public static boolean hasCameraFlash(final Context context) {
        if (IS_N7 || IS_MIPAD) {
            return false;
        }

        return context.getPackageManager().hasSystemFeature("android.hardware.camera.flash");
    }

    /**
     * Mode of user interface: to distinct the common user and elderly user
     */
    public static final String USER_MODE = "persist.sys.user_mode";
    public static final int USER_MODE_NORMAL = 0;
    public static final int USER_MODE_ELDER = 1;

    /**
     * Falls back to USER_MODE_NORMAL (0) when the property is missing or not an integer value the
     * reader accepts.
     */
    public static int getUserMode() {
        return WLReflect.getSystemPropertiesInt(USER_MODE, USER_MODE_NORMAL);
    }

    /**
     * Writes the mode first and then asks PowerManager to reboot, so the new value is already
     * stored when the device restarts. PowerManager.reboot does not return if it succeeds, and the
     * caller needs the REBOOT permission. The value is stored as given and is not checked against
     * the two mode constants.
     */
    public static void setUserMode(Context context, int userMode) {
        WLReflect.setSystemProperties(USER_MODE, Integer.toString(userMode));

        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        pm.reboot(null);
    }

    /**
     * Only the default changes with the build type: "cn" for non-international builds and "hk" for
     * international ones, used only when "ro.miui.cust_variant" is unset.
     */
    public static String getCustVariant() {
        if (!IS_INTERNATIONAL_BUILD) {
            return WLReflect.getSystemProperties("ro.miui.cust_variant", "cn");
        } else {
            return WLReflect.getSystemProperties("ro.miui.cust_variant", "hk");
        }
    }

    /**
     * Returns "Unavailable" when the userdata version property is empty. Otherwise it joins the
     * version with a region tag and an optional underscored carrier. For example, version "8.1.1"
     * on a non-international build with carrier "cm" gives "8.1.1(cn_cm)", and with no carrier it
     * gives "8.1.1(cn)".
     */
    private static String getUserdataImageVersionCode() {
        final String version = WLReflect.getSystemProperties("ro.miui.userdata_version", "");
        final String EMPTY = "";
        final String UNAVAILABLE = "Unavailable";
        if (EMPTY.equals(version)) {
            return UNAVAILABLE;
        }

        final String REGION_INT = "global";
        final String REGION_MAINLAND = "cn";
        final String SIMPLE_REGION = IS_INTERNATIONAL_BUILD ? REGION_INT : REGION_MAINLAND;
        String carrier = WLReflect.getSystemProperties("ro.carrier.name", "");
        // The underscore is added only for a non-empty carrier, which keeps a stray "_" out of the
        // output.
        carrier = EMPTY.equals(carrier) ? carrier : "_" + carrier;
        return String.format("%s(%s%s)", version, SIMPLE_REGION, carrier);
    }

    /**
     * True only for the eight listed device flags; every other device reports no 8K support.
     */
    public static boolean isSupport8KVideo() {
        return (IS_F1 || IS_F11 || IS_F1X) ||
                (IS_J1_CMI || IS_J11_LMI || IS_J11_LMIIN || IS_J2_UMI) ||
                (IS_XIAOMI_SHARK_SKYWALKER);
    }

    /**
     * False only on "atom" devices; every other device, known or not, reports support.
     */
    public static boolean isSupport4KVideoQulity() {
        return !IS_J7A;
    }
}
