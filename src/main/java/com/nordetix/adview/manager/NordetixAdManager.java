/*
 * Fetches in-house ad lists for three ad types from a server, filters each list against a click
 * database, and caches the result per request address in soft references shared by all instances.
 * Network work runs on a shared thread pool with linearly growing retry delays, and every outcome
 * goes back to the caller as a Message on a NordetixHandler. getList fills the cache and getBean
 * then takes ads from it one at a time. destory clears the cache and shuts the pool down, so the
 * next getInstance or getList call rebuilds them.
 */
package com.nordetix.adview.manager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

import com.nordetix.adlayout.ad.util.Logger;
import com.nordetix.adview.bean.ResultBean;
import com.nordetix.adview.bean.ViewBean;
import com.nordetix.adview.constants.Constant;
import com.nordetix.adview.constants.JsonParam;
import com.nordetix.adview.db.AdViewDB;
import com.nordetix.adview.util.DecodeUtil;
import com.nordetix.adview.util.JsonUtil;
import com.nordetix.adview.util.NordetixHttpUtil;
import com.nordetix.adview.util.ThreadPoolUtil;
import com.nordetix.adview.util.Utils;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class NordetixAdManager {

    /**
     * Created by the first getInstance call and reset to null by destory.
     */
    private static NordetixAdManager adManager;
    /**
     * Shut down and set to null by destory; getList recreates it, but sendCount and loadDrawable
     * do nothing while it is null.
     */
    private static ThreadPoolUtil threePool = null;
    /**
     * Keyed by list request address; soft references let the collector reclaim a list under memory
     * pressure, and getList then fetches it again. The map is synchronized because pool threads
     * put entries while callers on other threads read them.
     */
    protected static Map<String, SoftReference<ResultBean>> listCache = Collections.synchronizedMap(new HashMap<String, SoftReference<ResultBean>>());

    /**
     * Read on the pool thread at each retry in getList, so a value set after submission can still
     * reach a later attempt.
     */
    private String sessionId = null; // 用户会话标识
    private String listAddress = null; // 获取的广告列表的地址

    private Context context = null;
    private AdViewDB adviewDB = null;

    /**
     * Every construction replaces the static pool reference with ThreadPoolUtil.getInstance().
     */
    public NordetixAdManager(Context context) {
        super();
        this.context = context;
        adviewDB = new AdViewDB(context);
        threePool = ThreadPoolUtil.getInstance();
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    /**
     * 获取单一实例
     * 
     * @return NordetixAdManager
     */
    public synchronized static NordetixAdManager getInstance(Context context) {
        // Only the first context is kept; later calls ignore their argument until destory resets
        // the instance.
        if (adManager == null) {
            adManager = new NordetixAdManager(context);
        }
        return adManager;
    }

    /**
     * 释放资源
     */
    public static void destory() {
        // Emptying the cache forces the next getList call back to the network.
        listCache.clear();
        if (threePool != null) {
            threePool.shutdown();
            threePool = null;
        }
        if (adManager != null) {
            adManager = null;
        }
    }

    /**
     * 获取自主广告列表信息
     * 
     * @param adtype 广告类型
     * @param handler 线程handler
     * @param adinfo_ids 广告id
     */
    public void getList(final int adtype, final NordetixHandler handler, final String adinfo_ids) {
        // Type 1 is banner, 2 interstitial, 3 icon; any other type leaves listAddress as the
        // previous call set it, or null on the first call.
        switch (adtype) {
            case 1: // 请求banner广告请求地址
                listAddress = "http://ad.adserver.example/AdlayoutBossWeb/advertising/getAdvertsingsBanner.do";
                break;
            case 2: // 请求插屏广告请求地址
                listAddress = "http://ad.adserver.example/AdlayoutBossWeb/advertising/getAdvertsingsPopup.do";
                break;
            case 3: // 请求icon广告请求地址
                listAddress = "http://ad.adserver.example/AdlayoutBossWeb/advertising/getAdvertsingsIcon.do";
                break;
            default:
                break;
        }
        // 固定本次请求的地址，避免其他请求修改listAddress
        final String address = listAddress;

        // 从缓存中获得广告信息
        ResultBean resultBeanCache;
        SoftReference<ResultBean> softCache = listCache.get(address);
        if (softCache != null) {
            resultBeanCache = softCache.get();
            // A cache hit counts only when the list is non-empty. The same ResultBean object is
            // sent, so removals made by getBean are visible to the receiver.
            if (resultBeanCache != null && resultBeanCache.getList() != null
                    && resultBeanCache.getList().size() != 0) {
                handler.obtainMessage(Constant.handlerListCodeSucceed, resultBeanCache).sendToTarget();
                return;
            }
        }

        if (handler.getIsLogger()) {
            Logger.d("AdlayoutSDK", "自主广告 获得sessionId 为： " + sessionId, null);
        }
        if (threePool == null) {
            threePool = ThreadPoolUtil.getInstance();
        }
        // Everything inside runs on a pool thread; results reach the handler's thread only as
        // messages.
        threePool.submit(new Runnable() {
            @Override
            public void run() {
                String result = null;

                // Tries up to Constant.httpFailedTime times, sleeping 1 s, 2 s, 3 s and so on.
                // With three tries a total failure waits 1+2+3 = 6 s, because the sleep also
                // follows the last attempt.
                for (int i = 0; i < Constant.httpFailedTime; i++) {
                    // The request JSON is rebuilt on each attempt, so it always carries the
                    // current sessionId.
                    JSONObject jsonObject = JsonUtil.sendJson(sessionId, adinfo_ids);
                    if (handler.getIsLogger()) {
                        Logger.d("AdlayoutSDK", "自主广告 请求广告列表，发送地址为：" + address + " 上传参数为" + jsonObject.toString(), null);
                    }
                    result = NordetixHttpUtil.post(address, jsonObject, handler);
                    if (result != null) {
                        break;
                    }
                    SystemClock.sleep((i + 1) * 1000);
                }
                if (handler.getIsLogger()) {
                    Logger.d("AdlayoutSDK", "自主广告 获得广告列表内容为： " + result, null);
                }
                if (result != null) {
                    ResultBean resultBean = DecodeUtil.getResultBean(result);
                    if (resultBean == null || resultBean.equals("")) {
                        handler.obtainMessage(Constant.handlerNOFill).sendToTarget();
                        return;
                    }

                    // A status other than the three handled here sends no message.
                    switch (resultBean.getStatus()) {
                        case JsonParam.statu_ok: // 返回结果正常的
                            // Click filtering runs here on the worker thread because it queries
                            // the database.
                            List<ViewBean> datas = getViewBeanList(handler, resultBean, adtype);
                            if (datas != null && datas.size() != 0) {
                                resultBean.setList(datas);
                                // Only a filtered, non-empty list is cached; a no-fill result
                                // leaves any earlier entry for this address in place.
                                listCache.put(address, new SoftReference<ResultBean>(resultBean));
                                handler.obtainMessage(Constant.handlerListCodeSucceed, resultBean).sendToTarget();
                            } else {
                                handler.obtainMessage(Constant.handlerNOFill).sendToTarget();
                            }
                            break;
                        // A session timeout and other server errors go out under separate codes,
                        // and each passes the parsed bean along.
                        case JsonParam.statu_timeOUt:
                            handler.obtainMessage(Constant.sessionInvalid, resultBean).sendToTarget();
                            break;
                        case JsonParam.statu_other:
                            handler.obtainMessage(Constant.sessionOtherError, resultBean).sendToTarget();
                            break;
                    }
                } else {
                    // Reached only when every attempt returned null.
                    handler.obtainMessage(Constant.handlerListCodeFailed).sendToTarget();
                }
            }
        });
    }

    /**
     * 更新缓存内的内容
     * 
     * @param resultBean 广告数据
     * @param list_url 广告请求地址
     */
    public void updateCache(ResultBean resultBean, String list_url) {
        // Replaces any entry for list_url. The key has to equal the address strings used in
        // getList and getBean for them to find it.
        listCache.put(list_url, new SoftReference<ResultBean>(resultBean));
    }

    /**
     * 发送统计信息
     * 
     * @param handler 线程handler
     * @param countAddress 统计发送地址
     * @param sessionId 唯一标识id
     * @param viewBean 点击的广告bean
     * @param countSdkCode 统计代码
     * @param label 详细事件
     * @param countPlmKey 统计key
     * @param retCode 请求时返回状态码
     * @param errorText 错误信息
     * @param requestTime 请求时间
     * @param adType 广告类型
     * @param runTime 运行时间
     */
    public void sendCount(final NordetixHandler handler, final String countAddress, final String sessionId, final ViewBean viewBean, final String countSdkCode, final String label, final String countPlmKey, final int retCode, final String errorText, final long requestTime, final int adType, final long runTime) {
        // Sent once with no retry and no handler message; the reply is only logged.
        if (threePool != null) {
            threePool.submit(new Runnable() {
                @Override
                public void run() {
                    JSONObject jsonObject = JsonUtil.countJson(sessionId, viewBean, countSdkCode, label, countPlmKey, retCode, errorText, requestTime, adType, runTime);
                    if (handler.getIsLogger()) {
                        Logger.d("AdlayoutSDK", "自主广告 开始发送统计信息地址为：" + countAddress + " 参数为：" + jsonObject.toString(), null);
                    }
                    String result = NordetixHttpUtil.post(countAddress, jsonObject, handler);

                    if (handler.getIsLogger()) {
                        Logger.d("AdlayoutSDK", "自主广告 统计返回结果 " + result, null);
                    }
                }
            });
        }
    }

    /**
     * 获取图片，成功后通过handler发送bitmap
     * 
     * @param url 图片url地址
     * @param handler 界面handler
     * @param msgWhat 信息码
     */
    public void loadDrawable(final Context context, final String url, final NordetixHandler handler, final int msgWhat) {
        if (threePool != null) {
            threePool.submit(new Runnable() {

                @Override
                public void run() {
                    Bitmap bitmap = null;

                    // Same growing delay as getList, bounded by Constant.loadImageFailedTime
                    // attempts.
                    for (int i = 0; i < Constant.loadImageFailedTime; i++) {
                        bitmap = NordetixHttpUtil.loadImageFromUrl(context, url, handler);
                        if (bitmap != null) {
                            break;
                        }
                        SystemClock.sleep((i + 1) * 1000);
                    }

                    if (bitmap != null) {
                        // msgWhat lets the caller tell which image arrived; every failure shares
                        // the code Constant.handlerIamgeFailed.
                        handler.obtainMessage(msgWhat, bitmap).sendToTarget();
                    } else {
                        handler.obtainMessage(Constant.handlerIamgeFailed).sendToTarget();
                    }
                }
            });
        }
    }

    /**
     * 图片回调接口
     */
    public interface ImageCallback {
        public void imageLoaded(Drawable imageDrawable);
    }

    /**
     * 判断广告是否可以显示：未被点击过返回true，点击过返回false；如果抓取不到包名，则返回true；
     * 如果是自己安装包的广告返回false；viewBean为空返回false
     * 
     * @param handler 线程handler
     * @param viewBean 广告bean
     * @param adType 广告类型
     * @return boolean true标识显示，false标识不显示
     */
    private boolean deDupe(NordetixHandler handler, ViewBean viewBean, int adType) {
        boolean isHave = true;
        // A null bean is rejected. A link with no extractable package is shown. An ad for this app
        // itself is recorded and hidden. Any other ad follows the database lookup.
        if (viewBean != null) {
            String appInfoPackage = Utils.getPackageFormList(viewBean.getLink_url());
            if (appInfoPackage != null) {
                if (handler.isLogger) {
                    Logger.d("AdlayoutSDK", "自主广告 获得广告包名为： " + appInfoPackage, null);
                }
                String packageName = Utils.getPackage(context);
                Date nowDate = Utils.getTime();

                // Recreates the database helper if it has been cleared.
                if (adviewDB == null) {
                    adviewDB = new AdViewDB(context);
                }

                // Uses endsWith, not equality: with own package "b.app", an ad for "a.b.app" is
                // also treated as the app itself.
                if (appInfoPackage.endsWith(packageName)) { // 如果广告为自己本身的话插入数据库
                    adviewDB.isInsertAppPack(handler, appInfoPackage, packageName, adType, nowDate, viewBean);
                    isHave = false;
                } else {
                    // 查询数据库判断是否被点击过
                    boolean flag = adviewDB.queryIsHave(handler, appInfoPackage, adType, nowDate, viewBean);
                    // The flag is true when the database has no click on record for this ad.
                    if (flag) { // 未被点击过
                        if (handler.getIsLogger()) {
                            Logger.d("AdlayoutSDK", "自主广告 广告Adinfo_id： " + viewBean.getAdinfo_id() + " 通过排重，未被点击过!", null);
                        }
                        isHave = true;
                    } else {
                        if (handler.getIsLogger()) {
                            Logger.d("AdlayoutSDK", "自主广告 广告Adinfo_id： " + viewBean.getAdinfo_id() + " 被点击过!", null);
                        }
                        isHave = false;
                    }
                }
            } else {
                isHave = true;
            }
        } else {
            isHave = false;
        }
        return isHave;
    }

    /**
     * 获得ListBean，且判断是否需要进行排重
     * 
     * @param resultBean
     * @return
     */
    public List<ViewBean> getViewBeanList(NordetixHandler handler, ResultBean resultBean, int adType) {
        List<ViewBean> dataList = new ArrayList<ViewBean>();

        if (resultBean != null) {
            // An isIdle value of 0 means every entry passes through deDupe and keeps its order.
            // Any other value marks a fallback list, which is returned unfiltered.
            if (resultBean.getIsIdle() == 0) {
                if (resultBean.getList() != null) {
                    if (handler.getIsLogger()) {
                        Logger.d("AdlayoutSDK", "自主广告 获得广告list后 开始进行是否点击过广告排重处理 ", null);
                    }
                    if (resultBean.getList().size() != 0) {
                        for (int i = 0; i < resultBean.getList().size(); i++) {
                            if (deDupe(handler, resultBean.getList().get(i), adType)) { // 抓取url,判断数据库中是否存在
                                dataList.add(resultBean.getList().get(i));
                            }
                        }
                    }
                }
            } else {
                if (handler.getIsLogger()) {
                    Logger.d("AdlayoutSDK", "自主广告 获得垫底广告list ", null);
                }
                // Returns the server's own list object, which may be null; getList then reports no
                // fill.
                dataList = resultBean.getList();
            }
        }

        return dataList;
    }

    /**
     * Takes the first cached ad for the type and removes it from the list, then stores the list
     * again under a new soft reference. Example: a cache of [A, B] gives A, then B, then null;
     * after that getList's next call finds an empty list and fetches again. Returns null for an
     * unknown type or a reclaimed entry.
     */
    public ViewBean getBean(int adType) {
        ViewBean viewBean = null;
        String listUrl = null;

        switch (adType) {
            case 1: // 请求banner广告请求地址
                listUrl = "http://ad.adserver.example/AdlayoutBossWeb/advertising/getAdvertsingsBanner.do";
                break;
            case 2: // 请求插屏广告请求地址
                listUrl = "http://ad.adserver.example/AdlayoutBossWeb/advertising/getAdvertsingsPopup.do";
                break;
            case 3: // 请求icon广告请求地址
                listUrl = "http://ad.adserver.example/AdlayoutBossWeb/advertising/getAdvertsingsIcon.do";
                break;
            default:
                break;
        }

        // 从缓存中获得广告信息
        ResultBean resultBeanCache;
        SoftReference<ResultBean> softCache = listCache.get(listUrl);
        if (softCache != null) {
            resultBeanCache = softCache.get();
            if (resultBeanCache != null && resultBeanCache.getList() != null
                    && resultBeanCache.getList().size() != 0) {
                viewBean = resultBeanCache.getList().get(0);
                resultBeanCache.getList().remove(0);
                listCache.put(listUrl, new SoftReference<ResultBean>(resultBeanCache));
            }
        }
        return viewBean;
    }
}
