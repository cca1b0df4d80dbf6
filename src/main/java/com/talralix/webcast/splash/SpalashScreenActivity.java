/*
 * Decides where the app goes after the splash, and reconciles the local media database with the
 * server on the way. onStart launches a thread that waits two seconds. With a registered device id
 * it checks the device's scratch codes with the server; otherwise it routes straight to the
 * download-location choice, the setup wizard or the home screen. The server path chains remote
 * callbacks and AsyncTasks: GetActiveSCDevice adds new codes, checkStatus opens home or login, and
 * GetUserProfileWithSCStatus either prunes revoked content through updateData or logs the user
 * out. Wherever the local cleanup appears, it runs as cleanAndNormalizeData, then
 * checkAndRemoveActiveDownloads, then checkAndResetActiveAudio.
 */
package com.talralix.webcast.splash;

import android.content.Intent;
import android.database.DatabaseUtils;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;

import com.google.gson.Gson;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.talralix.webcast.Account.SEWebViewActivity;
import com.talralix.webcast.GCM.RegistrationIntentService;
import com.talralix.webcast.R;
import com.talralix.webcast.base.BaseActivity;
import com.talralix.webcast.base.BaseFragment;
import com.talralix.webcast.base.NavigationDrawerActivity;
import com.talralix.webcast.download.SEDownloadManager;
import com.talralix.webcast.file.SEFileManager;
import com.talralix.webcast.model.category;
import com.talralix.webcast.model.event;
import com.talralix.webcast.model.part_details;
import com.talralix.webcast.model.user_subscrption;
import com.talralix.webcast.model.wbcst_satsang_list;
import com.talralix.webcast.model.wbcst_satsang_media_details;
import com.talralix.webcast.utils.Utils;
import com.talralix.webcast.wizard.AppStartDownloadLocationChoice;
import com.talralix.webcast.wizard.AppStartWizardActivity;
import com.drabenex.action.RemoteAction;
import com.drabenex.callback.RemoteServiceCallback;
import com.drabenex.dao.DatabaseDao;
import com.drabenex.dao.IDao;
import com.drabenex.request.Parameters;
import com.drabenex.utils.SharedPreferencesManager;
import com.testfairy.TestFairy;
import com.winsontan520.wversionmanager.library.WVersionManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Activity to show Splash Screen.
 *
 */
public class SpalashScreenActivity extends BaseActivity {

    /**
     * Request code passed with the Play Services error dialog in checkPlayServices.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    public static final String TAG_LOG = "scratchCodes res";
    static final String TAG = "Webcast";

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_spalshscreen_new;
    }

    @Override
    public void setSelectedFragment(BaseFragment baseFragment) {

    }


    @Override
    public void onBackPressed() {

        super.onBackPressed();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // API 21 and later draw under a transparent status bar using stable full-screen layout
        // flags; setStatusBarColor exists only from API 21, so older versions fall back to the
        // window full-screen flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            View decorView = getWindow().getDecorView();
            int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            decorView.setSystemUiVisibility(uiOptions);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        } else {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        // The splash shows no action bar, whatever theme the base activity applies.
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        // Push registration starts only when Play Services report SUCCESS; otherwise
        // checkPlayServices has already shown a dialog or finished the activity.
        if (checkPlayServices()) {
            Intent intent = new Intent(this, RegistrationIntentService.class);
            startService(intent);
        }
    }

    /**
     * This runs on every start, not only on creation, so a splash that is stopped and started
     * again launches another routing thread.
     */
    @Override
    public void onStart() {

        super.onStart();

        loadThread();
    }

    /**
     * Routing runs on a plain background thread so the two-second wait never blocks the UI. Every
     * branch either starts the next screen and finishes the splash, or hands off to an AsyncTask
     * whose callbacks navigate later.
     */
    private void loadThread() {

        Thread splashTread = new Thread() {
            @Override
            public void run() {
                try {
                    // Fixed two-second splash delay before any preference is read.
                    sleep(2000);
                    String deviceId = SharedPreferencesManager.getInstance(getApplicationContext()).getValue("deviceid");
                    String mobileNo = SharedPreferencesManager.getInstance(getApplicationContext()).getValue("mobileNo");

                    // The TestFairy user id is the stored device id when present, else the UUID
                    // from Utils.getUUID.
                    if (!TextUtils.isEmpty(deviceId))
                        TestFairy.setUserId(deviceId);
                    else
                        TestFairy.setUserId(Utils.getUUID(getApplicationContext()));

                    // A numeric id other than -1 takes the server path; null or -1 take the local
                    // path. A non-numeric id makes parseInt throw, and the catch below turns that
                    // into a jump to the setup wizard.
                    if (deviceId != null && Integer.parseInt(deviceId) != -1 ) {
                        // The server check runs through an AsyncTask, and this thread then ends
                        // without navigating; checkStatus does that once the server replies or
                        // fails.
                        new checkUserScratchCodeAsync(deviceId, mobileNo).execute(deviceId);

                        if (!TextUtils.isEmpty(deviceId))
                            TestFairy.setUserId(deviceId);
                    } else {
                        // First time selection of download location
                        if (Utils.isEmpty(SharedPreferencesManager.getInstance(getApplicationContext()).getValue("selected_download_location"))) {
                            Intent intent = new Intent(SpalashScreenActivity.this, AppStartDownloadLocationChoice.class);
                            startActivity(intent);

                            SpalashScreenActivity.this.finish();
                        } else {

                            // Local cleanup runs before the next screen opens, so that screen sees
                            // normalized download and play states.
                            cleanAndNormalizeData();
                            checkAndRemoveActiveDownloads();
                            checkAndResetActiveAudio();

                            // A stored "show" value of "0" sends the user to the wizard; any other
                            // value opens the home drawer.
                            if (SharedPreferencesManager.getInstance(getApplicationContext()).getValue("show").equals("0")) {
                                Intent intent = new Intent(SpalashScreenActivity.this, AppStartWizardActivity.class);
                                startActivity(intent);

                                SpalashScreenActivity.this.finish();
                            } else {
                                Intent intent = new Intent(SpalashScreenActivity.this, NavigationDrawerActivity.class);
                                startActivity(intent);

                                SpalashScreenActivity.this.finish();
                            }
                        }
                    }
                } catch (Exception e) {
                    // Any exception in this thread, from parsing, preferences or the cleanup
                    // queries, lands on the setup wizard.
                    Intent i = new Intent(SpalashScreenActivity.this,
                            AppStartWizardActivity.class);
                    startActivity(i);
                    SpalashScreenActivity.this.finish();
                }
            }
        };
        splashTread.start();
    }

    /**
     * A known mobile number marks a signed-in user: the profile check is fired asynchronously and
     * home opens at once without waiting for it. Without a number, the login page opens in a web
     * view and this splash is left unfinished.
     */
    private void checkStatus(String mobileNo) {

        if (Utils.isNotEmpty(mobileNo)) {
            // Check to check valid user
            // Update SC / PI details
            checkUserIsActive();
            startActivity(new Intent(this, NavigationDrawerActivity.class));
            this.finish();

        } else {
            // Utils.formLoginUrl builds the final login address from this base URL.
            String url = Utils.formLoginUrl(getApplicationContext(), "https://www.webcast.example/app/webcastapp/login");
            Intent i = new Intent(this, SEWebViewActivity.class);
            i.putExtra("web_url", url);
            startActivity(i);
        }
    }

    /**
     * Parses the GetUserProfileWithSCStatus reply and acts on its first entry only. Jackson maps
     * JSON true to Boolean.TRUE, so isActive must be a JSON boolean true; a string "true" fails
     * the equals check and leads to logout. It runs on the checkUserIsActiveAsync background
     * thread, and a parse error is only printed, leaving data as it was.
     */
    private void checkUserIsActiveResponse(String response) {

        JSONArray userData = null;
        ArrayList<Map<String, Object>> userDetailsList = null;

        try {
            userData = new JSONArray(response
                    .toString());

            ObjectMapper mapper = new ObjectMapper();

            userDetailsList = mapper.readValue(userData.toString(),
                    new TypeReference<ArrayList<Map<String, Object>>>() {
                    });

            if (userDetailsList != null
                    && Utils.isNotEmpty(userDetailsList)
                    && userDetailsList.get(0).get("isActive")
                    .equals(true)) {
                // A non-empty DeletedScratchCode means codes were revoked; updateData prunes their
                // content and then runs the local cleanup itself.
                if (Utils.isNotEmpty(userDetailsList.get(0)
                        .get("DeletedScratchCode"))) {

                    updateData(userDetailsList);
                } else {
                    cleanAndNormalizeData();

                    checkAndRemoveActiveDownloads();
                    checkAndResetActiveAudio();
                }
            } else {
                // An empty list means no profile came back; otherwise the entry's isActive value
                // is put into the error report.
                if (userDetailsList != null
                        && Utils.isEmpty(userDetailsList)) {
                    Utils.sendErrorEmail(getApplicationContext(), "User data deleted and logout as profile is null in " +
                            "GetUserProfileWithSCStatus ");
                } else {
                    Utils.sendErrorEmail(getApplicationContext(), "User data deleted and logout in GetUserProfileWithSCStatus. Profile active key " +
                            "=" + userDetailsList.get
                            (0)
                            .get("isActive"));
                }

                // Inactive or missing profile: local data is wiped, and the user restarts from the
                // download-location choice.
                Utils.deleteDataAndLogout(getApplicationContext());
                startActivity(new Intent(
                        SpalashScreenActivity.this,
                        AppStartDownloadLocationChoice.class));
                SpalashScreenActivity.this.finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Inserts every scratch code from the server array that is not already in userScratchCodes.
     * Example: local codes [A] and server codes [A, B] insert only B. An empty response does
     * nothing, and a malformed element stops the rest of the loop through the catch. It runs
     * inside checkUserScratchResponseAsync.doInBackground.
     */
    private void checkuserResponse(String mobileNo, String response,
                                   ArrayList<String> userScratchCodes) {

        if (Utils.isNotEmpty(response)) {
            try {
                JSONArray userDetailsData = new JSONArray(response);
                JSONObject userJsonData = null;
                ArrayList<user_subscrption> UserDetailsArrayList = null;
                for (int i = 0; i < userDetailsData.length(); i++) {
                    userJsonData = new JSONObject(
                            userDetailsData.getString(i));

                    // The list is recreated for each element, so each new code is written by its
                    // own single-row insert inside the loop.
                    UserDetailsArrayList = new ArrayList<user_subscrption>();

                    if (!userScratchCodes.contains(userJsonData
                            .getString("scratchCode"))) {
                        user_subscrption user_subscrption = new user_subscrption();
                        user_subscrption.setScratch_code(userJsonData
                                .getString("scratchCode"));
                        UserDetailsArrayList.add(user_subscrption);
                    }

                    if (Utils.isNotEmpty(UserDetailsArrayList)) {
                        IDao<user_subscrption> dao = new DatabaseDao<>(
                                getApplicationContext(), user_subscrption.class);
                        dao.insert(UserDetailsArrayList, null, null);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Snapshots the local scratch codes, then asks GetActiveSCDevice for this device's codes. A
     * non-empty reply is stored by checkUserScratchResponseAsync before checkStatus runs; an empty
     * reply or an error calls checkStatus directly, so navigation follows on every outcome.
     */
    private void checkUserScratchCode(String deviceId, final String mobileNo) {

        final ArrayList<String> scratchCodeList = new ArrayList<String>();

        StringBuilder queryBuilder = new StringBuilder();
        IDao<user_subscrption> iDao = new DatabaseDao<>(this, user_subscrption.class);
        queryBuilder.append("Select * from user_subscrption");
        Map<Object, Object> stringObjectMap = new HashMap<>();
        stringObjectMap.put("query", queryBuilder);
        List<user_subscrption> user_subscrption_list = iDao.select(new Parameters(null, stringObjectMap, false), null);
        for (int i = 0; i < user_subscrption_list.size(); i++) {
            // checkuserResponse compares codes as strings, so each is converted here.
            String user_subscrption_code = String.valueOf(user_subscrption_list.get(i).getScratch_code());
            scratchCodeList.add(user_subscrption_code);
        }

        // The device id is appended unencoded as the only query parameter.
        String url = "https://www.webcast.example/Webcast/WebcastApp/GetActiveSCDevice.ashx?deviceid=" + deviceId;
        RemoteAction remoteAction = new RemoteAction(SpalashScreenActivity.this, "MD5", url, false);
        remoteAction.execute(new HashMap<String, Object>(),
                new RemoteServiceCallback() {
                    @Override
                    public void onSuccess(Object response, Object extra) {
                        String res = "";
                        if (Utils.isNotEmpty(response)) {
                            // A non-empty reply is stored in the background before checkStatus
                            // runs.
                            res = (String) response;
                            // check response
                            new checkUserScratchResponseAsync(mobileNo, res, scratchCodeList).execute("");
                        } else {
                            // An empty reply adds no codes and goes straight to navigation.
                            checkStatus(mobileNo);
                        }
                    }

                    @Override
                    public void onError(Object error) {
                        checkStatus(mobileNo);
                    }
                }
        );
    }

    /**
     * setIntent makes later getIntent calls return this newest intent instead of the one that
     * first created the activity.
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
    }

    /**
     * Sends the comma-joined local scratch codes to GetUserProfileWithSCStatus, and
     * checkUserIsActiveAsync parses the reply off the UI thread. With no local codes there is
     * nothing to verify, so only the local cleanup runs.
     */
    private void checkUserIsActive() {
        String profileUrl = "";
        String scratchCodes = fetchUserScratchCodesFromDb();

        if (Utils.isNotEmpty(scratchCodes)) {
            profileUrl = Utils.formUserProfileUrl(
                    getApplicationContext(), scratchCodes);

            RemoteAction remote = new RemoteAction(getApplicationContext(),
                    "GetUserProfileWithSCStatus", profileUrl, false);

            remote.execute(new HashMap<String, Object>(),
                    new RemoteServiceCallback() {
                        @Override
                        public void onSuccess(Object response, Object extra) {
                            // Parsing and any resulting deletes or logout happen in the
                            // background, after checkStatus has already opened home.
                            new checkUserIsActiveAsync(response.toString()).execute("");
                        }

                        @Override
                        public void onError(Object error) {

                            // If the profile check fails, the user still reaches the home screen,
                            // which checkStatus has already opened when it finished this splash.
                            if (!SpalashScreenActivity.this.isFinishing()) {
                                Intent i = new Intent(SpalashScreenActivity.this, NavigationDrawerActivity.class);
                                startActivity(i);
                                SpalashScreenActivity.this.finish();
                            }
                        }
                    });
        } else {

            cleanAndNormalizeData();

            checkAndRemoveActiveDownloads();
            checkAndResetActiveAudio();
        }
    }

    /**
     * Stores new scratch codes in the background, then calls checkStatus from onPostExecute on the
     * UI thread, so navigation starts only after the inserts are done.
     */
    private class checkUserScratchResponseAsync extends AsyncTask<String, Void, String> {
        private String response;
        private String mobileNo;
        private ArrayList<String> scratchCodeList;

        public checkUserScratchResponseAsync(String mobileNo, String response, ArrayList<String> scratchCodeList) {
            super();
            this.response = response;
            this.mobileNo = mobileNo;
            this.scratchCodeList = scratchCodeList;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();


        }

        @Override
        protected String doInBackground(String... params) {
            checkuserResponse(mobileNo, response, scratchCodeList);


            // Echoes the first execute argument, so execute must receive at least one value; the
            // caller passes an empty string.
            return params[0];
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            checkStatus(mobileNo);
        }
    }

    /**
     * Runs checkUserScratchCode, including its database read, off the UI thread. Navigation comes
     * later from the remote callback, not from onPostExecute.
     */
    private class checkUserScratchCodeAsync extends AsyncTask<String, Void, String> {
        private String deviceId;
        private String mobileNo;

        public checkUserScratchCodeAsync(String deviceId, String mobileNo) {
            super();
            this.deviceId = deviceId;
            this.mobileNo = mobileNo;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();


        }

        @Override
        protected String doInBackground(String... params) {
            checkUserScratchCode(deviceId, mobileNo);


            // The caller passes deviceId as this first argument.
            return params[0];
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
        }
    }

    /**
     * Runs checkUserIsActiveResponse in the background; that method deletes data and starts the
     * next activity on its own, so onPostExecute adds nothing.
     */
    private class checkUserIsActiveAsync extends AsyncTask<String, Void, String> {
        private String response;

        public checkUserIsActiveAsync(String response) {
            super();
            this.response = response;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();


        }

        @Override
        protected String doInBackground(String... params) {
            checkUserIsActiveResponse(response);


            return params[0];
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
        }


    }


    /**
     * Fetches the subscription message for the stored device id and saves it under
     * userSubscriptionStatus. Jackson reads the reply into a list of maps, and Gson re-serializes
     * it; an empty array stores null. A failure leaves the stored value unchanged, and onError
     * does nothing.
     */
    private void checkUserSubscriptionStatus() {
        String userSubscriptionUrl = "https://www.webcast.example/webcast/webcastapp/GetSubscriptionMessage_1.ashx?deviceid="
                + SharedPreferencesManager.getInstance(getApplicationContext()).getValue("deviceid");

        System.out.println("user subscription URL: " + userSubscriptionUrl);
        try {
            RemoteAction remoteAction = new RemoteAction(getApplicationContext(), "GetSubscriptionInfo",
                    userSubscriptionUrl, false);
            remoteAction.execute(new HashMap<String, Object>(),
                    new RemoteServiceCallback() {
                        @Override
                        public void onSuccess(Object response, Object extra) {
                            JSONArray jsonArray = null;
                            String userSubscriptionJson = null;
                            try {
                                jsonArray = new JSONArray(response.toString());

                                if (jsonArray.length() > 0) {
                                    ObjectMapper mapper = new ObjectMapper();

                                    ArrayList<Map<String, Object>> userSubscriptionData = mapper.readValue(jsonArray.toString(),
                                            new TypeReference<ArrayList<Map<String, Object>>>() {
                                            });

                                    userSubscriptionJson = new Gson().toJson(userSubscriptionData);


                                }

                                SharedPreferencesManager.getInstance(getApplicationContext()).setValue("userSubscriptionStatus",
                                        userSubscriptionJson);

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(Object error) {

                        }

                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Joins every user_subscrption scratch code with commas and no spaces. For codes A, B and C
     * the result is "A,B,C"; an empty table gives an empty string, which checkUserIsActive treats
     * as nothing to verify.
     */
    private String fetchUserScratchCodesFromDb() {
        String scratchCodes = "";
        IDao<user_subscrption> iDao = new DatabaseDao<user_subscrption>(this, user_subscrption.class);

        StringBuilder queryBuilder = new StringBuilder();
        queryBuilder.append("Select * from user_subscrption");
        Map<Object, Object> stringObjectMap = new HashMap<Object, Object>();
        stringObjectMap.put("query", queryBuilder);
        List<user_subscrption> user_subscrption_list = iDao.select(new Parameters(null, stringObjectMap, false),
                null);
        if (Utils.isNotEmpty(user_subscrption_list)) {
            for (int i = 0; i < user_subscrption_list.size(); i++) {
                scratchCodes += user_subscrption_list.get(i).getScratch_code();
                // A comma follows every code except the last.
                if (!(i == (user_subscrption_list.size() - 1))) {
                    scratchCodes += ",";
                }
            }
        }
        return scratchCodes;
    }

    /**
     * Delete SC/PI data which are removed.
     */
    private void updateData(List<Map<String, Object>> userProfileList) {

        // Gathers deleted scratch codes, deleted product ids and active category ids from every
        // profile entry into comma lists. Scratch codes are quoted one by one with
        // sqlEscapeString; the two id lists are joined raw and rewritten later by toSqlValueList.
        // Example: DeletedProductIDs "3,4" and "9" in two entries become "3,4,9".
        String deletedScratchCodes = "";
        String deletedProductIds = "";
        String activeCategoryIds = "";
        for (Map<String, Object> userProfileData : userProfileList) {
            // A . Scratch Code
            // user_subscrption
            if (Utils.isEmpty(deletedScratchCodes)) {
                deletedScratchCodes = DatabaseUtils.sqlEscapeString(
                        String.valueOf(userProfileData.get("DeletedScratchCode")));
            } else {
                deletedScratchCodes += ","
                        + DatabaseUtils.sqlEscapeString(
                        String.valueOf(userProfileData.get("DeletedScratchCode")));

            }

            // B . Product ID's
            // event/wbcst_satsang_list
            if (Utils.isEmpty(deletedProductIds)) {
                deletedProductIds = (String) userProfileData
                        .get("DeletedProductIDs");
            } else {
                deletedProductIds += ","
                        + userProfileData.get("DeletedProductIDs");
            }

            if (Utils.isEmpty(activeCategoryIds)) {
                activeCategoryIds = (String) userProfileData
                        .get("ActiveCategoryIDs");
            } else {
                activeCategoryIds += ","
                        + userProfileData.get("ActiveCategoryIDs");
            }
        }

        // Numeric ids stay bare and anything else is quoted, so both lists can go straight into IN
        // clauses.
        String productIdList = toSqlValueList(deletedProductIds);
        String categoryIdList = toSqlValueList(activeCategoryIds);

        IDao<user_subscrption> iDao = new DatabaseDao<>(this, user_subscrption.class);
        String deleteQuery = "delete from user_subscrption where scratch_code in ( "
                + deletedScratchCodes + " )";
        // Revoked scratch codes are removed first; the content they unlocked is removed below by
        // product id.
        iDao.delete(deleteQuery, null);

        IDao<event> iEventDao = new DatabaseDao<event>(this, event.class);
        String deleteEventQuery = "Select * from event" + " where event_id in ( "
                + productIdList + " )";
        Map<Object, Object> extras4 = new HashMap<Object, Object>();
        extras4.put("query", "" + deleteEventQuery);
        Parameters params4 = new Parameters(null, extras4, false);
        iEventDao.select(params4, null);

        // Satsang rows are found by event_id, so they are read while their event rows still exist;
        // the events are deleted only at the end.
        IDao<wbcst_satsang_list> iSatDao = new DatabaseDao<wbcst_satsang_list>(
                this, wbcst_satsang_list.class);
        String query = "Select * from wbcst_satsang_list"
                + " where event_id in ( " + productIdList + " )";
        Map<Object, Object> extras = new HashMap<Object, Object>();
        extras.put("query", "" + query);
        Parameters params = new Parameters(null, extras, false);

        List<wbcst_satsang_list> wbcst_satsang_lists = iSatDao.select(params,
                null);
        // With no satsang rows for the deleted products, only events and categories are pruned.
        if (Utils.isNotEmpty(wbcst_satsang_lists)) {
            List<String> filesTobeDeletedList = new ArrayList<String>();
            String MediaIds = "";
            String satsangIds = "";
            for (wbcst_satsang_list mSat : wbcst_satsang_lists) {
                // Wrapping both sides in commas makes the match exact per id. With satsangIds
                // "12,31", id 1 tests ",1," against ",12,31," and is added, while 12 is found and
                // skipped.
                if (!("," + satsangIds + ",").contains("," + mSat.getSatsang_id() + ",")) {
                    if (Utils.isEmpty(satsangIds)) {
                        satsangIds = "" + mSat.getSatsang_id();
                    } else {
                        satsangIds += "," + mSat.getSatsang_id();
                    }
                }

                List<wbcst_satsang_media_details> mediaDetailsList = mSat
                        .getMediaDetails();
                for (wbcst_satsang_media_details mediaDetails : mediaDetailsList) {
                    // Same comma-wrapped test, so each media id appears once even when several
                    // satsangs share it.
                    if (!("," + MediaIds + ",").contains(","
                            + mediaDetails.getMedia_id() + ",")) {
                        if (Utils.isEmpty(MediaIds)) {
                            MediaIds = "" + mediaDetails.getMedia_id();
                        } else {
                            MediaIds += "," + mediaDetails.getMedia_id();
                        }
                    }
                    List<part_details> part_details_list = mediaDetails
                            .getPartsList(getApplicationContext());

                    // Local files are deleted while the part_details rows still hold their paths;
                    // those rows are deleted after this loop.
                    for (part_details partDetails : part_details_list) {
                        if (Utils.isNotEmpty(partDetails
                                .getPath_to_localfile())
                                && !filesTobeDeletedList
                                .contains(partDetails
                                        .getPath_to_localfile())) {
                            // delete from File System
                            SEFileManager.getInstance(getApplicationContext())
                                    .deleteFile(
                                            partDetails.getPath_to_localfile());
                        }
                    }
                }
            }

            // Rows keyed by media_id go first, parts then media details, and then the satsang
            // rows, all using the id lists collected above.
            IDao<part_details> iPartDao = new DatabaseDao<part_details>(
                    SpalashScreenActivity.this, part_details.class);
            iPartDao.delete("delete from part_details" + " where media_id in ("
                    + MediaIds + " )", null);

            // Media Details

            IDao<wbcst_satsang_media_details> iMediaDao = new DatabaseDao<wbcst_satsang_media_details>(
                    SpalashScreenActivity.this,
                    wbcst_satsang_media_details.class);
            iMediaDao
                    .delete("delete from wbcst_satsang_media_details"
                            + " where media_id in (" + MediaIds + " )", null);

            // Satsang
            iSatDao.delete("delete from wbcst_satsang_list"
                    + " where satsang_id in (" + satsangIds + " )", null);
        }

        // Event
        iEventDao.delete("delete from event" + " where event_id in ("
                + productIdList + " )", null);

        // Category
        IDao<category> iCategoryDao = new DatabaseDao<category>(this,
                category.class);
        // Keeps only the categories in the active list and deletes every other category row. If
        // the collected list was null, toSqlValueList yields "null", and in SQL NOT IN (null)
        // matches no row, so nothing is deleted.
        String deleteCategoeryQuery = "delete from category"
                + " where category_id not in (" + categoryIdList + " )";
        iCategoryDao.delete(deleteCategoeryQuery, null);

        // The local cleanup runs after pruning, so it only touches surviving media.
        cleanAndNormalizeData();

        checkAndRemoveActiveDownloads();
        checkAndResetActiveAudio();
    }

    /**
     * Turns a comma separated list of ids into SQL list values.
     */
    private static String toSqlValueList(String values) {
        // A null list becomes the SQL literal null, which no IN test matches.
        if (values == null) {
            return "null";
        }
        StringBuilder builder = new StringBuilder();
        // The -1 limit keeps empty pieces, so they are quoted rather than dropped. Example: "12,
        // 7,x'y" gives "12,7,'x''y'", because sqlEscapeString doubles single quotes and wraps the
        // value in them.
        for (String value : values.split(",", -1)) {
            String trimmed = value.trim();
            if (builder.length() > 0) {
                builder.append(",");
            }
            // Only plain digit runs stay unquoted; a sign, a decimal point or an inner space makes
            // the piece quoted.
            if (trimmed.matches("\\d+")) {
                builder.append(trimmed);
            } else {
                builder.append(DatabaseUtils.sqlEscapeString(trimmed));
            }
        }
        return builder.toString();
    }

    /**
     * Cancels the active downloads and resets their download status.
     */
    private void checkAndRemoveActiveDownloads() {
        // Active transfers are cancelled first, then rows in download_status 1 or 3 are reset to
        // status 0 with percentage_completed 0 in one update.
        SEDownloadManager.getInstance(getApplicationContext())
                .cancelAllActiveDownloads();
        IDao<wbcst_satsang_media_details> dao = new DatabaseDao<wbcst_satsang_media_details>(
                SpalashScreenActivity.this,
                wbcst_satsang_media_details.class);
        StringBuilder queryBuilder = new StringBuilder();
        queryBuilder.append("select * from wbcst_satsang_media_details ");
        queryBuilder.append(" where download_status in (1,3)");

        Map<Object, Object> stringObjectMap = new HashMap<Object, Object>();
        stringObjectMap.put("query", queryBuilder);
        Parameters parameters = new Parameters(null, stringObjectMap, false);

        List<wbcst_satsang_media_details> wbcst_satsang_media_details_list = dao
                .select(parameters, null);

        if (Utils.isNotEmpty(wbcst_satsang_media_details_list)) {
            String mediaIds = "";
            for (wbcst_satsang_media_details mediaDetails : wbcst_satsang_media_details_list) {
                // Debug print of each matched row's status.
                System.out.println("==========download_status="
                        + mediaDetails.getDownload_status());
                if (Utils.isEmpty(mediaIds)) {
                    mediaIds = "" + mediaDetails.getMedia_id();
                } else {
                    mediaIds += "," + mediaDetails.getMedia_id();
                }
            }

            String updateDownloadStatusQuery = "update wbcst_satsang_media_details set download_status="
                    + 0
                    + ","
                    + "percentage_completed=0" +
                    " " + "where media_id in (" + mediaIds + " )";
            // The same map and Parameters object carry the update text in place of the select
            // text; the empty entity passed to update supplies no values of its own.
            stringObjectMap.put("query", new StringBuilder().append(updateDownloadStatusQuery));
            parameters.setExtras(stringObjectMap);
            dao.update(new wbcst_satsang_media_details(), parameters, null);
        }
    }

    /**
     * Resets the Active Audio and current playing status.
     */
    private void checkAndResetActiveAudio() {
        // Rows with play_status 5 or 7 are set back to play_status 0 in one update over their
        // media ids; with no such rows, nothing is written.
        IDao<wbcst_satsang_media_details> dao = new DatabaseDao<wbcst_satsang_media_details>(
                SpalashScreenActivity.this,
                wbcst_satsang_media_details.class);
        StringBuilder queryBuilder = new StringBuilder();
        queryBuilder.append("select * from wbcst_satsang_media_details ");
        queryBuilder.append(" where play_status in (5,7)");

        Map<Object, Object> stringObjectMap = new HashMap<Object, Object>();
        stringObjectMap.put("query", queryBuilder);
        Parameters parameters = new Parameters(null, stringObjectMap, false);

        List<wbcst_satsang_media_details> list = dao
                .select(parameters, null);

        if (Utils.isNotEmpty(list)) {
            String mediaIds = "";
            for (wbcst_satsang_media_details mediaDetails : list) {
                if (Utils.isEmpty(mediaIds)) {
                    mediaIds = "" + mediaDetails.getMedia_id();
                } else {
                    mediaIds += "," + mediaDetails.getMedia_id();
                }
            }

            String updatePlayStatusQuery = "update wbcst_satsang_media_details set play_status="
                    + 0
                    + " " + "where media_id in (" + mediaIds + " )";
            stringObjectMap.put("query", new StringBuilder().append(updatePlayStatusQuery));
            parameters.setExtras(stringObjectMap);
            dao.update(new wbcst_satsang_media_details(), parameters, null);
        }
    }

    /**
     * Check if the records are present in a normalized manner.
     */
    private void cleanAndNormalizeData() {
        // Check if download status is completed and not shown as completed
        IDao<wbcst_satsang_media_details> dao = new DatabaseDao<wbcst_satsang_media_details>(
                SpalashScreenActivity.this,
                wbcst_satsang_media_details.class);
        // First pass: rows in download_status 1, 3, 11 or 12 that already show 100 percent are
        // moved to status 2 for audio and to status 4 for any other media type.
        StringBuilder queryBuilder = new StringBuilder();
        queryBuilder.append("select * from wbcst_satsang_media_details ");
        queryBuilder
                .append(" where download_status in (1,3,11,12) and percentage_completed=100 ");

        Map<Object, Object> stringObjectMap = new HashMap<Object, Object>();
        stringObjectMap.put("query", queryBuilder);
        Parameters parameters = new Parameters(null, stringObjectMap, false);

        List<wbcst_satsang_media_details> list = dao
                .select(parameters, null);

        if (Utils.isNotEmpty(list)) {
            String audioDownloadMediaIds = "";
            String VideoDownloadMediaIds = "";
            for (wbcst_satsang_media_details mediaDetails : list) {
                // Only the exact string "audio" counts as audio; every other type goes to the
                // second list.
                if (mediaDetails.getMedia_type().equals("audio")) {
                    if (Utils.isEmpty(audioDownloadMediaIds)) {
                        audioDownloadMediaIds = "" + mediaDetails.getMedia_id();
                    } else {
                        audioDownloadMediaIds += "," + mediaDetails.getMedia_id();
                    }
                } else {
                    if (Utils.isEmpty(VideoDownloadMediaIds)) {
                        VideoDownloadMediaIds = "" + mediaDetails.getMedia_id();
                    } else {
                        VideoDownloadMediaIds += "," + mediaDetails.getMedia_id();
                    }
                }
            }

            // The map holds this same StringBuilder, so clearing it replaces the stored select
            // before the update text is built.
            queryBuilder.setLength(0);
            if (Utils.isNotEmpty(audioDownloadMediaIds)) {
                queryBuilder.append("update wbcst_satsang_media_details set download_status=");
                queryBuilder.append(2);
                queryBuilder.append(" " + "where media_id in (");
                queryBuilder.append(audioDownloadMediaIds + " )");
                stringObjectMap.put("query", queryBuilder);
                parameters.setExtras(stringObjectMap);
                dao.update(new wbcst_satsang_media_details(), parameters, null);
            }
            // Cleared again so the video update does not append to the audio statement.
            if (queryBuilder.length() > 0)
                queryBuilder.setLength(0);

            if (Utils.isNotEmpty(VideoDownloadMediaIds)) {
                queryBuilder.append("update wbcst_satsang_media_details set download_status=");
                queryBuilder.append(4);

                queryBuilder.append(" " + "where media_id in (");
                queryBuilder.append(VideoDownloadMediaIds + " )");
                stringObjectMap.put("query", queryBuilder);
                parameters.setExtras(stringObjectMap);
                dao.update(new wbcst_satsang_media_details(), parameters, null);
            }
        }

        //Query to check downloaded files
        queryBuilder.setLength(0);
        // Second pass: rows still at status 0 whose parts all carry the downloaded flag get the
        // same promotion to 2 or 4. A media item with no parts is never listed.
        queryBuilder.append("select * from wbcst_satsang_media_details ");
        queryBuilder.append(" where download_status =0");

        stringObjectMap.put("query", queryBuilder);
        parameters.setExtras(stringObjectMap);
        List<wbcst_satsang_media_details> tempList = dao.select(parameters, null);

        if (Utils.isNotEmpty(tempList)) {
            String audioDownloadMediaIds = "";
            String VideoDownloadMediaIds = "";

            for (wbcst_satsang_media_details mediaDetail : tempList) {
                List<part_details> partList = mediaDetail.getPartsList(getApplicationContext());

                for (part_details part : partList) {
                    // A media id is listed only when its last part is reached with flag 1. Scanning
                    // that media stops at the first part without the flag.
                    if (Utils.isNotEmpty(part.getFlg_is_downloaded()) && part.getFlg_is_downloaded() == 1) {
                        if (part != partList.get(partList.size() - 1)) continue;
                        if (mediaDetail.getMedia_type().equals("audio")) {
                            if (Utils.isEmpty(audioDownloadMediaIds)) {
                                audioDownloadMediaIds = "" + mediaDetail.getMedia_id();
                            } else if (!("," + audioDownloadMediaIds + ",").contains("," + mediaDetail.getMedia_id() + ",")) {
                                audioDownloadMediaIds += "," + mediaDetail.getMedia_id();
                            }
                        } else {
                            if (Utils.isEmpty(VideoDownloadMediaIds)) {
                                VideoDownloadMediaIds = "" + mediaDetail.getMedia_id();
                            } else if (!("," + VideoDownloadMediaIds + ",").contains("," + mediaDetail.getMedia_id() + ",")) {
                                VideoDownloadMediaIds += "," + mediaDetail.getMedia_id();
                            }
                        }
                    } else {
                        //No Need to check other parts
                        break;
                    }
                }
            }
            // The same audio and then video updates as in the first pass, each built on a freshly
            // cleared builder.
            queryBuilder.setLength(0);
            if (Utils.isNotEmpty(audioDownloadMediaIds)) {
                queryBuilder.append("update wbcst_satsang_media_details set download_status=");
                queryBuilder.append(2);

                queryBuilder.append(" " + "where media_id in (");
                queryBuilder.append(audioDownloadMediaIds + " )");
                stringObjectMap.put("query", queryBuilder);
                parameters.setExtras(stringObjectMap);
                dao.update(new wbcst_satsang_media_details(), parameters, null);
            }
            queryBuilder.setLength(0);
            if (Utils.isNotEmpty(VideoDownloadMediaIds)) {
                queryBuilder.append("update wbcst_satsang_media_details set download_status=");
                queryBuilder.append(4);

                queryBuilder.append(" " + "where media_id in (");
                queryBuilder.append(VideoDownloadMediaIds + " )");
                stringObjectMap.put("query", queryBuilder);
                parameters.setExtras(stringObjectMap);
                dao.update(new wbcst_satsang_media_details(), parameters, null);
            }
        }
    }

    /**
     * Returns true only when Play Services report SUCCESS. A user-resolvable problem shows
     * Google's error dialog and keeps the splash open; any other problem finishes the activity.
     */
    private boolean checkPlayServices() {
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = apiAvailability.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (apiAvailability.isUserResolvableError(resultCode)) {
                apiAvailability.getErrorDialog(this, resultCode, PLAY_SERVICES_RESOLUTION_REQUEST)
                        .show();
            } else {
                finish();
            }
            return false;
        }
        return true;
    }

    private void checkVersion() {
        // WVersionManager compares the installed version with the content at this URL, and the
        // dialog it shows cannot be cancelled.
        WVersionManager versionManager = new WVersionManager(this);
        versionManager.setVersionContentUrl("https://www.webcast.example/webcast/webcastApp/version_android.txt");
        versionManager.setDialogCancelable(false);
        versionManager.checkVersion();
    }
}
