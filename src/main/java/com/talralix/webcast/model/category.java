/*
 * Category record that ORMLite stores and Jackson fills from JSON keys such as "CategoryID" and
 * "Name". inflate is a second path that copies the same keys, plus "ParentCategoryID", from a
 * generic map. An event refers to a category by id through the one-argument constructor.
 */
package com.talralix.webcast.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.j256.ormlite.field.DatabaseField;
import com.drabenex.model.AbstractDataModel;

import java.util.Map;

public class category extends AbstractDataModel {


    /**
     * The primary key comes from the data rather than being generated by the database.
     */
    @DatabaseField(id = true)
    @JsonProperty("CategoryID")
    private Integer category_id;

    @JsonProperty("Name")
    @DatabaseField
    private String name;

    @JsonProperty("Description")
    @DatabaseField
    private String description;

    @JsonProperty("Image")
    @DatabaseField
    private String image_url;

    @JsonProperty("DisplayOrder")
    @DatabaseField
    private Integer displayOrder;

    /**
     * Has no JSON mapping; only inflate sets it, from "ParentCategoryID".
     */
    @DatabaseField
    private Integer parent_category_id;

    /**
     * The extra_col fields are stored but are set by neither the JSON annotations nor inflate,
     * only by their setters.
     */
    @DatabaseField
    private Integer extra_col1;

    @DatabaseField
    private String extra_col2;

    @DatabaseField
    private Boolean extra_col3;

    public Integer getCategory_id() {
        return category_id;
    }

    public void setCategory_id(Integer category_id) {
        this.category_id = category_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }


    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        // does not change the stored description
    }

    public String getImage_url() {
        return image_url;
    }

    public void setImage_url(String image_url) {
        this.image_url = image_url;
    }

    public Integer getDisplayOrder() {
        return displayOrder;
    }

    public void setDisplayOrder(Integer displayOrder) {
        this.displayOrder = displayOrder;
    }

    public Integer getParent_category_id() {
        return parent_category_id;
    }

    public void setParent_category_id(Integer parent_category_id) {
        this.parent_category_id = parent_category_id;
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
     * Overwrites six fields from the map. A missing key leaves null, and a value of another
     * runtime type, such as a Long for an Integer field, makes the cast throw ClassCastException.
     * The extra columns keep their values.
     */
    @Override
    public void inflate(Map<String, Object> jsonObject) {
        this.name = (String) jsonObject.get("Name");
        this.image_url = (String) jsonObject.get("Image");
        this.displayOrder = (Integer) jsonObject.get("DisplayOrder");
        this.description = (String) jsonObject.get("Description");
        this.category_id = (Integer) jsonObject.get("CategoryID");
        this.parent_category_id = (Integer) jsonObject.get("ParentCategoryID");
    }


    public category() {
        // ORMLite needs a no-arg constructor
    }


    /**
     * Builds a reference that holds only the id, as event.inflate does for its foreign category.
     */
    public category(Integer cat_id) {
        this.category_id = cat_id;
    }


}
