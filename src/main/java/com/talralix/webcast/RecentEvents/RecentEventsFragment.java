/*
 * Shows a paged list of events in one of three modes, chosen by two argument flags: the general
 * list, downloads or favorites. onCreateView builds a RecentEventsDataProvider and a
 * RecyclerViewRecentEventsAdapter and registers the adapter with the provider. onResume and the
 * refresh menu item then ask the provider for page 0, and a scroll listener asks for each further
 * page. The adapter calls back into viewClicked to open an event's detail screen, and into
 * onEmptyData to swap the list for an empty-state view. In the general mode, a remote subscription
 * message is fetched and shown as a header above the list.
 */
package com.talralix.webcast.RecentEvents;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.NotificationCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talralix.webcast.Account.SEWebViewActivity;
import com.talralix.webcast.EventDetail.EventDetailActivity;
import com.talralix.webcast.R;
import com.talralix.webcast.Search.SearchActivity;
import com.talralix.webcast.base.BaseFragment;
import com.talralix.webcast.model.event;
import com.talralix.webcast.splash.SpalashScreenActivity;
import com.talralix.webcast.utils.AppProgressDialog;
import com.talralix.webcast.utils.ManagerTypeface;
import com.talralix.webcast.utils.Utils;
import com.drabenex.action.RemoteAction;
import com.drabenex.callback.RemoteServiceCallback;
import com.drabenex.utils.SharedPreferencesManager;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link RecentEventsFragment.OnFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link RecentEventsFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class RecentEventsFragment extends BaseFragment implements RecyclerViewRecentEventsAdapter.RecentEventListListener {

    /**
     * These argument keys are also reused as extra keys in the bundle that viewClicked sends to
     * EventDetailActivity.
     */
    private static final String ARG_MY_DOWNLOADS = "mydownloads";
    private static final String ARG_MY_FAVORITES = "myfavorites";
    private LinearLayoutManager mLayoutManager;
    private RecyclerView mRecyclerView;
    /**
     * Loaded in onCreateView, then passed to the adapter for its rows and applied to the
     * empty-data text in onEmptyData.
     */
    public Typeface mFUbantu_R;
    /**
     * The host activity, stored in onAttach. Every intent, string lookup, preference read and
     * remote call here goes through it, so those methods assume the fragment is attached.
     */
    private Activity mCtx;
    private RecyclerViewRecentEventsAdapter mRecyclerViewRecentEventsAdapter;
    /**
     * Built in onCreateView and shared with the adapter. The adapter reads every item and the item
     * count from it, and the scroll listener reads and writes its previous-total counter.
     */
    private RecentEventsDataProvider mDataProvider;
    private OnFragmentInteractionListener mListener;
    /**
     * Page index passed to refreshData. It is set back to 0 on resume and on refresh, and the
     * scroll listener raises it by one for each further page.
     */
    private int pageNo = 0;
    /**
     * A local copy of the provider's previous total, read again on every scroll; the provider
     * keeps the value that counts.
     */
    private int previousTotal = 0;
    private LinearLayout llNoData, llHeader;
    private WebView webView;
    public static final String USR_SUBSCR_MESSAGE_TEXT = "MessageText";
    public static final String USR_SUBSCR_BUTTON_TEXT = "ButtonText";
    public static final String USR_SUBSCR_BUTTON_URL = "ButtonURL";

    private ImageView mImageViewUserSubscriptionIcon;
    private TextView mTextViewUserSubscriptionMessage, mTextViewUserSubscriptionURLLink;
    /**
     * Filled from the ButtonURL key of the last parsed subscription response. The link's click
     * listener reads it when tapped, not when the listener is set.
     */
    private String strUserSubscriptionURLLink = null;
    private RelativeLayout rlHeader;

    /**
     * This is flag to determine "Downloads Tab" Clicked.
     */
    private boolean isMyDownloads = false;
    /**
     * Set from ARG_MY_FAVORITES. When both this and isMyDownloads are false, the fragment is the
     * general list, which has the subscription header and the options menu.
     */
    private boolean isMyFavorites = false;

    public RecentEventsFragment() {
        // Required empty public constructor
    }

    /**
     * Both flags travel in the arguments bundle, so the system can restore the same mode when it
     * recreates the fragment.
     */
    public static RecentEventsFragment newInstance(boolean mydownloads, boolean myfavorites) {
        RecentEventsFragment fragment = new RecentEventsFragment();
        Bundle args = new Bundle();
        args.putBoolean(ARG_MY_DOWNLOADS, mydownloads);
        args.putBoolean(ARG_MY_FAVORITES, myfavorites);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments, both flags keep their false defaults and the fragment acts as the
        // general list.
        if (getArguments() != null) {
            isMyDownloads = getArguments().getBoolean(ARG_MY_DOWNLOADS);
            isMyFavorites = getArguments().getBoolean(ARG_MY_FAVORITES);
        }
        // Without this call, onCreateOptionsMenu would not be called for this fragment, so the
        // search and refresh items would never appear.
        setHasOptionsMenu(true);
    }

    @Override
    public void onResume() {
        super.onResume();

        // fill deviceid, if not filled.
        Utils.refreshDeviceId(mCtx.getApplicationContext());

        // reset the last fetched event and category ids before
        // called data for default page.
        Utils.resetEventAndCategoryDate(mCtx.getApplicationContext());

        // Paging restarts at page 0 every time the fragment resumes, with the list shown again
        // until onEmptyData hides it. mDataProvider is already built here because onCreateView
        // runs before onResume.
        pageNo = 0;
        llNoData.setVisibility(View.GONE);
        mRecyclerView.setVisibility(View.VISIBLE);
        // Same call as in the refresh action and the scroll listener; only pageNo differs between
        // them.
        mDataProvider.refreshData(RecentEventsDataProvider._DEFAULT_PAGE_SIZE, pageNo,
                false, isMyDownloads, isMyFavorites);

        // The host is told about every resume with a null Uri.
        if (mListener != null) {
            mListener.onFragmentInteraction(null);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View viewContainer = inflater.inflate(R.layout.fragment_recent_events, container, false);

        // mCtx is already set here because onAttach runs before onCreateView.
        mFUbantu_R = ManagerTypeface.getTypeface(mCtx, R.string.typeface_ubuntu_regular);

        mRecyclerView = (RecyclerView) viewContainer.findViewById(R.id.event_list);
        mRecyclerView.setVisibility(View.VISIBLE);

        rlHeader = (RelativeLayout) viewContainer.findViewById(R.id.rl_header);
        // Stays hidden until a non-empty subscription response is processed.
        rlHeader.setVisibility(View.GONE);

        mTextViewUserSubscriptionMessage = (TextView) viewContainer.findViewById(R.id.usrSubscrMessage);
        mTextViewUserSubscriptionURLLink = (TextView) viewContainer.findViewById(R.id.usrSubscrURLLink);
        mImageViewUserSubscriptionIcon = (ImageView) viewContainer.findViewById(R.id.username_icon);

        // checking for user subscription only in case of general event list
        if (!isMyDownloads && !isMyFavorites) {
            // Runs before the adapter is built. It needs only rlHeader and the three subscription
            // views, so those lookups must stay above this call.
            checkUserSubscrptionStatus();
        }

        /** Create a new array adapter and add data. Then bind adapter to listView **/
        mLayoutManager = new LinearLayoutManager(mCtx.getApplicationContext());
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(mLayoutManager);

        // The provider gets the application context, while the adapter gets the activity, which it
        // uses for assets and its image loader.
        mDataProvider = new RecentEventsDataProvider(mCtx.getApplicationContext());
        mRecyclerViewRecentEventsAdapter = new RecyclerViewRecentEventsAdapter(mDataProvider, mCtx, mFUbantu_R, this);
        mDataProvider.addRecentEventListingAdapter(mRecyclerViewRecentEventsAdapter);
        mRecyclerView.setAdapter(mRecyclerViewRecentEventsAdapter);
        // Starts the scroll listener's baseline at zero for this new view, so the first page that
        // arrives counts as new items.
        mDataProvider.setPreviousTotal(0);
        mDataProvider.setParentActivity(mCtx);

        // A fresh listener is added each time the view is created, so its loading flag starts true
        // again.
        mRecyclerView.addOnScrollListener(new RecyclerViewOnScrollListener());

        llNoData = (LinearLayout) viewContainer.findViewById(R.id.ll_no_data);
        llNoData.setVisibility(View.GONE);

        llHeader = (LinearLayout) viewContainer.findViewById(R.id.ll_header);
        webView = (WebView) viewContainer.findViewById(R.id.recent_header);
        // Links whose URL starts with "http" (this covers https) open outside the app through
        // ACTION_VIEW, and returning true stops the WebView from loading them itself. Any other
        // URL loads inside the header.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url != null && url.startsWith("http")) {
                    mCtx.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    return true;
                } else {
                    return false;
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }


            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }
        });
        // JavaScript and DOM storage are on for the header HTML, and the cache is cleared each
        // time the view is created.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.clearCache(true);

        return viewContainer;
    }

    /**
     * Acts only when given rlHeader; a null view or any other view does nothing. The header is
     * shown only for a non-empty response while in the general mode. The first object of the JSON
     * array supplies the message text, the link text and the link URL, and tapping the link opens
     * that URL in SEWebViewActivity.
     */
    private void userSubscriptionStatusProcessing(View view, String subscrResponse) {
        boolean isShowWidget = false;
        if (view != null) {
            switch (view.getId()) {
                case R.id.rl_header: {
                    if (Utils.isStringNullOrEmpty(subscrResponse)) {
                        isShowWidget = false;
                    } else {
                        // The refresh action calls checkUserSubscrptionStatus in every mode, so
                        // this check is what keeps the header hidden for downloads and favorites.
                        if (isMyDownloads || isMyFavorites) {
                            isShowWidget = false;
                        } else {
                            isShowWidget = true;
                        }
                    }
                    // Example: general mode with a response holding one object gives visible
                    // header, message and link. Downloads mode with the same response takes the
                    // else branch and hides all four views.
                    if (isShowWidget) {
                        rlHeader.setVisibility(View.VISIBLE);
                        mTextViewUserSubscriptionMessage.setVisibility(View.VISIBLE);
                        mTextViewUserSubscriptionURLLink.setVisibility(View.VISIBLE);
                        mImageViewUserSubscriptionIcon.setVisibility(View.VISIBLE);
                        try {
                            // Only index 0 is read. The caller passes this string only when the
                            // array's length is above zero.
                            JSONArray responseArray = new JSONArray(subscrResponse);
                            JSONObject jsonObject = responseArray.getJSONObject(0);
                            String strMessage = null, strButton = null;
                            if (jsonObject != null) {
                                strMessage = jsonObject.getString(USR_SUBSCR_MESSAGE_TEXT);
                                strButton = jsonObject.getString(USR_SUBSCR_BUTTON_TEXT);
                                strUserSubscriptionURLLink = jsonObject.getString(USR_SUBSCR_BUTTON_URL);
                            }
                            mTextViewUserSubscriptionMessage.setText(strMessage);
                            mTextViewUserSubscriptionURLLink.setText(strButton);

                            mTextViewUserSubscriptionURLLink.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Intent resultIntent = new Intent(mCtx, SEWebViewActivity.class);
                                    resultIntent.putExtra("web_url", strUserSubscriptionURLLink);
                                    mCtx.startActivity(resultIntent);

                                }
                            });
                        } catch (JSONException jerror) {
                            jerror.printStackTrace();
                        }
                    } else {
                        mTextViewUserSubscriptionMessage.setVisibility(View.GONE);
                        mTextViewUserSubscriptionURLLink.setVisibility(View.GONE);
                        mImageViewUserSubscriptionIcon.setVisibility(View.GONE);
                        rlHeader.setVisibility(View.GONE);
                    }
                    break;
                }
                default:
                    break;
            }
        }
    }

    // TODO: Rename method, update argument and hook method into UI event
    public void onButtonPressed(Uri uri) {
        // Forwards the Uri to the host, if one is attached.
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws at once if the host does not implement OnFragmentInteractionListener, so
        // a wrong host fails on attach, not on a later callback.
        this.mCtx = activity;
        try {
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that later resume and click paths skip their host callbacks once detached.
        mListener = null;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Only the general list adds the search and refresh items. The hasVisibleItems check skips
        // inflating when the menu already shows items, for example ones added by the activity.
        if (!isMyDownloads && !isMyFavorites) {
            if (!menu.hasVisibleItems()) {
                inflater.inflate(R.menu.main_drwer, menu);
            }
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int itemId = item.getItemId();
        switch (itemId) {
            case R.id.action_search: {
                final Intent resultIntent = new Intent(mCtx, SearchActivity.class);
                mCtx.startActivity(resultIntent);
                return true;
            }
            case R.id.action_refresh: {
                // Like onResume, a refresh restarts at page 0 with the list shown, and also
                // re-checks the subscription header.
                pageNo = 0;
                try {
                    // The loader's title is the app label. Any exception from showing it is
                    // ignored, so the refresh goes ahead either way.
                    AppProgressDialog.showLoader(mCtx, mCtx.getString(mCtx.getApplicationInfo().labelRes), mCtx.getString(R.string.loading_events), false);
                } catch (Exception ex) {
                }
                llNoData.setVisibility(View.GONE);
                mRecyclerView.setVisibility(View.VISIBLE);
                mDataProvider.refreshData(RecentEventsDataProvider._DEFAULT_PAGE_SIZE, pageNo,
                        false, isMyDownloads, isMyFavorites);
                // Runs in every mode; userSubscriptionStatusProcessing then keeps the header
                // hidden outside the general list.
                checkUserSubscrptionStatus();
                return true;
            }

            default: {
                break;
            }
        }

        // Items not handled above go to the default handling.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void viewClicked(View view, event clickedEvent, int position) {
        if (mListener != null) {
            // The host's continue-playing bar is removed before the detail screen opens.
            mListener.removeContinuePlayingBar();
        }

        // The detail screen gets the row position, the event id, the product name and both mode
        // flags, using the same keys as this fragment's arguments.
        final Intent resultIntent = new Intent(mCtx, EventDetailActivity.class);
        final Bundle resultBundle = new Bundle();
        resultBundle.putInt("position", position);
        resultBundle.putInt("event_key", clickedEvent.getEvent_id());
        resultBundle.putString("event_name_key", clickedEvent.getWebcastAppProductName());
        resultBundle.putBoolean(ARG_MY_DOWNLOADS, isMyDownloads);
        resultBundle.putBoolean(ARG_MY_FAVORITES, isMyFavorites);

        resultIntent.putExtras(resultBundle);
        mCtx.startActivity(resultIntent);
    }

    /**
     * This method will validate view representing "No data list" view or RecyclerView.
     *
     * @param isDownloads
     * @param isFavorites
     */
    @Override
    public void onEmptyData(boolean isDownloads, boolean isFavorites) {
        // If both flags are set, the downloads text wins. The list is hidden and the empty view
        // shown in its place until the next resume or refresh.
        TextView tvNoData = (TextView) llNoData.findViewById(R.id.textViewNoData);
        tvNoData.setTypeface(mFUbantu_R);
        if (isDownloads) {
            tvNoData.setText(mCtx.getString(R.string.no_downloads));
        } else if (isFavorites) {
            tvNoData.setText(mCtx.getString(R.string.no_favorites));
        } else {
            tvNoData.setText(mCtx.getString(R.string.no_events));
        }
        llNoData.setVisibility(View.VISIBLE);
        mRecyclerView.setVisibility(View.GONE);
    }

    /**
     * Interface media callbacks to be invoked by this fragment.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);

        void removeContinuePlayingBar();
    }

    /**
     * Listener that detects positions of the if list is at the end of the
     * list view and loads additional data
     */
    private class RecyclerViewOnScrollListener extends RecyclerView.OnScrollListener {
        /**
         * While true, no new page is requested. It turns false only once the item count grows past
         * the provider's previous total.
         */
        private boolean loading = true;
        /**
         * The next page is requested when the last item is within this many positions of the
         * visible window.
         */
        private int visibleThreshold = 2;
        int firstVisibleItem, visibleItemCount, totalItemCount;

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

            // getChildCount counts the child views laid out now, partly visible ones included.
            visibleItemCount = recyclerView.getChildCount();
            totalItemCount = recyclerView.getLayoutManager().getItemCount();

            // get first visible item of the list view
            firstVisibleItem = ((LinearLayoutManager) recyclerView.getLayoutManager())
                    .findFirstVisibleItemPosition();

            previousTotal = mDataProvider.getPreviousTotal();

            // Example: previousTotal is 0 and the first page brings totalItemCount to 10. Since 10
            // > 0, loading becomes false and the provider's previous total becomes 10.
            if (loading && (totalItemCount > previousTotal)) {
                loading = false;
                mDataProvider.setPreviousTotal(totalItemCount);
            }

            // load the next page once the end of the list comes within the threshold
            if (!loading && (totalItemCount - visibleItemCount) <= (firstVisibleItem + visibleThreshold)) {
                Log.i("...", "end called");
                pageNo++;
                mDataProvider.refreshData(RecentEventsDataProvider._DEFAULT_PAGE_SIZE, pageNo,
                        false, isMyDownloads, isMyFavorites);
                loading = true;
            }
        }
    }

    /**
     * Requests header HTML from the remote service. A non-empty reply is parsed as a JSON object:
     * llHeader is shown and its "html" value is loaded into the WebView at full screen width with
     * wrap-content height. An empty reply or an error hides the header.
     */
    private void fetchLiveStreamingData() {
        RemoteAction liveStreamingRA = new RemoteAction(mCtx, "LiveStreaming",
                "https://www.webcast-host.example/app/WebcastApp/LiveStreamingMessage.ashx?os=anroid", false);
        HashMap<String, Object> params = new HashMap<>();
        liveStreamingRA.execute(params, new RemoteServiceCallback() {
            @Override
            public void onSuccess(Object response, Object status) {
                if (Utils.isNotEmpty(response)) {
                    String data = (String) response;
                    try {
                        JSONObject jsonObject = new JSONObject(data);
                        llHeader.setVisibility(View.VISIBLE);
                        webView.loadData(jsonObject.getString("html"), "text/html", "UTF-8");
                        Integer.parseInt(jsonObject.getString("height"));
                        webView.setLayoutParams(new LinearLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels, LinearLayout.LayoutParams.WRAP_CONTENT));
                    } catch (JSONException jerror) {

                    }
                } else {
                    llHeader.setVisibility(View.GONE);
                }
            }

            @Override
            public void onError(Object message) {
                llHeader.setVisibility(View.GONE);
            }
        });
    }


    /**
     * Hides the header first, then requests the subscription message for the device id kept in
     * shared preferences. On success, the reply must parse as a JSON array with at least one
     * element, which is serialized again and handed to userSubscriptionStatusProcessing. An empty
     * reply, a parse failure or a service error leaves the header hidden.
     */
    private void checkUserSubscrptionStatus() {
        if (rlHeader != null) {
            rlHeader.setVisibility(View.GONE);
        }
        String strUserSubscURLEndPointURL = null;
        // The device id is read on each call, so it reflects whatever is stored at that moment.
        String strDeviceID = SharedPreferencesManager.getInstance(mCtx.getApplicationContext()).getValue("deviceid");

        strUserSubscURLEndPointURL = "https://www.webcast-host.example/webcast/webcastapp/GetSubscriptionMessage_1.ashx?deviceid=" + strDeviceID;

        try {
            RemoteAction remoteAction = new RemoteAction(mCtx, "CheckUserSubscriptionStatus", strUserSubscURLEndPointURL, false);
            HashMap<String, Object> params = new HashMap<>();
            remoteAction.execute(params, new RemoteServiceCallback() {
                @Override
                public void onSuccess(Object response, Object status) {
                    if (Utils.isNotEmpty(response)) {
                        JSONArray responseArray = null;
                        String subscrResponse = null;
                        try {
                            responseArray = new JSONArray(response.toString());
                            // An empty array skips processing, so the header stays hidden from the
                            // start of this method.
                            if (responseArray.length() > 0) {
                                subscrResponse = responseArray.toString();
                                userSubscriptionStatusProcessing(rlHeader, subscrResponse);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            rlHeader.setVisibility(View.GONE);
                        }
                    } else {
                        rlHeader.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onError(Object message) {
                    System.out.println("Error occured in user subscription webservice call. Hiding the message for now...");
                    rlHeader.setVisibility(View.GONE);
                }
            });
        } catch (Exception ex) {
            rlHeader.setVisibility(View.GONE);
            ex.printStackTrace();
        }
    }

    /**
     * Builds and posts a local notification that opens the splash screen when tapped and cancels
     * itself on tap. From Lollipop on, it uses a separate small icon with the launcher icon as the
     * large icon, and hides the platform's right_icon view in each content view the built
     * notification has.
     */
    private void test() {
        NotificationManager mNotificationManager;

        mNotificationManager = (NotificationManager)
                mCtx.getSystemService(Context.NOTIFICATION_SERVICE);

        Intent intent;
        intent = new Intent(mCtx, SpalashScreenActivity.class);
        PendingIntent pIntent = PendingIntent.getActivity(mCtx, 0, intent, 0);


        int currentapiVersion = Build.VERSION.SDK_INT;
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(mCtx);

        if (currentapiVersion >= Build.VERSION_CODES.LOLLIPOP) {
            mBuilder.setSmallIcon(R.mipmap.ic_notification)
                    .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher));

        } else {
            mBuilder.setSmallIcon(R.mipmap.ic_launcher);

        }

        mBuilder.setContentTitle("Sadguru Enlightens")
                .setStyle(new NotificationCompat.BigTextStyle().bigText("test notification"))
                .setContentText("test notification")
                .setAutoCancel(true)
                .setPriority(Notification.PRIORITY_MAX);

        mBuilder.setContentIntent(pIntent);

        Notification notification = mBuilder.build();
        if (currentapiVersion >= Build.VERSION_CODES.LOLLIPOP) {
            // getIdentifier returns 0 when the platform has no such id, and in that case no view
            // is hidden.
            int id = getResources().getIdentifier("right_icon", "id", android.R.class.getPackage().getName());
            if (id != 0) {
                if (notification.contentView != null)
                    notification.contentView.setViewVisibility(id, View.INVISIBLE);

                if (notification.headsUpContentView != null)
                    notification.headsUpContentView.setViewVisibility(id, View.INVISIBLE);

                if (notification.bigContentView != null)
                    notification.bigContentView.setViewVisibility(id, View.INVISIBLE);
            }
        }
        // A fixed id, so each post replaces the previous notification instead of adding another.
        mNotificationManager.notify(-111, notification);
    }

    @Override
    public boolean onBackPressed() {
        // Returns true in every case, with no state change.
        return true;
    }

}
