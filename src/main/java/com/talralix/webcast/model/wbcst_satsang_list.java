/*
 * Represents one listed entry that is filled from a JSON map and persisted with ORMLite. It
 * carries titles, dates, play and download values for each format, and links to an event and to
 * media details. inflate copies the map into the fields and builds one media-details object, with
 * numbered parts, for each media id present. It stores these in the non-persisted mediaDetailsList
 * and sets an event that holds only a product id. Once the row is read back from the database,
 * getMediaObjectByType and getMediaObjectByMediaId search the eager mediaDetails collection
 * instead. getDownloadFlagByType uses the same type strings that inflate assigns.
 */
package com.talralix.webcast.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.talralix.webcast.utils.Utils;
import com.drabenex.model.AbstractDataModel;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class wbcst_satsang_list extends AbstractDataModel{
	
	
	
	
	@DatabaseField
	private String selfStudyKitURL;

	@DatabaseField
	private Integer separatorFlag;

	/**
	 * pdfPageRead is a primitive int, so it starts at 0 and cannot hold null, unlike the Integer
	 * columns, and inflate never sets it.
	 */
	@DatabaseField
	private int pdfPageRead;

	public String getSelfStudyKitURL() {
		return selfStudyKitURL;
	}
	public void setSelfStudyKitURL(String selfStudyKitURL) {
		this.selfStudyKitURL = selfStudyKitURL;
	}
	
	public Integer getSeparatorFlag() {
		return separatorFlag;
	}
	public void setSeparatorFlag(Integer separatorFlag) {
		this.separatorFlag = separatorFlag;
	}
	public int getPdfPageRead() {
		return pdfPageRead;
	}
	public void setPdfPageRead(int pdfPageRead) {
		this.pdfPageRead = pdfPageRead;
	}
	
	/**
	 * Jackson maps the JSON name Productvariantid onto this field, and ORMLite uses it as the
	 * primary key, so each stored entry needs its own id.
	 */
	@JsonProperty("Productvariantid")
	@DatabaseField(id = true)
	Integer satsang_id;
	
	public Integer getSatsang_id() {
		return satsang_id;
	}
	public void setSatsang_id(Integer satsang_id) {
		this.satsang_id = satsang_id;
	}
	
	

	
	@JsonProperty("PDFDownload")
	@DatabaseField()
	private String pdfDownload;

	public String getPdfDownload() {
		return pdfDownload;
	}
	public void setPdfDownload(String pdfDownload) {
		this.pdfDownload = pdfDownload;
	}
	
	
	@JsonProperty("HighResPDFDownload")
	@DatabaseField()
	private String highResPdfDownload;
	
	public String getHighResPdfDownload() {
		return highResPdfDownload;
	}
	public void setHighResPdfDownload(String highResPdfDownload) {
		this.highResPdfDownload = highResPdfDownload;
	}
	
	@JsonProperty("Name")
	@DatabaseField
	private String name;
	
	/**
	 * Each read replaces every double quote with a space and writes the result back into name, so
	 * the field itself changes: a name such as He said "go" becomes He said  go .
	 */
	public String getName() {
		return name = name.replace('"',' ');
	}
	public void setName(String name) {
		this.name = name;
	}
	
	/**
	 * The JSON value EventVariantDate lands in start_date_time, while end_date_time has no JSON
	 * name and inflate leaves it unset.
	 */
	@JsonProperty("EventVariantDate")
	@DatabaseField
	private String start_date_time;
	@DatabaseField
	private String end_date_time;
	
	public String getStart_date_time() {
		return start_date_time;
	}
	public void setStart_date_time(String start_date_time) {
		this.start_date_time = start_date_time;
	}
	public String getEnd_date_time() {
		return end_date_time;
	}
	public void setEnd_date_time(String end_date_time) {
		this.end_date_time = end_date_time;
	}
	
	@JsonProperty("Topic")
	@DatabaseField
	private String description;
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	
	
	@JsonProperty("Duration")	
	@DatabaseField
	private String duration;
	public String getDuration() {
		return duration;
	}
	public void setDuration(String duration) {
		this.duration = duration;
	}
	
	@JsonProperty("AudioWebcast")
	@DatabaseField
	private String audioWebcast;
	public String getAudioWebcast() {
		return audioWebcast;
	}
	public void setAudioWebcast(String audioWebcast) {
		this.audioWebcast = audioWebcast;
	}
	
	@JsonProperty("AudioDownload")
	@DatabaseField
	private String audioDownload;
	public String getAudioDownload() {
		return audioDownload;
	}
	public void setAudioDownload(String audioDownload) {
		this.audioDownload = audioDownload;
	}
	
	@JsonProperty("VideoWebcast")
	@DatabaseField
	private String videoWebcast;
	public String getVideoWebcast() {
		return videoWebcast;
	}
	public void setVideoWebcast(String videoWebcast) {
		this.videoWebcast = videoWebcast;
	}
	
	@JsonProperty("VideoDownload")
	@DatabaseField
	private String videoDownload;
	public String getVideoDownload() {
		return videoDownload;
	}
	public void setVideoDownload(String videoDownload) {
		this.videoDownload = videoDownload;
	}
	
	
	@JsonProperty("HighResVideoWebcast")
	@DatabaseField
	private String hdVideoWebcast;
	public String getHdVideoWebcast() {
		return hdVideoWebcast;
	}
	public void setHdVideoWebcast(String hdVideoWebcast) {
		this.hdVideoWebcast = hdVideoWebcast;
	}
	
	
	@JsonProperty("HighResVideoDownload")
	@DatabaseField
	private String hdVideoDownload;
	public String getHdVideoDownload() {
		return hdVideoDownload;
	}
	public void setHdVideoDownload(String hdVideoDownload) {
		this.hdVideoDownload = hdVideoDownload;
	}
	
	@JsonProperty("DisplayOrder")
	@DatabaseField
	private Integer displayOrder;
	public Integer getDisplayOrder() {
		return displayOrder;
	}
	public void setDisplayOrder(Integer displayOrder) {
		this.displayOrder = displayOrder;
	}
	
	@JsonProperty("WebcastAppEventName")
	@DatabaseField
	private String WebcastAppEventName;
	public String getWebcastAppEventName() {
		return WebcastAppEventName;
	}
	public void setWebcastAppEventName(String webcastAppEventName) {
		WebcastAppEventName = webcastAppEventName;
	}
	
	@JsonProperty("ToDelete")
	private Integer toDelete;
	public Integer getToDelete() {
		return toDelete;
	}
	public void setToDelete(Integer toDelete) {
		this.toDelete = toDelete;
	}

	
	@DatabaseField
	private String date_slot;	
	
	public String getDate_slot() {
		return date_slot;
	}
	public void setDate_slot(String date_slot) {
		this.date_slot = date_slot;
	}
	
	@DatabaseField
	private Integer extra_col1;	
	@DatabaseField
	private String extra_col2;		
	@DatabaseField
	private Boolean extra_col3;
	
	
	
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
	 * ORMLite stores only the event's id in this row and, with auto refresh, loads the referenced
	 * event up to two levels deep when this row is read.
	 */
	@DatabaseField(foreign = true, foreignAutoRefresh = true, maxForeignAutoRefreshLevel=2)
	private event event;
	public event getEvent() {
		return event;
	}
	public void setEvent(event event) {
		this.event = event;
	}
	
	
	
	
	/**
	 * Eager foreign collection: when this row is queried, ORMLite fills it with the media-details
	 * rows that reference this entry, nesting eager loads up to two levels, and inflate never
	 * assigns it.
	 */
	@ForeignCollectionField(eager = true, maxEagerLevel = 2)
	private ForeignCollection<wbcst_satsang_media_details> mediaDetails;
	
	/**
	 * Not annotated, so this list is not persisted, and its media objects appear in mediaDetails
	 * only once they are stored as rows that reference this entry.
	 */
	private ArrayList<wbcst_satsang_media_details> mediaDetailsList;
	
	
	/**
	 * Returns a new ArrayList copy, so callers can change the result without touching the ORMLite
	 * collection, and it returns null when the collection was never loaded, as for an object built
	 * only by inflate.
	 */
	public List<wbcst_satsang_media_details> getMediaDetails() {
		return mediaDetails == null ? null : new ArrayList<wbcst_satsang_media_details>(mediaDetails);
	}
	public ArrayList<wbcst_satsang_media_details> getMediaDetailsList() {
		return mediaDetailsList;
	}
	public void setMediaDetailsList(ArrayList<wbcst_satsang_media_details> mediaDetailsList) {
		this.mediaDetailsList = mediaDetailsList;
	}
	
	
	
	@DatabaseField	
	private Integer isFavorite;	
	
	public Integer getIsFavorite() {
		return isFavorite;
	}
	public void setIsFavorite(Integer isFavorite) {
		this.isFavorite = isFavorite;
	}
	/**
	 * Function to assign data from json object to model
	 */
	@Override
	public void inflate(Map<String, Object> jsonMap) {

		// Do all the inflation here
		
		this.setSatsang_id ((Integer)jsonMap.get("Productvariantid"));
		// Each cast expects the map value to have exactly that Java type: a missing key gives
		// null, but a value of another type, such as a Long for an Integer field, throws
		// ClassCastException.
		this.setName ((String)jsonMap.get("Name"));
		this.setWebcastAppEventName((String)jsonMap.get("WebcastAppEventName"));
		this.setDisplayOrder((Integer)jsonMap.get("DisplayOrder"));	
		this.setDescription((String)jsonMap.get("Topic"));
		this.setStart_date_time((String)jsonMap.get("EventVariantDate"));
		this.setDuration((String)jsonMap.get("Duration"));		
		this.setAudioWebcast((String)jsonMap.get("AudioWebcast"));
		this.setAudioDownload((String)jsonMap.get("AudioDownload"));
		this.setVideoWebcast((String)jsonMap.get("VideoWebcast"));
		this.setVideoDownload((String)jsonMap.get("VideoDownload"));
		
		this.setHdVideoWebcast((String)jsonMap.get("HighResVideoWebcast"));
		this.setHdVideoDownload((String)jsonMap.get("HighResVideoDownload"));
		this.setToDelete((Integer)jsonMap.get("ToDelete"));
		
		this.setSelfStudyKitURL((String)jsonMap.get("SelfStudyKitURL"));
		this.setSeparatorFlag((Integer)jsonMap.get("SeparatorFlag"));
		this.setDate_slot((String)jsonMap.get("Date_Slot"));
		
		this.setPdfDownload((String)jsonMap.get("PDFDownload"));
		this.setHighResPdfDownload((String)jsonMap.get("HighResPDFDownload"));
		
		
		// These variables are reused by the five media blocks below, and each block assigns fresh
		// objects before using them.
		wbcst_satsang_media_details mediaObj;
		part_details partObj;
		List<part_details> partsList;
		ArrayList<wbcst_satsang_media_details> wbcst_satsang_media_details_list = new ArrayList<wbcst_satsang_media_details>();
		
		// Runs only when Utils.isNotEmpty accepts the media id, then builds a media object with a
		// fixed type string, links it back to this entry and adds one part per file; for example,
		// AudioMediaID 42 with AudioFileCount 3 gives parts 1, 2 and 3, each carrying media id 42.
		if(Utils.isNotEmpty(jsonMap.get("AudioMediaID"))){
		mediaObj = new wbcst_satsang_media_details();
		mediaObj.setMedia_id((Integer)jsonMap.get("AudioMediaID"));	
		mediaObj.setMedia_type("audio");
		mediaObj.setNo_parts((Integer)jsonMap.get("AudioFileCount"));
		mediaObj.setFile_size((String)jsonMap.get("AudioFileSize"));		
		mediaObj.setSatsang(this);
		
		partsList = new ArrayList<part_details>();
		// Part ids start at 1 and run up to and including the file count, so a count of 0 leaves
		// the parts list empty.
		for(int i=1;i<=mediaObj.getNo_parts();i++){
			partObj = new part_details();			
			partObj.setPart_id(i);
			partObj.setMedia_id(mediaObj.getMedia_id());
			partsList.add(partObj);
		}
		mediaObj.setPartsList(partsList);		
		wbcst_satsang_media_details_list.add(mediaObj);
		}
		
		// Same steps for the video id, with type string "video" and the VideoFileCount and
		// VideoFileSize keys.
		if(Utils.isNotEmpty(jsonMap.get("VideoMediaID"))){
		mediaObj = new wbcst_satsang_media_details();
		mediaObj.setMedia_id((Integer)jsonMap.get("VideoMediaID"));	
		mediaObj.setMedia_type("video");
		mediaObj.setNo_parts((Integer)jsonMap.get("VideoFileCount"));
		mediaObj.setFile_size((String)jsonMap.get("VideoFileSize"));		
		mediaObj.setSatsang(this);
		
		partsList = new ArrayList<part_details>();
		for(int i=1;i<=mediaObj.getNo_parts();i++){
			partObj = new part_details();			
			partObj.setPart_id(i);
			partObj.setMedia_id(mediaObj.getMedia_id());
			partsList.add(partObj);
		}
		mediaObj.setPartsList(partsList);		
		wbcst_satsang_media_details_list.add(mediaObj);
		}
		
		// Same steps for the high-resolution video id, with type string "hdvideo", which
		// getDownloadFlagByType also matches.
		if(Utils.isNotEmpty(jsonMap.get("HighResVideoMediaID"))){
		mediaObj = new wbcst_satsang_media_details();
		mediaObj.setMedia_id((Integer)jsonMap.get("HighResVideoMediaID"));	
		mediaObj.setMedia_type("hdvideo");
		mediaObj.setNo_parts((Integer)jsonMap.get("HighResVideoFileCount"));
		mediaObj.setFile_size((String)jsonMap.get("HighResVideoFileSize"));		
		mediaObj.setSatsang(this);
		
		partsList = new ArrayList<part_details>();
		for(int i=1;i<=mediaObj.getNo_parts();i++){
			partObj = new part_details();			
			partObj.setPart_id(i);
			partObj.setMedia_id(mediaObj.getMedia_id());
			partsList.add(partObj);
		}
		mediaObj.setPartsList(partsList);		
		wbcst_satsang_media_details_list.add(mediaObj);
		}
		
		// Same steps for the PDF id, with type string "pdf".
		if(Utils.isNotEmpty(jsonMap.get("PDFMediaID"))){
		mediaObj = new wbcst_satsang_media_details();
		mediaObj.setMedia_id((Integer)jsonMap.get("PDFMediaID"));	
		mediaObj.setMedia_type("pdf");
		mediaObj.setNo_parts((Integer)jsonMap.get("PDFFileCount"));
		mediaObj.setFile_size((String)jsonMap.get("PDFFileSize"));		
		mediaObj.setSatsang(this);
		
		partsList = new ArrayList<part_details>();
		for(int i=1;i<=mediaObj.getNo_parts();i++){
			partObj = new part_details();			
			partObj.setPart_id(i);
			partObj.setMedia_id(mediaObj.getMedia_id());
			partsList.add(partObj);
		}
		mediaObj.setPartsList(partsList);		
		wbcst_satsang_media_details_list.add(mediaObj);
		}
		// Same steps for the high-resolution PDF id, with type string "hirespdf".
		if(Utils.isNotEmpty(jsonMap.get("HighResPDFMediaID"))){
			mediaObj = new wbcst_satsang_media_details();
			mediaObj.setMedia_id((Integer)jsonMap.get("HighResPDFMediaID"));	
			mediaObj.setMedia_type("hirespdf");
			mediaObj.setNo_parts((Integer)jsonMap.get("HighResPDFFileCount"));
			mediaObj.setFile_size((String)jsonMap.get("HighResPDFFileSize"));		
			mediaObj.setSatsang(this);
			
			partsList = new ArrayList<part_details>();
			for(int i=1;i<=mediaObj.getNo_parts();i++){
				partObj = new part_details();			
				partObj.setPart_id(i);
				partObj.setMedia_id(mediaObj.getMedia_id());
				partsList.add(partObj);
			}
			mediaObj.setPartsList(partsList);		
			wbcst_satsang_media_details_list.add(mediaObj);
			}
		
		// The list keeps the order audio, video, hdvideo, pdf, hirespdf, skips types whose id is
		// absent, and is empty when no id is present.
		this.setMediaDetailsList(wbcst_satsang_media_details_list);
		
		// The new event holds only the id from ProductID, which is the value the foreign field
		// stores, and its other fields stay unset until a database read refreshes it.
		event eventObj = new event();
		eventObj.setEvent_id((Integer) jsonMap.get("ProductID"));
		this.setEvent(eventObj);
		
	}
	
	/**
	 * Searches the ORMLite collection, so it finds media only after this row is loaded from the
	 * database. Returns null when no media of this type is in the collection.
	 */
	public wbcst_satsang_media_details getMediaObjectByType(String MediaType){		
		wbcst_satsang_media_details mObj = null;
		// Returns the first object in collection order whose type equals the argument exactly, so
		// the match is case-sensitive.
		for(Iterator<wbcst_satsang_media_details> iterator = this.getMediaDetails().iterator(); iterator.hasNext();) {
			mObj = iterator.next();
			if(mObj.getMedia_type().equals(MediaType))
				return mObj;
		}
		return null;
	}
	
	/**
	 * Compares each Integer media id with the boxed int argument using equals and returns the
	 * first match, which also depends on the row having been read from the database.
	 */
	public wbcst_satsang_media_details getMediaObjectByMediaId(int mediaId){		
		wbcst_satsang_media_details mObj = null;
		for(Iterator<wbcst_satsang_media_details> iterator = this.getMediaDetails().iterator(); iterator.hasNext();) {
			mObj = iterator.next();
			if(mObj.getMedia_id().equals(mediaId))
				return mObj;
		}
		return null;
	} 
	
	/**
	 * For audio, video and hdvideo, mode "play" picks the webcast value and any other mode picks
	 * the download value, so ("hdvideo", "download") returns hdVideoDownload, and a type not
	 * listed returns null.
	 */
	public String getDownloadFlagByType(String MediaType, String mode) {		
		String flag = null;
        switch (MediaType) {

        case "audio":
                flag = mode.equals("play") ?
    					this.getAudioWebcast() : this.getAudioDownload();
                break;

        case "video":
                flag = mode.equals("play") ?
    					this.getVideoWebcast() : this.getVideoDownload();
                break;
                
        case "hdvideo":
            flag = mode.equals("play") ?
					this.getHdVideoWebcast() : this.getHdVideoDownload();
            break;
            
		// PDF types have only a download value, so mode is not consulted here.
		case "pdf":
			flag = this.getPdfDownload();
	        break;
	        
		case "hirespdf":
			flag = this.getHighResPdfDownload();
	        break;

        }       
		return flag;
	}
	
}
