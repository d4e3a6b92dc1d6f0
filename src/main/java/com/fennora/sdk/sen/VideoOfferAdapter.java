/*
 * Supplies the pages of an endlessly swiping video header from one list of offers. getItemCount
 * reports Integer.MAX_VALUE pages whenever the list is non-empty, and onBindViewHolder maps each
 * page to the offer at position % size. It fills the page from the offer, colours the amount
 * button from the wall style and wires three click areas to the shared ItemClickListener.
 * findPendingPosition lets the caller pick the next loaded offer and a page showing it, marking
 * that offer downloaded as it does so.
 */
package com.fennora.sdk.sen;

import android.content.Context;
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

import com.nostra13.universalimageloader.core.ImageLoader;
import com.fennora.sdk.R;
import com.fennora.sdk.offer.EndCardStyle;
import com.fennora.sdk.offer.Offer;
import com.fennora.sdk.offer.OfferSmash;
import com.fennora.sdk.sen.view.PagerRecyclerView;
import com.fennora.sdk.utils.DensityUtil;

import java.util.ArrayList;

/**
 * Pages of the video wall header. The pager has endless pages; page p shows offer p % count, so the
 * wall starts in the middle (page 1000) and can be swiped both ways. Clicks are reported like list
 * rows (areas "1" icon, "2" centre, "3" amount) with the pager position.
 */
public class VideoOfferAdapter extends RecyclerView.Adapter<VideoOfferAdapter.VideoViewHolder> {

    private final Context context;
    private final PagerRecyclerView pagerView;
    private final EndCardStyle wallStyle;
    /**
     * Starts empty rather than null, so getItemCount and findPendingPosition work before setOffers
     * is called.
     */
    private ArrayList<OfferSmash> offers = new ArrayList<>();
    private BaseOfferAdapter.ItemClickListener clickListener;

    public VideoOfferAdapter(Context context, PagerRecyclerView pagerView, EndCardStyle wallStyle) {
        this.context = context;
        this.pagerView = pagerView;
        this.wallStyle = wallStyle;
    }

    public void setClickListener(BaseOfferAdapter.ItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setOffers(ArrayList<OfferSmash> offers) {
        // A null list is swapped for an empty one, which keeps the page count at 0. The adapter is
        // not notified of the change here.
        this.offers = offers != null ? offers : new ArrayList<OfferSmash>();
    }

    public OfferSmash getOfferAt(int index) {
        // Takes a list index, not a pager position. Out-of-range indexes throw
        // IndexOutOfBoundsException.
        return offers.get(index);
    }

    /** The holder of the pager's current page, or null while it is not on screen. */
    public VideoViewHolder getCurrentHolder() {
        return (VideoViewHolder) pagerView.findViewHolderForAdapterPosition(pagerView.getCurrentPosition());
    }

    /**
     * Header twin of BaseOfferAdapter.markNextPending: the first offer that is loaded but not yet
     * downloaded is marked downloaded, and the page nearest at or after fromPosition that shows it
     * is returned; -1 if there is none.
     */
    public int findPendingPosition(int fromPosition) {
        for (int i = 0; i < offers.size(); i++) {
            if (offers.get(i).isLoaded() && !offers.get(i).isDownloaded()) {
                // Marking happens here, so repeated calls walk through the pending offers in list
                // order: the first call takes the first pending one, the next call the one after
                // it.
                offers.get(i).setDownloaded(true);
                int base = Math.max(0, fromPosition);
                // Finds the smallest page at or after base whose position % size equals i. Example
                // with 5 offers, fromPosition 1002 and i 1: 1002 % 5 is 2, (1 - 2 + 5) % 5 is 4,
                // and the result is 1006, which shows offer 1. Adding size before the last modulo
                // keeps the offset non-negative.
                return base + ((i - base % offers.size()) + offers.size()) % offers.size();
            }
        }
        return -1;
    }

    @Override
    public int getItemCount() {
        // An empty list gives 0 pages, so onBindViewHolder never takes a modulo by zero.
        return offers.isEmpty() ? 0 : Integer.MAX_VALUE;
    }

    @Override
    public VideoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new VideoViewHolder(LayoutInflater.from(context).inflate(R.layout.item_offerwall_video, parent, false));
    }

    @Override
    public void onBindViewHolder(VideoViewHolder holder, int position) {
        OfferSmash offerSmash = offers.get(position % offers.size());
        Offer offer = offerSmash.getOfferInfo();
        ImageLoader.getInstance().displayImage(offer.getIconUrl(), holder.icon);
        holder.title.setText("" + offer.getWallTitle());
        // The "" + prefix turns the amount into text, so setText gets a String whatever type the
        // getter returns.
        holder.amountText.setText("" + offer.getAdCurrencyAmount());
        holder.amountTextCopy.setText("" + offer.getAdCurrencyAmount());
        boolean loaded = offerSmash.isLoaded();
        // A new drawable is made on each bind with 4 dp corners. The colour depends on whether the
        // offer is loaded, and falls back to a fixed grey or orange when the style is missing or
        // its colour lacks a leading '#'.
        GradientDrawable background = new GradientDrawable();
        background.setCornerRadius(DensityUtil.dpToPx(4L));
        if (loaded) {
            background.setColor(Color.parseColor(wallStyle != null && isHexColor(wallStyle.getButtonLoadedColor()) ? wallStyle.getButtonLoadedColor() : "#666666"));
        } else {
            background.setColor(Color.parseColor(wallStyle != null && isHexColor(wallStyle.getButtonColor()) ? wallStyle.getButtonColor() : "#ffff9600"));
        }
        holder.amountContainer.setBackground(background);
        if (wallStyle != null) {
            // Both the main amount row and its copy show the currency icon from the style.
            ImageLoader.getInstance().displayImage(wallStyle.getCurrencyIconUrl(), holder.amountIcon);
            ImageLoader.getInstance().displayImage(wallStyle.getCurrencyIconUrl(), holder.amountIconCopy);
            if (isHexColor(wallStyle.getTitleColor())) {
                holder.title.setTextColor(Color.parseColor(wallStyle.getTitleColor()));
            }
        }
        // Each handler holds this bind's pager position, offer and loaded flag, so a click reports
        // the page as it was when bound. The area codes are "1" icon, "2" centre and "3" amount.
        holder.icon.setOnClickListener(new PageClickHandler(position, offerSmash, "1", holder.amountIcon, loaded));
        holder.clickCenterArea.setOnClickListener(new PageClickHandler(position, offerSmash, "2", holder.amountIcon, loaded));
        holder.amountContainer.setOnClickListener(new PageClickHandler(position, offerSmash, "3", holder.amountIcon, loaded));
    }

    private boolean isHexColor(String color) {
        // Only checks for a non-empty string starting with '#'.
        return !TextUtils.isEmpty(color) && color.startsWith("#");
    }

    public class VideoViewHolder extends RecyclerView.ViewHolder {
        public ViewGroup videoContainer;
        public WebView webView;
        public View coinView;
        public ImageView icon;
        public TextView title;
        public View clickCenterArea;
        public View amountContainer;
        public ImageView amountIcon;
        public TextView amountText;
        public ImageView amountIconCopy;
        public TextView amountTextCopy;

        public VideoViewHolder(View view) {
            super(view);
            videoContainer = view.findViewById(R.id.videoContainer);
            webView = view.findViewById(R.id.webView);
            // coinView points at the copy of the amount container, the same view that holds
            // amountIconCopy and amountTextCopy.
            coinView = view.findViewById(R.id.viewAmountContainerCopy);
            icon = view.findViewById(R.id.ivIcon);
            title = view.findViewById(R.id.tvTitle);
            clickCenterArea = view.findViewById(R.id.viewClickCenterArea);
            amountContainer = view.findViewById(R.id.viewAmountContainer);
            amountIcon = view.findViewById(R.id.ivAmount);
            amountText = view.findViewById(R.id.tvAmount);
            amountIconCopy = view.findViewById(R.id.ivAmountCopy);
            amountTextCopy = view.findViewById(R.id.tvAmountCopy);
        }
    }

    private class PageClickHandler implements View.OnClickListener {
        private final int position;
        private final OfferSmash offer;
        private final String area;
        private final ImageView iconView;
        private final boolean loaded;

        PageClickHandler(int position, OfferSmash offer, String area, ImageView iconView, boolean loaded) {
            this.position = position;
            this.offer = offer;
            this.area = area;
            this.iconView = iconView;
            this.loaded = loaded;
        }

        @Override
        public void onClick(View v) {
            if (clickListener != null) {
                clickListener.onItemClick(v, position, offer, area, iconView, loaded);
            }
        }
    }
}
