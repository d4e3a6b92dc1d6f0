/*
 * Hosts a WebView that plays a local HTML play-icon page and drives it with script calls.
 * Construction inflates the layout, configures the WebView and reads the rotation attribute
 * (default 20). loadH5Controller stores the placement, uuid and offer, hides the view behind a
 * white rounded border, installs the PlayIconJsInterface bridge and loads the offer's local page;
 * once the page finishes, it is sent init with the offer's play icon JSON plus the app name and
 * local video path. The page then calls onVideoAutoPlay to show the view and report the show, or
 * onClickPlay to report a click. After onDestroy the control methods do nothing.
 */
package com.fennora.sdk.sen.playicon;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

import com.fennora.sdk.R;
import com.fennora.sdk.offer.Offer;
import com.fennora.sdk.offer.OfferSmash;
import com.fennora.sdk.sen.SenSdkCore;
import com.fennora.sdk.utils.DensityUtil;
import com.fennora.sdk.utils.SenLogger;
import com.fennora.websdk.activity.WebviewActivity;

import org.json.JSONObject;

public class PlayIconView extends FrameLayout {
    private static final String TAG = "PlayIconView";
    private WebView mWebView;
    /**
     * Rotation in degrees; seeded from the attribute but applied to the view only when display is
     * called.
     */
    private int iconRotation=0;
    private String placementId;
    private OfferSmash offerSmash;
    private String uuid;
    private Context mContext;
    private int rotate;
    private Offer offerBean;
    private boolean isStartPlayIconView=false;
    /**
     * Optional outer container from the four-argument loader; it is made invisible once init has
     * been sent and visible again on autoplay.
     */
    private FrameLayout frameLayout;

    public PlayIconView(Context context) {
        super(context);
        this.mContext=context;
        init(context);
        // With null attrs there is no layout value, so rotation comes from the theme or falls back
        // to 20.
        setParams(null);
    }

    public PlayIconView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.mContext=context;
        init(context);
        setParams(attrs);

    }

    public PlayIconView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext=context;
        init(context);
        setParams(attrs);
    }



    private void init(Context context){
        // Must run before initWebView, which finds the WebView by id in the inflated layout.
        inflate(context, R.layout.view_play_icon, this);
        initWebView(context);
    }

    private void initWebView(Context context){
        mWebView=findViewById(R.id.webview);
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(false);
        // Prefers cached resources and uses the network only when nothing usable is cached.
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAppCachePath(context.getApplicationContext().getCacheDir().getAbsolutePath());
        webSettings.setAllowFileAccess(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        // Mixed content mode exists from Lollipop on; earlier versions keep the default.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // Lets the page start media without a user tap.
            webSettings.setMediaPlaybackRequiresUserGesture(false);
        }
        WebViewClient webViewClient = new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // WebviewActivity.routeNavigation decides each navigation; returning true stops
                // the WebView from loading the URL itself.
                return WebviewActivity.routeNavigation(mContext, view, url);
            }
        };
        mWebView.setHorizontalScrollBarEnabled(false);
        mWebView.setVerticalScrollBarEnabled(false);
        mWebView.setOverScrollMode(WebView.OVER_SCROLL_NEVER);//本来WebView会有回弹效果，这样就会去掉了回弹效果**
        mWebView.setWebViewClient(webViewClient);

        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);

            }
        });
    }


    public void videoPause(){
        if (mWebView!=null){
            // A javascript: URL runs the snippet in the currently loaded page.
            mWebView.loadUrl("javascript:videoPause()");
        }
    }

    public void videoPlay(){
        if (mWebView!=null){
            mWebView.loadUrl("javascript:videoPlay()");
        }
    }
    public void resize(int type){
        if (mWebView!=null){
            // The argument is sent as a quoted string with a trailing space, e.g. type 2 becomes
            // resize('2 ').
            mWebView.loadUrl("javascript:resize('" + type + " ')");
            SenLogger.d(TAG," loadurl resize() ");
        }
    }
    public void startAnimate(){
        if (mWebView!=null){
            mWebView.loadUrl("javascript:startAnimate()");
            SenLogger.d(TAG," loadurl startAnimate() ");
        }
    }

    public void display(int rotation){
        iconRotation=rotation;
        // Rotates the whole view, border included, e.g. 20 tilts it 20 degrees clockwise.
        setRotation(iconRotation);
        invalidate();
    }
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    /**
     * Needs a non-null smash with offer info; when the context is not an Activity the fields are
     * stored but nothing is loaded.
     */
    public void loadH5Controller(String placementId, String uuid, OfferSmash smash) {
        this.placementId=placementId;
        this.uuid=uuid;
        this.offerSmash=smash;
        offerBean=smash.getOfferInfo();
        if (!(mContext instanceof Activity)) {
            return;
        }
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Stays hidden until the page calls onVideoAutoPlay.
                setVisibility(GONE);
                GradientDrawable drawable=new GradientDrawable();
                // A 2 dp white stroke and 2 dp corner radius over a white fill frame the web
                // content inside 5 px of padding.
                drawable.setStroke(DensityUtil.dpToPx(2L),mContext.getResources().getColor(android.R.color.white));
                drawable.setColor(mContext.getResources().getColor(android.R.color.white));
                drawable.setCornerRadius(DensityUtil.dpToPx(2L));
                setBackground(drawable);
                setPadding(5, 5, 5, 5);
                PlayIconJsInterface jsInterface = new PlayIconJsInterface();
                // Registered before loadUrl, since an added interface becomes visible to the page
                // only from the next load.
                mWebView.addJavascriptInterface(jsInterface, "PlayIconJsInterface");
                // Replaces the client from initWebView, keeping its routing and adding the
                // onPageFinished hook.
                mWebView.setWebViewClient(new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        return WebviewActivity.routeNavigation(mContext, view, url);
                    }
                    @Override
                    public void onPageFinished(WebView view, String url) {
                        super.onPageFinished(view, url);
                        if (!isStartPlayIconView){
                            initPlayIconH5Params(smash);
                        }
                    }
                });
                // Builds a file URL from the offer's local page path; loading it depends on file
                // access being enabled in initWebView.
                String url = "file://" + smash.getOfferInfo().getPlayicon_h5_localPath();
                mWebView.loadUrl(url);
            }
        });
    }

    /**
     * Same steps as the three-argument loader, but also stores an outer container whose visibility
     * follows the page.
     */
    public void loadH5Controller(String placementId, String uuid, FrameLayout container,OfferSmash smash ) {
        this.placementId=placementId;
        this.uuid=uuid;
        this.offerSmash=smash;
        offerBean=smash.getOfferInfo();
        this.frameLayout=container;
        if (!(mContext instanceof Activity)) {
            return;
        }
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setVisibility(GONE);
                GradientDrawable drawable= new GradientDrawable();
                drawable.setStroke(DensityUtil.dpToPx(2L),mContext.getResources().getColor(android.R.color.white));
                drawable.setColor(mContext.getResources().getColor(android.R.color.white));
                drawable.setCornerRadius(DensityUtil.dpToPx(2L));
                setBackground(drawable);
                setPadding(5, 5, 5, 5);
                PlayIconJsInterface jsInterface = new PlayIconJsInterface();
                mWebView.addJavascriptInterface(jsInterface, "PlayIconJsInterface");
                mWebView.setWebViewClient(new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        return WebviewActivity.routeNavigation(mContext, view, url);
                    }
                    @Override
                    public void onPageFinished(WebView view, String url) {
                        super.onPageFinished(view, url);
                        if (!isStartPlayIconView){
                            initPlayIconH5Params(smash);
                        }
                    }
                });
                String url = "file://" + smash.getOfferInfo().getPlayicon_h5_localPath();
                mWebView.loadUrl(url);
            }
        });
    }

    private void initPlayIconH5Params(OfferSmash smash) {
        if (mWebView!=null){
            try {
                // Starts from the offer's play icon JSON string; a malformed string throws, is
                // caught below, and init is not sent.
                JSONObject data=new JSONObject(smash.getOfferInfo().getPlayiconObj());
                data.put("appname",offerBean.getAppname());
                data.put("video", "file://" + smash.getOfferInfo().getPlayicon_video_localPath());
                // quote wraps the JSON text as one JavaScript string literal, so the page's init
                // receives a string rather than an object.
                String jsExe = "init(" + JSONObject.quote(data.toString()) + ")";
                if (mWebView!=null){
                    // evaluateJavascript exists from KitKat on; older versions run the same call
                    // through a javascript: URL.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        mWebView.evaluateJavascript(jsExe, null);
                    } else {
                        mWebView.loadUrl("javascript:" + jsExe);
                    }
                }
                if (frameLayout!=null){
                    // INVISIBLE keeps the container's layout space while hiding it until
                    // onVideoAutoPlay.
                    frameLayout.setVisibility(INVISIBLE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void onDestroy(){
        if (mWebView!=null){
            // Passing false clears only the in-memory cache and keeps disk files.
            mWebView.clearCache(false);
            try {
                mWebView.removeAllViews();
                mWebView.destroy();
                // A destroyed WebView must not be used again; nulling it turns later control calls
                // into no-ops.
                mWebView=null;
            }catch (Exception e){
                e.printStackTrace();
            }

            mWebView=null;
        }
    }

    /**
     * Bridge methods are called on a WebView background thread, so view changes are posted to the
     * UI thread.
     */
    private class PlayIconJsInterface {
        @JavascriptInterface
        public void onVideoAutoPlay() {
          if (mContext instanceof Activity){
              ((Activity) mContext).runOnUiThread(new Runnable() {
                  @Override
                  public void run() {
                      if (frameLayout!=null&&PlayIconView.this!=null){
                          frameLayout.setVisibility(VISIBLE);
                      }
                      PlayIconView.this.setVisibility(VISIBLE);

                      // The show is reported only once uuid, placement and offer have been set by
                      // a loader.
                      if (!TextUtils.isEmpty(uuid)&& !TextUtils.isEmpty(placementId)&&offerBean!=null){
                          SenSdkCore.getInstance().offerManager.reportPlayIconShow((Activity) mContext,placementId,uuid,offerBean);
                      }
                  }
              });

          }
        }
        @JavascriptInterface
        public void onClickPlay() {
            // Before a loader has run, placement and offer are unset and the click is not
            // reported.
            if (!TextUtils.isEmpty(placementId)&&offerBean!=null){
                SenSdkCore.getInstance().onPlayIconClicked(placementId,offerBean.getPlayicon_type());
            }
        }
    }

    private void setParams(AttributeSet attrs){
        TypedArray typedArray = mContext.obtainStyledAttributes(attrs, R.styleable.playiconview);
        // The attribute value defaults to 20 when neither the layout nor the theme supplies it.
        iconRotation = typedArray.getInt(R.styleable.playiconview_rotation, 20);
        // Recycles the typed array right after reading, as its contract requires.
        typedArray.recycle();
    }
}
