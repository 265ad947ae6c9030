/*
 * Converts between the account Type enum and its int codes: WX, QQ and MI map to 4, 5 and 6. Any
 * other input, including a null Type or an unknown code, falls back to TOKEN with code 0.
 */
package com.pritenor.video.common.account;

public class AccountTypeContans {
    private static final int TYPE_TOKEN = 0;
    private static final int TYPE_WX = 4;
    private static final int TYPE_QQ = 5;
    private static final int TYPE_MI = 6;

    public static int parseType2Int(Type type) {
        if (type == Type.WX) {
            return TYPE_WX;
        }
        if (type == Type.QQ) {
            return TYPE_QQ;
        }
        if (type == Type.MI) {
            return TYPE_MI;
        }
        return TYPE_TOKEN;
    }

    /**
     * Inverts parseType2Int for all four enum values.
     */
    public static Type getType(int type) {
        switch (type) {
            case TYPE_WX:
                return Type.WX;
            case TYPE_QQ:
                return Type.QQ;
            case TYPE_MI:
                return Type.MI;
            default:
                return Type.TOKEN;
        }
    }


    public enum Type {
        WX,
        QQ,
        MI,
        TOKEN,
    }
}
