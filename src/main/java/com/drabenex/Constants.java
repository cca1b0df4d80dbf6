package com.drabenex;

public final class Constants {

	/**
	 * Remote service url key.
	 */
	public static final String SERVER_URL_KEY = "com.rr.consultants.serverUrl";

	/** Main URL **/
	public static final String SERVER_URL = "http://203.0.113.10:8080/sample-app/apiD/android/";

	/** Login Request key **/
	public static final String LOGIN_KEY = "doAuth";

	/** Select Request key **/
	public static final String SELECT_KEY = "androidRetrieve.html";

	/** Update Request key **/
	public static final String UPDATE_KEY = "androidUpdate.html";

	/** Delete Request key **/
	public static final String DELETE_KEY = "androidDelete.html";

	/** Image upload request key **/
	public static final String IMAGE_UPLOAD_KEY = "uploadMultipleFiles";

	/** Authentication failure Response message **/
	public static final String AUTH_ERROR = "Authentication failed";

	/** Post Parameter Name USERNAME **/
	public static final String USERNAME = "username";

	/** Post Parameter Name PASSWORD **/
	public static final String PASSWORD = "password";

	/** Post Parameter Name QUERY **/
	public static final String QUERY = "query";

	/** Post Parameter Name UPDATE_SET **/
	public static final String UPDATE_SET = "updateSet";

	/** Post Parameter Name CACHE_MODE **/
	public static final String CACHE_MODE = "cacheMode";

	/** Post Parameter Name DRAWER_STATUS **/
	public static final String DRAWER_STATUS = "drawer_status";

	/** Post Parameter Name PERMISSION_UPDATE_TIME **/
	public static final String PERMISSION_UPDATE_TIME = "permission_update_time";

	/** TAG IMAGE_PATH **/
	public static final String FIELD_IMAGE_PATH = "Image Path";

	/** TAG DESCRIPTION **/
	public static final String FIELD_IMAGE_DESCRIPTION = "Image Caption";

	/** TAG IMAGE list **/
	public static final String FIELD_IMAGE_LIST = "Images";

	/** TAG NUMBER **/
	public static final String NUMBER_TAG = "number_tag";

	/** TAG NUMBER for Call Actions **/
	public static final String NUMBER_TAG_CALL = "number_tag_call";

	/** TAG NUMBER for Sms Actions **/
	public static final String NUMBER_TAG_SMS = "number_tag_sms";

	/** Contact last synced Time. **/
	public static final String CONTACT_SYNC_DATE_TIME = "contact_sync_date_time";

	/** Project last synced Time. **/
	public static final String PROJECT_SYNC_DATE_TIME = "project_sync_date_time";

	/** Property last synced Time. **/
	public static final String PROPERTY_SYNC_DATE_TIME = "property_sync_date_time";

	/** Enquiry last synced Time. **/
	public static final String ENQUIRY_SYNC_DATE_TIME = "enquiry_sync_date_time";
	/** DB Version Name. **/
	public static final String DB_VERSION_NAME = "db_version";
	/** DB Name. **/
	public static final String DATABASE_NAME = "db_name";

	public static final String QUERY_MODULE = "queryModule";
	public static final String REQUEST_TYPE = "requestType";
	public static final String PAGE_SIZE = "pageSize";
	public static final String CURRENT_PAGE = "currentPage";
	public static final String FILTERS_TO_SKIP = "filtersToSkip";
	public static final String CHECK_ACCESS = "checkAccess";

	public static final int DEFAULT_TIMEOUT_MS = 1000 * 60 * 3; // 3 minutes (in
																// milliseconds)
	public static final int DEFAULT_MAX_RETRIES = 0;
	public static final float DEFAULT_BACKOFF_MULT = 1f;
	public static final String TIMEOUT_ERROR_MESSAGE = "Timeout";
	public static final String GENERAL_TECHNICAL_ERROR = "Technical Error. Please contact support desk";

	public static final String LAST_UPDATED_ACTIVITY_DATE = "last_updated_activity_date";
	public static final String LAST_UPDATED_CONTACT_DATE = "last_updated_contact_date";
	public static final String LAST_UPDATED_ENQUIRY_DATE = "last_updated_enquiry_date";
	public static final String LAST_UPDATED_PROJECT_DATE = "last_updated_project_date";
	public static final String LAST_UPDATED_PROPERTY_DATE = "last_updated_property_date";
	public static final String LAST_UPDATED_DELETED_DATE = "last_updated_deleted_date";
	public static final String LAST_UPDATED_DELETED_DATE_CONTACT = "last_updated_deleted_date_co";
	public static final String LAST_UPDATED_DELETED_DATE_ENQUIRY = "last_updated_deleted_date_en";
	public static final String LAST_UPDATED_DELETED_DATE_PROJECT = "last_updated_deleted_date_pr";
	public static final String LAST_UPDATED_DELETED_DATE_PROPERTY = "last_updated_deleted_date_p";

	public static final String LAST_UPDATED_DELETED_DATE_LOCALITY = "last_updated_deleted_date_l";
	public static final String LAST_UPDT_LOCALITY = "LAST_UPDATED_DATE_LOCALITY";

	public static final String LAST_UPDATED_DELETED_DATE_CITY = "last_updated_deleted_date_ci";
	public static final String LAST_UPDT_CITY = "LAST_UPDATED_DATE_CITY";

	public static final String LAST_UPDATED_DELETED_DATE_AREA = "last_updated_deleted_date_a";
	public static final String LAST_UPDT_AREA = "LAST_UPDATED_DATE_AREA";

	public static final String LAST_UPDATED_DELETED_DATE_STATE = "last_updated_deleted_date_s";
	public static final String LAST_UPDT_STATE = "LAST_UPDATED_DATE_STATE";

	public static final String LAST_OFFLINE_DATE = "last_offline_date";

}
