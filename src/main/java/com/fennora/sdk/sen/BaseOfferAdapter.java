/*
 * Binds a list of OfferSmash entries into RecyclerView rows, with an optional header view at
 * position 0 that shifts every offer down by one. The constructor builds shared rounded
 * backgrounds and image options from the EndCardStyle. bindItem then does the per-row work: it
 * loads the cover image (a stored local file when valid, otherwise the remote URL), fills the
 * texts, shortens the amount with a unit suffix, colors the amount button by load state and
 * attaches click handlers. Subclasses supply only the row layout through getLayoutId. The list,
 * header and click listener are read at bind time, so they should be set before rows bind.
 */
package com.fennora.sdk.sen;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.fennora.sdk.R;
import com.fennora.sdk.ping.AsyncRunner;
import com.fennora.sdk.offer.EndCardStyle;
import com.fennora.sdk.offer.Offer;
import com.fennora.sdk.offer.OfferSmash;
import com.fennora.sdk.events.DataBaseStorage;
import com.fennora.sdk.model.CacheStatus;
import com.fennora.sdk.model.Placement;
import com.fennora.sdk.utils.DensityUtil;
import com.fennora.sdk.utils.ImageUtils;
import com.fennora.websdk.cache.StorageUtils;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

public abstract class BaseOfferAdapter extends RecyclerView.Adapter {

    /**
     * Offers are indexed from 0 in this list, while adapter positions are one higher whenever
     * headerView is set.
     */
    private Context context;
    private ArrayList<OfferSmash> offers;
    private View headerView;
    private EndCardStyle wallStyle;
    private Placement adConfig;
    private LayoutInflater inflater;
    private ItemClickListener clickListener;
    ImageLoader imageLoader;
    private DisplayImageOptions imageOptions;
    private DisplayImageOptions smallImageOptions;
    GradientDrawable normalBackground = null;
    GradientDrawable activeBackground = null;
    GradientDrawable grayBackground = null;
    /**
     * Ids of every offer bound so far, plus the position string of a bound header; being a set,
     * rebinding the same row adds nothing.
     */
    private HashSet<String> offerIds = new HashSet<>();
    /**
     * Click type codes passed to ItemClickListener: "1" for the icon, "2" for the center area, "3"
     * for the amount button.
     */
    private final String clickTypeIcon = "1";
    private final String clickTypeCenter = "2";
    private final String clickTypeAmount = "3";
    /**
     * Wall type from the Placement, kept at "1" when no Placement is given; the value "5" adds a
     * plus sign to the amount when a style is present.
     */
    private String adType = "1";

    /**
     * Builds the three rounded backgrounds once, falling back to fixed colors when the wall style is
     * null or a color lacks a leading '#'.
     */
    public BaseOfferAdapter(Context context, EndCardStyle wallStyle, Placement adConfig) {
        this.context = context;
        this.wallStyle = wallStyle;
        this.adConfig = adConfig;
        inflater = LayoutInflater.from(context);
        // The ImageLoader is a process-wide singleton, so it is configured only by the first
        // adapter built and later adapters reuse that configuration.
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoaderConfiguration config = ImageLoaderConfiguration.createDefault(context);
            ImageLoader.getInstance().init(config);
        }
        imageLoader = ImageLoader.getInstance();
        normalBackground = new GradientDrawable();
        normalBackground.setShape(GradientDrawable.RECTANGLE);
        normalBackground.setGradientType(GradientDrawable.RECTANGLE);
        normalBackground.setCornerRadius(DensityUtil.dpToPx(4L));

        if (adConfig != null) {
            this.adType = adConfig.getWallType();
        }
        if (wallStyle != null) {
            normalBackground.setColor(Color.parseColor(isHexColor(wallStyle.getInfoBackgroundColor()) ? wallStyle.getInfoBackgroundColor() : "#F6FCFF"));
        } else {
            normalBackground.setColor(Color.parseColor("#F6FCFF"));
        }

        activeBackground = new GradientDrawable();
        activeBackground.setShape(GradientDrawable.RECTANGLE);
        activeBackground.setGradientType(GradientDrawable.RECTANGLE);
        activeBackground.setCornerRadius(DensityUtil.dpToPx(4L));
        if (wallStyle != null) {
            activeBackground.setColor(Color.parseColor(isHexColor(wallStyle.getButtonColor()) ? wallStyle.getButtonColor() : "#ffff9600"));
        } else {
            activeBackground.setColor(Color.parseColor("#ffff9600"));
        }

        grayBackground = new GradientDrawable();
        grayBackground.setShape(GradientDrawable.RECTANGLE);
        grayBackground.setGradientType(GradientDrawable.RECTANGLE);
        grayBackground.setCornerRadius(DensityUtil.dpToPx(4L));
        if (wallStyle != null) {
            grayBackground.setColor(Color.parseColor(isHexColor(wallStyle.getButtonLoadedColor()) ? wallStyle.getButtonLoadedColor() : "#666666"));
        } else {
            grayBackground.setColor(Color.parseColor("#666666"));
        }

        // Covers and currency icons get 8dp rounded corners; RGB_565 stores two bytes per pixel
        // instead of four, which halves bitmap memory.
        imageOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .showImageOnLoading(R.mipmap.san_wall_loading)
                .displayer(new RoundedBitmapDisplayer(DensityUtil.dpToPx(8L)))
                .build();
        // Used for the small tips icon, which is shown without rounded corners.
        smallImageOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .showImageOnLoading(R.mipmap.san_wall_loading)
                .build();
    }


    /**
     * Checks only that the string is non-empty and starts with '#'; the rest of the string is left
     * for Color.parseColor to parse.
     */
    public boolean isHexColor(String color) {
        return !TextUtils.isEmpty(color) && color.startsWith("#");
    }

    /**
     * Reports an insertion at position 0, which shifts all offer rows down by one.
     */
    public void setHeaderView(View headerView) {
        this.headerView = headerView;
        notifyItemInserted(0);
    }

    public View getHeaderView() {
        return headerView;
    }

    /**
     * The list is kept by reference, so later changes by the caller show up here. A null list
     * becomes an empty one. No change notification is sent.
     */
    public void setOffers(ArrayList<OfferSmash> offers) {
        if (offers != null) {
            this.offers = offers;
        } else {
            this.offers = new ArrayList<>();
        }
    }

    /**
     * Cover paths whose cache status was already queued for the database, so each path is written
     * at most once per adapter instance.
     */
    HashMap<String,Object> cacheStatusMap = new HashMap<>();

    /**
     * Finds the first offer that is loaded but not yet marked downloaded, marks it and returns its
     * adapter position, or -1 if there is none. For example, with a header and offers
     * [loaded+downloaded, loaded+not downloaded], i is 1 and the result is 2. Because the offer is
     * marked, repeated calls move on to the next one.
     */
    public int markNextPending() {
        if (offers == null) {
            return -1;
        }
        int index = -1;
        for (int i = 0; i < offers.size(); i++) {
            if (offers.get(i).isLoaded() && !offers.get(i).isDownloaded()) {
                index = i;
                if (headerView != null) {
                    index += 1;
                }
                offers.get(i).setDownloaded(true);
                break;
            }
        }
        return index;
    }

    /**
     * Type 0 marks the header and is only ever returned for position 0 when a header is set; every
     * other row is type 1.
     */
    @Override
    public int getItemViewType(int position) {
        if (headerView == null) {
            return 1;
        } else {
            if (position == 0) {
                return 0;
            } else {
                return 1;
            }
        }
    }

    public ItemViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 0) {
            if (headerView != null) {
                return new HeaderViewHolder(headerView);
            }
        }
        // If type 0 arrives without a header, this falls through to a normal row. With a null
        // parent, the inflater does not apply the layout root's own layout params.
        View layout = inflater.inflate(getLayoutId(), null);
        ItemViewHolder viewHolder = new ItemViewHolder(layout);
        return viewHolder;
    }

    public void bindItem(final ItemViewHolder holder, final int position) {
        // The header row is not bound; its position string (for example "0") is added to offerIds
        // and so counts in getOfferIdCount.
        if (getItemViewType(position) == 0) {
            offerIds.add(position + "");
            return;
        }
        // Converts the adapter position to a list index: with a header, position 3 maps to offer
        // 2.
        int realIndex = position;
        if (headerView != null) {
            realIndex = position - 1;
        }
        // Cover files are looked up by the offer's wall icon name inside the "local_cover" storage
        // directory.
        String coverPath = StorageUtils.getStoragePath(context, "local_cover") + File.separator + offers.get(realIndex).getOfferInfo().getWallIconName();
        Offer offer = offers.get(realIndex).getOfferInfo();
        if (ImageUtils.isValidImage(coverPath)) {
            imageLoader.displayImage("file://" + coverPath, holder.icon, imageOptions);
            final CacheStatus cacheStatus = new CacheStatus();
            cacheStatus.setFilePath(coverPath);
            cacheStatus.setUpdateTime(System.currentTimeMillis() + "");
            // Only the first bind of a path writes to the database; the write runs through
            // AsyncRunner so the database is not touched on the binding thread.
            if (!cacheStatusMap.containsKey(coverPath)) {
                cacheStatusMap.put(coverPath, cacheStatus);
                AsyncRunner.execute(new Runnable() {
                    @Override
                    public void run() {
                        DataBaseStorage.getInstance(context).insertOrUpdateCacheStatus(cacheStatus, 2);
                    }
                });
            }
        } else {
            // No usable local cover, so the remote wall icon URL is loaded instead.
            imageLoader.displayImage(offer.getWallIcon(), holder.icon, imageOptions);
        }

        imageLoader.displayImage(offer.getIconUrl(), holder.tipsIcon, smallImageOptions);
        holder.title.setText("" + offer.getWallTitle());
        holder.tipsText.setText("" + offer.getWallTips());

        if (wallStyle != null && TextUtils.equals(adType, "5")) {
            holder.amountText.setText("+" + offer.getAdCurrencyAmount());
            holder.amountTextCopy.setText("+" + offer.getAdCurrencyAmount());
        } else {
            holder.amountText.setText("" + offer.getAdCurrencyAmount());
            holder.amountTextCopy.setText("" + offer.getAdCurrencyAmount());
        }
        // Load state is taken from the OfferSmash at bind time and is also frozen into each click
        // handler below.
        boolean loaded = offers.get(realIndex).isLoaded();

        // Handlers get the list index, not the adapter position. They are attached only if a
        // listener exists at bind time.
        if (clickListener != null) {
            holder.icon.setOnClickListener(new ItemClickHandler(realIndex, offers.get(realIndex), clickTypeIcon, holder.amountIcon, loaded));
            holder.clickCenterArea.setOnClickListener(new ItemClickHandler(realIndex, offers.get(realIndex), clickTypeCenter, holder.amountIcon, loaded));
            holder.amountContainer.setOnClickListener(new ItemClickHandler(realIndex, offers.get(realIndex), clickTypeAmount, holder.amountIcon, loaded));
        }
        // Loaded offers show the gray button background, and the rest show the active one. All
        // rows share these drawable instances.
        if (loaded) {
            holder.amountContainer.setBackground(grayBackground);
        } else {
            holder.amountContainer.setBackground(activeBackground);
        }
        // Style colors are applied only when they pass the '#' check; otherwise the layout's
        // colors stay.
        if (wallStyle != null) {
            imageLoader.displayImage(wallStyle.getCurrencyIconUrl(), holder.amountIcon, imageOptions);
            imageLoader.displayImage(wallStyle.getCurrencyIconUrl(), holder.amountIconCopy, imageOptions);
            applyTextColor(holder.title, wallStyle.getTitleColor());
            applyTextColor(holder.tipsText, wallStyle.getTipsColor());
            applyTextColor(holder.amountText, wallStyle.getAmountColor());
            applyTextColor(holder.amountTextCopy, wallStyle.getAmountColor());

        }

        // Shorten large amounts with a unit suffix (k, M, B, T, Z)
        String amount = offer.getAdCurrencyAmount();
        // Shortens amounts to two decimals with a suffix. "2500" becomes 2.5 and then "2.50k", and
        // "1500000" becomes "1.50M". Below 1000 no unit is chosen, so "750" stays unchanged. A
        // non-numeric amount makes Float.parseFloat throw NumberFormatException. DecimalFormat
        // uses the default locale, so the decimal separator can be a comma.
        if (amount != null && !TextUtils.isEmpty(amount)) {
            float a;
            double num;
            a = Float.parseFloat(amount);
            num = Float.parseFloat(amount);
            String unit = "";
            if (num >= 1000 && num < 1000000) {
                num /= 1000;
                a = (float) num;
                unit = "k";
            } else if (num >= 1000000 && num < 1000000000) {
                num /= 1000000;
                a = (float) num;
                unit = "M";
            } else if (num >= 1000000000 && num < 1000000000000L) {
                num /= 1000000000;
                a = (float) num;
                unit = "B";
            } else if (num >= 1000000000000L && num < 1000000000000000L) {
                num /= 1000000000000L;
                a = (float) num;
                unit = "T";
            } else if (num >= 1000000000000000L) {
                num /= 1000000000000000L;
                a = (float) num;
                unit = "Z";
            }
            if (!TextUtils.isEmpty(unit)) {
                amount = new DecimalFormat("0.00").format(a) + unit;
            }
        }
        // This final text replaces what was set above. A plus sign is added only when the SDK's
        // offerwall setting asks for it, and every branch hides both add icons.
        if (SenSdkCore.getInstance().getConfig() != null && SenSdkCore.getInstance().getConfig().getOfferwallSetting() != null) {
            if (SenSdkCore.getInstance().getConfig().getOfferwallSetting().isShowPlusSign()) {
                holder.amountText.setText("+" + amount);
                holder.amountTextCopy.setText("+" + amount);
                holder.addIcon.setVisibility(View.GONE);
                holder.addIconCopy.setVisibility(View.GONE);
            } else {
                holder.amountText.setText("" + amount);
                holder.amountTextCopy.setText("" + amount);
                holder.addIcon.setVisibility(View.GONE);
                holder.addIconCopy.setVisibility(View.GONE);
            }
        } else {
            holder.amountText.setText("" + amount);
            holder.amountTextCopy.setText("" + amount);
            holder.addIcon.setVisibility(View.GONE);
            holder.addIconCopy.setVisibility(View.GONE);
        }
        // All rows share the same normalBackground instance.
        holder.infoContainer.setImageDrawable(normalBackground);
        offerIds.add(offer.getOfferid());
    }

    /**
     * Counts distinct offer ids bound so far, plus any header position strings.
     */
    public int getOfferIdCount() {
        if (offerIds != null) {
            return offerIds.size();
        }
        return 0;
    }

    /**
     * Adds one row for the header, but returns 0 while no list has been set, even if a header
     * exists.
     */
    @Override
    public int getItemCount() {
        if (offers == null) {
            return 0;
        }
        if (headerView != null) {
            return offers.size() + 1;
        } else {
            return offers.size();
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createItemViewHolder only returns ItemViewHolder or its
        // HeaderViewHolder subclass.
        bindItem((ItemViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    /**
     * Wraps the supplied header view. Extending ItemViewHolder lets onBindViewHolder use one cast
     * for every row.
     */
    class HeaderViewHolder extends ItemViewHolder {

        public HeaderViewHolder(View convertView) {
            super(convertView);
        }
    }

    /**
     * Looks up row views by id in the inflated layout. Any id the layout lacks leaves that field
     * null, as findViewById returns null.
     */
    class ItemViewHolder extends RecyclerView.ViewHolder {

        public ImageView infoContainer;
        public ImageView icon;
        public ImageView tipsIcon;
        public TextView title;
        public TextView tipsText;
        public View amountContainerCopy;
        public View amountContainer;
        public WebView webView;
        public ImageView addIcon;
        public ImageView amountIcon;
        public TextView amountText;

        public ImageView addIconCopy;
        public ImageView amountIconCopy;
        public TextView amountTextCopy;
        public View clickCenterArea;

        public ItemViewHolder(View view) {
            super(view);
            icon = (ImageView) view.findViewById(R.id.ivIcon);
            tipsIcon = (ImageView) view.findViewById(R.id.ivTips);
            title = (TextView) view.findViewById(R.id.tvTitle);
            tipsText = (TextView) view.findViewById(R.id.tvTips);
            amountContainer = view.findViewById(R.id.viewAmountContainer);
            amountContainerCopy = view.findViewById(R.id.viewAmountContainerCopy);
            webView = (WebView) view.findViewById(R.id.webView);
            addIcon = (ImageView) view.findViewById(R.id.ivAdd);
            amountIcon = (ImageView) view.findViewById(R.id.ivAmount);
            amountText = (TextView) view.findViewById(R.id.tvAmount);

            addIconCopy = (ImageView) view.findViewById(R.id.ivAddCopy);
            amountIconCopy = (ImageView) view.findViewById(R.id.ivAmountCopy);
            amountTextCopy = (TextView) view.findViewById(R.id.tvAmountCopy);
            infoContainer = (ImageView) view.findViewById(R.id.viewInfoContainer);
            clickCenterArea = view.findViewById(R.id.viewClickCenterArea);
        }
    }


    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they change whenever the header is added or the list shifts.
        return position;
    }

    /**
     * position is the index into the offer list, type is one of the click codes, iconView is the
     * amount icon, and loaded is the state captured when the row was bound.
     */
    public interface ItemClickListener {
        public void onItemClick(View view, int position, OfferSmash data, String type, ImageView iconView, boolean loaded);
    }

    public void setClickListener(ItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Captures the row's values when it is bound. The listener itself is read from the adapter at
     * click time, so one set after binding receives the click.
     */
    private class ItemClickHandler implements View.OnClickListener {
        private int position;
        private OfferSmash offer;
        private String type;
        private ImageView iconView;
        private boolean loaded;

        public ItemClickHandler(int position, OfferSmash offer, String type, ImageView iconView, boolean loaded) {
            this.position = position;
            this.offer = offer;
            this.type = type;
            this.iconView = iconView;
            this.loaded = loaded;
        }

        @Override
        public void onClick(View v) {
            clickListener.onItemClick(v, this.position, offer, type, iconView, loaded);
        }
    }

    /**
     * The layout must provide the view ids that ItemViewHolder looks up.
     */
    public abstract int getLayoutId();

    /**
     * Leaves the view unchanged when the color fails the '#' check or the view is absent from the
     * layout.
     */
    private void applyTextColor(TextView view, String color) {
        if (hasHexColor(color)) {
            if (view != null) {
                view.setTextColor(Color.parseColor(color));
            }
        }
    }

    /**
     * Applies the same rule as isHexColor.
     */
    private boolean hasHexColor(String color) {
        return !TextUtils.isEmpty(color) && color.startsWith("#");
    }

}
