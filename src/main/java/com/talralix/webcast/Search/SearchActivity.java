/*
 * Lets the user search locally stored events by name from the toolbar's search field and opens the
 * detail screen for a chosen result. onCreate sets up the toolbar, a hint text and the result
 * list's click handler, and onCreateOptionsMenu wires the SearchView, its inner autocomplete field
 * and a "Go" button that takes the place of the default submit icon. Each text change of three or
 * more characters runs fetchSuggestions. It queries the event table first and, if that finds
 * nothing, the wbcst_satsang_list table, and fills the shared eventsList. That list backs both the
 * result list and both click handlers, which index into it by position.
 */
package com.talralix.webcast.Search;

import android.app.Dialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MenuItemCompat;

import com.talralix.webcast.EventDetail.EventDetailActivity;
import com.talralix.webcast.R;
import com.talralix.webcast.base.BaseActivity;
import com.talralix.webcast.base.BaseFragment;
import com.talralix.webcast.model.event;
import com.talralix.webcast.model.wbcst_satsang_list;
import com.talralix.webcast.utils.HSAutoCompleteAdpter;
import com.talralix.webcast.utils.Utils;
import com.drabenex.dao.DatabaseDao;
import com.drabenex.dao.IDao;
import com.drabenex.request.Parameters;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchActivity  extends BaseActivity
{
    private HSAutoCompleteAdpter hsAutoCompleteAdpter;
    private ListView searchItemListView;
    private Dialog dialog;
    private Toolbar mToolbar;
    private TextView listViewHeaderDownArrowTextView;
    private TextView shopResultsHeaderTextView;
    private LinearLayout shopHeaderRootLinearLayout;
    private LinearLayout CheckoutLinearLayout;
    private TextView CheckOutCountTextView;
    private TextView CheckAmountTextView;
    private SearchView searchView;
    private SearchView.SearchAutoComplete searchAutoComplete;
    /**
     * Stays null until a search returns results; each non-empty search replaces it with a fresh
     * list in the same order the adapter shows.
     */
    private List<event> eventsList = null;
    private TextView txt_no_results;

    @Override
    protected int getLayoutResource() {
        return R.layout.search_activity;
    }

    @Override
    public void setSelectedFragment(BaseFragment selectedFragment) {

    }

    /**
     * Closes the suggestion dropdown and clears focus, the same steps as onQueryTextSubmit,
     * without passing any query text.
     */
    static class GoButtonCustomClickListener implements View.OnClickListener {

        SearchView searchView;
        SearchView.SearchAutoComplete searchAutoComplete;
        SearchActivity searchActivity;

        public GoButtonCustomClickListener(SearchView searchView, SearchView.SearchAutoComplete searchAutoComplete, SearchActivity searchActivity) {
            this.searchView = searchView;
            this.searchAutoComplete = searchAutoComplete;
            this.searchActivity = searchActivity;
        }

        @Override
        public void onClick(View v) {
			/* 
			 * check to see whether the SearchView dropdown suggestion box 
			 * is visible or not  
			 */
            if(searchAutoComplete.isPopupShowing()) {
                searchAutoComplete.dismissDropDown();
            }
            searchView.clearFocus();

        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mToolbar = findViewById(R.id.toolbar);
        mToolbar.setTitle("Search Events");
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        searchItemListView = (ListView) findViewById(R.id.lv_search_item);
        txt_no_results = (TextView)findViewById(R.id.txt_no_results);

        // This hint stays visible until a search finds results, which hides it.
        txt_no_results.setText("Search by event name. For ex. vivekchudamani");
        txt_no_results.setVisibility(View.VISIBLE);

        searchItemListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position maps straight into eventsList because the list's adapter is built
                // from that same list.
                event selectedEvent = eventsList.get(position);
                Intent detail = new Intent(SearchActivity.this, EventDetailActivity.class);
                Bundle b = new Bundle();
                b.putInt("position", position);
                // Passes the event id and name under the keys the detail screen reads, with both
                // list flags set to false.
                b.putInt("event_key", selectedEvent.getEvent_id());
                b.putString("event_name_key", selectedEvent.getWebcastAppProductName());
                b.putBoolean("mydownloads", false);
                b.putBoolean("myfavorites", false);
                detail.putExtras(b);
                startActivity(detail);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.detail_menu, menu);
        // Associate searchable configuration with the SearchView
        SearchManager searchManager =
                (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        // The SearchView is the action view of the action_search item inflated from detail_menu.
        searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.action_search));

        searchView.setQueryHint("Search Events");
        searchView.setFocusable(true);
        // Not iconified, so the text field is expanded at once and the user can type without
        // tapping the icon first.
        searchView.setIconified(false);
        searchView.setSearchableInfo(
                searchManager.getSearchableInfo(getComponentName()));

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String s) {

                // Submitting runs no new query; results only change through onQueryTextChange.
                if(searchAutoComplete.isPopupShowing()) {
                    searchAutoComplete.dismissDropDown();
                }
                searchView.clearFocus();
                return true;
            }

            @Override
            public boolean onQueryTextChange(String s) {

                // Queries start at three characters: "ab" only closes an open dropdown and leaves
                // the last results in place, while "abc" runs fetchSuggestions.
                if(s.length()>=3){
                    fetchSuggestions(s);
                }
                else{
                    if(searchAutoComplete.isPopupShowing()) {
                        searchAutoComplete.dismissDropDown();
                    }

                }

                // Returning true marks the change as handled by this listener.
                return true;
            }
        });

        // search_src_text is the id of the AppCompat SearchView's inner text field.
        searchAutoComplete =
                (SearchView.SearchAutoComplete)searchView.findViewById(R.id.search_src_text);
        searchAutoComplete.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Indexes eventsList by the dropdown position, the same way the result list's
                // handler does.
                event selectedEvent = eventsList.get(position);
                Intent detail = new Intent(SearchActivity.this, EventDetailActivity.class);
                Bundle b = new Bundle();
                b.putInt("position", position);
                b.putInt("event_key", selectedEvent.getEvent_id());
                b.putString("event_name_key", selectedEvent.getWebcastAppProductName());
                b.putBoolean("mydownloads", false);
                b.putBoolean("myfavorites", false);
                detail.putExtras(b);
                startActivity(detail);

                // Closing the dropdown and clearing focus after starting the detail screen means
                // the search box is not left open when the user comes back.
                searchAutoComplete.dismissDropDown();
                searchView.clearFocus();


            }
        });

        // Replace the default submit icon with a "Go" button
        Button b = new Button(this);
        b.setText("Go");

        // submit_area is the AppCompat SearchView's container for the submit control, so the Go
        // button sits where the submit icon was.
        LinearLayout linearLayout1 = (LinearLayout) searchView.findViewById(R.id.submit_area);
        linearLayout1.addView(b);
        b.setOnClickListener(new GoButtonCustomClickListener(searchView, searchAutoComplete, this));

        ImageView searchButton = (ImageView) searchView.findViewById(R.id.search_go_btn);
        // Zero-by-zero layout params keep the default go icon in the view tree but give it no
        // visible size.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, 0);
        searchButton.setLayoutParams(params);
        return super.onCreateOptionsMenu(menu);
    }


    /**
     * Runs both database queries synchronously on the calling thread. Events that match by name
     * come first, ordered by displayOrder descending. If there are none, satsang rows whose name
     * matches are mapped to their events. If neither query matches, the no-results text is shown
     * and the list adapter is removed.
     */
    private void fetchSuggestions(String newText) {

        List<event> eventList = new ArrayList<>();
        Map query_parameters = new HashMap<>();
        IDao<event> eventIDao = new DatabaseDao<>(getApplicationContext(), event.class);
        // Escape quotes so the search text cannot break out of the SQL literal
        String escapedText = newText.replace("'", "''");
        // Example: the text "o'x" becomes the pattern '%o''x%', which matches any name that
        // contains o'x.
        String query = "Select * from event where name like '%" + escapedText + "%' order by displayOrder desc ";
        query_parameters.put("query", query);
        Parameters parameters = new Parameters(null, query_parameters, false);
        eventList = eventIDao.select(parameters, null);
        // The previous list is emptied before it is replaced. When neither query matches,
        // eventsList keeps that now-empty instance.
        if (Utils.isNotEmpty(eventsList)) {
            eventsList.clear();
        }
        if (Utils.isNotEmpty(eventList)) {
            txt_no_results.setVisibility(View.GONE);
            eventsList = new ArrayList<>();
            for (event event : eventList) {
                eventsList.add(event);
            }

            // The raw ArrayList cast fits the adapter's constructor, and eventsList is always
            // built as an ArrayList here.
            hsAutoCompleteAdpter = new HSAutoCompleteAdpter(this,
                    android.R.layout.simple_dropdown_item_1line, (ArrayList) eventsList);
            searchItemListView.setAdapter(hsAutoCompleteAdpter);
        } else {
            IDao<wbcst_satsang_list> satsangDao = new DatabaseDao<>(getApplicationContext(), wbcst_satsang_list.class);
            query_parameters.put("query", new StringBuilder().append("Select * from wbcst_satsang_list where name like '%" + escapedText + "%'"));
            List<wbcst_satsang_list> satsangListList = satsangDao.select(new Parameters(null, query_parameters, false), null);
            if (Utils.isNotEmpty(satsangListList)) {
                txt_no_results.setVisibility(View.GONE);
                eventsList = new ArrayList<>();
                for (wbcst_satsang_list satsangObj : satsangListList) {
                    event eventObj = satsangObj.getEvent();
                    // Several satsang rows can point to the same event: three rows for event 7
                    // produce one entry, and the first row's position in the result decides where
                    // it appears.
                    if (!isEventAdded(eventsList, eventObj)) {
                        eventsList.add(eventObj);
                    }
                }

                hsAutoCompleteAdpter = new HSAutoCompleteAdpter(this,
                        android.R.layout.simple_dropdown_item_1line, (ArrayList) eventsList);
                searchItemListView.setAdapter(hsAutoCompleteAdpter);
            } else {
                txt_no_results.setText("No matching results found!");
                txt_no_results.setVisibility(View.VISIBLE);
                searchItemListView.setAdapter(null);
            }
        }

    }

    /**
     * Linear scan that compares event ids with equals instead of object identity, so two distinct
     * event objects with the same id count as one.
     */
    private boolean isEventAdded(List<event> list, event newObj) {
        boolean isAdded = false;
        for (event existingObj : list) {
            if (existingObj.getEvent_id().equals(newObj.getEvent_id())) {
                isAdded = true;
                break;
            }
        }
        return isAdded;
    }


}
