/*
 * Mutable record of one report with chainable setters; setTarget and setTargetAddition also parse
 * raw strings into LinkEntity objects that StatisticsUtils2 dispatches on, and params gathers
 * key/value pairs that StatisticsUtils2 extends with at, from_ref and from_page before sending.
 */
package com.pritenor.video.framework.statistics;

import com.pritenor.video.common.model.LinkEntity;
import com.pritenor.video.framework.entity.BaseEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @description：埋点数据结构
 */
public class StatisticsEntity {

    /**
     * One StatisticsClient TYPE_ bit, overwritten by each StatisticsUtils2 report method.
     */
    private int type;
    /**
     * 埋点原始数据包含主机host等信息
     */
    private String target;
    private List<String> targetAddition;
    /**
     * 根据target解析后的对象
     */
    private LinkEntity link;
    /**
     * One LinkEntity per targetAddition string, in the same order; StatisticsUtils2 routes each
     * one to the client registered for its host.
     */
    private List<LinkEntity> linkList;
    private String formPage;
    private String formRef;
    private BaseEntity entity;
    /**
     * 外部对象的key
     */
    private String eventKey;

    /**
     * Starts as an empty map; setParams swaps in the caller's map, so passing null there makes
     * append and remove throw NullPointerException.
     */
    private Map<String, String> params = new HashMap<>();

    public int getType() {
        return type;
    }

    public StatisticsEntity setType(int type) {
        this.type = type;
        return this;
    }


    public StatisticsEntity setTarget(String target) {
        this.target = target;
        // Every call replaces link with a fresh parse, which keeps it in step with target.
        link = new LinkEntity(target);
        return this;
    }

    public StatisticsEntity setTargetAddition(List<String> target) {
        targetAddition = target;
        // Always a new list: setTargetAddition(null) leaves linkList empty rather than null, and
        // two strings give two LinkEntity objects.
        linkList = new ArrayList<>();
        if (null != target) {
            for (String item : target) {
                linkList.add(new LinkEntity(item));
            }
        }
        return this;
    }

    public LinkEntity getLink() {
        return link;
    }

    public List<LinkEntity> getLinkList() {
        return linkList;
    }

    public String getFormPage() {
        return formPage;
    }

    public StatisticsEntity setFormPage(String formPage) {
        this.formPage = formPage;
        return this;
    }

    public String getFormRef() {
        return formRef;
    }

    public StatisticsEntity setFormRef(String formRef) {
        this.formRef = formRef;
        return this;
    }

    public BaseEntity getEntity() {
        return entity;
    }

    public StatisticsEntity setEntity(BaseEntity entity) {
        this.entity = entity;
        return this;
    }

    public String getEventKey() {
        return eventKey;
    }

    public StatisticsEntity setEventKey(String eventKey) {
        this.eventKey = eventKey;
        return this;
    }

    public Map<String, String> getParams() {
        return params;
    }

    public StatisticsEntity setParams(Map<String, String> params) {
        this.params = params;
        return this;
    }

    /**
     * put replaces an earlier value under the same key, which is how StatisticsUtils2 refreshes at
     * on each send.
     */
    public StatisticsEntity append(String key, String value) {
        params.put(key, value);
        return this;
    }

    public void remove(String key) {
        params.remove(key);
    }


    @Override
    public String toString() {
        return "type=" + type + "\n"
                + "target=" + target + "\n"
                + "targetAddition=" + targetAddition + "\n"
                + "link=" + link + "\n"
                + "linkList=" + linkList + "\n"
                + "formPage=" + formPage + "\n"
                + "formRef=" + formRef + "\n"
                + "entity=" + entity + "\n"
                + "eventKey=" + eventKey + "\n"
                + "params=" + params + "\n";
    }

    /**
     * Does nothing on a null or empty map.
     */
    public void clearParams() {
        if (null != params && params.size() > 0) {
            params.clear();
        }
    }
}
