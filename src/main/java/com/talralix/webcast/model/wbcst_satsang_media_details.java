/*
 * Maps one satsang media row stored through ORMLite and adds lookups over its part_details rows.
 * Annotated fields are columns, while url, partsList and downloadedParts have no annotation and so
 * live only in memory. getPartsList loads the parts once and keeps them in partsList, which
 * getDownloadedParts and getPartByPartId then read. getPartsListNew reloads that list and replaces
 * it. Every part query needs a Context and filters on media_id, so media_id should be set before
 * any of them runs.
 */
package com.talralix.webcast.model;

import android.content.Context;

import com.j256.ormlite.field.DatabaseField;
import com.talralix.webcast.utils.Utils;
import com.drabenex.dao.DatabaseDao;
import com.drabenex.dao.IDao;
import com.drabenex.model.AbstractDataModel;
import com.drabenex.request.Parameters;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class wbcst_satsang_media_details extends AbstractDataModel {


    /**
     * Assigned by the database on insert, so it stays null on a new object until the object is
     * saved.
     */
    @DatabaseField(generatedId = true)
    private Integer id;
    @DatabaseField
    private Integer media_id;
    @DatabaseField
    private String media_type;
    @DatabaseField
    private Integer no_parts;
    @DatabaseField
    private String av_flag;
    @DatabaseField
    private Integer webcast_flag;
    @DatabaseField
    private Integer download_flag;
    @DatabaseField
    private Integer resolution;
    @DatabaseField
    private String file_size;
    @DatabaseField
    private Integer play_status;
    @DatabaseField
    private Integer download_status;
    @DatabaseField
    private Integer percentage_completed;
    /**
     * ORMLite stores only the referenced row's id here. When this row is read, it loads the
     * referenced satsang row automatically, following nested foreign refreshes at most three
     * levels deep.
     */
    @DatabaseField(foreign = true, foreignAutoRefresh = true, maxForeignAutoRefreshLevel = 3)
    private wbcst_satsang_list satsang;

    /**
     * Not a column, so it must be set again after each read from the database; the download code
     * matches tasks against this value.
     */
    private String url;
    @DatabaseField
    private Integer extra_col1;
    @DatabaseField
    private String extra_col2;
    @DatabaseField
    private Boolean extra_col3;

    /**
     * In-memory cache of this media's parts, filled by the part lookups or by setPartsList.
     */
    private List<part_details> partsList;
    private int downloadedParts;

    /**
     * Counters and flags start at zero so a new row is saved with zeros rather than nulls.
     * media_id, media_type, no_parts, av_flag, file_size and the extra columns stay null.
     */
    public wbcst_satsang_media_details() {
        percentage_completed = 0;
        webcast_flag=0;
        download_flag=0;
        resolution=0;
        play_status=0;
        download_status=0;
        downloadedParts=0;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public Integer getMedia_id() {
        return media_id;
    }

    public void setMedia_id(Integer media_id) {
        this.media_id = media_id;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getMedia_type() {
        return media_type;
    }

    public void setMedia_type(String media_type) {
        this.media_type = media_type;
    }

    public Integer getNo_parts() {
        return no_parts;
    }

    public void setNo_parts(Integer no_parts) {
        this.no_parts = no_parts;
    }

    public Integer getPercentage_completed() {
        return percentage_completed;
    }

    public void setPercentage_completed(Integer percentage_completed) {
        this.percentage_completed = percentage_completed;
    }

    public String getAv_flag() {
        return av_flag;
    }

    public void setAv_flag(String av_flag) {
        this.av_flag = av_flag;
    }

    public Integer getWebcast_flag() {
        return webcast_flag;
    }

    public void setWebcast_flag(Integer webcast_flag) {
        this.webcast_flag = webcast_flag;
    }

    public Integer getDownload_flag() {
        return download_flag;
    }

    public void setDownload_flag(Integer download_flag) {
        this.download_flag = download_flag;
    }

    public Integer getResolution() {
        return resolution;
    }

    public void setResolution(Integer resolution) {
        this.resolution = resolution;
    }

    public String getFile_size() {
        return file_size;
    }

    public void setFile_size(String file_size) {
        this.file_size = file_size;
    }

    public Integer getPlay_status() {
        return play_status;
    }

    public void setPlay_status(Integer play_status) {
        this.play_status = play_status;
    }

    public Integer getDownload_status() {
        return download_status;
    }

    public void setDownload_status(Integer download_status) {
        this.download_status = download_status;
    }

    public wbcst_satsang_list getSatsang() {
        return satsang;
    }

    public void setSatsang(wbcst_satsang_list satsang) {
        this.satsang = satsang;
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
     * Queries only when Utils.isEmpty reports the cached list as empty. A list set by setPartsList
     * or loaded earlier is returned unchanged, even if the table has changed since.
     */
    public List<part_details> getPartsList(Context context) {
        if(Utils.isEmpty(partsList)) {
            IDao<part_details> baseDao = new DatabaseDao<>(context, part_details.class);
            StringBuilder query = new StringBuilder();
            // Grouping by part_id keeps one row per part, and rows come back in ascending part
            // order. With a null media id the text reads media_id=null, which in SQL matches no
            // row.
            query.append("Select * from part_details where media_id=" + getMedia_id() + " group by part_id order by part_id ASC ");
            final Map<Object, Object> params = new HashMap<>();
            params.put("query", query);
            final Parameters requestParameters = new Parameters(null, params, false);
            partsList = baseDao.select(requestParameters, null);
        }
        return partsList;
    }

    /**
     * Always runs the same query and overwrites the cache, so later getPartsList calls see this
     * fresh list.
     */
    public List<part_details> getPartsListNew(Context context) {
        IDao<part_details> baseDao = new DatabaseDao<>(context, part_details.class);
        StringBuilder query = new StringBuilder();
        query.append("Select * from part_details where media_id=" + getMedia_id() + " group by part_id order by part_id ASC ");
        final Map<Object, Object> params = new HashMap<>();
        params.put("query", query);
        final Parameters requestParameters = new Parameters(null, params, false);
        partsList = baseDao.select(requestParameters, null);
        return partsList;
    }

    public void setPartsList(List<part_details> partsList) {
        this.partsList = partsList;
    }

    /**
     * Recounted on every call from the cached parts, and the result is also stored in the
     * downloadedParts field.
     */
    public int getDownloadedParts(Context context) {
        downloadedParts=0;
        List<part_details> list=getPartsList(context);
        for (part_details partDetails: list) {
            // A part counts only if its downloaded flag is 1 and it has a local path. For three
            // parts with flags 1, 1 and 0, and paths on the first two, the count is 2.
            if(Utils.isNotEmpty(partDetails.getFlg_is_downloaded()) && partDetails.getFlg_is_downloaded()==1 && Utils.isNotEmpty(partDetails.getPath_to_localfile())){
                downloadedParts++;
            }
        }
        return downloadedParts;
    }

    public void setDownloadedParts(int downloadedParts) {
        this.downloadedParts = downloadedParts;
    }

    @Override
    public void inflate(Map<String, Object> fields) {
        super.inflate(fields);
    }

    /**
     * Linear search of the cached parts that returns the first part whose part_id equals partId,
     * or null if none does.
     */
    public part_details getPartByPartId(Context context, int partId){
        List<part_details> parts=getPartsList(context);
        for (part_details part:parts) {
            if(partId==part.getPart_id()){
                return part;
            }
        }
        return null;
    }
}
