/*
 * Database row that links a part_id and a media_id to a name, file size, local file path, pause
 * time and an integer downloaded flag. It is kept by ORMLite only: it has no JSON mapping, and its
 * inflate adds nothing to the base class, so values arrive through the setters.
 */
package com.talralix.webcast.model;

import com.j256.ormlite.field.DatabaseField;
import com.drabenex.model.AbstractDataModel;

import java.util.Map;

public class part_details extends AbstractDataModel {

    /**
     * Generated by the database: leave it null for a new row and ORMLite fills it in after insert,
     * so part_id is a separate value and not the key.
     */
    @DatabaseField(generatedId = true)
    private Integer id;

    @DatabaseField
    private Integer part_id;

    @DatabaseField
    private Integer media_id;

    @DatabaseField
    private String name;


    @DatabaseField
    private Integer file_size;

    @DatabaseField
    private String path_to_localfile;

    @DatabaseField
    private Integer pause_time;

    /**
     * An Integer rather than a Boolean, and null until a setter assigns it.
     */
    @DatabaseField
    private Integer flg_is_downloaded;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getPart_id() {
        return part_id;
    }

    public void setPart_id(Integer part_id) {
        this.part_id = part_id;
    }



    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getFile_size() {
        return file_size;
    }

    public void setFile_size(Integer file_size) {
        this.file_size = file_size;
    }

    public String getPath_to_localfile() {
        return path_to_localfile;
    }

    public void setPath_to_localfile(String path_to_localfile) {
        this.path_to_localfile = path_to_localfile;
    }

    public Integer getPause_time() {
        return pause_time;
    }

    public void setPause_time(Integer pause_time) {
        this.pause_time = pause_time;
    }

    public Integer getFlg_is_downloaded() {
        return flg_is_downloaded;
    }

    public void setFlg_is_downloaded(Integer flg_is_downloaded) {
        this.flg_is_downloaded = flg_is_downloaded;
    }

    public Integer getMedia_id() {
        return media_id;
    }

    public void setMedia_id(Integer media_id) {
        this.media_id = media_id;
    }

    /**
     * Delegates entirely to AbstractDataModel, so whatever the base class does is all this model
     * gets from a map.
     */
    @Override
    public void inflate(Map<String, Object> jsonObject) {
        super.inflate(jsonObject);
    }
}
