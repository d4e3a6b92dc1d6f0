/*
 * Loads ad offers for three placement kinds (ad wall, rewarded and PlayIcon), turns them into
 * OfferSmash entries, and queues their creatives, icons, end cards, lead videos and coin pages on
 * four singleton downloaders, checking md5 and unzipping when a download lands. init must run
 * before the load methods, because they and their background tasks read activity; each load starts
 * a thread that fetches offers from SenSdkCore, stores them through DataBaseStorage, fills
 * placementOffers and then queues downloads. Download callbacks write a CachedOffer status row and
 * report through a ResultCallback, usually cacheListener, which matches smashes by campaign id to
 * update their states and publish PlayIcon offers. Ready offers live in the static
 * readyRewardedAds map, move to readyPlayIconAds when a PlayIcon is shown, and leave on show or
 * click; the is*Available checks read these maps and the per-placement time window set at load
 * time.
 */
package com.fennora.sdk.sen;

import android.app.Activity;
import android.content.Context;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.fennora.sdk.DeviceParams;
import com.fennora.sdk.cover.CoverPreloadTask;
import com.fennora.sdk.cover.retry.BackoffRetryPolicy;
import com.fennora.sdk.cover.retry.BundleDownloader;
import com.fennora.sdk.cover.retry.DownloadCallback;
import com.fennora.sdk.cover.retry.DownloadManager;
import com.fennora.sdk.cover.retry.DownloadTask;
import com.fennora.sdk.cover.retry.LeadVideoDownloader;
import com.fennora.sdk.cover.retry.MainDownloader;
import com.fennora.sdk.environment.EnvironmentInfo;
import com.fennora.sdk.environment.NetworkStateReceiver;
import com.fennora.sdk.events.DataBaseStorage;
import com.fennora.sdk.events.EventAnalyzeData;
import com.fennora.sdk.listener.AdWallListener;
import com.fennora.sdk.listener.PlayIconAdListener;
import com.fennora.sdk.listener.RewardedAdListener;
import com.fennora.sdk.model.CacheStatus;
import com.fennora.sdk.model.CachedOffer;
import com.fennora.sdk.model.Placement;
import com.fennora.sdk.model.ValueHolder;
import com.fennora.sdk.offer.Offer;
import com.fennora.sdk.offer.OfferSmash;
import com.fennora.sdk.offer.PlacementInfo;
import com.fennora.sdk.utils.EventTracker;
import com.fennora.sdk.utils.ImageUtils;
import com.fennora.sdk.utils.Md5Util;
import com.fennora.sdk.utils.SenLogger;
import com.fennora.sdk.utils.StringUtils;
import com.fennora.sdk.utils.ViewTimer;
import com.fennora.sdk.utils.ZipUtil;
import com.fennora.websdk.cache.StorageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * Registered as the network listener in init, so connectivity changes either queue pending offer
 * downloads on wifi or pause the downloaders.
 */
public class OfferManager implements NetworkStateReceiver.NetworkStateListener {

    /**
     * Cleared to an empty string when startPlayIconTracking begins, and later replaced by the URL
     * that followClickUrl resolves; setLastClickUrl overwrites it from outside. onPlacementClicked
     * reads the per-offer copy kept in clickUrls.
     */
    private String lastClickUrl;
    // ==================== 静态变量 ====================
    public static boolean isReady = true;
    /**
     * Static record of the last placement passed to an AdWallLoadTask constructor, set on the
     * caller's thread before the task runs. The PlayIcon video download callbacks re-run
     * prepareOffers for it; while it still holds "INIT", prepareOffers takes its branch with no
     * size limit.
     */
    private static String lastRequestedPlacement = "INIT";
    /**
     * Static map from placement id to the one offer ready for that placement, shared by the
     * rewarded and PlayIcon flows. The constructor replaces it, so a second OfferManager discards
     * entries held through the first. Load tasks remove the placement's entry before fetching, and
     * showRewardedAd and reportPlayIconShow take it out when the ad is used.
     */
    public static ConcurrentHashMap<String, OfferSmash> readyRewardedAds;
    /**
     * Placement id to the smashes loaded for it; "INIT" holds the bulk list from InitLoadTask.
     * cacheListener searches every list here by campaign id, so its download results reach only
     * smashes stored in this map.
     */
    public ConcurrentHashMap<String, ArrayList<OfferSmash>> placementOffers = new ConcurrentHashMap<>();
    /**
     * Filled by AdWallLoadTask with the IGE-video offers of type-"5" walls; the put only happens
     * for a non-empty list, so a reload that finds none keeps the placement's previous list.
     */
    public ConcurrentHashMap<String, ArrayList<OfferSmash>> leadVideoOffers = new ConcurrentHashMap<>();
    /**
     * Placement id to the creative id of the PlayIcon offer that PlayIconLoadTask last stored for
     * it.
     */
    public ConcurrentHashMap<String, String> creativeIds;
    /**
     * The PlayIcon creative loaded per placement (the same map as creativeIds); DataBaseStorage
     * keeps their files.
     */
    public ConcurrentHashMap<String, String> playIconHidden;
    /**
     * Static; reportPlayIconShow moves a placement's entry here from readyRewardedAds, the first
     * branch of onPlacementClicked acts on it and removes it, and ViewTimer receives the map
     * itself.
     */
    public static ConcurrentHashMap<String, OfferSmash> readyPlayIconAds;
    public ConcurrentHashMap<String, Boolean> placementFlags;
    /**
     * Keyed by placement + "_" + campaign id, e.g. "wall1_c42", holding the click URL resolved in
     * startPlayIconTracking; onPlacementClicked falls back to an empty string when the key is
     * absent.
     */
    public ConcurrentHashMap<String, String> clickUrls;

    // ==================== 下载器实例 ====================
    private MainDownloader mainDownloader;
    /**
     * The same DownloadManager singleton that downloadOffer and prepareOffers use; these three
     * downloader fields are what onNetworkStateChanged pauses.
     */
    private DownloadManager videoDownloader;
    private BundleDownloader bundleDownloader;

    // ==================== 实例变量 ====================
    private Activity activity;
    private RewardedAdListener rewardedListener;
    private AdWallListener adWallListener;
    /**
     * Static, so the listener set through any instance is the one that every instance and the
     * static download callbacks notify.
     */
    private static PlayIconAdListener playIconListener;
    private String unitId;
    /**
     * Started in the constructor so offerHandler has a looper. The load tasks run on threads
     * started with new Thread; the rewarded, wall and init tasks call removeCallbacks with
     * themselves on success, which only drops copies of that runnable posted to this handler.
     */
    private HandlerThread offerThread = null;
    public boolean isLoading = false;

    /**
     * Created once; the null check keeps repeated init calls from registering a second receiver.
     */
    private NetworkStateReceiver networkReceiver;
    private Handler offerHandler;



    // ==================== 回调接口定义 ====================
    public ResultCallback cacheListener = new ResultCallback() {
        @Override
        public void onResultWithFlag(String campaignId, CachedOffer cachedOffer, boolean isSuccess) {
            // Every placement list is scanned because one campaign can sit under several
            // placements, such as "INIT" and a wall placement; break ends the search only inside
            // the current list, so the first match in each list is updated.
            for (String placementId : placementOffers.keySet()) {
                ArrayList<OfferSmash> smashList = placementOffers.get(placementId);

                for (int i = 0; smashList != null && i < smashList.size(); i++) {
                    if (TextUtils.equals(smashList.get(i).getName(), campaignId)) {
                        // A false flag covers both an md5 mismatch and a failed unzip, so
                        // UNZIP_FAIL here also marks a bad checksum.
                        OfferSmash.OfferState state = isSuccess
                                ? OfferSmash.OfferState.AVAILABLE
                                : OfferSmash.OfferState.UNZIP_FAIL;

                        smashList.get(i).setState(state);
                        smashList.get(i).setCacheResource(cachedOffer);

                        // PlayIcon 特殊处理
                        if (!TextUtils.equals(placementId, "INIT")
                                && smashList.get(i).getOfferInfo().getOfferType() == 4) {

                            // Only type-4 offers outside the "INIT" bulk list reach here, since
                            // readiness is published per real placement. applyPlayIconInfo writes
                            // the placement's PlayIcon H5 fields into the smash's own Offer and
                            // returns that same object, so updatedOffer and the smash's offer info
                            // are one instance.
                            Offer updatedOffer = applyPlayIconInfo(placementId, smashList.get(i).getOfferInfo());

                            // Publishing needs both the smash's cache and the H5 bundle on disk
                            // with its stored md5 matching; if either is missing nothing is
                            // published here, and downloadPlayIconH5 can publish later when the H5
                            // lands.
                            if (smashList.get(i).isCacheAvailable()) {
                                boolean isPlayIconReady = isPlayIconReady(
                                        activity,
                                        updatedOffer.getPlayicon_h5(),
                                        updatedOffer.getPlayicon_md5(),
                                        updatedOffer.getPlayicon_version()
                                );

                                if (isPlayIconReady) {
                                    if (readyRewardedAds != null) {
                                        readyRewardedAds.put(placementId, smashList.get(i));
                                    }
                                    if (playIconListener != null) {
                                        playIconListener.onPlayIconAdAvailabilityChanged(placementId, true, null);
                                    }
                                }
                            }
                        }
                        break;
                    }
                }
            }
        }

        @Override
        public void onResult(String campaignId, CachedOffer cachedOffer) {
            // Failure path: the first smash with this campaign id in each list becomes
            // NOT_AVAILABLE and takes the failed status row, so it no longer counts as cached.
            for (ArrayList<OfferSmash> smashList : placementOffers.values()) {
                for (int i = 0; smashList != null && i < smashList.size(); i++) {
                    if (TextUtils.equals(smashList.get(i).getName(), campaignId)) {
                        smashList.get(i).setState(OfferSmash.OfferState.NOT_AVAILABLE);
                        smashList.get(i).setCacheResource(cachedOffer);
                        break;
                    }
                }
            }
        }
    };

    // ==================== 当前操作的Offer ====================
    OfferSmash currentOffer = new OfferSmash(0);

    public OfferManager() {
        // The static ready maps are recreated here, so constructing an instance resets ready state
        // that all instances share.
        readyRewardedAds = new ConcurrentHashMap<>();
        creativeIds = new ConcurrentHashMap<>();
        playIconHidden = creativeIds;
        readyPlayIconAds = new ConcurrentHashMap<>();
        placementFlags = new ConcurrentHashMap<>();
        clickUrls = new ConcurrentHashMap<>();
        // The thread is started before getLooper is called, because HandlerThread.getLooper
        // returns null for a thread that is not alive.
        offerThread = new HandlerThread("OfferManager");
        offerThread.start();
        offerHandler = new Handler(offerThread.getLooper());
        mainDownloader = MainDownloader.getInstance();
        videoDownloader = DownloadManager.getInstance();
        bundleDownloader = BundleDownloader.getInstance();
    }

    /**
     * 应用PlayIcon信息到Offer
     */
    public Offer applyPlayIconInfo(String placement, Offer data) {
        // Returns data unchanged when the placement has no valid config or its type is not "3";
        // otherwise it mutates data in place and returns the same object, so callers see the new
        // fields on the offer they passed.
        Placement playicon = SenSdkCore.getInstance().findValidPlacement(placement);
        if (playicon == null) return data;

        if (TextUtils.equals(playicon.getType(), "3")) {

            String h5Url = playicon.getPlayIconH5();
            String md5 = playicon.getPlayIconMd5();
            String version = playicon.getPlayIconVersion();
            String playiconJson = playicon.getPlayIconObj();
            data.setPlayicon_h5(h5Url);
            data.setPlayicon_md5(md5);
            data.setPlayicon_version(version);
            data.setPlayiconObj(playiconJson);
            // The local paths are set only when an activity exists, because the storage path needs a
            // context.
            if (!TextUtils.isEmpty(h5Url) && activity != null) {
                // This H5 path formula, the "localPlayIconH5" storage path plus the URL's
                // extracted file name, matches getPlayIconH5Path and isPlayIconReady; changing one
                // without the others breaks the readiness check. The video path is the type-4 one,
                // localPlayIconVideo/<creative>_<campaign>_<version>/video.mp4.
                String localPath = StorageUtils.getStoragePath(activity, "localPlayIconH5")
                        + CoverPreloadTask.extractFileName(h5Url);
                data.setPlayicon_h5_localPath(localPath);
                data.setPlayicon_video_localPath(getOfferFilePath(activity, data, 4));
            }
        }

        return data;
    }

    // ==================== 缓存方法 ====================

    /**
     * 缓存指定广告位的所有offers
     */
    protected static void cacheOffersForPlacement(Context context, String placementId,
            ConcurrentHashMap<String, ArrayList<OfferSmash>> placementOffers,
            ResultCallback listener) {

        // Only the entry whose key equals placementId is processed, so the loop over all keys acts
        // as a lookup. Offers are filtered here and downloadPlayIconVideo then drops any that are
        // not type 4 with an http URL, so in effect only PlayIcon videos get queued.
        for (String key : placementOffers.keySet()) {
            if (!TextUtils.equals(placementId, key)) continue;

            ArrayList<OfferSmash> offers = placementOffers.get(key);
            if (offers == null || offers.size() <= 0) continue;

            for (int i = 0; i < offers.size(); i++) {
                OfferSmash smash = offers.get(i);
                if (smash == null || smash.getOfferInfo() == null) continue;

                Offer data = smash.getOfferInfo();
                // An offer is skipped when it is type 3, has no resource URL, already has a valid
                // cache row (same version, matching md5, status 0, file present), or is already
                // tracked by its downloader.
                if (data == null) continue;

                // 跳过IGE视频和已缓存的项
                if (data.getOfferType() != 3
                        && !TextUtils.isEmpty(data.getResourceUrl())
                        && !isCacheValid(smash.getOfferInfo(), smash.getCacheResource())
                        && !isOfferCached(data)) {

                    // With cacheListener as listener, this download's result is what later
                    // publishes a ready PlayIcon.
                    downloadPlayIconVideo(context, placementId, data, listener);
                }
            }
        }
    }

    /**
     * 下载PlayIcon视频
     */
    private static void downloadPlayIconVideo(final Context context, final String placementId, final Offer offer,
            final ResultCallback listener) {
        // Anything but a type-4 offer whose resource URL starts with "http" is ignored, so callers
        // may pass mixed lists.
        if (offer.getOfferType() != 4 || TextUtils.isEmpty(offer.getResourceUrl())
                || !offer.getResourceUrl().startsWith("http")) {
            return;
        }

        // Spaces become underscores here, while downloadOffer encodes them as %20, so the two
        // paths build different source URIs for a URL containing spaces.
        Uri source = Uri.parse(offer.getResourceUrl().replace(" ", "_"));
        // For type 4 this is localPlayIconVideo/<creative>_<campaign>_<version>/video.mp4, the
        // same path isPlayIconVideoReady checks.
        String destinationPath = getOfferFilePath(context, offer, offer.getOfferType());

        if (TextUtils.isEmpty(destinationPath)) return;

        Uri destination = Uri.parse(destinationPath);
        if (source == null) return;

        // Queued on BundleDownloader at HIGH priority, with the Offer as tag so the callbacks read
        // the offer back from the task.
        DownloadTask task = new DownloadTask(source)
                .setRetryPolicy(new BackoffRetryPolicy())
                .setTag(offer)
                .setDestination(destination)
                .setPriority(DownloadTask.Priority.HIGH)
                .setCallback(new DownloadCallback() {
                    @Override
                    public void onSuccess(DownloadTask task) {
                        // The destination built above ends in video.mp4, so the .mp4 branch below
                        // sets unzip to true and success reduces to the md5 check: a match gives
                        // status 0 and a true flag, a mismatch deletes the file and gives status 4
                        // and false.
                        Offer smashData = (Offer) task.getTag();
                        if (smashData == null) return;

                        String filePath = task.getDestination().toString();
                        boolean isMd5Valid = Md5Util.checkFileMd5(filePath, smashData.getMdfive());
                        if (!isMd5Valid) {
                            StorageUtils.deleteFile(filePath);
                        }

                        boolean unzip = false;
                        if (task.getDestination().toString().endsWith(".zip") && isMd5Valid) {
                            unzip = ZipUtil.unzip(new File(task.getDestination().toString()), null);
                            if (!unzip) {
                                StorageUtils.deleteFile(filePath);
                            }
                        } else if (task.getDestination().toString().endsWith(".mp4")) {
                            unzip = true;
                        }

                        // The placement id goes on the row in both outcomes; the listener hears
                        // the result before the row is written to the database.
                        CachedOffer cacheItem = buildCacheBean(context, smashData);
                        if (isMd5Valid && unzip) {
                            cacheItem.setPid(placementId);
                            cacheItem.setStatusDownload(0);
                        } else {
                            cacheItem.setPid(placementId);
                            cacheItem.setStatusDownload(4);
                        }

                        // Passing the combined flag lets cacheListener pick AVAILABLE or
                        // UNZIP_FAIL for the matching smashes.
                        if (listener != null) {
                            listener.onResultWithFlag(smashData.getCampaignid(), cacheItem,
                                    isMd5Valid && unzip);
                        }

                        if (isMd5Valid && unzip) {
                            DataBaseStorage.getInstance(context).insertOrUpdateCacheStatus(cacheItem, 0);
                        } else {
                            DataBaseStorage.getInstance(context).insertOrUpdateCacheStatus(cacheItem, 4);
                        }

                        // After each PlayIcon video result, the offers from getAllOffers(2) are
                        // prepared again for the last requested wall placement on a new thread,
                        // with cancelQueued false so DownloadManager tasks already queued are
                        // kept.
                        if (!TextUtils.isEmpty(lastRequestedPlacement)) {
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    prepareOffers(SenSdkCore.getInstance(), context,
                                            DataBaseStorage.getInstance(context).getAllOffers(2), lastRequestedPlacement, false, listener);
                                }
                            }).start();
                        }
                    }

                    @Override
                    public void onFailure(DownloadTask task, int errorCode, String message) {
                        // A cancelled task only has its partial file deleted; no status row,
                        // listener call or re-prepare follows.
                        if (errorCode == DownloadManager.ERROR_CANCELLED) {
                            StorageUtils.deleteFile(task.getDestination().toString());
                            return;
                        }

                        Offer bean = (Offer) task.getTag();
                        if (bean == null) return;

                        CachedOffer cacheItem = buildCacheBean(context, bean);
                        // Failed downloads are recorded with status 1, unlike 4 for a finished
                        // file that failed verification and 0 for success.
                        cacheItem.setStatusDownload(1);
                        DataBaseStorage.getInstance(context).insertOrUpdateCacheStatus(cacheItem, 1);

                        if (listener != null) {
                            listener.onResult(bean.getCampaignid(), cacheItem);
                        }

                        SenLogger.e("OfferManager", " playicon failed " + bean.getCampaignid());
                        StorageUtils.deleteFile(task.getDestination().toString());

                        if (!TextUtils.isEmpty(lastRequestedPlacement)) {
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    prepareOffers(SenSdkCore.getInstance(), context,
                                            DataBaseStorage.getInstance(context).getAllOffers(2), lastRequestedPlacement, false, listener);
                                }
                            }).start();
                        }
                    }

                    @Override
                    public void onProgress(DownloadTask task, long current, long total, int progress) {
                        if (progress < 3 || progress > 98) {
                            try {
                                task.getSource().toString();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });

        BundleDownloader.getInstance().enqueue(task);
    }

    /**
     * 缓存所有需要缓存的offer数据
     */
    public static void cacheAllOffers(final Context context,
            ConcurrentHashMap<String, ArrayList<OfferSmash>> placementOffers,
            ResultCallback listener) {

        EnvironmentInfo.getNetworkType(context);
        // Nothing is queued when AdHelper.isAvailable reports false for the context.
        if (!AdHelper.isAvailable(context)) return;
        Iterator<ArrayList<OfferSmash>> it = placementOffers.values().iterator();

        while (it.hasNext()) {
            ArrayList<OfferSmash> offers = new ArrayList<OfferSmash>();
            try {
                // If next() throws, offers stays the empty list created above and that round is
                // skipped by the size check.
                offers = it.next();
            } catch (Exception e) {
            }

            if (offers == null || offers.size() <= 0) continue;

            for (int i = 0; i < offers.size(); i++) {
                OfferSmash smash = offers.get(i);
                if (smash == null || smash.getOfferInfo() == null) continue;

                Offer data = smash.getOfferInfo();
                if (data == null) continue;

                // URL choice, identical in downloadOffer: the resource URL when the offer is not
                // IGE video type 1 and has no offline URL, otherwise the offline URL. A type-2
                // video with an empty offline URL downloads its resource URL, while an IGE type-1
                // offer uses its offline URL even if empty, and is then skipped below.
                String urlToDownload = "";
                if (data.getIgeVideoType() != 1 && TextUtils.isEmpty(data.getIgeOfflineUrl())) {
                    urlToDownload = data.getResourceUrl();
                } else {
                    urlToDownload = data.getIgeOfflineUrl();
                }

                // Queued only when a URL exists, the cache row fails isCacheValid and the
                // downloader does not already track it; a stale version or md5 in the row
                // therefore triggers a fresh download.
                if (!TextUtils.isEmpty(urlToDownload)
                        && !isCacheValid(smash.getOfferInfo(), smash.getCacheResource())
                        && !isOfferCached(data)) {
                    // downloadOffer picks BundleDownloader or DownloadManager by offer type and
                    // reports to listener.
                    downloadOffer(context, data, listener);
                }
            }
        }
    }

    /**
     * 缓存引导视频
     */
    protected static void cacheLeadVideos(Context context, List<Offer> offers) {
        EnvironmentInfo.getNetworkType(context);
        // Same availability gate as cacheAllOffers; offers without a lead video URL are ignored.
        if (!AdHelper.isAvailable(context)) return;

        for (Offer data : offers) {
            String leadVideoUrl = data.getIge_leadvideo_offline_url();
            if (leadVideoUrl != null && !TextUtils.isEmpty(leadVideoUrl)) {
                // Type 5 builds localIGEHeadVideo/<creative>_<campaign>_<version>_<lead file
                // name>/video.mp4; a lead URL ending in /intro.mp4 adds "_intro".
                String leadVideoPath = getOfferFilePath(context, data, 5);
                // A file already on disk whose md5 matches is kept; otherwise the video is queued
                // unless LeadVideoDownloader already tracks its URL.
                if (Md5Util.checkFileMd5(leadVideoPath, data.getIge_leadvideo_md5())) {
                    continue;
                } else if (!isLeadVideoCached(data)) {
                    downloadLeadVideo(context, data);
                }
            }
        }
    }

    /**
     * 缓存End Card
     */
    protected static void cacheEndcards(Context context, List<Offer> offers) {
        EnvironmentInfo.getNetworkType(context);
        if (!AdHelper.isAvailable(context)) return;

        // 压缩为 endcard 唯一 offer 视角
        HashMap<String, Offer> endcardMap = new HashMap<>();
        for (Offer offer : offers) {
            // Later offers overwrite earlier ones with the same end card id, so the last offer
            // carrying an id decides its URL and md5.
            endcardMap.put(offer.getEndcardId(), offer);
        }

        // 跟随update更新，endcard有更新直接缓存
        for (String endcardId : endcardMap.keySet()) {
            Offer bean = endcardMap.get(endcardId);
            if (bean == null) continue;

            String endcardMd5 = bean.getEndcardMd5();

            // Offers without an end card id or md5 are skipped; all offers with a null id collapse
            // into one map key and end here.
            if (TextUtils.isEmpty(endcardId) || TextUtils.isEmpty(endcardMd5)) {
                continue;
            }
            // 检查MainDownloader下载状态
            int dlStatus = MainDownloader.getInstance().getStatus(bean.getEndcardUrl());

            // Only URLs MainDownloader does not already track go further, so a queued or running
            // end card is left alone.
            if (dlStatus == DownloadManager.STATUS_NOT_FOUND) {
                String zipPath = StorageUtils.getStoragePath(context, "localEndcard") + "/"
                        + endcardId + "/data.zip";
                File zipFile = new File(zipPath);

                // 未下载或下载后zip文件已丢失，只有在zip文件存在且与线上md5文件一致时，不用重复下载
                if (zipFile.exists() && TextUtils.equals(endcardMd5,
                        AdHelper.getStoredEndcardMd5(context, endcardId))) {
                    continue;
                } else {
                    // A stale zip and its extracted folder (the zip path without ".zip") are
                    // deleted first, because downloadEndcard returns without downloading when the
                    // zip already exists.
                    if (zipFile.exists()) {
                        // zip解压文件夹
                        StorageUtils.deleteFile(zipPath);
                        StorageUtils.deleteDirectory(zipPath.replace(".zip", ""));
                    }
                }

                // Reached when the zip is missing or the md5 AdHelper holds for the end card id
                // differs from the offer's.
                downloadEndcard(context, bean);
            }
        }
    }

    /**
     * 缓存封面
     */
    protected static void cacheWallIcons(Context context, List<Offer> offers) {
        // Unlike the other cache methods there is no network gate here; a null or empty list
        // returns at once.
        if (offers == null || offers.isEmpty()) return;

        for (Offer data : offers) {
            if (data == null) continue;

            // IGEVideo type1 时下载 封面图（offerwall走icon逻辑）
            String wallIconUrl = "";
            // Cover URL choice shared with downloadWallIcon and getCoverPath: type-3 offers with
            // IGE video type 1 use their cover URL, all others the wall icon; the three must agree
            // or the exists check looks at the wrong file.
            if (data.getOfferType() == 3
                    && data.getIgeVideoType() == 1) { // 封面类型
                wallIconUrl = data.getIgeVideoCoverUrl();
            } else {
                wallIconUrl = data.getWallIcon();
            }

            if (TextUtils.isEmpty(wallIconUrl)) continue;

            // 检查MainDownloader下载状态
            int dlStatus = MainDownloader.getInstance().getStatus(wallIconUrl);

            // Only URLs MainDownloader does not track go further, so icons already queued are not
            // queued twice.
            if (dlStatus == DownloadManager.STATUS_NOT_FOUND) {
                String iconPath = getCoverPath(context, data);
                File iconFile = new File(iconPath);
                // Only the file's existence is checked; icons carry no md5, so an existing file is
                // not refreshed here.
                if (!iconFile.exists()) {
                    downloadWallIcon(context, data);
                }
                // 文件不存在时才重新下载
            }
        }
    }

    /**
     * 缓存PlayIcon
     */
    protected static void cachePlayIcons(final Context context, final String placementId,
            List<Offer> offers) {
        // offers must be non-empty, because the first smash is taken with get(0), which throws on
        // an empty list. That same first smash is passed to every H5 download, and its isCapped
        // state gates publication there.
        ArrayList<OfferSmash> offerSmashes = (ArrayList<OfferSmash>) toOfferItems(context, offers);
        OfferSmash currentOffer = offerSmashes.get(0);

        for (final Offer data : offers) {
            if (data == null) continue;

            String h5Url = data.getPlayicon_h5();
            String md5 = data.getPlayicon_md5();

            if (TextUtils.isEmpty(h5Url) || TextUtils.isEmpty(md5)) continue;

            int dlStatus = MainDownloader.getInstance().getStatus(data.getPlayicon_h5());

            if (dlStatus == DownloadManager.STATUS_NOT_FOUND) {
                String h5Path = getPlayIconH5Path(context, data.getPlayicon_h5());
                File h5File = new File(h5Path);
                // A download is queued when the H5 file is missing or AdHelper.getStoredMd5 for
                // the offer's PlayIcon version differs from its md5; after a verified download,
                // downloadPlayIconH5 saves the md5 under that version through
                // AdHelper.savePlayIconMd5.
                if (!h5File.exists() || !TextUtils.equals(md5, AdHelper.getStoredMd5(context,
                        data.getPlayicon_version()))) {
                    downloadPlayIconH5(context, placementId, data, currentOffer);
                }
            }
        }
    }

    /**
     * 缓存Cover Bean
     */
    protected static void cacheCoinPage(Context context, ValueHolder valueHolder, String url, String md5) {
        if (url == null) return;

        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(md5)) return;

        int dlStatus = MainDownloader.getInstance().getStatus(url);

        // A coin page is downloaded when MainDownloader does not track the URL and either the file
        // is missing or the md5 AdHelper holds under the holder's count differs; callers pass the
        // holder's key as url and its value as md5.
        if (dlStatus == DownloadManager.STATUS_NOT_FOUND) {
            String h5Path = getCoinH5Path(context, url);
            File h5File = new File(h5Path);
            if (!h5File.exists() || !TextUtils.equals(md5,
                    AdHelper.getStoredCoinMd5(context, "" + valueHolder.getCount()))) {
                downloadCoinPage(context, valueHolder, url, md5);
            }
        }
    }

    /**
     * 下载Cover Bean
     */
    private static void downloadCoinPage(final Context context, final ValueHolder valueHolder,
            final String url, final String md5) {
        // Saved to the "localCoinH5" storage path plus the URL's file name, the same path
        // cacheCoinPage checks, on MainDownloader at HIGH priority.
        Uri source = Uri.parse(url);
        if (source == null) return;

        String destinationPath = getCoinH5Path(context, url);
        Uri destination = Uri.parse(destinationPath);
        if (destination == null) return;

        DownloadTask task = new DownloadTask(source)
                .setRetryPolicy(new BackoffRetryPolicy())
                .setTag(valueHolder)
                .setDestination(destination)
                .setPriority(DownloadTask.Priority.HIGH)
                .setCallback(new DownloadCallback() {
                    @Override
                    public void onSuccess(DownloadTask task) {
                        ValueHolder coinPage = (ValueHolder) task.getTag();
                        if (coinPage == null) return;

                        String filePath = task.getDestination().toString();
                        // The file is verified against the holder's value, which callers also pass
                        // as md5, so both methods compare the same checksum.
                        boolean isMd5Valid = Md5Util.checkFileMd5(filePath, coinPage.getValue());
                        if (!isMd5Valid) {
                            StorageUtils.deleteFile(filePath);
                        }

                        if (task.getDestination().toString().endsWith(".zip") && isMd5Valid) {
                            boolean unzipSuccess = ZipUtil.unzip(
                                    new File(task.getDestination().toString()), null);
                            if (!unzipSuccess) {
                                StorageUtils.deleteFile(filePath);
                            }
                        }

                        // Saved under the holder's count as a string, so count 3 gives key "3",
                        // which cacheCoinPage reads back; if the zip was deleted after a failed
                        // unzip, the missing file still makes cacheCoinPage download again.
                        if (isMd5Valid) {
                            AdHelper.saveCoinMd5(context, "" + coinPage.getCount(), coinPage.getValue());
                        }
                    }

                    @Override
                    public void onFailure(DownloadTask task, int errorCode, String message) {
                        ValueHolder bean = (ValueHolder) task.getTag();
                        if (bean == null) return;
                        StorageUtils.deleteFile(task.getDestination().toString());
                    }

                    @Override
                    public void onProgress(DownloadTask task, long current, long total, int progress) {
                        if (progress < 3 || progress > 98) {
                            try {
                                task.getSource().toString();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });

        MainDownloader.getInstance().enqueue(task);
    }

    /**
     * 下载封面图
     */
    private static void downloadWallIcon(final Context context, final Offer offer) {

        // Same URL choice as cacheWallIcons and getCoverPath, so the download lands where their
        // exists checks look.
        String urlToDownload = "";
        if (offer.getOfferType() == 3
                && offer.getIgeVideoType() == 1) {
            urlToDownload = offer.getIgeVideoCoverUrl();
        } else {
            urlToDownload = offer.getWallIcon();
        }

        Uri source = Uri.parse(urlToDownload);
        if (source == null) return;

        String destinationPath = getCoverPath(context, offer);
        Uri destination = Uri.parse(destinationPath);
        if (destination == null) return;

        DownloadTask task = new DownloadTask(source)
                .setRetryPolicy(new BackoffRetryPolicy())
                .setTag(offer)
                .setDestination(destination)
                .setPriority(DownloadTask.Priority.HIGH)
                .setCallback(new DownloadCallback() {
                    @Override
                    public void onSuccess(DownloadTask task) {

                        String filePath = task.getDestination().toString();

                        // Success records a CacheStatus with the file path and identical start and
                        // update timestamps; no md5 is checked for icons.
                        CacheStatus bean = new CacheStatus();
                        bean.setCachePath(filePath);
                        bean.setStampStart("" + System.currentTimeMillis());
                        bean.setStampUpdate("" + System.currentTimeMillis());
                        DataBaseStorage.getInstance(context).insertOrUpdateCacheStatus(bean, 1);
                    }

                    @Override
                    public void onFailure(DownloadTask task, int errorCode, String message) {
                        Offer bean = (Offer) task.getTag();
                        if (bean == null) return;
                        StorageUtils.deleteFile(task.getDestination().toString());
                    }

                    @Override
                    public void onProgress(DownloadTask task, long current, long total, int progress) {
                        if (progress < 3 || progress > 98) {
                            try {
                                task.getSource().toString();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });

        MainDownloader.getInstance().enqueue(task);
    }

    /**
     * 下载End Card
     */
    private static void downloadEndcard(final Context context, final Offer offer) {
        final String endcardId = offer.getEndcardId();
        offer.getEndcardMd5();

        Uri source = Uri.parse(offer.getEndcardUrl());
        if (source == null) return;

        // The zip goes to localEndcard/<endcardId>/data.zip; an existing file there makes this
        // return without downloading, which is why cacheEndcards deletes stale copies first.
        String savePath = getEndcardZipPath(context, endcardId);
        File file = null;
        try {
            file = new File(savePath);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (TextUtils.isEmpty(savePath)) return;
        if (file != null && file.exists()) return;

        Uri destination = Uri.parse(savePath);
        if (destination == null) return;

        DownloadTask task = new DownloadTask(source)
                .setRetryPolicy(new BackoffRetryPolicy())
                .setTag(offer)
                .setDestination(destination)
                .setPriority(DownloadTask.Priority.HIGH)
                .setCallback(new DownloadCallback() {
                    @Override
                    public void onSuccess(DownloadTask task) {
                        Offer smashData = (Offer) task.getTag();
                        if (smashData == null) return;

                        String zipPath = task.getDestination().toString();
                        String savedMd5 = smashData.getEndcardMd5();
                        // Verification uses the end card md5 read from the tagged offer when the
                        // download completes.
                        boolean isMd5Valid = Md5Util.checkFileMd5(zipPath, savedMd5);

                        if (!isMd5Valid) {
                            StorageUtils.deleteFile(zipPath);
                        }

                        boolean unzipSuccess = false;
                        if (task.getDestination().toString().endsWith(".zip") && isMd5Valid) {
                            unzipSuccess = ZipUtil.unzip(
                                    new File(task.getDestination().toString()), null);
                            if (!unzipSuccess) {
                                StorageUtils.deleteFile(zipPath);
                            }
                        }

                        // The md5 is stored only when both the md5 check and unzip succeed. With a
                        // good md5 but a failed unzip, the zip is deleted and nothing is stored,
                        // so the next cacheEndcards pass finds no zip and downloads again.
                        if (isMd5Valid && unzipSuccess) {
                            // 存储md5供查对使用
                            AdHelper.saveEndcardMd5(context, endcardId, savedMd5);
                        }
                    }

                    @Override
                    public void onFailure(DownloadTask task, int errorCode, String message) {
                        Offer bean = (Offer) task.getTag();
                        if (bean == null) return;
                        StorageUtils.deleteFile(task.getDestination().toString());
                    }

                    @Override
                    public void onProgress(DownloadTask task, long current, long total, int progress) {
                        if (progress < 3 || progress > 98) {
                            try {
                                task.getSource().toString();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });

        MainDownloader.getInstance().enqueue(task);
    }

    /**
     * 下载引导视频
     */
    private static void downloadLeadVideo(final Context context, final Offer offer) {
        Uri source = Uri.parse(offer.getIge_leadvideo_offline_url());
        if (source == null) return;

        // Returns early when a file already exists at the type-5 path.
        String savePath = getOfferFilePath(context, offer, 5);
        File file = null;
        try {
            file = new File(savePath);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (TextUtils.isEmpty(savePath)) return;
        if (file != null && file.exists()) return;

        Uri destination = Uri.parse(savePath);
        if (destination == null) return;

        DownloadTask task = new DownloadTask(source)
                .setRetryPolicy(new BackoffRetryPolicy())
                .setTag(offer)
                .setDestination(destination)
                .setPriority(DownloadTask.Priority.HIGH)
                .setCallback(new DownloadCallback() {
                    @Override
                    public void onSuccess(DownloadTask task) {
                        Offer data = (Offer) task.getTag();
                        if (data == null) return;

                        String filePath = task.getDestination().toString();
                        // The main status and the lead video status on the row are set together: 0
                        // when the md5 matches, 4 with the file deleted when it does not.
                        boolean isMd5Valid = Md5Util.checkFileMd5(filePath, data.getIge_leadvideo_md5());

                        CachedOffer cacheItem = buildCacheBean(context, data);
                        if (isMd5Valid) {
                            cacheItem.setStatusDownloadLeadVideo(0);
                            cacheItem.setStatusDownload(0);
                            DataBaseStorage.getInstance(context).insertOrUpdateCacheStatus(cacheItem, 0);
                        } else {
                            cacheItem.setStatusDownload(4);
                            cacheItem.setStatusDownloadLeadVideo(4);
                            DataBaseStorage.getInstance(context).insertOrUpdateCacheStatus(cacheItem, 4);
                            StorageUtils.deleteFile(filePath);
                        }

                        // The type-5 path ends in video.mp4, so this unzip branch is not taken for
                        // files from this method.
                        if (task.getDestination().toString().endsWith(".zip") && isMd5Valid) {
                            boolean unzipSuccess = ZipUtil.unzip(new File(task.getDestination().toString()), null);
                            if (!unzipSuccess) {
                                StorageUtils.deleteFile(filePath);
                            }
                        }
                    }

                    @Override
                    public void onFailure(DownloadTask task, int errorCode, String message) {
                        Offer bean = (Offer) task.getTag();
                        if (bean == null) return;

                        // Failure writes status 1 for both fields and deletes the partial file.
                        CachedOffer cacheItem = buildCacheBean(context, bean);
                        cacheItem.setStatusDownload(1);
                        cacheItem.setStatusDownloadLeadVideo(1);
                        DataBaseStorage.getInstance(context).insertOrUpdateCacheStatus(cacheItem, 1);
                        StorageUtils.deleteFile(task.getDestination().toString());
                    }

                    @Override
                    public void onProgress(DownloadTask task, long current, long total, int progress) {
                        if (progress < 3 || progress > 98) {
                            try {
                                task.getSource().toString();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });

        // Queued on LeadVideoDownloader, the queue isLeadVideoCached asks, so cacheLeadVideos will
        // not queue this URL again while it is tracked.
        LeadVideoDownloader.getInstance().enqueue(task);
    }

    /**
     * 下载PlayIcon H5
     */
    private static void downloadPlayIconH5(final Context context, final String placementId,
            final Offer data, final OfferSmash offer) {
        // The H5 bundle goes to the "localPlayIconH5" path that isPlayIconReady checks, on
        // MainDownloader at HIGH priority.
        String h5Url = data.getPlayicon_h5();

        Uri source = Uri.parse(h5Url);
        if (source == null) return;

        String destinationPath = getPlayIconH5Path(context, h5Url);
        Uri destination = Uri.parse(destinationPath);
        if (destination == null) return;

        DownloadTask task = new DownloadTask(source)
                .setRetryPolicy(new BackoffRetryPolicy())
                .setTag(data)
                .setDestination(destination)
                .setPriority(DownloadTask.Priority.HIGH)
                .setCallback(new DownloadCallback() {
                    @Override
                    public void onSuccess(DownloadTask task) {
                        Offer data = (Offer) task.getTag();
                        if (data == null) return;

                        String filePath = task.getDestination().toString();
                        boolean isMd5Valid = Md5Util.checkFileMd5(filePath, data.getPlayicon_md5());

                        if (!isMd5Valid) {
                            StorageUtils.deleteFile(filePath);
                        }

                        // The md5 is saved under the PlayIcon version through AdHelper; the
                        // readiness checks compare AdHelper.getStoredMd5 for that version.
                        if (isMd5Valid) {
                            AdHelper.savePlayIconMd5(context, data.getPlayicon_version(),
                                    data.getPlayicon_md5());

                            // "offer" here is the smash passed in by cachePlayIcons, which is not
                            // necessarily the offer being downloaded. Its cache entry predates the
                            // video download, so the video file itself is checked.
                            if (!offer.isCapped()
                                    && isPlayIconVideoReady(context, data.getCampaignid(),
                                    data.getCreativeid(), data.getVersion())) {
                                // A fresh smash is built for the downloaded offer, so its cache
                                // row is reread from the database; it replaces whatever
                                // readyRewardedAds held for the placement.
                                ArrayList<Offer> offers = new ArrayList<>();
                                offers.add(data);

                                OfferSmash offerSmash = toOfferItems(context, offers).get(0);
                                readyRewardedAds.put(placementId, offerSmash);

                                if (playIconListener != null) {
                                    playIconListener.onPlayIconAdAvailabilityChanged(placementId, true, null);
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(DownloadTask task, int errorCode, String message) {
                        Offer bean = (Offer) task.getTag();
                        if (bean == null) return;
                        StorageUtils.deleteFile(task.getDestination().toString());
                    }

                    @Override
                    public void onProgress(DownloadTask task, long current, long total, int progress) {
                        if (progress < 3 || progress > 98) {
                            try {
                                task.getSource().toString();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });

        MainDownloader.getInstance().enqueue(task);
    }

    /**
     * 判断缓存是否有效
     */
    private static boolean isCacheValid(Offer offer, CachedOffer cache) {
        // Checks run in order and any failure returns false: a cache row must exist, carry the
        // offer's version, point to a file whose md5 matches the offer's, have status 0, and exist
        // on disk.
        if (cache == null) return false;

        String remoteVersion = offer.getVersion();
        String localVersion = cache.getVersion();

        if (!TextUtils.equals(remoteVersion, localVersion)) return false;

        if (!Md5Util.checkFileMd5(cache.getCachePath(), offer.getMdfive())) {
            return false;
        }

        if (cache.getStatusDownload() != 0) return false;

        String cachePath = cache.getCachePath();
        File cacheFile = new File(cachePath);
        if (!cacheFile.exists()) return false;

        // Type-1 (zip) offers also need extracted content: for
        // localZip/<creative>_<campaign>_<version>/data.zip the check is
        // localZip/<creative>_<campaign>_<version>/data/index.html.
        if (offer.getOfferType() == 1) {
            File dataFile = new File(cacheFile.getParentFile().getAbsolutePath() + "/data/index.html");
            if (!dataFile.exists()) return false;
        }

        return true;
    }

    /**
     * 判断Offer的下载状态是否不为64
     */
    private static boolean isOfferCached(Offer offer) {
        int dlStatus;

        // By operator precedence the condition reads type 1, or type 2, or (type 3 and IGE video
        // type 1). Those are looked up on DownloadManager by offline URL when the IGE video type
        // is 1 and by resource URL otherwise; type 4 asks BundleDownloader by resource URL; other
        // types count as not queued.
        if (offer.getOfferType() == 1 || offer.getOfferType() == 2
                || offer.getOfferType() == 3 && offer.getIgeVideoType() == 1) {
            if (offer.getIgeVideoType() == 1) {
                dlStatus = DownloadManager.getInstance().getStatus(offer.getIgeOfflineUrl());
            } else {
                dlStatus = DownloadManager.getInstance().getStatus(offer.getResourceUrl());
            }
        } else if (offer.getOfferType() == 4) {
            dlStatus = BundleDownloader.getInstance().getStatus(offer.getResourceUrl());
        } else {
            dlStatus = DownloadManager.STATUS_NOT_FOUND;
        }

        // True means the downloader reports any status other than STATUS_NOT_FOUND for the URL,
        // not that the file is complete.
        return dlStatus != DownloadManager.STATUS_NOT_FOUND;
    }

    /**
     * 判断引导视频的下载状态是否不为64
     */
    private static boolean isLeadVideoCached(Offer offer) {
        // Same rule for lead videos, asked of LeadVideoDownloader by the lead video URL.
        int dlStatus = LeadVideoDownloader.getInstance().getStatus(
                offer.getIge_leadvideo_offline_url());
        return dlStatus != DownloadManager.STATUS_NOT_FOUND;
    }

    // ==================== Setter方法 ====================

    public void setRewardedListener(RewardedAdListener rewardedListener) {
        this.rewardedListener = rewardedListener;
    }

    public void setAdWallListener(AdWallListener adWallListener) {
        this.adWallListener = adWallListener;
    }

    public void setPlayIconListener(PlayIconAdListener playIconListener) {
        // Written to the static field, so it replaces the listener set through any other instance.
        OfferManager.playIconListener = playIconListener;
    }

    // ==================== 内部任务类 ====================

    /**
     * 加载PlayIcon广告任务
     */
    class PlayIconLoadTask implements Runnable {
        private String placement;

        public PlayIconLoadTask(String placement) {
            this.placement = placement;
        }

        /**
         * Runs on its own thread from loadPlayIcon. It fetches a PlayIcon offer, stores it, queues
         * its icon, end card and H5 bundle, makes it the placement's only smash, and publishes it
         * at once when its video and H5 are already on disk; otherwise it queues the video and
         * leaves publication to cacheListener or the H5 download callback.
         */
        @Override
        public void run() {
            try {
                SenSdkCore core = SenSdkCore.getInstance();

                // 获取offer
                Offer offer = core.fetchOffer(activity, placement, 3, null);
                // The old ready entry is removed before the null check, so a failed fetch leaves
                // the placement with nothing to show.
                readyRewardedAds.remove(placement);

                if (offer == null) return;

                isReady = true;

                // 初始化数据
                ArrayList<Offer> offers = new ArrayList<Offer>();
                offers.add(offer);
                DataBaseStorage.getInstance(activity).refreshAvailablePlayIcon(offers, null);
                DataBaseStorage.getInstance(activity).insertOrUpdateAllCampaignIds(offers);

                // 处理offer
                ArrayList<Offer> playIcon = new ArrayList<Offer>();
                // Merges the placement's PlayIcon H5 fields into the offer in place. The listed
                // offer and playIconOffer are the same object.
                Offer playIconOffer = applyPlayIconInfo(placement, offer);
                playIconOffer.setPaidCountTime(0);
                playIcon.add(playIconOffer);

                // The offer already carries the placement's PlayIcon fields here, since
                // applyPlayIconInfo wrote them into the same object.
                cacheWallIcons(activity, playIcon);
                cacheEndcards(activity, playIcon);

                // 检查PlayIcon是否准备好
                boolean isPlayIconReady = isPlayIconReady(activity, playIconOffer.getPlayicon_h5(),
                        playIconOffer.getPlayicon_md5(), playIconOffer.getPlayicon_version());

                // isPlayIconReady is false when any H5 field is empty, so offers without H5 config
                // also reach cachePlayIcons, which skips them; downloadPlayIconH5 may publish the
                // offer itself once the bundle is verified and the video exists.
                if (!isPlayIconReady) {
                    cachePlayIcons(activity, placement, playIcon);
                }

                // 设置展示时间
                core.setLastShownTime(placement,
                        System.currentTimeMillis() + core.getConfig().getSettings().getShowInterval() * 1000);

                // 转换为SmashList
                ArrayList<OfferSmash> offerSmashes = (ArrayList<OfferSmash>) toOfferItems(activity,
                        playIcon);
                // The value set above is now plus showInterval seconds in milliseconds, e.g.
                // showInterval 30 at now 1,000,000 ms gives 1,030,000; the is*Available methods
                // return false once getLastShownTime is below the current time. The list holds one
                // offer, so get(0) is this offer.
                OfferSmash currentSmash = offerSmashes.get(0);

                // The placement's list is replaced by this single smash, which is what
                // cacheListener and cacheOffersForPlacement search.
                placementOffers.put(placement, offerSmashes);
                creativeIds.put(placement, currentSmash.getOfferInfo().getCreativeid());

                // H5 readiness is checked again on the smash's own offer fields; if it is still
                // not ready, cachePlayIcons is called again, and its MainDownloader status check
                // skips a URL already being tracked. Either way the task returns without queuing
                // the video.
                if (currentSmash.isCacheAvailable() && isPlayIconVideoReady(activity,
                        playIconOffer.getCampaignid(), playIconOffer.getCreativeid(), playIconOffer.getVersion())) {

                    // 检查PlayIcon是否准备好
                    isPlayIconReady = isPlayIconReady(activity, currentSmash.getOfferInfo().getPlayicon_h5(),
                            currentSmash.getOfferInfo().getPlayicon_md5(),
                            currentSmash.getOfferInfo().getPlayicon_version());

                    if (isPlayIconReady) {
                        readyRewardedAds.put(placement, currentSmash);
                        if (playIconListener != null) {
                            playIconListener.onPlayIconAdAvailabilityChanged(placement, true, null);
                        }
                    } else {
                        // 缓存PlayIcon
                        cachePlayIcons(activity, placement, playIcon);
                    }
                    return;
                }

                // Pending DownloadManager tasks are cancelled; the PlayIcon video itself goes to
                // BundleDownloader through downloadPlayIconVideo, and cacheListener publishes the
                // offer once it lands with a ready H5.
                DownloadManager.getInstance().cancelAll();
                cacheOffersForPlacement(activity, placement, placementOffers, cacheListener);

            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 加载Rewarded广告任务
     */
    class RewardedLoadTask implements Runnable {
        private String placement;

        public RewardedLoadTask(String placement) {
            this.placement = placement;
        }

        @Override
        public void run() {
            // Fetches a rewarded offer, stores it and queues its icon and end card, then publishes
            // a smash for it. Unlike the PlayIcon task, no creative download is queued here and no
            // cache check gates publication.
            try {
                SenSdkCore core = SenSdkCore.getInstance();

                // 获取offer
                Offer offer = core.fetchOffer(activity, placement, 2, null);
                readyRewardedAds.remove(placement);

                if (offer == null) return;

                // 初始化数据
                ArrayList<Offer> offers = new ArrayList<Offer>();
                offers.add(offer);
                DataBaseStorage.getInstance(activity).refreshAvailableBestOffer(offers, null);
                DataBaseStorage.getInstance(activity).insertOrUpdateAllCampaignIds(offers);

                // 缓存封面和End Card
                cacheWallIcons(activity, offers);
                cacheEndcards(activity, offers);

                // 设置展示时间
                core.setLastShownTime(placement,
                        System.currentTimeMillis() + core.getConfig().getSettings().getShowInterval() * 1000);

                // 加入readyRewardedAds
                List<OfferSmash> smashList = placementOffers.get(placement);
                // When the placement already has a list (from a wall or PlayIcon load), the smash
                // whose name equals the campaign id is published, the last match winning; with no
                // match nothing is published and the listener is not called.
                if (smashList != null && smashList.size() > 0) {
                    for (int i = 0; i < smashList.size(); i++) {
                        if (TextUtils.equals(smashList.get(i).getName(), offer.getCampaignid())) {
                            readyRewardedAds.put(placement, smashList.get(i));
                        }
                    }
                } else {
                    // Without a list, a standalone smash is built whose state comes from the
                    // offer's cache row; it is not added to placementOffers.
                    ArrayList<Offer> offerList = new ArrayList<>();
                    offerList.add(offer);
                    List<OfferSmash> offerSmashes = toOfferItems(activity, offerList);
                    if (offerSmashes != null && offerSmashes.size() > 0) {
                        readyRewardedAds.put(placement, offerSmashes.get(0));
                    }
                }

                // 判断是否准备就绪
                if (readyRewardedAds.get(placement) != null) {
                    // Success drops any copies of this task posted to offerHandler before the
                    // listener is told.
                    offerHandler.removeCallbacks(this);
                    if (rewardedListener != null) {
                        rewardedListener.onRewardedAdAvailabilityChanged(placement, true, null);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 加载AdWall广告任务
     */
    class AdWallLoadTask implements Runnable {
        private String placement;

        public AdWallLoadTask(String placement) {
            this.placement = placement;
            // Runs on the caller's thread at construction, so lastRequestedPlacement names the
            // most recently requested wall even before its load finishes.
            lastRequestedPlacement = placement;
        }

        @Override
        public void run() {
            // Loads the wall's offers; on success it replaces the placement's smash list, notes
            // lead video offers, notifies the listener and then queues coin pages, icons, end
            // cards, lead videos and the size-limited creative set. An empty or null list only
            // reports unavailability.
            try {
                SenSdkCore core = SenSdkCore.getInstance();
                System.currentTimeMillis();

                // 加载offers
                List<Offer> wallOffers = core.loadOffers(activity, placement, null);

                if (wallOffers != null && wallOffers.size() > 0) {
                    offerHandler.removeCallbacks(this);

                    // 设置展示时间
                    core.setLastShownTime(placement,
                            System.currentTimeMillis() + core.getConfig().getSettings().getShowInterval() * 1000);

                    // 初始化数据
                    DataBaseStorage.getInstance(activity).refreshAvailableOffers(wallOffers, null);
                    DataBaseStorage.getInstance(activity).insertOrUpdateAllCampaignIds(wallOffers);

                    // 转换为SmashList
                    ArrayList<OfferSmash> offerSmashes = (ArrayList<OfferSmash>) toOfferItems(activity,
                            wallOffers);
                    placementOffers.put(placement, offerSmashes);

                    String adType = "1";

                    // The wall type defaults to "1" and is replaced by the placement config's
                    // value when one is found.
                    Placement placementConfig = SenSdkCore.getInstance().findValidPlacement(placement);
                    if (placementConfig != null) {
                        adType = placementConfig.getWallType();
                    }

                    ArrayList<OfferSmash> leadOffers = new ArrayList<OfferSmash>();
                    leadOffers.clear();
                    if (offerSmashes != null && offerSmashes.size() > 0) {
                        for (int i = 0; i < offerSmashes.size(); i++) {
                            // getPriority holds the offer's IGE video type, set in toOfferItems,
                            // so this selects type-3 offers with IGE video type 1, and only on
                            // walls of type "5".
                            int igeVideoType = offerSmashes.get(i).getPriority();
                            if (offerSmashes.get(i).getOfferInfo().getOfferType() == 3
                                    && igeVideoType == 1
                                    && TextUtils.equals(adType, "5")) {
                                leadOffers.add(offerSmashes.get(i));
                            }
                        }

                        if (leadOffers.size() >= 1) {
                            leadVideoOffers.put(placement, leadOffers);
                        }
                    }

                    // 通知监听器
                    if (adWallListener != null) {
                        // The wall is reported available before its assets download; each offer's
                        // readiness is tracked separately through its smash state.
                        adWallListener.onAdWallAvailabilityChanged(placement, true, null);
                    }

                    // 检查应用可用性，设定playicon再展示时间
                    if (!core.checkAppAvailable(activity) && core.getConfig() != null
                            && core.getConfig().getSettings() != null) {
                        // Reached when checkAppAvailable returns false and the config and settings
                        // exist; the PlayIcon show time is then set from the configured
                        // playIconDelay.
                        core.setPlayIconShownAt(core.getConfig().getSettings().getPlayIconDelay());
                    }

                    // 获取coin值并缓存
                    ArrayList<ValueHolder> coinPages = SenSdkCore.getInstance()
                            .getConfig().getCoinH5List();
                    // Coin pages are cached on every successful wall load as well as at init, and
                    // cacheCoinPage skips those already present with a matching md5.
                    if (coinPages != null) {
                        for (ValueHolder coinPage : coinPages) {
                            cacheCoinPage(activity, coinPage, coinPage.getKey(), coinPage.getValue());
                        }
                    }

                    // 缓存wall icons
                    cacheWallIcons(activity, wallOffers);

                    // 缓存End Card和引导视频
                    cacheEndcards(activity, wallOffers);
                    // Assets are queued before prepareOffers. prepareOffers passes cancelQueued =
                    // true, which cancels pending DownloadManager tasks.
                    cacheLeadVideos(activity, wallOffers);

                    // 候应缓存处理
                    prepareOffers(core, activity, wallOffers, placement, true, cacheListener);
                } else {
                    // 无offer可用
                    if (adWallListener != null) {
                        adWallListener.onAdWallAvailabilityChanged(placement, false,
                                StringUtils.formatNoOffer(placement));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 初始化加载任务
     */
    class InitLoadTask implements Runnable {
        @Override
        public void run() {
            // Caches the configured coin pages, then fetches all offers, stores them, files them
            // under "INIT" and queues their creatives and lead videos; nothing further happens
            // when the fetch returns null or empty.
            try {
                DataBaseStorage.getInstance(activity).getCacheCoverBeans();
                ArrayList<ValueHolder> coinPages = SenSdkCore.getInstance()
                        .getConfig().getCoinH5List();
                if (coinPages != null) {
                    for (ValueHolder coinPage : coinPages) {
                        cacheCoinPage(activity, coinPage, coinPage.getKey(), coinPage.getValue());
                    }
                }

                List<Offer> offers = SenSdkCore.getInstance()
                        .getOffers(activity, null);
                if (offers != null && offers.size() > 0) {
                    offerHandler.removeCallbacks(this);

                    // 初始化offer
                    DataBaseStorage.getInstance(activity).initOffers(offers, null);

                    // 转化为SmashList，并先行缓存全量广告位的离线视频
                    ArrayList<OfferSmash> offerSmashes = (ArrayList<OfferSmash>) toOfferItems(activity,
                            offers);
                    placementOffers.put("INIT", offerSmashes);

                    // cacheAllOffers walks every placement in placementOffers, not just "INIT", so
                    // lists from wall loads already finished are queued here too.
                    cacheAllOffers(activity, placementOffers, cacheListener);
                    cacheLeadVideos(activity, offers);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 初始化并加载
     */
    public synchronized void initAndLoad(Activity activity, String appKey, String unitId) {
        // 初始化基本信息
        init(activity, appKey, unitId);

        // 开启线程进行缓存
        EnvironmentInfo.getNetworkType(this.activity);
        // Initialization still happens when AdHelper.isAvailable is false; only the background
        // preload is skipped.
        if (!AdHelper.isAvailable(this.activity)) return;

        try {
            new Thread(new InitLoadTask()).start();
        } catch (Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
    }

    /**
     * 初始化offer管理器
     */
    public synchronized void init(Activity activity, String appKey, String unitId) {
        // The activity stored here is the context every load method and task uses, so init must
        // run before them.
        this.unitId = unitId;
        this.activity = activity;

        if (networkReceiver == null) {
            networkReceiver = new NetworkStateReceiver(this.activity, this);
            // Registered on the application context for connectivity-change broadcasts, which
            // reach onNetworkStateChanged.
            this.activity.getApplicationContext().registerReceiver(networkReceiver,
                    new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
        }
    }

    /**
     * 加载AdWall广告
     */
    public void loadAdWall(String placement) {
        // Each call starts a new thread that runs the task once; nothing is posted to
        // offerHandler.
        if (!AdHelper.isAvailable(activity)) return;
        try {
            new Thread(new AdWallLoadTask(placement)).start();
        } catch (Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
    }

    /**
     * 加载Rewarded广告
     */
    public void loadRewardedAd(String placement) {
        if (!AdHelper.isAvailable(activity)) return;
        try {
            new Thread(new RewardedLoadTask(placement)).start();
        } catch (Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
    }

    /**
     * 加载PlayIcon广告
     */
    public void loadPlayIcon(String placement) {
        if (!AdHelper.isAvailable(activity)) return;
        try {
            new Thread(new PlayIconLoadTask(placement)).start();
        } catch (Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
    }

    // ==================== 展示方法 ====================

    /**
     * 展示Rewarded广告
     */
    public synchronized void showRewardedAd(String placement) {
        // rewardedListener is called without a null check on this path and after a show, so it
        // must be set first; a missing ready entry returns silently.
        if (!AdHelper.isAvailable(activity)) {
            rewardedListener.onRewardedAdShowFailed(placement,
                    StringUtils.formatAdNotAvailable("Rewarded Video"));
            return;
        }

        OfferSmash item = readyRewardedAds != null && readyRewardedAds.get(placement) != null
                ? readyRewardedAds.get(placement)
                : null;

        if (item == null) {
            return;
        }

        PlacementInfo wallStyle = SenSdkCore.getInstance().getWallStyle(placement);
        String imageUrl = wallStyle != null ? wallStyle.getImageUrl() : "";
        // After the show the entry is removed and the listener told the placement is unavailable,
        // so each load allows one show and another loadRewardedAd is needed for the next.
        readyRewardedAds.get(placement).show(activity, placement, false, imageUrl,
                0, 0, -1, 0);

        // 移除该广告位的offer
        readyRewardedAds.remove(placement);
        // one time one offer
        rewardedListener.onRewardedAdAvailabilityChanged(placement, false,
                StringUtils.formatPlacementShown(" The Placement Has the show once ."));
    }

    /**
     * 打开AdWall
     */
    public void openOfferWall(String placement, String wallType, String uuid) {
        // unitId from init is passed along with the caller's wall type and uuid.
        OfferWallActivity.openOfferWall(activity, placement, unitId, wallType, uuid);
    }

    /**
     * 设置最后点击URL
     */
    public void setLastClickUrl(String url) {
        this.lastClickUrl = url;
    }

    /**
     * 开始PlayIcon跟踪（首次点击）
     */
    public void startPlayIconTracking(final Activity activity, final String placement,
            final String uuid, final Offer offer) {
        // Each call gives the offer a new session id, which the click report and followClickUrl
        // below both carry.
        String offerSessionId = UUID.randomUUID().toString();
        offer.setNewSessionId(offerSessionId);
        lastClickUrl = "";

        // 上报点击
        EventTracker.getInstance(activity).reportOfferClickEvent(placement, uuid,
                offer.getOfferid(), EnvironmentInfo.getDeviceId(activity), "4", -1,
                offerSessionId, "6");

        // 显示Web页面（PlayIcon）
        SenSdkCore.getInstance().followClickUrl(activity, placement,
                offer.getAdClickUrl(), offer.getAppstore_url(), offer.getPkg_name(), "-1",
                false, 2, -1, offer.getNewSessionId(),
                offer.getReq_id(), new SenSdkCore.UrlListener() {
                    @Override
                    public void onUrlResult(String url, String appstoreUrl) {
                        // The resolved URL is stored under placement + "_" + campaign id, where
                        // onPlacementClicked looks it up for its click report.
                        lastClickUrl = url;
                        clickUrls.put(placement + "_" + offer.getCampaignid(), url);
                    }
                });
    }

    /**
     * PlayIcon shown: its ready entry moves to readyPlayIconAds, where a click finds it.
     */
    public void reportPlayIconShow(Activity activity, String placement, String uuid, Offer offer) {
        // Removing the entry from readyRewardedAds makes isPlayIconAvailable fail for the
        // placement after a show, while the click handler finds the entry in readyPlayIconAds.
        OfferSmash item = readyRewardedAds != null ? readyRewardedAds.remove(placement) : null;
        if (item != null) {
            readyPlayIconAds.put(placement, item);
        }
        // as the containers do when they open: the click is tracked and its URL resolved for the tap
        startPlayIconTracking(activity, placement, uuid, offer);
        // counts the visible time; at playicon_time the valid impression is reported
        if (SenSdkCore.getInstance().isConfigReady()) {
            new ViewTimer(placement, uuid, SenSdkCore.getInstance().getConfig().getSettings().getPlayIconDelay(),
                    readyPlayIconAds, activity).start();
        }
        EventTracker.getInstance(activity).reportIbImp(placement, uuid);
        if (playIconListener != null) {
            playIconListener.onPlayIconAdDisplayed(placement);
        }
    }

    /**
     * 处理PlayIcon点击
     */
    public void onPlacementClicked(final String placement, final String uuid) {
        // Two cases: after reportPlayIconShow the entry is in readyPlayIconAds, and the click is
        // reported, acted on and consumes it; otherwise, if readyRewardedAds still holds the offer
        // and currentOffer has offer info, the click is reported and the entry kept. Any exception
        // is caught and printed.
        if (!AdHelper.isAvailable(activity)) return;

        OfferSmash item = null;
        try {
            // 检查readyPlayIconAds，如果有，直接响应，没有则继续检查readyRewardedAds
            if (readyPlayIconAds != null && readyPlayIconAds.get(placement) != null) {
                item = readyPlayIconAds.get(placement);
                // currentOffer is the instance-wide holder for the clicked PlayIcon; the second
                // branch below proceeds only once a click here has filled it with offer info.
                currentOffer.setOfferInfo(item.getOfferInfo());

                String playiconType = item.getOfferInfo().getPlayicon_type();

                // The flag passed to reportIbClick is 0 for playicon_type "1" and 1 for any other
                // value, e.g. "2" gives 1 and sends the click to show below.
                final int type = !TextUtils.equals("1", playiconType) ? 1 : 0;
                reportIbClick(placement, readyPlayIconAds.get(placement).getOfferInfo().getOfferid(),
                        readyPlayIconAds.get(placement).getOfferInfo().getCampaignid(), type);

                PlacementInfo wallStyle = SenSdkCore.getInstance()
                        .getWallStyle(placement);
                String imageUrl = wallStyle != null ? wallStyle.getImageUrl() : "";

                if (TextUtils.equals("1", playiconType)) {

                    // Type "1" forwards the click through reportPlayIconClick with the stored
                    // resolved URL, or "" when startPlayIconTracking's callback has not stored one
                    // yet.
                    String adClickUrl = currentOffer.getOfferInfo().getAdClickUrl();
                    final String clickUrl = clickUrls.containsKey(placement + "_"
                            + readyPlayIconAds.get(placement).getOfferInfo().getCampaignid())
                            ? clickUrls.get(placement + "_"
                            + readyPlayIconAds.get(placement).getOfferInfo().getCampaignid()) : "";
                    EventTracker.getInstance(activity)
                            .reportIbClick(placement, AdHelper.getUuid(activity,
                                            2, placement),
                                    currentOffer.getOfferInfo().getNewSessionId(), 0);

                    SenSdkCore.getInstance()
                            .reportPlayIconClick(playiconType, placement,
                                    currentOffer.getOfferInfo().getCampaignid(),
                                    currentOffer.getOfferInfo().getOfferid(),
                                    adClickUrl, currentOffer.getOfferInfo().getAppstore_url(),
                                    -1, "7", clickUrl, "4", false, 2,
                                    currentOffer.getOfferInfo().getNewSessionId(),
                                    currentOffer.getOfferInfo().getReq_id(), false,
                                    "", null);

                } else {
                    EventTracker.getInstance(activity)
                            .reportIbClick(placement, AdHelper.getUuid(activity,
                                            2, placement),
                                    currentOffer.getOfferInfo().getNewSessionId(), 1);
                    // Other types open the offer via show, with the wall style image URL or an
                    // empty string when no style exists.
                    readyPlayIconAds.get(placement).show(activity, placement,
                            false, imageUrl, 0, 0, -1, 2);
                }

                // The clicked callback reads the entry before it is removed; removing first would
                // make this get return null. The listener is then told the placement is
                // unavailable.
                playIconListener.onPlayIconAdClicked(placement,
                        readyPlayIconAds.get(placement).getOfferInfo().getCampaignid());
                // 移除该广告位的offer
                readyPlayIconAds.remove(placement);
                // one time one offer
                playIconListener.onPlayIconAdAvailabilityChanged(placement, false,
                        StringUtils.formatPlacementShown(" The Placement Has the show once ."));

            } else {
                if (currentOffer != null
                        && currentOffer.getOfferInfo() != null
                        && readyRewardedAds != null && readyRewardedAds.get(placement) != null) {

                    // Pre-show click: reported with flag 0 and the stored click URL; the entry
                    // stays in readyRewardedAds, so another click reports again.
                    String adClickUrl = readyRewardedAds.get(placement).getOfferInfo()
                            .getAdClickUrl();
                    reportIbClick(placement,
                            readyRewardedAds.get(placement).getOfferInfo().getOfferid(),
                            readyRewardedAds.get(placement).getOfferInfo().getCampaignid(), 0);

                    String playiconType = readyRewardedAds.get(placement).getOfferInfo().getPlayicon_type();
                    EventTracker.getInstance(activity).reportIbClick(placement,
                            AdHelper.getUuid(activity, 2, placement),
                            readyRewardedAds.get(placement).getOfferInfo().getNewSessionId(), 0);

                    final String clickUrl = clickUrls.containsKey(placement + "_"
                                    + readyRewardedAds.get(placement).getOfferInfo().getCampaignid())
                            ? clickUrls.get(placement + "_"
                            + readyRewardedAds.get(placement).getOfferInfo().getCampaignid()) : "";
                    SenSdkCore.getInstance()
                            .reportPlayIconClick(playiconType, placement, readyRewardedAds.get(placement).getOfferInfo().getCampaignid(),
                                    readyRewardedAds.get(placement).getOfferInfo().getOfferid(),
                                    adClickUrl, readyRewardedAds.get(placement).getOfferInfo().getAppstore_url(),
                                    -1, "7",
                                    clickUrl, "4", true, 2,
                                    readyRewardedAds.get(placement).getOfferInfo().getNewSessionId(),
                                    readyRewardedAds.get(placement).getOfferInfo().getReq_id(), false,
                                    "", null);

                    playIconListener.onPlayIconAdClicked(placement,
                            readyRewardedAds.get(placement).getOfferInfo().getCampaignid());
                }
            }
        } catch (Exception e) {
           e.printStackTrace();
        }
    }

    /**
     * 上报PlayIcon点击事件
     */
    private void reportIbClick(String placement, String offerId, String campaignId, int flag) {
        // The event carries the uuid from AdHelper.getUuid(activity, 2, placement), the placement,
        // the ids and the flag, and is saved as an "ibclick" event of type 4 through SenSdkCore;
        // JSON errors are caught and printed.
        try {
            JSONObject eventParams = DeviceParams.getInstance().getEventParams();
            eventParams.put("uuid", AdHelper.getUuid(this.activity, 2, placement));
            eventParams.put("placement_id", placement);
            eventParams.put("offer_id", offerId);
            eventParams.put("campaign_id", campaignId);
            eventParams.put("flag", flag);

            EventAnalyzeData item = new EventAnalyzeData("ibclick", 4, eventParams);
            SenSdkCore.getInstance().saveEventAnalyze(placement, item);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // ==================== 静态工具方法 ====================

    /**
     * 下载Offer
     */
    protected static void downloadOffer(Context context, Offer offer, ResultCallback listener) {
        Uri source = null;
        // By precedence this covers types 2, 1 and 4, plus type 3 only with IGE video type 1;
        // other offers leave source null and return below without a task.
        if (offer.getOfferType() == 2 || offer.getOfferType() == 1
                || offer.getOfferType() == 4
                || offer.getOfferType() == 3 && offer.getIgeVideoType() == 1) {

            String urlToDownload = "";
            if (offer.getIgeVideoType() != 1 && TextUtils.isEmpty(offer.getIgeOfflineUrl())) {
                urlToDownload = offer.getResourceUrl();
            } else {
                urlToDownload = offer.getIgeOfflineUrl();
            }

            // URLs not starting with "http" are dropped; spaces in the rest become %20.
            if (TextUtils.isEmpty(urlToDownload) || !urlToDownload.startsWith("http")) {
                return;
            }

            source = Uri.parse(urlToDownload.replaceAll(" ", "%20"));
        } else {
            source = null;
        }

        final int adType = offer.getOfferType();
        // The destination follows the type: 1 gives
        // localZip/<creative>_<campaign>_<version>/data.zip, 2 localVideo/.../video.mp4, 3
        // localIGEVideo/.../video.mp4, and 4 localPlayIconVideo/.../video.mp4.
        String destinationPath = getOfferFilePath(context, offer, adType);

        if (TextUtils.isEmpty(destinationPath)) return;

        Uri destination = Uri.parse(destinationPath);
        if (source == null) return;

        DownloadTask task = createDownloadTask(context, source, destination, offer, listener);

        // Type 4 goes to BundleDownloader, which isOfferCached also asks for type 4; the rest go
        // to DownloadManager, whose queued tasks prepareOffers and PlayIconLoadTask can cancel
        // with cancelAll.
        if (adType == 4) {
            BundleDownloader.getInstance().enqueue(task);
        } else {
            DownloadManager.getInstance().enqueue(task);
        }
    }

    /**
     * 创建下载任务
     */
    private static DownloadTask createDownloadTask(final Context context, Uri source,
            Uri destination, Offer bean, final ResultCallback listener) {
        // Creative tasks run at NORMAL priority, below the HIGH used for icons, end cards, coin
        // pages, lead videos and PlayIcon assets.
        return new DownloadTask(source)
                .setRetryPolicy(new BackoffRetryPolicy())
                .setTag(bean)
                .setDestination(destination)
                .setPriority(DownloadTask.Priority.NORMAL)
                .setCallback(new DownloadCallback() {
                    @Override
                    public void onSuccess(DownloadTask task) {
                        Offer bean = (Offer) task.getTag();
                        if (bean == null) return;

                        String filePath = task.getDestination().toString();
                        boolean isMd5Valid = Md5Util.checkFileMd5(filePath, bean.getMdfive());
                        if (!isMd5Valid) {
                            StorageUtils.deleteFile(filePath);
                        }

                        // A .zip with matching md5 succeeds only if unzip works and is deleted
                        // otherwise; a .mp4 succeeds on md5 alone. A type-1 zip with a good md5
                        // whose unzip fails ends with status 4 and a false flag, which
                        // cacheListener turns into UNZIP_FAIL.
                        boolean unzip = false;
                        if (task.getDestination().toString().endsWith(".zip") && isMd5Valid) {
                            unzip = ZipUtil.unzip(new File(task.getDestination().toString()), null);
                            if (!unzip) {
                                StorageUtils.deleteFile(filePath);
                            }
                        } else if (task.getDestination().toString().endsWith(".mp4")) {
                            unzip = true;
                        }

                        // The status row is written before the listener runs, so a listener
                        // reading the database sees the new row.
                        CachedOffer cacheItem = buildCacheBean(context, bean);
                        if (isMd5Valid && unzip) {
                            cacheItem.setStatusDownload(0);
                            DataBaseStorage.getInstance(context).insertOrUpdateCacheStatus(cacheItem, 0);
                        } else {
                            cacheItem.setStatusDownload(4);
                            DataBaseStorage.getInstance(context).insertOrUpdateCacheStatus(cacheItem, 4);
                        }

                        if (listener != null) {
                            listener.onResultWithFlag(bean.getCampaignid(), cacheItem, isMd5Valid && unzip);
                        }
                    }

                    @Override
                    public void onFailure(DownloadTask task, int errorCode, String message) {
                        // A cancelled task returns without writing a row or calling the listener,
                        // and its file is left in place.
                        if (errorCode == DownloadManager.ERROR_CANCELLED) return;

                        Offer bean = (Offer) task.getTag();
                        if (bean == null) return;

                        CachedOffer cacheItem = buildCacheBean(context, bean);
                        cacheItem.setStatusDownload(1);
                        DataBaseStorage.getInstance(context).insertOrUpdateCacheStatus(cacheItem, 1);

                        if (listener != null) {
                            listener.onResult(bean.getCampaignid(), cacheItem);
                        }
                    }

                    @Override
                    public void onProgress(DownloadTask task, long current, long total, int progress) {
                        if (progress < 3 || progress > 98) {
                            try {
                                task.getSource().toString();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
    }

    /**
     * 准备缓存数据
     */
    public static void prepareOffers(SenSdkCore sdk, Context context, List<Offer> offers,
            String placement, boolean cancelQueued, ResultCallback listener) {

        ArrayList<Offer> validOffers = new ArrayList<>();
        if (offers == null || offers.size() == 0) {
            return;
        }

        // Without config the limit defaults to "30" and the extra to "0"; the strings go through
        // Double.parseDouble, which throws NumberFormatException on non-numeric text.
        String cacheLimit = sdk.getConfig() != null && sdk.getConfig().getSettings() != null
                ? sdk.getConfig().getSettings().getCacheSizeLimit() : "30";
        String extraSize = sdk.getConfig() != null && sdk.getConfig().getSettings() != null
                ? sdk.getConfig().getSettings().getCacheSizeExtra() : "0";
        Double cacheCapacity = ImageUtils.add2(Double.parseDouble(cacheLimit), Double.parseDouble(extraSize));
        double total = 0;

        // 计算可用的Offers
        for (Offer offer : offers) {
            // "INIT" keeps every offer. For other placements each offer's app_size (empty counts
            // as "0") is folded into total with ImageUtils.add2, and the loop stops at the first
            // offer for which ImageUtils.compare(total, cacheCapacity) is positive; that offer and
            // all later ones are dropped.
            if (TextUtils.equals(placement, "INIT")) {
                validOffers.add(offer);
            } else {
                String appSize = TextUtils.isEmpty(offer.getApp_size()) ? "0" : offer.getApp_size();
                total = ImageUtils.add2(total, Double.parseDouble(appSize));
                if (ImageUtils.compare(total, cacheCapacity) > 0) {
                    break;
                }
                validOffers.add(offer);
            }
        }

        // 开始广告缓存
        if (TextUtils.equals(placement, "INIT")) {
            ArrayList<OfferSmash> smashList = (ArrayList<OfferSmash>) toOfferItems(context, validOffers);
            ConcurrentHashMap<String, ArrayList<OfferSmash>> map = new ConcurrentHashMap<>();
            map.put(placement, smashList);

            OfferManager.cacheAllOffers(context, map, listener);
        } else {

            // With cancelQueued true, pending DownloadManager tasks from earlier placements are
            // cancelled before this set is queued; BundleDownloader and MainDownloader tasks are
            // untouched.
            if (cancelQueued) {
                //新广告位时，取消上次缓存
                DownloadManager.getInstance().cancelAll();
            }

            for (int i = 0; i < validOffers.size(); i++) {

            }

            // These smashes sit in a temporary map; when the listener is cacheListener, its
            // updates land on the smashes in the instance's placementOffers that share the
            // campaign id, not on these.
            ArrayList<OfferSmash> smashList = (ArrayList<OfferSmash>) toOfferItems(context, validOffers);
            ConcurrentHashMap<String, ArrayList<OfferSmash>> map = new ConcurrentHashMap<>();
            map.put(placement, smashList);

            OfferManager.cacheAllOffers(context, map, listener);
        }
    }

    /**
     * 把Offer转换为OfferSmash
     */
    public static List<OfferSmash> toOfferItems(Context context, List<Offer> offers) {
        // Null input gives an empty list. Each smash is named by campaign id, which cacheListener
        // and RewardedLoadTask match against, carries the IGE video type as its priority, and
        // starts AVAILABLE only when isCacheValid accepts its database cache row.
        List<OfferSmash> smashList = new ArrayList<>();
        if (offers == null) return smashList;

        for (int i = 0; i < offers.size(); i++) {
            Offer offer = offers.get(i);

            OfferSmash offerSmash = new OfferSmash(SenSdkCore.getInstance().getMaxShowsPerOffer());
            CachedOffer cacheItem = DataBaseStorage.getInstance(context).getCacheResouceByOffer(offer);

            offerSmash.name = offer.getCampaignid();
            offerSmash.setPriority(offer.getIgeVideoType());
            offerSmash.setOfferInfo(offer);
            offerSmash.setCacheResource(cacheItem);

            boolean isValid = isCacheValid(offerSmash.getOfferInfo(), offerSmash.getCacheResource());
            offerSmash.setState(isValid ? OfferSmash.OfferState.AVAILABLE : OfferSmash.OfferState.NOT_AVAILABLE);

            smashList.add(offerSmash);
        }
        return smashList;
    }

    /**
     * 判断PlayIcon是否准备好
     */
    public boolean isPlayIconReady(Context context, String url, String md5, String version) {
        File h5 = null;

        // Any empty argument yields false; otherwise the bundle must exist at the path
        // getPlayIconH5Path builds and AdHelper.getStoredMd5 for the version must equal md5.
        if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(md5) && !TextUtils.isEmpty(version)) {
            String h5Path = StorageUtils.getStoragePath(context, "localPlayIconH5")
                    + CoverPreloadTask.extractFileName(url);
            h5 = new File(h5Path);
        }

        return h5 != null && h5.exists() && TextUtils.equals(md5,
                AdHelper.getStoredMd5(context, version));
    }

    /**
     * 判断PlayIcon视频是否准备好
     */
    public static boolean isPlayIconVideoReady(Context context, String campaignId,
            String creativeId, String version) {
        String videoPath = null;
        File video = null;

        if (!TextUtils.isEmpty(campaignId) && !TextUtils.isEmpty(creativeId)
                && !TextUtils.isEmpty(version)) {

            // Creative "cr1", campaign "c42" and version "3" give
            // localPlayIconVideo/cr1_c42_3/video.mp4, the path downloadPlayIconVideo writes to;
            // only existence is checked, not md5.
            videoPath = StorageUtils.getStoragePath(context, "localPlayIconVideo") + "/"
                    + creativeId + "_" + campaignId + "_" + version + "/video.mp4";
            video = new File(videoPath);
        }

        return video != null && video.exists();
    }

    /**
     * 判断Rewarded广告是否可用
     */
    public boolean isRewardedAvailable(String placement, final Context context, final int type) {
        // Failures report "isavailable" with code "2" when no offer is ready and "3" once
        // getLastShownTime is below the current time; success reports "1" with "0". Each call
        // reports exactly one event.
        String uuid = AdHelper.getUuid(context, 0, placement);

        // 检查rewarded缓存中是否有该广告位offer数据
        if (readyRewardedAds == null || readyRewardedAds.get(placement) == null) {
            SenSdkCore.getInstance().reportEvent(placement, uuid, "isavailable",
                    16, "0", "2", type);
            return false;
        }

        // 检查展示间隔
        if (SenSdkCore.getInstance().getLastShownTime(placement) < System.currentTimeMillis()) {
            SenSdkCore.getInstance().reportEvent(placement, uuid, "isavailable",
                    16, "0", "3", type);
            return false;
        }

        SenSdkCore.getInstance().reportEvent(placement, uuid, "isavailable",
                16, "1", "0", type);
        return true;
    }

    /**
     * 判断PlayIcon广告是否可用
     */
    public boolean isPlayIconAvailable(String placement, String uuid, final int type) {

        // Checks run in order and the first failure returns false; failures are reported only when
        // uuid is non-empty, while success at the end is reported regardless. Codes: 5 no ready
        // map, 2 no entry, 1 no offer info, 4 window passed, 5 no H5 URL, 3 H5 not ready, 2 video
        // missing.
        if (readyRewardedAds == null) {
            if (!TextUtils.isEmpty(uuid)) {
                EventTracker.getInstance(activity).reportIbImpFail(placement, uuid, 5);
                SenSdkCore.getInstance().reportEvent(placement, uuid,
                        "isavailable", 16, "0", "5", type);
            }
            return false;
        }

        if (readyRewardedAds.get(placement) == null) {
            if (!TextUtils.isEmpty(uuid)) {
                EventTracker.getInstance(activity).reportIbImpFail(placement, uuid, 2);
                SenSdkCore.getInstance().reportEvent(placement, uuid,
                        "isavailable", 16, "0", "2", type);
            }
            return false;
        }

        if (readyRewardedAds.get(placement).getOfferInfo() == null) {
            if (!TextUtils.isEmpty(uuid)) {
                EventTracker.getInstance(activity).reportIbImpFail(placement, uuid, 1);
                SenSdkCore.getInstance().reportEvent(placement, uuid,
                        "isavailable", 16, "0", "1", type);
            }
            return false;
        }

        if (SenSdkCore.getInstance().getLastShownTime(placement) <
                System.currentTimeMillis()) {
            if (!TextUtils.isEmpty(uuid)) {
                EventTracker.getInstance(activity).reportIbImpFail(placement, uuid, 4);
                SenSdkCore.getInstance().reportEvent(placement, uuid,
                        "isavailable", 16, "0", "4", type);
            }
            return false;
        }

        if (TextUtils.isEmpty(readyRewardedAds.get(placement).getOfferInfo().getPlayicon_h5())) {
            if (!TextUtils.isEmpty(uuid)) {
                EventTracker.getInstance(activity).reportIbImpFail(placement, uuid, 5);
                SenSdkCore.getInstance().reportEvent(placement, uuid,
                        "isavailable", 16, "0", "5", type);
            }
            return false;
        }

        Offer data = readyRewardedAds.get(placement).getOfferInfo();
        boolean h5Missing = data != null && !isPlayIconReady(activity, data.getPlayicon_h5(),
                data.getPlayicon_md5(), data.getPlayicon_version());

        if (h5Missing) {
            if (!TextUtils.isEmpty(uuid)) {
                EventTracker.getInstance(activity).reportIbImpFail(placement, uuid, 3);
                SenSdkCore.getInstance().reportEvent(placement, uuid,
                        "isavailable", 16, "0", "3", type);
            }
            return false;
        }

        boolean videoMissing = false;
        // The video counts as missing only when the smash reports no cache and the video file is
        // also absent, so either one is enough to pass.
        if (data != null && !readyRewardedAds.get(placement).isCacheAvailable()
                && data != null && !isPlayIconVideoReady(activity, data.getCampaignid(),
                data.getCreativeid(), data.getVersion())) {
            videoMissing = true;
        }
        if (videoMissing) {
            if (!TextUtils.isEmpty(uuid)) {
                EventTracker.getInstance(activity).reportIbImpFail(placement, uuid, 2);
                SenSdkCore.getInstance().reportEvent(placement, uuid,
                        "isavailable", 16, "0", "2", type);
            }
            return false;
        }

        SenSdkCore.getInstance().reportEvent(placement, uuid,
                "isavailable", 16, "1", "0", type);
        return true;
    }

    /**
     * 判断AdWall广告是否可用
     */
    public boolean isAdWallAvailable(String placement, String uuid, final int type) {
        // 检查配置中是否有offer返回
        if (SenSdkCore.getInstance().placementOffers == null
                || SenSdkCore.getInstance().placementOffers.get(placement) == null) {
            // SenSdkCore's own placementOffers map is checked first (code 1), then this instance's
            // list for the placement (code 2), then the time window (code 3); failures are
            // reported only with a non-empty uuid.
            if (!TextUtils.isEmpty(uuid)) {
                EventTracker.getInstance(activity).reportAppwallShowFail(placement, uuid, 1);
                SenSdkCore.getInstance().reportEvent(placement, uuid,
                        "isavailable", 16, "0", "1", type);
            }
            return false;
        }

        // 检查缓存中是否有offer返回
        if (placementOffers == null
                || placementOffers.get(placement) == null
                || placementOffers.get(placement).size() <= 0) {
            if (!TextUtils.isEmpty(uuid)) {
                EventTracker.getInstance(activity).reportAppwallShowFail(placement, uuid, 2);
                SenSdkCore.getInstance().reportEvent(placement, uuid,
                        "isavailable", 16, "0", "2", type);
            }
            return false;
        }

        // 检查展示间隔
        if (SenSdkCore.getInstance().getLastShownTime(placement) < System.currentTimeMillis()) {
            if (!TextUtils.isEmpty(uuid)) {
                EventTracker.getInstance(activity).reportAppwallShowFail(placement, uuid, 3);
                SenSdkCore.getInstance().reportEvent(placement, uuid,
                        "isavailable", 16, "0", "3", type);
            }
            return false;
        }

        SenSdkCore.getInstance().reportEvent(placement, uuid,
                "isavailable", 16, "1", "0", type);
        return true;
    }

    // ==================== 回调接口实现 ====================

    /**
     * 网络状态变化监听
     */
    @Override
    public void onNetworkStateChanged(boolean isConnected) {
        // Wifi queues downloads for every placement list; any other connection type, or a
        // disconnect, pauses MainDownloader, BundleDownloader and DownloadManager.
        if (isConnected) {
            String networkType = EnvironmentInfo.getNetworkType(activity);

            if (TextUtils.equals(networkType, "wifi")) {
                cacheAllOffers(activity, placementOffers, cacheListener);
            } else {
                mainDownloader.pauseAll();
                bundleDownloader.pauseAll();
                videoDownloader.pauseAll();
            }
        } else {
            mainDownloader.pauseAll();
            bundleDownloader.pauseAll();
            videoDownloader.pauseAll();
        }
    }

    // ==================== 路径获取方法 ====================

    /**
     * 获取Offer文件路径
     */
    public static String getOfferFilePath(Context context, Offer data, int type) {
        // Type 1 gives data.zip, types 2 to 5 give video.mp4, and any other type gives an empty
        // path, which the download methods treat as a reason to return.
        String path = "";
        if (type == 2) {
            path = buildOfferPath(context, data, type) + "/video.mp4";
        } else if (type == 3) {
            path = buildOfferPath(context, data, type) + "/video.mp4";
        } else if (type == 1) {
            path = buildOfferPath(context, data, type) + "/data.zip";
        } else if (type == 4) {
            path = buildOfferPath(context, data, type) + "/video.mp4";
        } else if (type == 5) {
            path = buildOfferPath(context, data, type) + "/video.mp4";
        }
        return path;
    }

    /**
     * 构建Offer路径
     */
    private static String buildOfferPath(Context context, Offer data, int type) {
        String path = "";
        if (type == 2) {
            path = StorageUtils.getStoragePath(context, "localVideo") + "/"
                    + data.getCreativeid() + "_"
                    + data.getCampaignid() + "_"
                    + data.getVersion();
        } else if (type == 3) {
            path = StorageUtils.getStoragePath(context, "localIGEVideo") + "/"
                    + data.getCreativeid() + "_"
                    + data.getCampaignid() + "_"
                    + data.getVersion();
        } else if (type == 5) {
            path = StorageUtils.getStoragePath(context, "localIGEHeadVideo") + "/"
                    + data.getCreativeid() + "_"
                    + data.getCampaignid() + "_"
                    + data.getVersion();
            // 追加引导视频的文件名（不含.mp4）
            String leadVideoUrl = data.getIge_leadvideo_offline_url();
            if (leadVideoUrl != null && !TextUtils.isEmpty(leadVideoUrl)) {
                // The suffix is the text between the last "/" and the first ".mp4", so a URL
                // ending in /intro.mp4 gives "intro"; a URL without ".mp4" makes indexOf return -1
                // and substring throw.
                String postfix = leadVideoUrl.substring(
                        leadVideoUrl.lastIndexOf("/") + 1,
                        leadVideoUrl.indexOf(".mp4"));
                path += "_" + postfix;
            }
        } else if (type == 1) {
            path = StorageUtils.getStoragePath(context, "localZip") + "/"
                    + data.getCreativeid() + "_"
                    + data.getCampaignid() + "_"
                    + data.getVersion();
        } else if (type == 4) {
            path = StorageUtils.getStoragePath(context, "localPlayIconVideo") + "/"
                    + data.getCreativeid() + "_"
                    + data.getCampaignid() + "_"
                    + data.getVersion();
        }
        return path;
    }

    /**
     * 获取PlayIcon H5路径
     */
    public static String getPlayIconH5Path(Context context, String url) {
        // No separator is added between the storage path and the file name, matching the formula
        // in isPlayIconReady and applyPlayIconInfo; the end card and cover paths add one
        // explicitly.
        return StorageUtils.getStoragePath(context, "localPlayIconH5")
                + CoverPreloadTask.extractFileName(url);
    }

    /**
     * 获取Coin H5路径
     */
    private static String getCoinH5Path(Context context, String url) {
        return StorageUtils.getStoragePath(context, "localCoinH5")
                + CoverPreloadTask.extractFileName(url);
    }

    /**
     * 获取End Card ZIP路径
     */
    private static String getEndcardZipPath(Context context, String endcardId) {
        return StorageUtils.getStoragePath(context, "localEndcard") + "/"
                + endcardId + "/data.zip";
    }

    /**
     * 获取封面路径
     */
    private static String getCoverPath(Context context, Offer data) {
        // Same URL choice as cacheWallIcons, so the file name comes from the URL actually
        // downloaded; covers live under "local_cover".
        String url = "";
        if (data.getOfferType() == 3
                && data.getIgeVideoType() == 1) {
            url = data.getIgeVideoCoverUrl();
        } else {
            url = data.getWallIcon();
        }
        String imageName = CoverPreloadTask.extractFileName(url);
        return StorageUtils.getStoragePath(context, "local_cover")
                + File.separator + imageName;
    }

    /**
     * 构建缓存Bean
     */
    private static CachedOffer buildCacheBean(Context context, Offer data) {
        CachedOffer cacheItem = new CachedOffer();

        // The source URL is the resource URL for types 1, 2 and 4 and the IGE offline URL for type
        // 3; other types leave it unset.
        if (data.getOfferType() == 2 || data.getOfferType() == 1
                || data.getOfferType() == 4) {
            cacheItem.setSrcUrl(data.getResourceUrl());
        } else if (data.getOfferType() == 3) {
            cacheItem.setSrcUrl(data.getIgeOfflineUrl());
        }

        cacheItem.setStampUpdate(System.currentTimeMillis());
        // The cache path comes from getOfferFilePath with the offer's own type, so it names the
        // file isCacheValid later md5-checks; the lead video path is built with type 5 even when
        // the offer has no lead video URL.
        cacheItem.setCachePath(getOfferFilePath(context, data, data.getOfferType()));
        cacheItem.setVersion(data.getVersion());
        cacheItem.setCampaignid(data.getCampaignid());
        cacheItem.setCreativeid(data.getCreativeid());
        cacheItem.setOfferType(data.getOfferType());
        // An empty app_size is stored as "0", the same default prepareOffers uses.
        cacheItem.setApp_size(TextUtils.isEmpty(data.getApp_size()) ? "0" : data.getApp_size());
        cacheItem.setIge_leadvideo_filesize(data.getIge_leadvideo_filesize());
        cacheItem.setLeadVideoPath(getOfferFilePath(context, data, 5));

        return cacheItem;
    }
}
