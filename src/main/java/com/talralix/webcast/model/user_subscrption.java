/*
 * Persists one subscription row keyed by subscription_id, holding a scratch code and a link to a
 * user_profile.
 */
package com.talralix.webcast.model;

import com.j256.ormlite.field.DatabaseField;
import com.drabenex.model.AbstractDataModel;

public class user_subscrption extends AbstractDataModel{
	@DatabaseField(id=true)
	private Integer subscription_id;
	@DatabaseField  
	private String scratch_code;
	/**
	 * ORMLite stores only the profile's id in this row and, because of auto refresh, loads the
	 * full user_profile whenever a subscription is read.
	 */
	@DatabaseField(foreign = true, foreignAutoRefresh = true)
	private user_profile profile;
	
	
	public Integer getSubscription_id() {
		return subscription_id;
	}
	public void setSubscription_id(Integer subscription_id) {
		this.subscription_id = subscription_id;
	}
	public String getScratch_code() {
		return scratch_code;
	}
	public void setScratch_code(String scratch_code) {
		this.scratch_code = scratch_code;
	}
	public user_profile getProfile() {
		return profile;
	}
	public void setProfile(user_profile profile) {
		this.profile = profile;
	}
	
	
	
}
