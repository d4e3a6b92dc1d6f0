/*
 * Uses BaseOfferAdapter's row behavior, and supplies only the item_offerwall_type2 layout, so only
 * the inflated row design differs from the other wall types.
 */
package com.fennora.sdk.sen;

import android.content.Context;

import com.fennora.sdk.R;
import com.fennora.sdk.offer.EndCardStyle;
import com.fennora.sdk.model.Placement;

public class OfferwallAdapterType2 extends BaseOfferAdapter {

    public OfferwallAdapterType2(Context context, EndCardStyle wallStyle, Placement adConfig) {
        super(context, wallStyle, adConfig);
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_offerwall_type2;
    }

}
