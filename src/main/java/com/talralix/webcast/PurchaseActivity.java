/*
 * Sells in-app packages through Google Play Billing and then activates them on the app's server.
 * onCreate restores the SKUs already bought from shared preferences, connects the billing client
 * and fetches the package list from the server. loadPaymentList then asks Play for SKU details and
 * builds the list adapter. A Buy tap stores the chosen SKU, asks for a start date and launches the
 * billing flow. onPurchasesUpdated consumes each purchase, and on success callProductSuccessAPI
 * reports the package and start date to the server; each scratch code that comes back is saved as
 * a subscription, marks the SKU as purchased and shows a success dialog. The fields
 * mSelectedProduct, date, posts and purchasedProductList carry state between these asynchronous
 * steps.
 */
package com.talralix.webcast;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.talralix.webcast.Account.SEWebViewActivity;
import com.talralix.webcast.base.BaseActivity;
import com.talralix.webcast.base.BaseFragment;
import com.talralix.webcast.model.PurchaseModel;
import com.talralix.webcast.model.user_profile;
import com.talralix.webcast.model.user_subscrption;
import com.talralix.webcast.utils.AppProgressDialog;
import com.talralix.webcast.utils.Utils;
import com.drabenex.action.RemoteAction;
import com.drabenex.callback.RemoteServiceCallback;
import com.drabenex.dao.DatabaseDao;
import com.drabenex.utils.SharedPreferencesManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;

public class PurchaseActivity extends BaseActivity implements PurchasesUpdatedListener, RecyclerViewPurchasesAdapter.OnProductClicked {

    private BillingClient billingClient;
    private RecyclerView recyclerView;
    private RecyclerViewPurchasesAdapter adapter;
    /**
     * Package descriptions from the server. Each successful fetch replaces the whole list, and it
     * is handed to the adapter for row titles and descriptions.
     */
    private ArrayList<PurchaseModel> posts = new ArrayList<>();
    private Gson gson;
    /**
     * The SKU from the most recent Buy tap. The activation call and addScratchCodeToDb read it
     * later, so it must still hold the bought product when the server replies.
     */
    private SkuDetails mSelectedProduct;
    /**
     * SKUs already bought. The adapter holds this same list object, so adding to it and then
     * notifying the adapter switches a row's button to Purchased.
     */
    private ArrayList<String> purchasedProductList;
    private RelativeLayout rlMain;

    private TextView restorePurchase;
    /**
     * Package start date in yyyy-MM-dd form, set to today when the activity is constructed. The
     * date dialog overwrites it before each payment, and both the activation call and the success
     * dialog read it.
     */
    private String date = Utils.getCurrentDateAndTime("yyyy-MM-dd");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setTitle("Purchase Product");
        recyclerView =  findViewById(R.id.purchaseProductList);
        gson = new Gson();
        purchasedProductList = new ArrayList<>();

        restorePurchase = (TextView) findViewById(R.id.restorePurchase);
        rlMain = findViewById(R.id.rlMain);

        // The stored set is copied into the list so that purchases from earlier sessions show as
        // Purchased; a null or empty set leaves the list empty.
        Set<String> inAppPurchases = SharedPreferencesManager.getInstance(rlMain.getContext()).getStringSet("PRODUCT_PURCHASED_LIST");

        if(inAppPurchases != null && !inAppPurchases.isEmpty()){
            purchasedProductList.addAll(inAppPurchases);
        }
        // The billing client is created and connected before the fetch, because loadPaymentList
        // queries SKU details through this client once the server replies.
        initialiseInAppPaurchase();
        fetchProductList();
        // The loader stays visible until the fetch callback hides it, on either success or error.
        showLoader();
        // Restore Purchase opens the in-app web view at a login URL built for the MigratePackage
        // page.
        restorePurchase.setOnClickListener(view -> {
            String url = Utils.formLoginUrl(PurchaseActivity.this, "MigratePackage");
            Intent intent = new Intent(this, SEWebViewActivity.class);
            intent.putExtra("web_url", url);
            startActivity(intent);
        });
    }

    private void initialiseInAppPaurchase(){
        // The activity is registered as the purchases listener, so every purchase result arrives
        // in onPurchasesUpdated.
        billingClient = BillingClient.newBuilder(this).enablePendingPurchases().setListener(this).build();

        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                int billingResponse = billingResult.getResponseCode();
            }

            @Override
            public void onBillingServiceDisconnected() {

            }
        });

    }

    /**
     * Fetches the package descriptions for this device. On a non-empty reply it parses them and
     * starts the SKU lookup; the success, error and exception paths all hide the loader.
     */
    private void fetchProductList() {
        String deviceId = SharedPreferencesManager.getInstance(getApplicationContext()).getValue("deviceid");
        Uri.Builder uriBuilder = Uri.parse("https://www.sample-host.example/webcast/webcastapp/GetInAppPackages.ashx?platform=android").buildUpon();
        uriBuilder.appendQueryParameter("deviceid", deviceId);
        String url = uriBuilder.build().toString();
        try {
            new RemoteAction(rlMain.getContext(), "GetInAppPackages", url, false).execute(new HashMap<>(), new RemoteServiceCallback() {
                @Override
                public void onSuccess(Object responseObject, Object dataObject) {
                    if (Utils.isNotEmpty(responseObject)) {
                        // The anonymous TypeToken subclass keeps the generic List<PurchaseModel>
                        // type that Gson needs, because List.class alone loses the element type to
                        // erasure.
                        TypeToken<List<PurchaseModel>> token = new TypeToken<List<PurchaseModel>>() {
                        };
                        // posts is reassigned before the SKU query so that the adapter built in
                        // loadPaymentList receives these models.
                        posts =  gson.fromJson(responseObject.toString(), token.getType());
                        loadPaymentList(posts);
                    }
                    hideLoader();
                }

                @Override
                public void onError(Object errorObject) {
                    System.out.println("Error occured in user subscription webservice call. Hiding the message for now...");
                    Utils.showSnackbar(rlMain.getRootView(), "Please try again !!!");
                    hideLoader();
                }
            });
        } catch (Exception e) {
            hideLoader();
            e.printStackTrace();
        }
    }

    public void showLoader() {
        AppProgressDialog.showLoader(rlMain.getContext(), rlMain.getContext().getString(R.string.loading), rlMain.getContext().getString(R.string.loading), false);
    }

    public void hideLoader() {
        AppProgressDialog.hideLoader();
    }

    /**
     * Called only from the consume listener, after Play confirms consumption. It sends the
     * selected SKU as packageId, the chosen start date and the device id to the activation
     * endpoint.
     */
    private void callProductSuccessAPI() {
        showLoader();
        String deviceId = SharedPreferencesManager.getInstance(getApplicationContext()).getValue("deviceid");
        String url = Uri.parse("https://www.sample-host.example/webcast/webcastapp/ActivateInAppPackage.ashx").buildUpon()
                .appendQueryParameter("packageId", mSelectedProduct.getSku())
                .appendQueryParameter("platform", "android")
                .appendQueryParameter("packagestartdate", date)
                .appendQueryParameter("deviceid", deviceId)
                .build().toString();
        try {
            new RemoteAction(rlMain.getContext(), "CheckUserSubscriptionStatus", url, false).execute(new HashMap<>(), new RemoteServiceCallback() {
                @Override
                public void onSuccess(Object responseObject, Object dataObject) {
                    if (Utils.isNotEmpty(new Object[]{responseObject})) {
                        String response = (String) responseObject;
                        try{
                            // The reply is parsed as a JSON array, and each element that has
                            // scratchCode is stored; a reply with two such objects stores two
                            // subscriptions. A parse error is only logged.
                            JSONArray jsonArray = new JSONArray(response.toString());
                            if(jsonArray.length() > 0){
                                for(int nIndex = 0; nIndex < jsonArray.length(); nIndex++){
                                    if(jsonArray.getJSONObject(nIndex).has("scratchCode")){
                                        addScratchCodeToDb(jsonArray.getJSONObject(nIndex).getString("scratchCode"));
                                    }
                                }
                            }
                        } catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                    // Hides the loader shown by onPurchasesUpdated and by this method, whatever
                    // the reply was.
                    hideLoader();
                }

                @Override
                public void onError(Object errorObject) {
                    System.out.println("Error occured in user subscription webservice call. Hiding the message for now...");
                    hideLoader();
                }
            });
        } catch (Exception e) {
            hideLoader();
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onProductAlreadyPurchased(SkuDetails selectedProduct) {

    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        showLoader();
        // On OK, every returned purchase is consumed, and the loader stays visible until the
        // consume or activation callback hides it.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
            for (Purchase purchase : purchases) {
                handlePurchase(purchase);
            }
        }
        else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            // A cancel shows Play's debug message when there is one, and otherwise a fixed
            // cancellation text.
            hideLoader();
            // Handle an error caused by a user cancelling the purchase flow.
            Utils.showSnackbar(rlMain.getRootView(), TextUtils.isEmpty(billingResult.getDebugMessage())?"you have cancelled payment":billingResult.getDebugMessage());
        } else {
            hideLoader();
            Utils.showSnackbar(rlMain.getRootView(), TextUtils.isEmpty(billingResult.getDebugMessage())?"Please try again !!!":billingResult.getDebugMessage());
        }
    }

    /**
     * Consuming the purchase lets the same in-app product be bought again later. Only a successful
     * consume leads on to server activation.
     */
    void handlePurchase(Purchase purchases) {
        Purchase purchase = purchases;

                ConsumeParams consumeParams =
                        ConsumeParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken())
                                .build();

                ConsumeResponseListener listener = new ConsumeResponseListener() {
                    @Override
                    public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            // Handle the success of the consume operation.
                            callProductSuccessAPI();
                        } else {
                            hideLoader();
                            Utils.showSnackbar(rlMain.getRootView(), TextUtils.isEmpty(billingResult.getDebugMessage())?"Please try again !!!":billingResult.getDebugMessage());
                        }
                    }
                };

                // consumeAsync returns straight away, and its result arrives in the listener
                // above.
                billingClient.consumeAsync(consumeParams, listener);
    }

    @Override
    public void onProductBuyNowClicked(SkuDetails selectedProduct) {
        mSelectedProduct = selectedProduct;
        // The billing flow starts only after the user picks a start date in the dialog.
        loadDateDialog();
    }

    private void loadDateDialog() {
        Dialog dialog = new Dialog(this);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View v = getLayoutInflater().inflate(R.layout.dialog_select_date, null);
        dialog.setContentView(v);
        TextView btnCancel = v.findViewById(R.id.btnCancel);
        TextView btnFromJan = v.findViewById(R.id.btnFromJan);
        TextView btnFromToday = v.findViewById(R.id.btnFromToday);
        // The year is read when the dialog opens, so From January builds that year followed by
        // -01-01, for example year Y becomes Y-01-01.
        int year = Calendar.getInstance().get(Calendar.YEAR);
        btnFromJan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                date = year + "-"+"01" + "-"+"01";
                initiatePayment();
                dialog.dismiss();
            }
        });
        btnFromToday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // From Today sets date back to the current day, replacing any earlier January
                // choice.
                date = Utils.getCurrentDateAndTime("yyyy-MM-dd");
                initiatePayment();
                dialog.dismiss();
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel only closes the dialog; date is left as it was and no payment starts.
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private void initiatePayment() {
        // If no product has been selected, no billing flow is launched.
        if (mSelectedProduct != null) {
            BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder().setSkuDetails(mSelectedProduct).build();
            billingClient.launchBillingFlow(this, billingFlowParams);
        }
    }

    /**
     * The list is written as a set, so repeated SKUs collapse to one entry in preferences.
     */
    public void saveInAppPurchaseList() {
        Set<String> inAppProductSet = new HashSet<>(purchasedProductList);
        SharedPreferencesManager.getInstance(rlMain.getContext()).setStringSet("PRODUCT_PURCHASED_LIST", inAppProductSet);
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_purchase_item_list;
    }

    @Override
    public void setSelectedFragment(BaseFragment selectedFragment) {

    }

    /**
     * Builds one subscription record from the stored user profile and the scratch code. When no
     * profile is stored, nothing is saved, marked or shown.
     */
    private void addScratchCodeToDb(String scratchCode){
        user_profile userProfile = Utils.getUserProfileDetails(getApplicationContext());
        if(userProfile != null){
            userProfile.setDate_added(new Date().toString());
            userProfile.setDate_updated(new Date().toString());

            List<user_subscrption> userSubscriptionList = new ArrayList<>();
            user_subscrption userSubscription = new user_subscrption();
            userSubscription.setProfile(userProfile);
            userSubscription.setScratch_code(scratchCode);
            userSubscriptionList.add(userSubscription);

            if(Utils.isNotEmpty(userSubscriptionList)){

                //Insert Code to purchased product
                purchasedProductList.add(mSelectedProduct.getSku());
                // The adapter must already exist here, which is only the case once loadPaymentList
                // has received SKU details.
                adapter.notifyDataSetChanged();
                saveInAppPurchaseList();

                loadSuccessDialog();
                DatabaseDao<user_subscrption> databaseDao = new DatabaseDao<>(getApplicationContext(), user_subscrption.class);
                databaseDao.insert(userSubscriptionList, null, null);

                /**
                 * Clear sync date time in shared preference.
                 */
                SharedPreferencesManager.getInstance(getApplicationContext()).removekey("event_sync_date_time");
                SharedPreferencesManager.getInstance(getApplicationContext()).removekey("category_sync_date_time");
            }
        }
    }

    private void loadSuccessDialog(){
        // The end date in the message comes from Utils.geNextYearFromDate applied to the chosen
        // start date, which is passed in yyyy-MM-dd form with dd/MM/yyyy requested as the output.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Purchase Successful");
        builder.setMessage("Congratulations. You will now be able to view the events until " +
                Utils.geNextYearFromDate(date, "yyyy-MM-dd", "dd/MM/yyyy"));
        builder.setCancelable(true);
        builder.setPositiveButton(
                "View",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        try {
                            // View opens the web view at the login URL built for the MyProfile2
                            // page; any failure is only logged.
                            String url = Utils.formLoginUrl(restorePurchase.getContext(), "MyProfile2");
                            Intent intent = new Intent(restorePurchase.getContext(), SEWebViewActivity.class);
                            intent.putExtra("web_url", url);
                            startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });

        AlertDialog alert11 = builder.create();
        alert11.show();
    }


    /**
     * Product ids are lowercased before the SKU query, and the adapter later matches them back to
     * the models while ignoring case.
     */
    private void loadPaymentList(ArrayList<PurchaseModel> positionList){

        List<String> skuList = new ArrayList<>();

        for(int nIndex = 0; nIndex< positionList.size(); nIndex++){
            skuList.add(positionList.get(nIndex).getProductId().toLowerCase());
        }

        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);

        SkuDetailsResponseListener skuDetailsResponseListener = new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                int responseCode = billingResult.getResponseCode();
                // A new adapter is created on each successful query and shares the purchased list
                // and server models. If the query fails or returns a null list, no adapter is set.
                if (responseCode == BillingClient.BillingResponseCode.OK && skuDetailsList != null) {
                    adapter = new RecyclerViewPurchasesAdapter(skuDetailsList, PurchaseActivity.this, purchasedProductList, posts);
                    recyclerView.setAdapter(adapter);
                    recyclerView.setLayoutManager(new LinearLayoutManager(PurchaseActivity.this));
                }
            }
        };

        billingClient.querySkuDetailsAsync(params.build(), skuDetailsResponseListener);

    }

}
