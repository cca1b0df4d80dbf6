/*
 * Holds one user profile row that ORMLite stores, with one column for each @DatabaseField field.
 * The getters and setters read and write the fields directly, with no checks or conversions. The
 * inflate override only hands the JSON map to AbstractDataModel.inflate, so any mapping from JSON
 * to these fields happens in that base class. user_subscrption points to this type through a
 * foreign field, which reaches a profile by its profileId key.
 */
package com.talralix.webcast.model;

import com.j256.ormlite.field.DatabaseField;
import com.drabenex.model.AbstractDataModel;

import java.sql.Timestamp;
import java.util.Map;

public class user_profile extends AbstractDataModel{ 
	
	@DatabaseField
	private String createdByUsername;
	 
	public String getCreatedByUsername() {
		return createdByUsername;
	}
	public void setCreatedByUsername(String createdByUsername) {
		this.createdByUsername = createdByUsername;
	}
	/**
	 * Primary key: ORMLite finds and updates the row by profileId, and a foreign reference from
	 * user_subscrption stores this value.
	 */
	@DatabaseField(id= true)
	private Integer profileId;
	@DatabaseField
	private Integer get_involved_id;
	@DatabaseField
	private String deviceId;
	@DatabaseField
	private String device_name;
	@DatabaseField
	private String device_nick_name;
	@DatabaseField
	private String device_number;
	@DatabaseField
	private String device_os;
	/**
	 * Every new instance starts with isActive 1, so a profile saved without a call to setIsActive
	 * is stored with that value rather than null.
	 */
	@DatabaseField
	private Integer isActive= 1;
	/**
	 * date_added and date_updated are kept as plain text with no format check, while valid_until
	 * is a java.sql.Timestamp column.
	 */
	@DatabaseField
	private String date_added;
	@DatabaseField
	private String date_updated;
	@DatabaseField
	private Timestamp valid_until;
	@DatabaseField
	private String password;
	@DatabaseField  
	private String categoryDataInserted;
	@DatabaseField  
	private String eventDataInserted;
	@DatabaseField  
	private String name;
	@DatabaseField  
	private String email;
	@DatabaseField  
	private String image;
	@DatabaseField  
	private String openAuthId;
	@DatabaseField  
	private String mobileNo;
	

	public Integer getProfileId() {
		return profileId;
	}
	public void setProfileId(Integer profileId) {
		this.profileId = profileId;
	}
	public Integer getGet_involved_id() {
		return get_involved_id;
	}
	public void setGet_involved_id(Integer get_involved_id) {
		this.get_involved_id = get_involved_id;
	}
	public String getDeviceId() {
		return deviceId;
	}
	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}
	public String getDevice_name() {
		return device_name;
	}
	public void setDevice_name(String device_name) {
		this.device_name = device_name;
	}
	public String getDevice_nick_name() {
		return device_nick_name;
	}
	public void setDevice_nick_name(String device_nick_name) {
		this.device_nick_name = device_nick_name;
	}
	public String getDevice_number() {
		return device_number;
	}
	public void setDevice_number(String device_number) {
		this.device_number = device_number;
	}
	public String getDevice_os() {
		return device_os;
	}
	public void setDevice_os(String device_os) {
		this.device_os = device_os;
	}
	public Integer getIsActive() {
		return isActive;
	}
	public void setIsActive(Integer isActive) {
		this.isActive = isActive;
	}
	public String getDate_added() {
		return date_added;
	}
	public void setDate_added(String date_added) {
		this.date_added = date_added;
	}
	public String getDate_updated() {
		return date_updated;
	}
	public void setDate_updated(String date_updated) {
		this.date_updated = date_updated;
	}
	public Timestamp getValid_until() {
		return valid_until;
	}
	public void setValid_until(Timestamp valid_until) {
		this.valid_until = valid_until;
	}
	public String getPassword() {
		return password;
	}
	public void setPassword(String password) {
		this.password = password;
	}
	
	public String getCategoryDataInserted() {
		return categoryDataInserted;
	}
	public void setCategoryDataInserted(String categoryDataInserted) {
		this.categoryDataInserted = categoryDataInserted;
	}
	
	
	public String getEventDataInserted() {
		return eventDataInserted;
	}
	public void setEventDataInserted(String eventDataInserted) {
		this.eventDataInserted = eventDataInserted;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getEmail() {
		return email;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	public String getImage() {
		return image;
	}
	public void setImage(String image) {
		this.image = image;
	}
	public String getOpenAuthId() {
		return openAuthId;
	}
	public void setOpenAuthId(String openAuthId) {
		this.openAuthId = openAuthId;
	}
	public String getMobileNo() {
		return mobileNo;
	}
	public void setMobileNo(String mobileNo) {
		this.mobileNo = mobileNo;
	}
	/**
	 * Function to assign data from json object to model
	 */
	@Override
	public void inflate(Map<String, Object> jsonMap) {

		// Always call base
		super.inflate(jsonMap);
		
	}
	
}
