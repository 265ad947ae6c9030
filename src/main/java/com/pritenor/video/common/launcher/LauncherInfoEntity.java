/*
 * Holds one primary link target and a list of additional link entities as a serializable pair.
 * LauncherInfoSaveUtil stores it as JSON, and LauncherIntentService rebuilds it from JSON with
 * Gson.
 */
package com.pritenor.video.common.launcher;

import com.pritenor.video.common.model.LinkEntity;

import java.io.Serializable;
import java.util.List;

public class LauncherInfoEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    private LinkEntity target;

    /**
     * Can be null. The constructor and setter keep the given list reference as it is.
     */
    private List<LinkEntity> targetAddition;

    public LauncherInfoEntity(LinkEntity target, List<LinkEntity> targetAddition) {
        this.target = target;
        this.targetAddition = targetAddition;
    }

    public LinkEntity getTarget() {
        return target;
    }

    public void setTarget(LinkEntity target) {
        this.target = target;
    }

    public List<LinkEntity> getTargetAddition() {
        return targetAddition;
    }

    public void setTargetAddition(List<LinkEntity> targetAddition) {
        this.targetAddition = targetAddition;
    }
}
