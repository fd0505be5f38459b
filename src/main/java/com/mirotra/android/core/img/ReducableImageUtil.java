/*
 * Rewrites image URLs into requests for server-side thumbnails sized to the target view, then
 * loads them into an AutoAttachRecyclingImageView. The public load methods pick a sorted size
 * list, square or width-only, and pass it to loadReducableImage, which reads the view's measured
 * width and defers once through an AsyncTask while that width is still zero.
 * getUrlWithAccuracyInList checks the URL against the host list and the GIF rule, picks the
 * smallest listed size not below that width, and swaps the size segment in the URL.
 * ReducableImageLoadingListener reloads the original URL if the thumbnail fails.
 */
package com.mirotra.android.core.img;

import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.mirotra.android.core.img.recycling.BaseImageLoadingListener;
import com.mirotra.android.core.img.recycling.FailReason;
import com.mirotra.android.core.img.recycling.ImageLoadingListener;
import com.mirotra.android.core.img.recycling.LoadOptions;
import com.mirotra.android.core.img.recycling.view.AutoAttachRecyclingImageView;
import com.mirotra.android.core.img.recycling.view.RecyclingImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;

public class ReducableImageUtil {

  private static final String TAG_WENCHENG = "alex.chen:" + ReducableImageUtil.class
      .getSimpleName();
  private static final boolean USE_REDUCABLE = true;


  /**
   * 支持根据在线算法技术加载缩略图的域名列表，所有这些域名下的web服务都支持在线缩略图技术
   */
  private static final ArrayList<String> REDUCABLE_DOMAINS = new ArrayList<String>() {
    private static final long serialVersionUID = 7148527345673803961L;

    {
      this.add("pics-a.example");
      this.add("pics-b.example");
      this.add("pics-c.example");
      this.add("pics-d.example");
    }
  };

  /**
   * Orders items by ascending width. Both size lists are sorted with it, and removeRepeated uses
   * it to detect equal widths, so two entries with the same width count as duplicates whatever
   * their segments.
   */
  private static final Comparator<WhiteNameItem> WHITE_NAME_COMPARATOR = new Comparator<WhiteNameItem>() {
    @Override
    public int compare(WhiteNameItem lhs, WhiteNameItem rhs) {
      return lhs.mWidth - rhs.mWidth;
    }
  };

  /**
   * 实时缩图服务支持的只指定宽度的尺寸列表，图片的加载尺寸只能转换成该列表中的某一个大小
   */
  private static final ArrayList<WhiteNameItem> WIDTH_ONLY_WHITE_LIST = new ArrayList<WhiteNameItem>() {
    private static final long serialVersionUID = -2227769251980971178L;
    {
      // Entries are added out of order (240 after 512); the sort at the end of this initializer
      // puts them in ascending width, which getCorrectWhiteNameItem relies on.
      this.add(new WhiteNameItem(120, "/p/m2w120hq85lt_"));
      this.add(new WhiteNameItem(225, "/p/m2w225hq85lt_"));
      this.add(new WhiteNameItem(298, "/p/m2w298hq85lt_"));
      this.add(new WhiteNameItem(350, "/p/m2w350hq85lt_"));
      this.add(new WhiteNameItem(512, "/p/m2w512hq85lt_"));
      this.add(new WhiteNameItem(240, "/p/m2w240hq85lt_"));
      this.add(new WhiteNameItem(480, "/p/m2w480hq85lt_"));
      this.add(new WhiteNameItem(640, "/p/m2w640hq85lt_"));
      this.add(new WhiteNameItem(720, "/p/m2w720hq85lt_"));
      this.add(new WhiteNameItem(1080, "/p/m2w1080hq85lt_"));
      // Sorting must come before removeRepeated, which only compares neighbours.
      Collections.sort(this, WHITE_NAME_COMPARATOR);
      removeRepeated(this);
    }
  };
  /**
   * 实时缩图服务支持的方形图片尺寸列表，图片的加载尺寸只能转换成该列表中的某一个大小;
   */
  private static final ArrayList<WhiteNameItem> SQUARED_WHITE_LIST = new ArrayList<WhiteNameItem>() {
    private static final long serialVersionUID = -9121605638381186516L;
    {
      this.add((new WhiteNameItem(33, "/p/m3w33h33q85lt_")));
      this.add((new WhiteNameItem(44, "/p/m3w44h44q85lt_")));
      this.add((new WhiteNameItem(66, "/p/m3w66h66q85lt_")));
      this.add((new WhiteNameItem(88, "/p/m3w88h88q85lt_")));
      this.add((new WhiteNameItem(45, "/p/m3w45h45q85lt_")));
      this.add((new WhiteNameItem(60, "/p/m3w60h60q85lt_")));
      this.add((new WhiteNameItem(90, "/p/m3w90h90q85lt_")));
      this.add((new WhiteNameItem(120, "/p/m3w120h120q85lt_")));

      // Widths 60 and 120 repeat entries above; after sorting they sit next to their twins and
      // removeRepeated drops one of each, leaving 11 items from 33 up to 270.
      this.add((new WhiteNameItem(60, "/p/m3w60h60q85lt_")));
      this.add((new WhiteNameItem(120, "/p/m3w120h120q85lt_")));
      this.add((new WhiteNameItem(160, "/p/m3w160h160q85lt_")));
      this.add((new WhiteNameItem(180, "/p/m3w180h180q85lt_")));
      this.add((new WhiteNameItem(270, "/p/m3w270h270q85lt_")));
      Collections.sort(this, WHITE_NAME_COMPARATOR);
      removeRepeated(this);
    }
  };

  /**
   * 统计结果日志使用的TAG
   */
  public static final String TAG_FOR_STATISTIC = TAG_WENCHENG + ":STATISTIC";

  /**
   * Returns true as soon as any listed host occurs as a substring anywhere in url, not only in its
   * host part; null yields false.
   */
  private static boolean inReducableDomains(String url) {

    boolean inDomains = false;
    if (url == null) {
      return false;
    }
    Iterator<String> it = REDUCABLE_DOMAINS.iterator();
    while (it.hasNext()) {
      String domain = it.next();
      if (url.contains(domain)) {
        inDomains = true;
        break;
      }

    }
    return inDomains;
  }

  /**
   * Labels that callers pass as business; loadReducableImage hands the label to
   * ReducableImageLoadingListener, which stores it.
   */
  public static class ReducableBusiness {

    /**
     * 订阅号主页:封面
     */
    public static final String SUBSCRIBLE_HOME_COVER = "订阅号主页:封面";
    /**
     * 订阅号主页:视频预览图
     */
    public static final String SUBSCRIBLE_HOME_VIDEO = "订阅号主页:视频预览图";
    /**
     * 订阅号主页:相册预览图
     */
    public static final String SUBSCRIBLE_HOME_ALBUM = "订阅号主页:相册预览图";
    /**
     * 订阅号主页:日志预览图
     */
    public static final String SUBSCRIBLE_HOME_BLOG = "订阅号主页:日志预览图";
    /**
     * 看世界首页:Banner推广位
     */
    public static final String SEE_WORLD_HOME_BANNER = "看世界首页:Banner推广位";
    /**
     * 看世界首页:方块背景
     */
    public static final String SEE_WORLD_HOME_SQUARE_BACKGROUND = "看世界首页:方块背景";
  }


  /**
   * Walks backward so that removing index i never shifts the positions still to be visited below
   * it. The list must already be sorted, since only adjacent items are compared; for example,
   * widths 60,60,120,120 become 60,120.
   */
  private static void removeRepeated(ArrayList<WhiteNameItem> orderedList) {
    if (orderedList != null) {
      for (int i = orderedList.size() - 1; i > 0; i--) {
        WhiteNameItem left = orderedList.get(i - 1);
        WhiteNameItem right = orderedList.get(i);
        if (WHITE_NAME_COMPARATOR.compare(left, right) == 0) {
          orderedList.remove(i);
        }
      }
    }
  }

  /**
   * 返回有序列表中第一个宽度不小于请求宽度的项，都小于时返回最大的一项
   */
  private static WhiteNameItem getCorrectWhiteNameItem(int requestedWidthPixel,
      ArrayList<WhiteNameItem> orderedList) {
    WhiteNameItem whiteNameItem = null;
    // A null list, an empty list or a non-positive width gives null, which
    // getUrlWithAccuracyInList treats as failure. Example: width 300 on the width-only list passes
    // 120, 225, 240 and 298 and stops at 350; width 2000 matches nothing and falls back to 1080.
    if (orderedList != null && requestedWidthPixel > 0 && orderedList.size() > 0) {
      for (WhiteNameItem item : orderedList) {
        if (requestedWidthPixel <= item.mWidth) {
          whiteNameItem = item;
          break;
        }
      }
      if (whiteNameItem == null) {
        // not find in elements, return index as max index
        whiteNameItem = orderedList.get(orderedList.size() - 1);
      }
    }
    return whiteNameItem;
  }

  /**
   * Every rejecting branch returns originalUrl unchanged, so a thumbnail is attempted only when
   * all checks pass. The checks run in order: empty URL, non-positive width, unlisted host, ".gif"
   * suffix (case-sensitive), no matching size.
   */
  private static String getUrlWithAccuracyInList(ArrayList<WhiteNameItem> orderedList,
      String originalUrl, int requestedWidthPixel) {

    Log.d(TAG_WENCHENG, "尝试使用实时缩图服务..." + "\n请求的宽度为:requestedWidthPixel="
        + requestedWidthPixel + "\n原始地址为:originalUrl=" + originalUrl);
    String url;
    if (TextUtils.isEmpty(originalUrl)) {
      Log.d(TAG_WENCHENG, "使用实时缩图服务失败:原图URL为空!");
      url = originalUrl;
    } else if (requestedWidthPixel <= 0) {
      Log.d(TAG_WENCHENG, "使用实时缩图服务失败:请求尺寸不合法!");
      url = originalUrl;
    } else if (!inReducableDomains(originalUrl)) {
      Log.d(TAG_WENCHENG, "使用实时缩图服务失败:不在可缩图的域名列表中!");
      url = originalUrl;
    } else if (originalUrl.endsWith(".gif")) {
      Log.d(TAG_WENCHENG, "使用实时缩图服务失败:GIF图片将返回原图!");
      url = originalUrl;
    } else {
      WhiteNameItem item = getCorrectWhiteNameItem(requestedWidthPixel, orderedList);
      if (item == null) {
        Log.d(TAG_WENCHENG, "使用实时缩图服务失败:查找白名单失败!");
        url = originalUrl;
      } else {
        // 去除原来的缩图
        String sizeSegmentPattern = "/p/m[0-9]+w[0-9]*h[0-9]*q[0-9]+lt_";
        url = originalUrl.replaceAll(sizeSegmentPattern, "/");
        // 添加上新的缩图
        String prefix = url.substring(0, url.lastIndexOf("/"));
        String whiteName = item.mWhiteName;
        url = prefix + whiteName + url.substring(prefix.length() + 1);
        Log.d(TAG_WENCHENG, "使用实时缩图服务成功!\n缩图后的地址为: url=" + url);
      }
    }
    return url;
  }

  /**
   * Does nothing when imageView or orderedList is null. One listener is built up front and used by
   * both branches, so either path can fall back to originalUrl on failure.
   */
  private static void loadReducableImage(final String originalUrl,
      final AutoAttachRecyclingImageView imageView, final LoadOptions options,
      final ArrayList<ReducableImageUtil.WhiteNameItem> orderedList, String business) {
    if (imageView != null && orderedList != null) {
      final ImageLoadingListener listener = new ReducableImageLoadingListener(originalUrl, business);
      int requestedWidthPixel = imageView.getMeasuredWidth();
      // A width of zero means the view has not been measured yet.
      if (requestedWidthPixel == 0) {
        // wait the measurement complete
        new AsyncTask<Object, Object, Object>() {
          @Override
          protected Object doInBackground(Object... params) {
            return null;
          }

          @Override
          protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            int measuredWidth = imageView.getMeasuredWidth();
            String url = getUrlWithAccuracyInList(
                orderedList, originalUrl, measuredWidth);
            imageView.loadImage(url, options, listener);
          }
        }.execute();
      } else {
        // measurement immediately with the first time
        String url = getUrlWithAccuracyInList(
            orderedList, originalUrl, requestedWidthPixel);
        imageView.loadImage(url, options, listener);
      }
    }
  }

  /**
   * Uses the square size list; the width-only variant below differs only in its list. In both,
   * business is passed through to the listener.
   */
  public static void loadSquaredReducableImage(String originalUrl,
      AutoAttachRecyclingImageView imageView, LoadOptions options, String business) {
    Log.d(TAG_WENCHENG, "加载方形图片缩图");
    loadReducableImage(originalUrl, imageView, options, SQUARED_WHITE_LIST, business);
  }

  public static void loadWidthOnlyReducableImage(String originalUrl,
      AutoAttachRecyclingImageView imageView, LoadOptions options, String business) {
    Log.d(TAG_WENCHENG, "加载只指定宽度的图片缩图");
    loadReducableImage(originalUrl, imageView, options, WIDTH_ONLY_WHITE_LIST, business);
  }

  /**
   * One supported size: mWidth is compared against the view width, and mWhiteName is the path
   * segment spliced into the URL.
   */
  private static class WhiteNameItem {
    public int mWidth;
    public String mWhiteName;

    public WhiteNameItem(int width, String whiteName) {
      this.mWidth = width;
      this.mWhiteName = whiteName;
    }
  }

  /**
   * A new instance is created for each load by loadReducableImage, keeping the caller's original
   * URL for the fallback in onLoadingFailed.
   */
  public static class ReducableImageLoadingListener extends BaseImageLoadingListener {

    public boolean mLoadFromNet = false;
    private Date mStartTime;
    private final SimpleDateFormat mFormatter = new SimpleDateFormat(
        "yyyy-MM-DD HH:mm:ss.SSS");
    private String mOriginalUrl;
    private String mBusiness;

    public ReducableImageLoadingListener(String originalUrl, String business) {
      this.mOriginalUrl = originalUrl;
      this.mBusiness = business;
    }

    @Override
    public void onLoadingStarted(String imageUri, RecyclingImageView view, LoadOptions options) {
      super.onLoadingStarted(imageUri, view, options);
    }

    @Override
    public void onLoadingFailed(String imageUri, RecyclingImageView recyclingView,
        LoadOptions options, FailReason failReason) {
      // Only an AutoAttachRecyclingImageView can be reloaded here; for other views the failure is
      // left unhandled. The reload passes null instead of this listener, so a failure of the
      // original URL does not come back into this method.
      if (recyclingView instanceof AutoAttachRecyclingImageView) {
        AutoAttachRecyclingImageView imageView = (AutoAttachRecyclingImageView) recyclingView;
        Log.w(TAG_WENCHENG, "实时缩图加载失败:"
            + failReason + "\n尝试加载原图");
        imageView.loadImage(this.mOriginalUrl, options, null);
      }
    }

    @Override
    public void onLoadingComplete(String imageUri, RecyclingImageView view,
        LoadOptions options, Drawable loadedImage, boolean syncFlag) {
      super.onLoadingComplete(imageUri, view, options, loadedImage, syncFlag);
    }
  }

}
