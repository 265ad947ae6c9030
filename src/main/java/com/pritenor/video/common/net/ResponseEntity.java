package com.pritenor.video.common.net;

import com.pritenor.video.framework.entity.BaseEntity;

/**
 * The envelope every server answer carries: result 1 is success (see Constant.ResponseResult),
 * msg and errMsg explain any other result.
 */
public class ResponseEntity extends BaseEntity {
    private int result;
    private String msg;
    private String errMsg;
    private int playInlineType;

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getErrMsg() {
        return errMsg;
    }

    /**
     * The page's "full_play": above 0 its videos play inline in the list.
     */
    public int getInlinePlayType() {
        return playInlineType;
    }

    public void setPlayInlineType(int playInlineType) {
        this.playInlineType = playInlineType;
    }

    public boolean isPlayInline() {
        return playInlineType > 0;
    }
}
