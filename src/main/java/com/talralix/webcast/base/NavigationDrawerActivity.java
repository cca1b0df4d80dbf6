/*
 * Runs the app's main screen: a navigation drawer whose header shows the stored user profile,
 * above a container fragment placed in the content frame. The drawer menu mixes fixed items with
 * extra items fetched from a remote endpoint. onCreate wires the drawer and registers a broadcast
 * receiver that refreshes the header whenever user details change, then installs the container at
 * tab 0. A drawer selection closes the drawer and runs navigate half a second later, which starts
 * a web view or another activity, or switches the container's tab. Extra items get the id list
 * position plus one, so navigate and getObjectById rely on extraMenuItems keeping the order the
 * menu was built from. The activity also writes logcat output to external storage, asks for
 * storage permission and checks for a newer version on every resume.
 */
package com.talralix.webcast.base;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.android.volley.toolbox.ImageLoader;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.talralix.webcast.Account.SEWebViewActivity;
import com.talralix.webcast.BuildConfig;
import com.talralix.webcast.PurchaseActivity;
import com.talralix.webcast.R;
import com.talralix.webcast.RecentEvents.RecentEventsFragment;
import com.talralix.webcast.SEApplication;
import com.talralix.webcast.UpcomingWebcast.UpcomingWebcastActivity;
import com.talralix.webcast.ViewContainer.ViewContainerFragment;
import com.talralix.webcast.file.SEFileManager;
import com.talralix.webcast.file.SEFileSystem;
import com.talralix.webcast.model.ExtraMenu;
import com.talralix.webcast.model.category;
import com.talralix.webcast.model.user_profile;
import com.talralix.webcast.utils.CircularNetworkImageView;
import com.talralix.webcast.utils.Utils;
import com.talralix.webcast.wizard.AppStartDownloadLocationChoice;
import com.drabenex.action.RemoteAction;
import com.drabenex.callback.RemoteServiceCallback;
import com.drabenex.dao.DatabaseDao;
import com.drabenex.dao.IDao;
import com.drabenex.dao.RemoteDao;
import com.drabenex.request.AbstractImageRequest;
import com.drabenex.request.Parameters;
import com.drabenex.utils.SharedPreferencesManager;
import com.winsontan520.wversionmanager.library.WVersionManager;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NavigationDrawerActivity extends BaseDrawerActivity implements NavigationView.OnNavigationItemSelectedListener, BaseFragment.BackHandlerInterface, RecentEventsFragment.OnFragmentInteractionListener {

    /**
     * Bundle key under which mNavItemId survives activity recreation.
     */
    private static final String NAV_ITEM_ID = "navItemId";

    private ActionBarDrawerToggle mDrawerToggle;
    /**
     * Restored from saved state in onCreate and written back in onSaveInstanceState; no other code
     * in this class reads it.
     */
    private int mNavItemId;
    /**
     * Created on the main thread, so the delayed navigate call posted through it runs on the UI
     * thread.
     */
    private final Handler mDrawerActionHandler = new Handler();
    public boolean bIsUserLoggedIn = false;

    private TextView userName, userEmail;
    private CircularNetworkImageView circularImageViewAvatar;
    private ImageLoader mImageLoader;
    private View content;
    /**
     * Broadcast action that UserDetailsListener filters on; sending it refreshes the drawer
     * header.
     */
    public static final String USER_DETAILS_UPDATED = "com.srmd.USER_DETAILS_UPDATED";
    /**
     * listResult holds the last remote category result for AddingtoDB to store; listCat holds the
     * categories read back from the database, sorted by DisplayOrder.
     */
    List<category> listCat, listResult;
    NavigationView navigationView;
    UserDetailsListener userDetailsListener;
    ViewContainerFragment viewContainerFragment;
    /**
     * Kept current by the drawer toggle callbacks; onBackPressed uses it to choose between closing
     * the drawer and asking to exit.
     */
    public boolean bIsDrawerOpened = false;
    /**
     * The last item checked from the drawer; it is unchecked when a different item is picked, so
     * only one stays checked.
     */
    MenuItem mPreviousMenuItem;
    /**
     * Extra items from the remote endpoint; the item at index i appears in the menu with id i + 1.
     */
    List<ExtraMenu> extraMenuItems;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stores this activity in the inherited baseActivity field, which is then passed as the
        // context to updateUserDetailsInMenu.
        baseActivity = this;
        content = findViewById(R.id.content_frame);

        if (mImageLoader == null) {
            mImageLoader = new AbstractImageRequest(getApplicationContext()).getImageLoader();
        }
        // A fresh start selects item 0; after recreation the saved value is restored.
        if (savedInstanceState == null) {
            mNavItemId = 0;
        } else {
            mNavItemId = savedInstanceState.getInt(NAV_ITEM_ID);
        }

        // Must run before the toggle, updateUserDetailsInMenu and checkDeviceWritableOption,
        // because it binds navigationView and the header views that those steps use.
        setupDrawerLayout();
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, mToolbar, R.string.drawer_open, R.string.drawer_close) {

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                bIsDrawerOpened = true;
            }


            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                bIsDrawerOpened = false;
            }
        };

        // The toggle is the listener that keeps bIsDrawerOpened in step with the drawer's real
        // state.
        mDrawerLayout.setDrawerListener(mDrawerToggle);

        userDetailsListener = new UserDetailsListener();
        // Registered for the activity's whole lifetime, not only while it is visible; onDestroy
        // unregisters it.
        registerReceiver(userDetailsListener, new IntentFilter(USER_DETAILS_UPDATED));

        // Fills the header from the database once at startup; later changes arrive through the
        // USER_DETAILS_UPDATED broadcast.
        updateUserDetailsInMenu(baseActivity);

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        viewContainerFragment = new ViewContainerFragment();
        Bundle args = new Bundle();
        args.putInt("tab_position", 0);
        // Merges tab_position into any arguments the fragment already has, or sets the bundle when
        // it has none.
        if (viewContainerFragment.getArguments() != null) {
            viewContainerFragment.getArguments().putAll(args);
        } else {
            viewContainerFragment.setArguments(args);
        }

        // The transaction is not added to the back stack, so the back key goes to onBackPressed's
        // exit confirmation instead of popping the container.
        fragmentTransaction.replace(R.id.content_frame, viewContainerFragment);
        fragmentTransaction.commit();


        // Runs after setupDrawerLayout because it changes the visibility of an item in
        // navigationView's menu.
        checkDeviceWritableOption();
    }

    /**
     * Shows the change-download-location item only when more than one writable file system is left
     * after one entry of type Private Storage is dropped. Example: private storage plus one SD
     * card gives two entries; removing private leaves one, so the item is hidden. With private
     * storage plus two external volumes, two remain and the item is shown.
     */
    private void checkDeviceWritableOption() {
        SEFileManager fileManager = SEFileManager.getInstance(getApplicationContext());
        List<SEFileSystem> list = fileManager.getWritableFileSystems();

        if (!Utils.isEmpty(list) && list.size() > 1) {

            for (SEFileSystem fsobj : list) {

                if (fsobj.getType().equals("Private Storage")) {

                    // The break right after remove ends the loop before the iterator moves past
                    // the changed list, so at most one Private Storage entry is removed.
                    list.remove(fsobj);
                    break;
                }
            }
        } else if (!Utils.isEmpty(list)) ;

        if (!Utils.isEmpty(list) && list.size() > 1) {
            navigationView.getMenu().findItem(R.id.menu_change_download).setVisible(true);
        } else {
            navigationView.getMenu().findItem(R.id.menu_change_download).setVisible(false);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // The version check runs each time the activity comes to the foreground, not only on
        // creation.
        checkVersion();
    }

    private void setMenus() {
        fetchExtraMenuItems();
    }

    /**
     * Reads all stored user profiles and uses the first one. With no profile it hides the name and
     * email and keys crash reports to a device UUID instead of the profile's device id.
     */
    private void updateUserDetailsInMenu(Context context) {
        List<user_profile> userProfileList = fetchUserFromDB();

        if (Utils.isNotEmpty(userProfileList)) {

            user_profile userProfile = userProfileList.get(0);

            //Setting UserId to Crashlytics to track user specific logs
            FirebaseCrashlytics.getInstance().setUserId(userProfile.getDeviceId());

            // The name field shows the profile's mobile number, not a personal name.
            userName.setText(userProfile.getMobileNo());
            userEmail.setText(userProfile.getEmail());

            userName.setVisibility(View.VISIBLE);
            userEmail.setVisibility(View.VISIBLE);

            // An empty image URL leaves the avatar view as it was.
            if (Utils.isNotEmpty(userProfile.getImage())) {
                circularImageViewAvatar.setImageUrl(userProfile.getImage(), mImageLoader);
            }
        } else {
            FirebaseCrashlytics.getInstance().setUserId(Utils.getUUID(context));
            userName.setVisibility(View.GONE);
            userEmail.setVisibility(View.GONE);
        }
    }

    /**
     * The DAO receives the raw SQL under the "query" key with no URL; the rows are stored in
     * listCat in DisplayOrder.
     */
    private void fetchCategoriesFromDB() {
        IDao catDAo = new DatabaseDao<category>(getApplicationContext(), category.class);
        String query = "select * from category order by DisplayOrder ASC";
        Map<Object, Object> params = new HashMap<Object, Object>();
        params.put("query", query);
        listCat = (List<category>) catDAo.select(new Parameters(null, params, false), null);
    }

    private List<user_profile> fetchUserFromDB() {
        IDao userDao = new DatabaseDao<user_profile>(getApplicationContext(), user_profile.class);
        String query = "select * from user_profile ";
        Map<Object, Object> params = new HashMap<Object, Object>();
        params.put("query", query);
        return (List<user_profile>) userDao.select(new Parameters(null, params, false), null);
    }

    /**
     * Quotes inside the name are doubled before concatenation, so a name such as O'Neil is sent as
     * 'O''Neil'. The first matching row is returned.
     */
    private category fetchCategoryByName(String name) {
        IDao catDAo = new DatabaseDao<category>(getApplicationContext(), category.class);
        // escape single quotes so the name cannot break out of the SQL literal
        String safeName = name == null ? null : name.replace("'", "''");
        String query = "select * from category where name='" + safeName+"'";
        Map<Object, Object> params = new HashMap<Object, Object>();
        params.put("query", query);
        return ((List<category>) catDAo.select(new Parameters(null, params, false), null)).get(0);
    }

    /**
     * Adds each extra item that is not already in the menu to group3, with id = index + 1, sort
     * order from getOrderBy and a fixed icon. Items named Login, My Profile, Add Account or
     * Transfer Account are skipped, but their ids stay unused so the later ids still match list
     * positions. Example: [Login, Events, Blog] adds Events as id 2 and Blog as id 3, and navigate
     * on id 3 reads index 2, Blog.
     */
    private void updateMenu() {

        Menu definedMenu = navigationView.getMenu();
        if (Utils.isNotEmpty(this.extraMenuItems)) {
            for (int idx = 0; idx < this.extraMenuItems.size(); idx++) {
                ExtraMenu menuItem = this.extraMenuItems.get(idx);

                // Items whose id is already present are not added again, so calling this twice in
                // a row, as refreshMenus can, adds no duplicates.
                if (definedMenu.findItem(idx + 1) == null) {

                    switch (menuItem.getMenuName()) {
                        case "Login":
                        case "My Profile":
                        case "Add Account":
                        case "Transfer Account":
                            break;
                        default:
                            int id = idx + 1;
                            definedMenu.add(R.id.group3, id, menuItem.getOrderBy(), menuItem.getMenuName()).setIcon(R.drawable.registration);
                    }
                }
            }
        }
    }


    /**
     * Requests the extra items from the remote endpoint; the URL gets the user name, password and
     * date from Utils, and the null key means no stored sync time is used. On success the old ids
     * are removed before the list is swapped and the menu is rebuilt.
     */
    private void fetchExtraMenuItems() {
        IDao menuDao = new RemoteDao<ExtraMenu>(getApplicationContext(), ExtraMenu.class);

        String baseUrl = Utils.formUrlByAddingUserNamePasswordDate("https://www.webcast.example/webcast/WebcastApp/getextramenuitems_1.ashx?", null, getApplicationContext());
        Parameters params = new Parameters(baseUrl, null, false);

        menuDao.select(params, new RemoteServiceCallback() {
            @Override
            public void onSuccess(Object result, Object syncTime) {
                // The previous list's items go first: their ids would point into the new list.
                for (int id = 1; Utils.isNotEmpty(extraMenuItems) && id <= extraMenuItems.size(); id++) {
                    // The range 1..size also covers ids that updateMenu skipped for the reserved
                    // names.
                    navigationView.getMenu().removeItem(id);
                }
                extraMenuItems = (List<ExtraMenu>) result;
                updateMenu();
            }

            @Override
            public void onError(Object errorMsg) {

            }
        });
    }

    /**
     * Runs on the AddingtoDB background thread and inserts every category from the remote result.
     */
    private void updateDb(List<category> listResult) {
        DatabaseDao<category> categoryDBDao = new DatabaseDao<category>(getApplicationContext(), category.class);
        categoryDBDao.insert(listResult, null, null);
    }

    /**
     * Fetches categories since the time stored under category_sync_date_time. A non-empty result
     * saves the new sync time and is written to the database in the background. The extra menu
     * items are fetched after every successful call, whether or not it returned categories; an
     * error only shows a toast.
     */
    private void fetchCategories() {
        IDao catDAo = new RemoteDao<category>(getApplicationContext(), category.class);

        String baseUrl = Utils.formUrlByAddingUserNamePasswordDate("https://www.webcast.example/webcast/WebcastApp/GetCategories_2.ashx?includesamplevideos=1&getimageurl=1&newcategory=1&", "category_sync_date_time", getApplicationContext());
        Parameters params = new Parameters(baseUrl, null, false);

        catDAo.select(params, new RemoteServiceCallback() {
            @Override
            public void onSuccess(Object result, Object syncTime) {
                listResult = (List<category>) result;
                if (Utils.isNotEmpty(listResult)) {
                    SharedPreferencesManager shMgr = SharedPreferencesManager.getInstance(getApplicationContext());
                    // The new sync time is saved before the background insert has finished.
                    shMgr.setValue("category_sync_date_time", (String) syncTime);
                    // The string argument is ignored; doInBackground reads the listResult field
                    // instead.
                    new AddingtoDB().execute("");
                }

                fetchExtraMenuItems();
            }

            @Override
            public void onError(Object errorMsg) {
                Toast.makeText(getApplicationContext(), getString(R.string.error_loading_categories), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Writes listResult to the database off the main thread, then reloads listCat in onPostExecute
     * on the main thread, so listCat reflects the stored rows in DisplayOrder rather than the raw
     * remote order.
     */
    private class AddingtoDB extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... urls) {

            updateDb(listResult);
            return "Executed";
        }

        @Override
        protected void onPostExecute(String result) {
            fetchCategoriesFromDB();
        }
    }

    /**
     * Runs after the delay set in onNavigationItemSelected. Items that open another screen, except
     * help, privacy, terms, feedback and about, are unchecked so the drawer does not mark them as
     * current. Recent events stays on this screen and switches the container to tab 0.
     */
    private void navigate(MenuItem item) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();

        int itemId = item.getItemId();
        switch (itemId) {

            case R.id.menu_my_profile:
                String url = Utils.formLoginUrl(getApplicationContext(), "MyProfile2");
                Intent myProfileIntent = new Intent(NavigationDrawerActivity.this, SEWebViewActivity.class);
                myProfileIntent.putExtra("web_url", url);
                this.startActivity(myProfileIntent);
                item.setChecked(false);
                break;

            case R.id.menu_add_account:
                url = Utils.formLoginUrl(getApplicationContext(), "AddPackage");
                Intent addAccountIntent = new Intent(NavigationDrawerActivity.this, SEWebViewActivity.class);
                addAccountIntent.putExtra("web_url", url);
                this.startActivity(addAccountIntent);
                item.setChecked(false);
                break;

            case R.id.menu_transfer_account:
                url = Utils.formLoginUrl(getApplicationContext(), "MigratePackage");
                Intent transferIntent = new Intent(NavigationDrawerActivity.this, SEWebViewActivity.class);
                transferIntent.putExtra("web_url", url);
                this.startActivity(transferIntent);
                item.setChecked(false);
                break;

            case R.id.menu_help:
                url = "https://www.webcast.example/app/WebcastApp/Help";
                Intent helpIntent = new Intent(NavigationDrawerActivity.this, SEWebViewActivity.class);
                helpIntent.putExtra("web_url", url);
                this.startActivity(helpIntent);
                break;

            case R.id.menu_privacy_policy:
                url = "https://www.webcast.example/app/WebcastApp/Help?fn=privacyPolicy.html";
                Intent privacyPolicyIntent = new Intent(NavigationDrawerActivity.this, SEWebViewActivity.class);
                privacyPolicyIntent.putExtra("web_url", url);
                this.startActivity(privacyPolicyIntent);
                break;

            case R.id.menu_change_download:
                Intent storageOptionIntent = new Intent(this, AppStartDownloadLocationChoice.class);
                storageOptionIntent.putExtra("appStart", false);
                this.startActivity(storageOptionIntent);
                item.setChecked(false);
                break;


            case R.id.menu_terms:
                url = "https://www.webcast.example/app/WebcastApp/Help?fn=termsConditions.html";
                Intent termsIntent = new Intent(NavigationDrawerActivity.this, SEWebViewActivity.class);
                termsIntent.putExtra("web_url", url);
                this.startActivity(termsIntent);
                break;

            case R.id.menu_feedback:
                url = "https://www.webcast.example/app/WebcastApp/Feedback";
                Intent feedbackIntent = new Intent(NavigationDrawerActivity.this, SEWebViewActivity.class);
                feedbackIntent.putExtra("web_url", url);
                this.startActivity(feedbackIntent);
                break;

            case R.id.menu_about_us:
                url = "https://www.webcast.example/app/WebcastApp/Help?fn=aboutUs.html";
                Intent aboutUsIntent = new Intent(NavigationDrawerActivity.this, SEWebViewActivity.class);
                aboutUsIntent.putExtra("web_url", url);
                this.startActivity(aboutUsIntent);
                break;

            case R.id.menu_recent_events:
                viewContainerFragment.setTabPosition(0);
                item.setChecked(true);
                break;

            case R.id.menu_upcoming_webcast:
                Intent upcomingEvents = new Intent(NavigationDrawerActivity.this, UpcomingWebcastActivity.class);
                this.startActivity(upcomingEvents);
                item.setChecked(false);
                break;

            // Without a stored deviceid the profile page opens in a web view; otherwise
            // PurchaseActivity opens.
            case R.id.menuPurchase:
                String gId = SharedPreferencesManager.getInstance(getApplicationContext()).getValue("deviceid");
                Intent serviceIntent;
                if (TextUtils.isEmpty(gId)) {
                    String purchaseURL = Utils.formLoginUrl(getApplicationContext(),"MyProfile2");
                    serviceIntent = new Intent(NavigationDrawerActivity.this, SEWebViewActivity.class);
                    serviceIntent.putExtra("web_url", purchaseURL);
                } else {
                    serviceIntent = new Intent(NavigationDrawerActivity.this, PurchaseActivity.class);
                }
                this.startActivity(serviceIntent);
                item.setChecked(false);
                break;

            // Any id not matched above is taken to be an extra item id assigned by updateMenu.
            default:
                ExtraMenu extraMenuItem = getObjectById(itemId);

                if (Utils.isNotEmpty(extraMenuItem)) {
                    url = extraMenuItem.getMenuUrl();
                    Intent catIntent = new Intent(NavigationDrawerActivity.this, SEWebViewActivity.class);
                    catIntent.putExtra("web_url", url);
                    this.startActivity(catIntent);
                }
        }

    }

    /**
     * Turns a menu id back into a list index: id 3 gives extraMenuItems.get(2). This depends on
     * updateMenu's id = index + 1 rule and on the list not having been replaced since.
     */
    private ExtraMenu getObjectById(int menuItemId) {
        return extraMenuItems.get(menuItemId - 1);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // The toggle handles the toolbar's drawer button; other items fall through to the default
        // handling.
        if (mDrawerToggle.onOptionsItemSelected(menuItem)) {
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Sync the toggle state after onRestoreInstanceState has occurred.
        mDrawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Passes the new configuration to the toggle so its drawer indicator is updated.
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    /**
     * setMenus only starts an asynchronous request; its callback changes the menu later, not the
     * header views bound below.
     */
    private void setupDrawerLayout() {
        navigationView = (NavigationView) findViewById(R.id.navigation_view);
        navigationView.setNavigationItemSelectedListener(this);

        setMenus();

        View headerView = navigationView.getHeaderView(0);
        circularImageViewAvatar = (CircularNetworkImageView) headerView.findViewById(R.id.imgvwAvatar);
        userName = (TextView) headerView.findViewById(R.id.username);
        userEmail = (TextView) headerView.findViewById(R.id.useremail);
        TextView appVersion = (TextView) headerView.findViewById(R.id.appVersion);


        // Shows the build's version name prefixed with v.
        appVersion.setText(String.format("v%s", BuildConfig.VERSION_NAME));
    }

    /**
     * An open drawer is closed first. Otherwise a confirmation dialog appears, and the activity's
     * default back handling runs only when the user confirms.
     */
    @Override
    public void onBackPressed() {
        if (bIsDrawerOpened) {
            mDrawerLayout.closeDrawer(Gravity.START);
        } else {
            SEApplication app = (SEApplication) getApplication();
            app.showConfirm(this, getResources().getString(R.string.app_name), getString(R.string.app_exit_msg),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            // NavigationDrawerActivity.super reaches the activity's inherited back
                            // handling from inside the listener, where a plain super would mean
                            // the listener's own superclass.
                            NavigationDrawerActivity.super.onBackPressed();
                        }
                    });
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Written before the super call, so the value is in the bundle that is saved.
        outState.putInt(NAV_ITEM_ID, mNavItemId);
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onNavigationItemSelected(final MenuItem menuItem) {

        // Extra items are added without being made checkable, so this is needed for them to show
        // as checked.
        menuItem.setCheckable(true);
        menuItem.setChecked(true);
        if (mPreviousMenuItem != null && mPreviousMenuItem != menuItem) {
            mPreviousMenuItem.setChecked(false);
        }
        mPreviousMenuItem = menuItem;
        mDrawerLayout.closeDrawer(GravityCompat.START); /*END for RTL ,START for LTR*/

        // The 500 ms delay lets the drawer close before a new screen starts or the tab changes;
        // menuItem is final so the Runnable can use it.
        mDrawerActionHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                navigate(menuItem);
            }
        }, 500); // 500 ms delay
        // Returning true tells NavigationView the selection was handled, so it stays displayed.
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onFragmentInteraction(Uri uri) {

    }

    @Override
    public void setSelectedFragment(BaseFragment selectedFragment) {
        // Stores the fragment in the inherited selectedFragment field as part of the back-handler
        // contract.
        this.selectedFragment = selectedFragment;
    }

    @Override
    public void removeContinuePlayingBar() {
        // The null check covers calls that arrive before onCreate has created the container.
        if (viewContainerFragment != null) {
            viewContainerFragment.hideContinuePlayingbar();
        }
    }

    /**
     * fetchCategories is asynchronous, so updateMenu here works on the extra items already loaded;
     * the new list is applied when the fetch started in fetchCategories' success callback returns.
     */
    public void refreshMenus() {
        fetchCategories();
        updateMenu();
    }

    private void logoutOnServer() {

        // Sends the logout action with no parameters; the outcome is only logged.
        RemoteAction logoutAction = new RemoteAction(getApplicationContext(), "logout", "https://www.webcast.example/app/WebcastApp/LogOff2", false);
        logoutAction.execute(new HashMap<Object, Object>(), new RemoteServiceCallback() {
            @Override
            public void onSuccess(Object results, Object params) {
                Log.d("LOGOUT", "User logout successful");
            }

            @Override
            public void onError(Object errorMSg) {
                Log.d("LOGOUT", "User logout Failed");
            }
        });


    }

    /**
     * Asks for confirmation; on OK it logs the event by email, clears all preferences, opens the
     * logoff page in a web view and finishes this activity.
     */
    private void logout(final MenuItem item) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.logout_title));
        builder.setMessage(getResources().getString(R.string.logout_message));
        builder.setCancelable(true);
        builder.setPositiveButton(android.R.string.ok,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        Utils.sendErrorEmail(getApplicationContext(), "User pressed logout ");

                        SharedPreferencesManager shManager = SharedPreferencesManager.getInstance(getApplicationContext());
                        // Clears every key, including category_sync_date_time and deviceid, so the
                        // next category fetch has no stored sync time and Purchase falls back to
                        // the web profile page.
                        shManager.removerAllKeys();

                        Intent intent = new Intent(NavigationDrawerActivity.this, SEWebViewActivity.class);
                        intent.putExtra("web_url", "https://www.webcast.example/app/WebcastApp/LogOff2");
                        NavigationDrawerActivity.this.startActivity(intent);
                        // This activity is finished after the web view has been started, so back
                        // from the logoff page does not return to the drawer.
                        NavigationDrawerActivity.this.finish();

                        item.setChecked(false);
                        dialog.cancel();

                    }
                });
        builder.setNegativeButton(android.R.string.cancel,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        dialog.cancel();
                    }
                });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    private class UserDetailsListener extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Checks the action before refreshing the header.
            if (intent.getAction().equals(USER_DETAILS_UPDATED)) {
                updateUserDetailsInMenu(context);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // unregisterReceiver throws IllegalArgumentException if the receiver is not
            // registered; that case is ignored here.
            unregisterReceiver(userDetailsListener);
        } catch (IllegalArgumentException e) {
            //Ignore
        }
    }

    /**
     * Writes a fresh log file, then starts a mailto SENDTO intent with the file attached as a file
     * URI. Any exception while starting the activity is printed and swallowed.
     */
    public void emailLogs() {
        File outPutFile = this.writeLogs();

        try {
            Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
            emailIntent.setType("text/plain");
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Log file");
            Log.d("SEApp", "LogFile: " + outPutFile);
            emailIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + outPutFile));
            emailIntent.putExtra(Intent.EXTRA_TEXT, "Log file from my device"); // body
            emailIntent.setData(Uri.parse("mailto:"));
            // NEW_TASK starts the mail app in its own task.
            emailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(emailIntent);
        } catch (Exception e) {
            System.out.println("is exception raises during sending mail" + e);
        }
    }

    /**
     * Creates the app and log folders on external storage and starts logcat writing to a new file
     * whose name contains the current time in milliseconds, so each call makes a new file. Returns
     * null when storage is not mounted for writing or exec throws.
     */
    public File writeLogs() {
        if (isExternalStorageWritable()) {

            File appDir = new File(Environment.getExternalStorageDirectory() + BuildConfig.app_dir_path);
            File logDir = new File(appDir + "/log");

            File logFile = new File(logDir, "logcat" + System.currentTimeMillis() + ".txt");


            // write the logcat output to the file
            try {
                if (!appDir.exists()) {
                    // mkdir makes only one level, so appDir has to exist before logDir can be
                    // created.
                    appDir.mkdir();
                }
                if (!logDir.exists()) {
                    logDir.mkdir();
                }
                // With -d logcat writes what the log holds and exits. exec returns once the
                // process starts, so the file may still be filling after this method returns.
                Runtime.getRuntime().exec("logcat -d -f " + logFile);
                return logFile;
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else if (isExternalStorageReadable()) {

        }
        return null;
    }

    /* Checks if external storage is available for read and write */
    public boolean isExternalStorageWritable() {
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state);
    }

    /* Checks if external storage is available to at least read */
    public boolean isExternalStorageReadable() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state) ||
                Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            return true;
        }
        return false;
    }

    /**
     * Returns true at once when permission is already granted or on API levels below 23. Otherwise
     * it starts the request with code 1 and returns false; the answer comes later in
     * onRequestPermissionsResult.
     */
    public boolean checkStoragePermissionGranted() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                return true;
            } else {
                ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                return false;
            }
        } else { //permission is automatically granted on sdk<23 upon installation
            return true;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // an interrupted request delivers empty results
        if (grantResults.length == 0) {
            return;
        }
        // Only the first result is checked, matching the single permission that
        // checkStoragePermissionGranted requests; the request code is not checked.
        if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            //resume tasks needing this permission
        } else if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
            Toast.makeText(this, "File Storage access not granted. You won't be able to download any files", Toast.LENGTH_LONG).show();
        }
    }

    private void checkVersion() {
        // The version manager reads the version text from the remote URL, and
        // setDialogCancelable(false) stops its dialog from being dismissed by cancelling.
        WVersionManager versionManager = new WVersionManager(this);
        versionManager.setVersionContentUrl("https://www.webcast.example/webcast/webcastApp/version_android.txt");
        versionManager.setDialogCancelable(false);
        versionManager.checkVersion();
    }
}
