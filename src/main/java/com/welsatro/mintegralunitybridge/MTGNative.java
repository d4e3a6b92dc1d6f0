/*
 * Bridges one native ad unit to Unity. The constructor builds an MtgNativeHandler with its
 * templates and listeners, and loadNative asks it for ads. Each loaded campaign is appended to
 * campaignList and sent to the "MintegralManager" object as JSON that carries its list index.
 * Unity later passes that index string back to registerView, which lays a transparent overlay over
 * the activity and registers it for the campaign, and to unRegisterView, which undoes both. All
 * work runs in runnables posted through runOnUiThread, so the handler, campaignList and
 * mapRegisteredView are only touched on the UI thread, and calls take effect in the order they
 * were made. preloadNative is separate: it hands its own property map to the SDK-wide preload and
 * never uses nativeHandle.
 */
package com.welsatro.mintegralunitybridge;

import android.app.Activity;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.mintegral.msdk.MIntegralSDK;
import com.mintegral.msdk.base.entity.CampaignEx;
import com.mintegral.msdk.out.Campaign;
import com.mintegral.msdk.out.Frame;
import com.mintegral.msdk.out.MIntegralSDKFactory;
import com.mintegral.msdk.out.MtgNativeHandler;
import com.mintegral.msdk.out.NativeListener;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MTGNative {
    private static final String TAG = "MTGNative";
    /**
     * Read once per instance at construction; when it is null, every public method only logs an
     * error and does nothing.
     */
    private Activity mActivity = MintegralUnityPluginUtils.getActivity();
    /**
     * Set inside the constructor's posted runnable, so it is null until that runs; loadNative,
     * registerView and unRegisterView skip their SDK calls while it is null.
     */
    private MtgNativeHandler nativeHandle;
    /**
     * Overwritten for each campaign while a load batch is serialized, so afterwards it holds the
     * batch's last campaign.
     */
    private Campaign campaign;
    /**
     * Grows with every loaded batch and is never cleared, so a campaign's position here stays
     * stable and is the "index" value sent to Unity.
     */
    private List<Campaign> campaignList = new ArrayList<>();
    /**
     * Maps the exact index string Unity passed to registerView to the overlay created for it; an
     * entry exists only between registerView and unRegisterView for that string.
     */
    private Map<String,View> mapRegisteredView = new HashMap<>();
    /**
     * supportedTemplateStr must be a JSON object whose "objects" array lists templateType/adsNum
     * pairs. When called from a thread other than the UI thread, setup happens after the
     * constructor returns.
     */
    public MTGNative(final String unitId,final String fb_placement_id,final String categoryType,final String supportedTemplateStr) {
        if (mActivity == null) {
            Log.e(TAG, " mActivity is null");
        } else {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Map<String, Object> properties = MtgNativeHandler.getNativeProperties(unitId);
                        properties.put("facebook_placementid", fb_placement_id);
                        // The handler is created before the template JSON is parsed, so a
                        // malformed string still leaves a handler that has only the templates
                        // added before the error, and the listeners below are still attached.
                        nativeHandle = new MtgNativeHandler(properties, mActivity.getApplicationContext());

                        JSONObject objects = new JSONObject(supportedTemplateStr);
                        JSONArray objectarray = objects.getJSONArray("objects");
                        for (int i=0; i<objectarray.length(); i++) {
                            JSONObject object = objectarray.getJSONObject(i);
                            // optInt yields 0 for a missing or non-convertible key, so an entry
                            // without "adsNum" adds a template asking for zero ads.
                            nativeHandle.addTemplate(new NativeListener.Template(object.optInt("templateType"),object.optInt("adsNum")));
                        }

                    }catch (JSONException e1){
                        e1.printStackTrace();
                    }

                    nativeHandle.setAdListener(new NativeListener.NativeAdListener() {
                        @Override
                        public void onAdLoaded(List<Campaign> list,int i) {
                            // A null or empty batch sends nothing to Unity, so Unity gets no load
                            // callback for it.
                            if(list!=null && list.size()>0){
                                JSONObject jsonObject = new JSONObject();
                                JSONArray jsonArray = new JSONArray();
                                try {
                                    for(int j=0; j<list.size(); j++){
                                        campaign = list.get(j);
                                        JSONObject jsonItem = processCampaignToJsonObject(campaign);
                                        // The index is the campaign's future position in
                                        // campaignList, computed before the addAll below. With 2
                                        // campaigns already stored and a batch of 3, the items get
                                        // "2", "3" and "4", which are exactly the positions addAll
                                        // gives them. It is a string because registerView and
                                        // unRegisterView parse it back.
                                        jsonItem.put("index", ""+(campaignList.size() + j));//unregister only take this.
                                        jsonArray.put(jsonItem);
                                    }
                                    jsonObject.put("objects", jsonArray);
                                }catch (JSONException e1) {
                                    e1.printStackTrace();
                                }
                                // Runs after the loop, so the sizes used for the indices are
                                // pre-batch sizes. It also runs when serialization failed partway,
                                // so campaignList always grows by the whole batch.
                                campaignList.addAll(list);

                                // Unity receives {"objects":[...]} as a string; if a JSON error
                                // stopped the loop, the object is sent without "objects".
                                UnityPlayer.UnitySendMessage("MintegralManager","onNativeLoaded", jsonObject.toString());

                            }
                        }
                        @Override
                        public void onAdLoadError(String s) {
                            Log.e("","onAdLoadError"+s);
                            UnityPlayer.UnitySendMessage("MintegralManager","onNativeFailed", s);
                        }
                        @Override
                        public void onAdClick(Campaign campaign) {
                            UnityPlayer.UnitySendMessage("MintegralManager","onNativeDidClick", processCampaignToJsonObject(campaign).toString());
                        }
                        @Override
                        public void onAdFramesLoaded(List<Frame> list) {
                        }
                        @Override
                        public void onLoggingImpression(int i) {
                            // The impression count is forwarded as its decimal string.
                            UnityPlayer.UnitySendMessage("MintegralManager","onNativeLoggingImpression", String.valueOf(i));
                        }
                    });
                    nativeHandle.setTrackingListener(new NativeListener.NativeTrackingListener() {
                        @Override
                        public void onDismissLoading(Campaign campaign) {
                        }
                        @Override
                        public boolean onInterceptDefaultLoadingDialog() {
                            return false;
                        }
                        @Override
                        public void onShowLoading(Campaign campaign) {

                        }
                        @Override
                        public void onDownloadStart(Campaign campaign) {
                        }
                        @Override
                        public void onDownloadFinish(Campaign campaign) {
                        }
                        @Override
                        public void onDownloadProgress(int i) {

                        }

                        @Override
                        public void onFinishRedirection(Campaign campaign, String s) {
                            // Redirect start and finish both send {"campaign":{...},"url":...};
                            // only the Unity method name differs.
                            JSONObject jsonCampaign = processCampaignToJsonObject(campaign);
                            JSONObject jsonObject = new JSONObject();
                            try {
                                jsonObject.put("campaign",jsonCampaign);
                                jsonObject.put("url",s);
                            }catch (JSONException e1){
                                e1.printStackTrace();
                            }
                            UnityPlayer.UnitySendMessage("MintegralManager","onNativeRedirectionFinished",  jsonObject.toString());
                        }
                        @Override
                        public void onRedirectionFailed(Campaign campaign, String s) {
                        }

                        @Override
                        public void onStartRedirection(Campaign campaign, String s) {
                            JSONObject jsonCampaign = processCampaignToJsonObject(campaign);
                            JSONObject jsonObject = new JSONObject();
                            try {
                                jsonObject.put("campaign",jsonCampaign);
                                jsonObject.put("url",s);
                            }catch (JSONException e1){
                                e1.printStackTrace();
                            }
                            UnityPlayer.UnitySendMessage("MintegralManager","onNativeRedirectionStart",  jsonObject.toString());
                        }
                    });
                }
            });
        }
    }

    /**
     * Independent of the constructor's handler: it builds its own property map and passes it to
     * the SDK-wide preload, so it does not depend on loadNative. categoryType is passed under the
     * "catetory" key.
     */
    public void preloadNative(final String unitId,final String fb_placement_id, final String categoryType,final String supportedTemplateStr) {
        if (mActivity == null) {
            Log.e(TAG, " mActivity is null");
        } else {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    MIntegralSDK sdk = MIntegralSDKFactory.getMIntegralSDK();
                    Map<String, Object> properties = new HashMap<>();
                    properties.put("layout_type", 0);
                    properties.put("facebook_placementid", fb_placement_id);
                    properties.put("unit_id", unitId);
                    ArrayList<NativeListener.Template> list = new ArrayList<>();
                    try {
                        JSONObject objects = new JSONObject(supportedTemplateStr);
                        JSONArray objectarray = objects.getJSONArray("objects");
                        for (int i=0; i<objectarray.length(); i++) {
                            JSONObject object = objectarray.getJSONObject(i);
                            list.add(new NativeListener.Template(object.optInt("templateType"),object.optInt("adsNum")));
                        }
                        // getTemplateString serializes all templates into one value. If the JSON
                        // is malformed, this put is skipped and preload still runs without
                        // "native_info".
                        properties.put("native_info", MtgNativeHandler.getTemplateString(list));
                    }catch (JSONException e1){
                        e1.printStackTrace();
                    }
                    properties.put("catetory", categoryType);
                    sdk.preload(properties);
                }
            });
        }
    }

    /**
     * Results arrive later through onAdLoaded or onAdLoadError. Runnables posted to the UI thread
     * run in order, so a call made after the constructor sees the handler it built, unless that
     * setup threw.
     */
    public void loadNative() {
        if (mActivity == null) {
            Log.e(TAG, " mActivity is null");
        } else {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(nativeHandle !=null) {
                        nativeHandle.load();
                    }
                }
            });
        }
    }

    /**
     * Flattens the campaign fields sent to Unity into one JSON object; a JSONException stops the
     * filling, and the fields put so far are returned.
     */
    private JSONObject processCampaignToJsonObject(Campaign campaign){
        JSONObject object = new JSONObject();
        try {
            object.put("adId", campaign.getId());
            object.put("packageName", campaign.getPackageName());
            object.put("appName", campaign.getAppName());
            object.put("appDesc", campaign.getAppDesc());
            object.put("appSize", campaign.getSize());

            object.put("iconUrl", campaign.getIconUrl());
            object.put("imageUrl", campaign.getImageUrl());
            object.put("adCall", campaign.getAdCall());
            object.put("type", campaign.getType());
            object.put("timestamp", campaign.getTimestamp());
            // Requires the campaign to be a CampaignEx; the template value is stored as its string
            // form.
            object.put("dataTemplate",""+((CampaignEx)campaign).getTemplate());
        }catch (JSONException e) {
            e.printStackTrace();

        }

        return object;
    }

    /**
     * Places an invisible overlay at pixel position (left, top) with size width x height over the
     * activity content and ties it to the campaign at campaignIndex. A repeated call with an index
     * that is already registered is ignored. The index must parse as an int within campaignList,
     * or parseInt or get throws on the UI thread.
     */
    public void registerView(final int left,final int top,final int width,final int height,final String campaignIndex) {
        if (mActivity == null) {
            Log.e(TAG, " mActivity is null");
        } else {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Registration happens once per index string: a second call with the same
                    // string adds no second overlay until unRegisterView removes the entry.
                    if(mapRegisteredView.get(campaignIndex) == null) {
                        View view = new View(mActivity.getApplicationContext());
                        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width, height);
                        layoutParams.leftMargin = left;
                        layoutParams.topMargin = top;
                        // LEFT|TOP gravity makes the margins act as pixel offsets from the
                        // top-left corner of the content area.
                        layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
                        view.setLayoutParams(layoutParams);
                        view.setBackgroundColor(Color.parseColor("#00000000"));
                        mActivity.addContentView(view, layoutParams);
                        // Stored under the caller's string, which unRegisterView must repeat
                        // exactly to find this overlay.
                        mapRegisteredView.put(campaignIndex, view);
                        if(nativeHandle !=null) {
                            nativeHandle.registerView(view, campaignList.get(Integer.parseInt(campaignIndex)));
                        }
                    }
                }
            });
        }
    }

    public void unRegisterView(final String index) {
        if (mActivity == null) {
            Log.e(TAG, " mActivity is null");
        } else {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(nativeHandle !=null) {
                        // The SDK unregister runs first, while the overlay is still attached. The
                        // index must parse and lie within campaignList, or this throws before the
                        // overlay is removed.
                        nativeHandle.unregisterView(mapRegisteredView.get(index), campaignList.get(Integer.parseInt(index)));
                    }
                    // Removing the map entry after detaching the overlay lets a later registerView
                    // with the same index create and register a fresh one.
                    if(mapRegisteredView.get(index)!=null){
                        ((ViewGroup) mapRegisteredView.get(index).getParent()).removeView(mapRegisteredView.get(index));
                        mapRegisteredView.remove(index);
                    }
                }
            });
        }
    }
}
