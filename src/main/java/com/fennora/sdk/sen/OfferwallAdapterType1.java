/*
 * Uses BaseOfferAdapter for all binding and click wiring, and supplies only the
 * item_offerwall_type1 layout, which must contain the row view ids it looks up.
 */
package com.fennora.sdk.sen;

import android.content.Context;

import com.fennora.sdk.R;
import com.fennora.sdk.offer.EndCardStyle;
import com.fennora.sdk.model.Placement;

public class OfferwallAdapterType1 extends BaseOfferAdapter {

    public OfferwallAdapterType1(Context context, EndCardStyle wallStyle, Placement adConfig) {
        super(context, wallStyle, adConfig);
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_offerwall_type1;
    }

}
