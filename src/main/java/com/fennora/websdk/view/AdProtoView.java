/*
 * A compound LinearLayout that inflates sdk_ad_proto and wires two clicks. Tapping the ad image
 * toggles the rl_sen panel between VISIBLE and INVISIBLE, and tapping the panel while it is
 * visible opens AdProtoWebviewActivity with the stored privacy URL and orientation value. All
 * three constructors run the same init.
 */
package com.fennora.websdk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import com.fennora.sdk.R;
import com.fennora.websdk.activity.AdProtoWebviewActivity;

public class AdProtoView extends LinearLayout {
    private ImageView ivAd;
    private RelativeLayout rlSen;
    /**
     * The defaults 1 and "" are passed to the activity if setPrivacyUrl was never called.
     */
    private int orienFrom = 1;
    private String privacyUrl = "";

    public AdProtoView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AdProtoView(Context context) {
        super(context);
        init(context);
    }

    public AdProtoView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        inflate(context, R.layout.sdk_ad_proto, this);
        ivAd = this.findViewById(R.id.iv_ad);
        rlSen = this.findViewById(R.id.rl_sen);
        ivAd.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(rlSen.getVisibility() == VISIBLE){
                    // INVISIBLE rather than GONE keeps the panel's space in the layout while it is
                    // hidden.
                    rlSen.setVisibility(INVISIBLE);
                }else{
                    rlSen.setVisibility(VISIBLE);
                }
            }
        });

        rlSen.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(rlSen.getVisibility() == VISIBLE){
                    AdProtoWebviewActivity.start(context, privacyUrl, orienFrom);
                }
            }
        });
    }

    /**
     * Only the fields change; the panel's click listener reads them at tap time, so a call after
     * init takes effect without rebinding.
     */
    public void setPrivacyUrl(String privacyUrl, int orienFrom) {
        this.privacyUrl = privacyUrl;
        this.orienFrom = orienFrom;
    }


}
