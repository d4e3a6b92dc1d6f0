/*
 * Shows two full-screen ad dialogs over an activity: a return dialog with title, rating, cover, an
 * earnings line and continue, quit and download actions, and a no-ad dialog with a close icon and
 * a download action. Both builders return early if the activity is gone or ClickThrottle flags the
 * call. Otherwise they store a new AlertDialog in the shared static field and show it. Only then
 * do they inflate the layout, fill texts and colors from AdHelper, and load the cover through
 * loadCover, which prefers a locally cached file. User actions go to a DialogListener, and closing
 * actions dismiss through the static field.
 */
package com.fennora.sdk.sen;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fennora.sdk.R;
import com.fennora.sdk.cover.CoverPreloadTask;
import com.fennora.sdk.events.DataBaseStorage;
import com.fennora.sdk.model.CacheStatus;
import com.fennora.sdk.ping.AsyncRunner;
import com.fennora.sdk.utils.ClickThrottle;
import com.fennora.sdk.utils.ImageUtils;
import com.fennora.websdk.cache.StorageUtils;

import java.io.File;

public class AdDialog {
    /**
     * Holds the most recently built dialog from either builder. Each new call replaces the
     * reference without dismissing the previous dialog, so the close handlers and isDialogShowing
     * always act on the latest one.
     */
    public static AlertDialog dialog = null;
    // guards the close button of the no-ad dialog against repeated clicks
    static boolean closeClicked = false;

    /**
     * Each callback has a default that forwards to a second name, so an implementer can override
     * either name. For example, a dismissal runs onDialogDismissed, then onDismiss, then
     * onViewDetails, unless one of them is overridden.
     */
    public interface DialogListener {
        default void onYes() { onContinueWatching(); }

        default void onDownloadClick(View v) { onViewProduct(v); }

        default void onQuit(Object... objects) { onConfirmExit(objects); }

        default void onDialogDismissed() { onDismiss(); }

        default void onShow() { onClaimReward(); }

        // The names the callers implement: WebviewActivity's onDismiss and the container's five.
        default void onDismiss() { onViewDetails(); }

        default void onContinueWatching() {}

        default void onViewProduct(View v) {}

        default void onConfirmExit(Object... objects) {}

        default void onViewDetails() {}

        default void onClaimReward() {}
    }

    /**
     * False both before any dialog has been built and after the latest one is dismissed.
     */
    public static boolean isDialogShowing() {
        return dialog != null && dialog.isShowing();
    }

    public static boolean isShowing() {
        return isDialogShowing();
    }

    /**
     * Forwards every argument unchanged to showReturnDialog.
     */
    public static void showExitDialog(Activity activity, int showType, String title, float score, String coverUrl, String clickUrl, String placementId, String campaignId, String earnAmount, String earnUnit, DialogListener listener) {
        showReturnDialog(activity, showType, title, score, coverUrl, clickUrl, placementId, campaignId, earnAmount, earnUnit, listener);
    }

    /**
     * Forwards to showNoAdDialog, where the label becomes the dialog title.
     */
    public static void showFinishDialog(Activity activity, String coverUrl, float score, String label, DialogListener listener) {
        showNoAdDialog(activity, coverUrl, score, label, listener);
    }

    /**
     * Builds the return dialog. Any exception during setup is swallowed, and because show() runs
     * early, a failure after that point can leave an already visible dialog only partly filled.
     */
    public static void showReturnDialog(final Activity activity, int showType, final String title, final float score, final String coverUrl,  final String clickUrl,  final String placementId, final String campaignId, final String earnAmount,  final String earnUnit, final DialogListener listener) {
        try {
            // isDestroyed only exists from API 17, hence the version check before calling it.
            if (activity == null || activity.isFinishing() || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed())) {
                return;
            }
            // When ClickThrottle.isFastClick(500) reports true, the call returns before any dialog
            // is created, so rapid repeated calls do not stack dialogs.
            if (ClickThrottle.isFastClick(500)) {
                return;
            }
            dialog = new AlertDialog.Builder(activity).create();
            // A zero ColorDrawable is fully transparent, so only the inflated layout is visible.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            if (dialog != null && !dialog.isShowing()) {
                // onShow fires here, before any view is bound or listener set. With the defaults
                // it reaches onClaimReward.
                dialog.show();
                if (listener != null) {
                    listener.onShow();
                }
            }
            View inflate = LayoutInflater.from(activity).inflate(R.layout.sansdk_layout_dialog_return, null);
            TextView tv_earn_info = inflate.findViewById(R.id.tv_earn_info);
            // The earnings line appears only when showType is nonzero.
            if (showType == 0) {
                tv_earn_info.setVisibility(View.GONE);
            } else {
                tv_earn_info.setVisibility(View.VISIBLE);
            }
            TextView tv_msg = inflate.findViewById(R.id.tv_msg);
            TextView tv_yes = inflate.findViewById(R.id.tv_yes);
            TextView tv_quit = inflate.findViewById(R.id.tv_quit);
            View root = inflate.findViewById(R.id.ll_download_container);
            TextView tv_download = inflate.findViewById(R.id.tv_download);
            LinearLayout ll_star = (LinearLayout) inflate.findViewById(R.id.ll_star);
            TextView tv_title = inflate.findViewById(R.id.tv_title);
            TextView tv_score = inflate.findViewById(R.id.tv_score);
            ImageView iv_start5 = inflate.findViewById(R.id.iv_start4);
            CircleImageView iv_head = inflate.findViewById(R.id.iv_warning);

            // Index 0 is the download text color and index 1 the button fill and border color. An
            // empty entry keeps the layout's default. A string Color.parseColor cannot read
            // throws, and the outer catch then abandons the remaining setup.
            String[] style_downLoad = AdHelper.getDownloadButtonStyle(activity);
            if (!TextUtils.isEmpty(style_downLoad[0])) {
                tv_download.setTextColor(Color.parseColor(style_downLoad[0]));
            }

            if (!TextUtils.isEmpty(style_downLoad[1])) {
                GradientDrawable gradientDrawable = new GradientDrawable();
                // Uses an 18 dp corner radius converted to pixels, plus a 1 px border in the same
                // color as the fill, so the border blends into the fill.
                gradientDrawable.setCornerRadius(AdHelper.dip2px(18.0f));
                gradientDrawable.setStroke(1, Color.parseColor(style_downLoad[1]));
                gradientDrawable.setColor(Color.parseColor(style_downLoad[1]));
                root.setBackgroundDrawable(gradientDrawable);
            }


            loadCover(activity, coverUrl, iv_head);

            tv_title.setText(title);

            // Examples: 5.0 shows a full star, 4.7 a half star, and 4.3 shows the score text with
            // the star hidden. At 4.0 or below, the score text is left as the layout has it.
            if (score > 4f) {
                tv_score.setText(score + "");
                if (score >= 5.0f) {
                    iv_start5.setImageResource(R.drawable.sdk_star_full);
                    iv_start5.setVisibility(View.VISIBLE);
                } else if (score >= 4.5) {
                    iv_start5.setImageResource(R.drawable.sdk_star_half);
                    iv_start5.setVisibility(View.VISIBLE);
                } else {
                    iv_start5.setImageResource(R.drawable.sdk_star_empty);
                    iv_start5.setVisibility(View.INVISIBLE);
                }
            } else {
                iv_start5.setImageResource(R.drawable.sdk_star_empty);
                iv_start5.setVisibility(View.INVISIBLE);
            }
            // Expects at least five entries: earnings format, message, download label, continue
            // label and quit label, in that order.
            String[] texts = AdHelper.getReturnDialogTexts(activity);
            // texts[0] is a format string taking amount then unit. A null amount or unit is printed
            // as the text "null".
            tv_earn_info.setText(String.format(texts[0], earnAmount + "", earnUnit + ""));


            tv_msg.setText(texts[1]);
            tv_download.setText(texts[2]);
            tv_yes.setText(texts[3]);
            tv_quit.setText(texts[4]);
            // Clicks on the whole download container are reported, not just clicks on the label.
            // The dialog stays open afterwards.
            root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onDownloadClick(v);
                    }
                }
            });
            // Calls onQuit with no arguments, so onConfirmExit receives an empty array. The
            // listener runs before the dismiss, so onConfirmExit comes before onDialogDismissed.
            tv_quit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onQuit();
                    }
                    // Dismissing goes through the static field, which also triggers onDialogDismissed
                    // through the listener set below.
                    if (AdDialog.dialog != null) {
                        AdDialog.dialog.dismiss();
                    }
                }
            });

            // Same order as quit: onYes, with its default onContinueWatching, runs first, then the
            // dismiss triggers onDialogDismissed.
            tv_yes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onYes();
                    }
                    if (AdDialog.dialog != null) {
                        AdDialog.dialog.dismiss();
                    }
                }
            });

            dialog.setContentView(inflate);
            // Back or an outside touch can cancel this dialog. Cancelling calls onDialogDismissed but
            // neither onQuit nor onYes.
            dialog.setCancelable(true);
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (listener != null) {
                        listener.onDialogDismissed();
                    }
                }
            });
            // -1 is MATCH_PARENT for both width and height, which stretches the window across the
            // screen after the content is set.
            dialog.getWindow().setLayout(-1, -1);
        } catch (Exception e) {
        }

    }


    /**
     * Builds the no-ad dialog. Unlike the return dialog, it never calls onShow, sets no dismiss
     * listener, and cannot be cancelled with back or an outside touch.
     */
    public static void showNoAdDialog(final Activity activity,  final String coverUrl, float score,  final String label,  final DialogListener listener) {
        try {
            if (activity == null || activity.isFinishing() || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed())) {
                return;
            }
            if (ClickThrottle.isFastClick(500)) {
                return;
            }
            closeClicked = false;
            dialog = new AlertDialog.Builder(activity).create();
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            // A freshly created dialog is not yet showing, so this shows it every time it is
            // reached.
            if (!dialog.isShowing()) {
                dialog.show();
            }
            View inflate = LayoutInflater.from(activity).inflate(R.layout.sansdk_layout_dialog_noad, null);
            TextView tv_fail_info = inflate.findViewById(R.id.tv_fail_info);
            TextView tv_msg = inflate.findViewById(R.id.tv_msg);
            TextView tv_download = inflate.findViewById(R.id.tv_download);
            CircleImageView iv_head = inflate.findViewById(R.id.iv_warning);
            LinearLayout ll_star = (LinearLayout) inflate.findViewById(R.id.ll_star);
            TextView tv_score = inflate.findViewById(R.id.tv_score);
            TextView tv_title = inflate.findViewById(R.id.tv_title);
            ImageView iv_start5 = inflate.findViewById(R.id.iv_start4);
            View root = inflate.findViewById(R.id.ll_download_container);


            // The label argument fills the title view.
            tv_title.setText(label);

            // Same thresholds as the return dialog: above 4 the score text is set, 4.5 or more
            // shows a half star, and 5.0 or more a full star.
            if (score > 4f) {
                tv_score.setText(score + "");
                if (score >= 5.0f) {
                    iv_start5.setImageResource(R.drawable.sdk_star_full);
                    iv_start5.setVisibility(View.VISIBLE);
                } else if (score >= 4.5) {
                    iv_start5.setImageResource(R.drawable.sdk_star_half);
                    iv_start5.setVisibility(View.VISIBLE);
                } else {
                    iv_start5.setImageResource(R.drawable.sdk_star_empty);
                    iv_start5.setVisibility(View.INVISIBLE);
                }
            } else {
                iv_start5.setImageResource(R.drawable.sdk_star_empty);
                iv_start5.setVisibility(View.INVISIBLE);
            }


            String[] style_downLoad = AdHelper.getDownloadButtonStyle(activity);
            if (!TextUtils.isEmpty(style_downLoad[0])) {
                tv_download.setTextColor(Color.parseColor(style_downLoad[0]));
            }

            if (!TextUtils.isEmpty(style_downLoad[1])) {
                GradientDrawable gradientDrawable = new GradientDrawable();
                gradientDrawable.setCornerRadius(AdHelper.dip2px(18.0f));
                gradientDrawable.setStroke(1, Color.parseColor(style_downLoad[1]));
                gradientDrawable.setColor(Color.parseColor(style_downLoad[1]));
                root.setBackgroundDrawable(gradientDrawable);
            }


            // Needs at least three entries: failure line, message and download label.
            String[] texts = AdHelper.getNoAdDialogTexts(activity);
            tv_fail_info.setText(texts[0]);
            tv_msg.setText(texts[1]);
            tv_download.setText(texts[2]);

            loadCover(activity, coverUrl, iv_head);


            ImageView imageView = inflate.findViewById(R.id.iv_close);

            // closeClicked is static and shared between dialogs, so it must be cleared for each
            // new dialog. Otherwise a flag left from an earlier close would make this close icon
            // do nothing.
            closeClicked = false;

            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only the first tap calls onQuit and dismisses. Later taps are ignored until
                    // the next showNoAdDialog call resets the flag.
                    if (!closeClicked) {
                        closeClicked = true;

                        if (listener != null) {
                            listener.onQuit();
                        }
                        if (AdDialog.dialog != null) {
                            AdDialog.dialog.dismiss();
                        }
                    }
                }
            });

            // Reports the click but leaves the dialog open, so the close icon is the only way this
            // dialog closes itself.
            root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onDownloadClick(v);
                    }

                }
            });


            dialog.setContentView(inflate);
            dialog.setCancelable(false);
            dialog.getWindow().setLayout(-1, -1);
        } catch (Exception e) {
        }
    }

    private static void loadCover(Context context, String loadUrl, final ImageView icon_img) {
        if (TextUtils.isEmpty(loadUrl)) return;
        final String cachedPath = StorageUtils.getStoragePath(context, "local_cover");
        String localCoverPath = cachedPath + File.separator + CoverPreloadTask.extractFileName(loadUrl);
        File file = new File(localCoverPath);
        if (file.exists()) {
            ImageUtils.loadImage(context, "file://" + localCoverPath, icon_img);
            //更新Time
            final CacheStatus cacheStatus = new CacheStatus();
            cacheStatus.setFilePath(localCoverPath);
            cacheStatus.setUpdateTime(System.currentTimeMillis() + "");
            // The database write is handed to AsyncRunner rather than done inline on the calling
            // thread.
            AsyncRunner.execute(new Runnable() {
                @Override
                public void run() {
                    DataBaseStorage.getInstance(context).insertOrUpdateCacheStatus(cacheStatus, 2);
                }
            });
        } else {
            // With no local copy, the image loads straight from the URL and no cache record is
            // written.
            ImageUtils.loadImage(context, loadUrl, icon_img);
        }
    }


}
