/*
 * Event record keyed by "ProductID" that ORMLite stores with a foreign link to its category.
 * Jackson fills the annotated fields and ignores unknown keys, while inflate reads a larger key
 * set from a map, including the per-kind counts and "CategoryID". After inflate the category is a
 * stub holding only its id. ORMLite saves that id as the foreign column and, through
 * foreignAutoRefresh, loads the full category row when an event is read.
 */
package com.talralix.webcast.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.j256.ormlite.field.DatabaseField;
import com.drabenex.model.AbstractDataModel;

import java.util.Map;

/**
 * Without this setting, Jackson by default fails on any JSON key that has no matching property.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class event extends AbstractDataModel {


    @DatabaseField(id = true)
    @JsonProperty("ProductID")
    private Integer event_id;

    @JsonProperty("Name")
    @DatabaseField
    private String name;

    @DatabaseField
    private String WebcastAppProductName;

    @JsonProperty("Image")
    @DatabaseField
    private String image_url;

    @JsonProperty("EventDate")
    @DatabaseField
    private String start_date_time;

    @DatabaseField
    private Integer ShowOnHomePage;

    /**
     * The four count fields have no accessors in this class; inflate is what writes them.
     */
    @DatabaseField
    private Integer BhaktiCount;

    @DatabaseField
    private Integer SpecialEventCount;

    @DatabaseField
    private Integer PravachanCount;

    @DatabaseField
    private Integer RevisionSessionCount;


    /**
     * inflate leaves this field untouched, and no setter for it exists here.
     */
    @DatabaseField
    private String end_date_time;

    /**
     * Stored as the category's id column. foreignAutoRefresh makes ORMLite query the category
     * table to fill the other category fields whenever an event is loaded, which costs one extra
     * query per event.
     */
    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    private category category;

    @DatabaseField
    private String description;

    @DatabaseField
    private Integer extra_col1;

    @DatabaseField
    private String extra_col2;

    @DatabaseField
    private Boolean extra_col3;

    @DatabaseField
    private Integer displayOrder;

    public event() {
        // ORMLite needs a no-arg constructor
    }


    public Integer getEvent_id() {
        return event_id;
    }

    public void setEvent_id(Integer event_id) {
        this.event_id = event_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImage_url() {
        return image_url;
    }

    public void setImage_url(String image_url) {
        this.image_url = image_url;
    }

    public String getStart_date_time() {
        return start_date_time;
    }

    public void setStart_date_time(String start_date_time) {
        this.start_date_time = start_date_time;
    }

    public String getWebcastAppProductName() {
        return WebcastAppProductName;
    }

    public void setWebcastAppProductName(String webcastAppProductName) {
        WebcastAppProductName = webcastAppProductName;
    }

    public Integer getShowOnHomePage() {
        return ShowOnHomePage;
    }

    public void setShowOnHomePage(Integer showOnHomePage) {
        ShowOnHomePage = showOnHomePage;
    }


    public Integer getDisplayOrder() {
        return displayOrder;
    }

    public void setDisplayOrder(Integer displayOrder) {
        this.displayOrder = displayOrder;
    }

    public com.talralix.webcast.model.category getCategory() {
        return category;
    }

    public void setCategory(com.talralix.webcast.model.category category) {
        this.category = category;
    }


    public Integer getExtra_col1() {
        return extra_col1;
    }

    public void setExtra_col1(Integer extra_col1) {
        this.extra_col1 = extra_col1;
    }

    public String getExtra_col2() {
        return extra_col2;
    }

    public void setExtra_col2(String extra_col2) {
        this.extra_col2 = extra_col2;
    }

    public Boolean isExtra_col3() {
        return extra_col3;
    }

    public void setExtra_col3(Boolean extra_col3) {
        this.extra_col3 = extra_col3;
    }

    /**
     * Copies each key with a cast, so a missing key yields null and a value of another runtime
     * type throws ClassCastException. end_date_time and the extra columns keep their values.
     */
    @Override
    public void inflate(Map<String, Object> jsonObject) {

        this.event_id = (Integer) jsonObject.get("ProductID");
        this.name = (String) jsonObject.get("Name");
        this.WebcastAppProductName = (String) jsonObject.get("WebcastAppProductName");
        this.image_url = (String) jsonObject.get("Image");
        this.start_date_time = (String) jsonObject.get("EventDate");
        this.ShowOnHomePage = (Integer) jsonObject.get("ShowOnHomePage");
        this.displayOrder = (Integer) jsonObject.get("DisplayOrder");
        // Only the id is known here, so the category's name and other fields stay null in memory
        // until the event is read back through ORMLite. A missing CategoryID still yields a
        // category object, just with a null id.
        this.category = new category((Integer) jsonObject.get("CategoryID"));
        // Always a single space, whatever the map holds, so description is never null after
        // inflate.
        this.description = " ";
        this.PravachanCount = (Integer) jsonObject.get("PravachanCount");
        this.BhaktiCount = (Integer) jsonObject.get("BhaktiCount");
        this.SpecialEventCount = (Integer) jsonObject.get("SpecialEventCount");
        this.RevisionSessionCount = (Integer) jsonObject.get("RevisionSessionCount");

    }

}
