/*
 * Uses BaseOfferAdapter's binding, click handling and amount formatting unchanged, and supplies
 * only the item_offerwall_type0 row layout that is inflated for each offer.
 */
package com.fennora.sdk.sen;

import android.content.Context;

import com.fennora.sdk.R;
import com.fennora.sdk.offer.EndCardStyle;
import com.fennora.sdk.model.Placement;

public class OfferwallAdapterType0 extends BaseOfferAdapter {

    public OfferwallAdapterType0(Context context, EndCardStyle wallStyle, Placement adConfig) {
        super(context, wallStyle, adConfig);
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_offerwall_type0;
    }
}
