/*
 * Binds Play SKU details to purchase rows and reports taps on the Buy button back to a listener.
 * Each row matches one SKU details entry. The row takes its title and description from the server
 * model whose product id matches the SKU ignoring case, and always takes its price from Play. The
 * purchased list is the caller's own object, so SKUs added there and followed by
 * notifyDataSetChanged show as Purchased. Taps on those rows go to onProductAlreadyPurchased
 * instead of onProductBuyNowClicked.
 */
package com.talralix.webcast;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.SkuDetails;
import com.talralix.webcast.model.PurchaseModel;

import java.util.ArrayList;
import java.util.List;

public class RecyclerViewPurchasesAdapter extends RecyclerView.Adapter<RecyclerViewPurchasesAdapter.ViewHolder> {

    private List<SkuDetails> mSkuDetailsList;
    private OnProductClicked mListener;
    private ArrayList<PurchaseModel> purchaseModels;
    private ArrayList<String> mPurchasedProductList;


    public RecyclerViewPurchasesAdapter(List<SkuDetails> ProductList, OnProductClicked listener, ArrayList<String> purchasedProductList, ArrayList<PurchaseModel> purchaseModelsList) {
        this.mSkuDetailsList = ProductList;
        this.mListener = listener;
        purchaseModels = purchaseModelsList;
        mPurchasedProductList = purchasedProductList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.inapp_purchase_details, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The scan runs through every model without stopping, so when several ids match the SKU
        // the last one wins. With no match, the row falls back to Play's title and description.
        PurchaseModel purchaseModel = null;
        for(int nInnerIndex =0; nInnerIndex < purchaseModels.size(); nInnerIndex++){
            if(purchaseModels.get(nInnerIndex).getProductId().equalsIgnoreCase(mSkuDetailsList.get(position).getSku())){
                purchaseModel = purchaseModels.get(nInnerIndex);
            }
        }

        SkuDetails skuDetails = mSkuDetailsList.get(position);
        holder.nameTextView.setText(purchaseModel == null?skuDetails.getTitle(): purchaseModel.getProductTitle());
        // The price always comes from Play, never from the server model.
        holder.priceTextView.setText(skuDetails.getPrice());
        holder.descTextView.setText(purchaseModel == null?skuDetails.getDescription(): purchaseModel.getProductDescription());
        // contains is case-sensitive, so a row shows Purchased only when the stored SKU string
        // matches exactly.
        if(!mPurchasedProductList.contains(skuDetails.getSku())){
            holder.buyButton.setText("Buy");
            holder.buyButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_in_app_purchase, 0, 0, 0);
        }else{
            holder.buyButton.setText("Purchased");
            holder.buyButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_check, 0, 0, 0);
        }

    }

    @Override
    public int getItemCount() {
        return mSkuDetailsList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView nameTextView, priceTextView, descTextView;
        public TextView buyButton;
        public ViewHolder(View itemView) {
            super(itemView);
            nameTextView = itemView.findViewById(R.id.productName);
            priceTextView =  itemView.findViewById(R.id.productPrice);
            descTextView = itemView.findViewById(R.id.productDesc);
            buyButton =  itemView.findViewById(R.id.btnBuy);
            buyButton.setOnClickListener(this);
        }

        @Override
        public void onClick(View view){
            // The purchased list is checked again at tap time, so the callback chosen matches the
            // current list even if the row was bound earlier.
            if(!mPurchasedProductList.contains(mSkuDetailsList.get(getAdapterPosition()).getSku())){
                mListener.onProductBuyNowClicked(mSkuDetailsList.get(getAdapterPosition()));
            }else{
               mListener.onProductAlreadyPurchased(mSkuDetailsList.get(getAdapterPosition()));
            }
        }
    }

    /**
     * Implemented by the host activity. Each tap calls exactly one of these two methods.
     */
    public interface OnProductClicked {
        void onProductBuyNowClicked(SkuDetails selectedProduct);
        void onProductAlreadyPurchased(SkuDetails selectedProduct);
    }
}
