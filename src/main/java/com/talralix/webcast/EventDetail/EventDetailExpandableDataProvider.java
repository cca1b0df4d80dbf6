/*
 * Keeps the in-memory list of satsang rows for one event and feeds it to an expandable list
 * adapter, reading first from the local database and falling back to a remote service. refreshData
 * queries the database. When a plain event view finds nothing, it shows a loader and calls
 * fetchSatsangsFromServer. A successful response is written to the database by AddingtoDB on a
 * worker thread, then read back ordered by displayOrder and passed to _populateInternal, which
 * replaces the shared satsangs list and notifies the adapter. setParentActivity and
 * addEventDetailAdapter should be called before refreshData, because the loader and clearList rely
 * on them.
 */
package com.talralix.webcast.EventDetail;

import android.database.DatabaseUtils;
import android.os.AsyncTask;
import android.widget.ExpandableListView;

import com.talralix.webcast.expand.ExpandableListAdapter;
import com.talralix.webcast.model.event;
import com.talralix.webcast.model.part_details;
import com.talralix.webcast.model.wbcst_satsang_list;
import com.talralix.webcast.model.wbcst_satsang_media_details;
import com.talralix.webcast.utils.AppProgressDialog;
import com.talralix.webcast.utils.Utils;
import com.drabenex.callback.RemoteServiceCallback;
import com.drabenex.dao.DatabaseDao;
import com.drabenex.dao.IDao;
import com.drabenex.dao.RemoteDao;
import com.drabenex.request.Parameters;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EventDetailExpandableDataProvider {
	private static EventDetailExpandableDataProvider instance;
	public static final Integer _DEFAULT_PAGE_SIZE = 10;
	public static String _CURRENT_POS="current_position";
	public static String _TOTAL_COUNT="total_count";
	private ExpandableListView mListView;
	private ExpandableListAdapter adapter;
	/**
	 * Holds the most recent server response, which AddingtoDB later reads on its worker thread.
	 */
	private List<wbcst_satsang_list> satsangLists; // Load data from url
	/**
	 * Rows read back from the database after a server response has been stored.
	 */
	private List<wbcst_satsang_list> satsangListsDb; // Load Data from Database Whenever Data is published to DB.
	private android.content.Context mContext;
	boolean isFromMenu=false;
	private android.app.Activity parentActivity;
	public android.app.Activity getParentActivity() {
		return parentActivity;
	}
	public void setParentActivity(android.app.Activity parentActivity) {
		this.parentActivity = parentActivity;
	}
	private int mPreviousTotal=0;
	public int getPreviousTotal() {
		return mPreviousTotal;
	}
	public void setPreviousTotal(int mPreviousTotal) {
		this.mPreviousTotal = mPreviousTotal;
	}
	/**
	 * Backing list read by getItemAt, getTotalCount and removeItemAt; it is cleared and refilled
	 * in place rather than replaced.
	 */
	private List<wbcst_satsang_list> satsangs=new ArrayList<wbcst_satsang_list>();
	
	
	public EventDetailExpandableDataProvider(android.content.Context context) {
		mContext = context;

	}

	public int getTotalCount() {
		return satsangs.size();

	}

	/**
	 * Returns null when the list is empty; on a non-empty list, an out-of-range position throws
	 * from ArrayList.get.
	 */
	public wbcst_satsang_list getItemAt(int position) {
		if(Utils.isNotEmpty(satsangs))
			return satsangs.get(position);
		return null;

	}
	/**
	 * Does not notify the adapter, so the caller must call refreshOnlyAdapter afterwards to keep
	 * the view in step.
	 */
	public wbcst_satsang_list removeItemAt(int position) {
		return satsangs.remove(position);

	}

	/**
	 * Needs an adapter to have been set, since notifyDataSetChanged is called without a null
	 * check.
	 */
	public void clearList() {
		satsangs.clear();
		adapter.notifyDataSetChanged();
	}

	

	public void refreshOnlyAdapter() {
		_refreshAdaptersInternal();
	}

	/**
	 * With isFav and isDownloads false and no cached rows, the server is queried behind a loader;
	 * with either flag true and no rows, the list is cleared. When rows exist they are shown at
	 * once, and when opened from the menu in plain mode the server is also queried so the stored
	 * rows get refreshed.
	 */
	public void refreshData(int event_id,boolean isFav,boolean isFromMenu,boolean isDownloads) {
		this.isFromMenu=isFromMenu;
		List<wbcst_satsang_list> satsangs=fetchSatsangsfromDB(event_id,isFav,isDownloads);
		
		if(Utils.isEmpty(satsangs)){
			if(isFav==false && isDownloads==false){
				try {
					// The loader title is the application label; if no parent activity is set, the
					// resulting exception is caught and the fetch still proceeds.
					AppProgressDialog.showLoader(getParentActivity(), getParentActivity().getString(getParentActivity().getApplicationInfo().labelRes), "Loading Event Details...", false);
				} catch (Exception e) {
				}
				fetchSatsangsFromServer(event_id);
			}
			else
				clearList();
		}
		else {
			_populateInternal(satsangs);
			 if(isFromMenu && isDownloads==false && isFav==false)
				 fetchSatsangsFromServer(event_id);

		}
		
	}
	
	/** Method to fetch Data from server **/
	private void fetchSatsangsFromServer(final int event_id){
		IDao<wbcst_satsang_list> mDao = new RemoteDao<wbcst_satsang_list>(mContext,
				wbcst_satsang_list.class);
		
		String baseUrl = "https://webcast.example/webcast/WebcastApp/GetEventsDetails_2.ashx?enableExternal=1";
		String url = Utils.formUrlByAddingUserNamePasswordDate(baseUrl,null,mContext);
		// The event id is sent as the prodid parameter after the URL that Utils builds.
		String baseUrl1 = url + "&prodid=" + event_id;
		
		Parameters params = new Parameters(baseUrl1, null, false);
		mDao.select(params, new RemoteServiceCallback() {

			@Override
			public void onSuccess(Object result, Object extra) {
				// The result is cast unchecked to a satsang list and kept in a field so the
				// background task can read it.
				satsangLists = (List<wbcst_satsang_list>) result;
				if (Utils.isNotEmpty(satsangLists)) {
					// The event id travels as a String because the task's parameter type is
					// String; onPostExecute parses it back to reload that event.
					new AddingtoDB().execute(Integer.toString(event_id));
				}else{
					// The loader is closed on an empty result and on error; otherwise AddingtoDB
					// closes it after reloading.
					AppProgressDialog.hideLoader();
				}
				
				
				
			}

			@Override
			public void onError(Object error) {
				 AppProgressDialog.hideLoader();
				
			}

			

		});
	}
	
	/** This method will insert data into database whenever data is fetched from server **/
	private void insertDataInDB(List<wbcst_satsang_list> dataList) {
		List<wbcst_satsang_media_details> mediaDetailsList;
		try {
			//Initialize Satsang Dao
			IDao<wbcst_satsang_list> mDao = new DatabaseDao<wbcst_satsang_list>(
					mContext.getApplicationContext(), wbcst_satsang_list.class);
			
			for (int i = 0; i < dataList.size(); i++) {
				// Inserting Satsang
				wbcst_satsang_list tempData = dataList.get(i);
				// Existing rows are updated through a raw UPDATE whose text values pass through
				// sqlLiteral; displayOrder and satsang_id are appended unquoted as numbers.
				if(Utils.satsangExistsInDb(mContext, tempData.getSatsang_id())){
					
					StringBuilder queryString = new StringBuilder();
					queryString.append("update wbcst_satsang_list set name=")
					   .append(sqlLiteral(tempData.getName())).append(" ,").append("start_date_time=").append(sqlLiteral(tempData.getStart_date_time())).append(" ,").append("duration=")
					   .append(sqlLiteral(tempData.getDuration())).append(" ,").append("audioWebcast=").append(sqlLiteral(tempData.getAudioWebcast())).append(" ,").append("audioDownload=")
					   .append(sqlLiteral(tempData.getAudioDownload())).append(" ,").append("videoWebcast=").append(sqlLiteral(tempData.getVideoWebcast())).append(" ,").append("videoDownload=")
					   .append(sqlLiteral(tempData.getVideoDownload())).append(" ,").append("hdVideoWebcast=").append(sqlLiteral(tempData.getHdVideoWebcast())).append(" ,").append("hdVideoDownload=")
					   .append(sqlLiteral(tempData.getHdVideoDownload())).append(" ,").append("pdfDownload=").append(sqlLiteral(tempData.getPdfDownload())).append(" ,").append("highResPdfDownload=")
					   .append(sqlLiteral(tempData.getHighResPdfDownload())).append(" ,").append("selfStudyKitURL=").append(sqlLiteral(tempData.getSelfStudyKitURL())).append(" ,").append("separatorFlag=")
					   .append(sqlLiteral(tempData.getSeparatorFlag())).append(" ,").append("date_slot=").append(sqlLiteral(tempData.getDate_slot())).append(" ,").append("WebcastAppEventName=")
					   .append(sqlLiteral(tempData.getWebcastAppEventName())).append(" ,").append("displayOrder=").append(tempData.getDisplayOrder()).append(" where satsang_id=").append(tempData.getSatsang_id());
					Map<Object,Object> map=new HashMap<Object,Object>();
					map.put("query", queryString);
					// DatabaseDao takes the raw SQL under the "query" key of the parameter map,
					// the same convention used for every query here.
					mDao.update(tempData, new Parameters(null, map, false), null);
					
				}
				else
					mDao.insert(tempData, null, null);
				mediaDetailsList = tempData.getMediaDetailsList();
				
				// Loop for media details list
				for(int j =0; j < mediaDetailsList.size() ; j++){
					wbcst_satsang_media_details media_details = mediaDetailsList.get(j);
					IDao<wbcst_satsang_media_details> mediaDao = new DatabaseDao<wbcst_satsang_media_details>(
							mContext.getApplicationContext(), wbcst_satsang_media_details.class);
					if(Utils.mediaExistsInDb(mContext, media_details.getMedia_id(),media_details.getSatsang().getSatsang_id())){
						
						// count is the stored no_parts value, read before the UPDATE below
						// overwrites it, and it drives the part sync.
						int count=0;
						StringBuilder queryString = new StringBuilder();
						queryString.append("Select * from wbcst_satsang_media_details where media_id="+media_details.getMedia_id()+" and satsang_id="+media_details.getSatsang().getSatsang_id());
						Map<Object,Object> map=new HashMap<Object,Object>();
						map.put("query", queryString);
						List<wbcst_satsang_media_details> media_detailsList=mediaDao.select(new Parameters(null, map, false),null);
						// get(0) relies on mediaExistsInDb having just confirmed that a matching
						// row exists.
						count=(media_detailsList.get(0).getNo_parts());
						queryString.setLength(0);
						queryString.append("update wbcst_satsang_media_details set media_type=")
						.append(sqlLiteral(media_details.getMedia_type())).append(" ,").append("no_parts=").append(media_details.getNo_parts()).append(" ,")
						   .append("file_size=").append(sqlLiteral(media_details.getFile_size())).append(" ")
						   .append(" where satsang_id=").append(tempData.getSatsang_id()).append(" and media_id=").append(media_details.getMedia_id());
				    
						map.put("query", queryString);
						mediaDao.update(media_details, new Parameters(null, map, false), null);
						//Inserting Parts
						List<part_details> partsDetails = media_details.getPartsList(mContext.getApplicationContext());
						if(Utils.isNotEmpty(partsDetails)){
							IDao<part_details> partDao = new DatabaseDao<part_details>(
									mContext.getApplicationContext(), part_details.class);
							//Inserting new parts
							if (partsDetails.size() > count) {
								// For example, with 3 parts stored and 5 received, subList(3, 5)
								// inserts only the two new parts.
								partDao.insert(partsDetails.subList(count, partsDetails.size()), null, null);
							} 
							else {//Removing partDetail if it is in DB and not in the List
								if (partsDetails.size() < count) {
								// For example, with 4 parts stored and 2 received, k runs 3 to 4
								// and deletes part_id 3 and 4, treating part ids as 1-based
								// positions.
								for(int k = partsDetails.size() + 1 ; k<=count ; k++){
									removepartDetail(media_details.getMedia_id(),k);
									
								}
							}
						 }
						}
					}
					else{
						// New media rows are inserted together with all of their parts.
						mediaDao.insert(media_details, null, null);
						List<part_details> partsDetails = media_details.getPartsList(mContext.getApplicationContext());
						if(Utils.isNotEmpty(partsDetails)){
							IDao<part_details> partDao = new DatabaseDao<part_details>(
									mContext.getApplicationContext(), part_details.class);
							partDao.insert(partsDetails, null, null);
						}
					}	
				}
			}

		} catch (Exception e) {
			// Any exception stops the remaining items; rows already written stay in the database.
			e.printStackTrace();
		}
	}
	
	/**
	 * String.valueOf turns null into the text "null", so a null field is stored as the quoted
	 * string 'null' rather than SQL NULL.
	 */
	private static String sqlLiteral(Object value) {
		return DatabaseUtils.sqlEscapeString(String.valueOf(value));
	}

	private void removepartDetail(Integer media_id, Integer part_id) {
		IDao<part_details> PdDao = new DatabaseDao<part_details>(
	
				mContext.getApplicationContext(), part_details.class);
		PdDao.delete("delete from part_details where media_id='"+media_id+"' AND part_id='"+part_id+"'",null);
		
	}
	/**
	 * The favourites branch filters on isFavorite=1. The downloads branch reads media rows with
	 * the listed download_status values and keeps each distinct satsang of this event, in media
	 * order. The default branch returns the event's satsangs ordered by displayOrder ascending.
	 */
	private List<wbcst_satsang_list> fetchSatsangsfromDB(int event_id,boolean isFav,boolean isDownloads) {
		List<wbcst_satsang_list> list=new ArrayList<wbcst_satsang_list>();
		IDao<wbcst_satsang_list> mDao = new DatabaseDao<wbcst_satsang_list>(
				mContext.getApplicationContext(), wbcst_satsang_list.class);
		StringBuilder queryString=new StringBuilder();
		Map<Object,Object> map=new HashMap<Object,Object>();
		if(isFav){
			queryString.append("Select * from wbcst_satsang_list where isFavorite=1 and event_id="+event_id);
		}
		else{
		
			if(isDownloads){//for Download List
				IDao<wbcst_satsang_media_details> mediaDao = new DatabaseDao<wbcst_satsang_media_details>(
						mContext.getApplicationContext(), wbcst_satsang_media_details.class);
				queryString.append("Select * from wbcst_satsang_media_details where download_status in (2,4,14) ");
				map.put("query", queryString);
				List<wbcst_satsang_media_details> mediaList=mediaDao.select(new Parameters(null, map, false),null);
				for(wbcst_satsang_media_details media:mediaList){
					wbcst_satsang_list satsang=media.getSatsang();
					if(satsang.getEvent().getEvent_id()==event_id &&  !isSatsangAdded(list, satsang))
						list.add(satsang);
				}
				return list;
			}
			else{//for event satsangs
				queryString.append("Select * from wbcst_satsang_list where event_id="+event_id+" order by displayOrder ASC");
			}
				
		}
		
		map.put("query", queryString);
		return mDao.select(new Parameters(null, map, false),null);
		
	}
	/**
	 * Does a linear scan comparing ids with equals, so building the downloads list is quadratic in
	 * the number of media rows.
	 */
	private boolean isSatsangAdded(List<wbcst_satsang_list> list,
			wbcst_satsang_list satsang) {
		for(wbcst_satsang_list satsang1:list){
			if(satsang1.getSatsang_id().equals(satsang.getSatsang_id()))
				return true;
		}
		return false;
	}
	private List<part_details> test(){
		IDao<part_details> mDao = new DatabaseDao<part_details>(
				mContext.getApplicationContext(), part_details.class);
		StringBuilder sqlString = new StringBuilder().
				append("Select * from part_details");
		Map<Object,Object> map=new HashMap<Object,Object>();
		map.put("query", sqlString);
		return mDao.select(new Parameters(null, map, false),null);
	}

	private void _populateInternal(List<wbcst_satsang_list> satsangs) {
		// Locks on event.class, so it also excludes any other code synchronizing on that class; a
		// null argument leaves the list unchanged but still refreshes the adapter.
		synchronized (event.class) {
			if (satsangs != null) {
				this.satsangs.clear();
				this.satsangs.addAll(satsangs);
				 
			}
			if (adapter != null) this._refreshAdaptersInternal();
		}

	}

	private void _refreshAdaptersInternal() {
		adapter.notifyDataSetChanged();
	}

	public void setExpandableListView(ExpandableListView expandableListView) {
		mListView=expandableListView;

	}
	/**
	 * Later refreshes notify only the adapter passed most recently.
	 */
	public void addEventDetailAdapter(ExpandableListAdapter eventDetailAdapter) {
		if(adapter!=null)
		 adapter=null;
		adapter=eventDetailAdapter;
	
	}
	
	/**Async Class To Add Data into DB **/
	private class AddingtoDB extends AsyncTask<String,Void,String>{
	    
	    @Override
	    protected void onPreExecute() {
	    }
	 
	    @Override
	    protected String doInBackground(String... params) {
	    	// Runs off the UI thread and writes whatever satsangLists holds when it runs.
	    	insertDataInDB(satsangLists);
	        // Returns the event id unchanged so onPostExecute knows which event to reload.
	        return params[0];
	       
	    }
	 
	    @Override
	    protected void onPostExecute(String result) {
	    	// Back on the UI thread, the plain event query is reloaded so the list reflects all
	    	// stored rows in displayOrder, including rows the server did not return.
	    	satsangListsDb = fetchSatsangsfromDB(Integer.parseInt(result),false,false);
	    	_populateInternal(satsangListsDb);
	    	AppProgressDialog.hideLoader();
	    }
	}

	
}
