/*
 * Holds one order read from a server JSON object, together with a nested "camerInfo" object whose
 * fields are copied onto the same flat record. parseList walks a JsonArray and hands each element
 * to parse, which either creates an Order or fills one that is passed in. parse writes a field
 * only when its key is present. Absent keys therefore leave Java defaults (0 or null) on a new
 * Order and earlier values on a reused one. The getters and setters read and write the fields
 * directly, with no checks.
 */
package com.mirotra.qzuser.data.model;

import android.util.Log;

import com.mirotra.qzuser.network.json.JsonArray;
import com.mirotra.qzuser.network.json.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Plain mutable record with no validation or equality methods; inside this class its fields are
 * written only by parse and the matching setters.
 */
public class Order {
    /**
     * 用户ID
     */
    private int mUserId;
    /**
     * 订单ID
     */
    private String mOrderId;
    /**
     * 订单摄影师Id
     */
    private int mCameraId;
    /**
     * 订单摄影师头像
     */
    private String mHeadImage;
    /**
     * 订单摄影师网络名
     */
    private String mImName;
    /**
     * 订单摄影师
     */
    private String mName;
    /**
     * 摄影师的订单数
     */
    private int mOrderCount;

    /**
     * 摄影师等级
     */
    private int mStar;

    /**
     * 档期Id
     */
    private int mCalenId;
    /**
     * 创建该订单的时间
     */
    private long mCreateTime;
    /**
     * 拍摄日期
     */
    private int mDatanum;
    /**
     * 拍摄地点
     */
    private String mPlace;
    /**
     * 服务id
     */
    private int mServiceId;
    /**
     * 拍摄名称
     */
    private String mServiceName;
    /**
     * 订单状态
     */
    private int mStatus;
    /**
     * 拍摄时间段
     */
    private int mTimeNum;
    /**
     * 拍摄单最近一次修改日期
     */
    private long mUpdateTime;
    /**
     * 用户地址
     */
    private String mUserAddress;
    /**
     * 用户Name
     */
    private String mUserName;
    /**
     * 用户电话
     */
    private String mUserPhone;

    /**
     * 订单总价
     */
    private String mPrice;

    public int getmUserId() {
        return mUserId;
    }

    public void setmUserId(int mUserId) {
        this.mUserId = mUserId;
    }

    /**
     * Decimal text of the numeric "orderId" key, built in parse; it stays null if the key was
     * absent.
     */
    public String getmOrderId() {
        return mOrderId;
    }

    public void setmOrderId(String mOrderId) {
        this.mOrderId = mOrderId;
    }

    public int getmCameraId() {
        return mCameraId;
    }

    public void setmCameraId(int mCameraId) {
        this.mCameraId = mCameraId;
    }

    public String getmHeadImage() {
        return mHeadImage;
    }

    public void setmHeadImage(String mHeadImage) {
        this.mHeadImage = mHeadImage;
    }

    public String getmImName() {
        return mImName;
    }

    public void setmImName(String mImName) {
        this.mImName = mImName;
    }

    public String getmName() {
        return mName;
    }

    public void setmName(String mName) {
        this.mName = mName;
    }

    public int getmOrderCount() {
        return mOrderCount;
    }

    public void setmOrderCount(int mOrderCount) {
        this.mOrderCount = mOrderCount;
    }

    public int getmStar() {
        return mStar;
    }

    public void setmStar(int mStar) {
        this.mStar = mStar;
    }


    public long getmCreateTime() {
        return mCreateTime;
    }

    public void setmCreateTime(long mCreateTime) {
        this.mCreateTime = mCreateTime;
    }

    /**
     * ProfileCouponFragment formats this number by slicing decimal digits 0–3, 4–5 and 6–7 into
     * year, month and day text.
     */
    public int getmDatanum() {
        return mDatanum;
    }

    public void setmDatanum(int mDatanum) {
        this.mDatanum = mDatanum;
    }

    public String getmPlace() {
        return mPlace;
    }

    public void setmPlace(String mPlace) {
        this.mPlace = mPlace;
    }

    public int getmServiceId() {
        return mServiceId;
    }

    public void setmServiceId(int mServiceId) {
        this.mServiceId = mServiceId;
    }

    public String getmServiceName() {
        return mServiceName;
    }

    public void setmServiceName(String mServiceName) {
        this.mServiceName = mServiceName;
    }

    /**
     * ProfileCouponFragment turns this code into status text and shows any code not divisible by
     * ten as cancelled.
     */
    public int getmStatus() {
        return mStatus;
    }

    public void setmStatus(int mStatus) {
        this.mStatus = mStatus;
    }

    public int getmTimeNum() {
        return mTimeNum;
    }

    public void setmTimeNum(int mTimeNum) {
        this.mTimeNum = mTimeNum;
    }

    public long getmUpdateTime() {
        return mUpdateTime;
    }

    public void setmUpdateTime(long mUpdateTime) {
        this.mUpdateTime = mUpdateTime;
    }

    public String getmUserAddress() {
        return mUserAddress;
    }

    public void setmUserAddress(String mUserAddress) {
        this.mUserAddress = mUserAddress;
    }

    public String getmUserName() {
        return mUserName;
    }

    public void setmUserName(String mUserName) {
        this.mUserName = mUserName;
    }

    public String getmUserPhone() {
        return mUserPhone;
    }

    public void setmUserPhone(String mUserPhone) {
        this.mUserPhone = mUserPhone;
    }

    /**
     * Filled from the "calendId" key.
     */
    public int getmCalenId() {
        return mCalenId;
    }

    public void setmCalenId(int mCalenId) {
        this.mCalenId = mCalenId;
    }

    public String getmPrice() {
        return mPrice;
    }

    public void setmPrice(String mPrice) {
        this.mPrice = mPrice;
    }

    /**
     * 解析订单列表json数据
     */
    public static List<Order> parseList(JsonArray array) {
        // A new list is built on each call, in array order, so callers can replace their old list
        // with it outright.
        List<Order> result = new ArrayList<Order>();
        // array must be non-null, since its size is read here before the loop.
        Log.d("qzdev", "order         size      " + array.size());
        for (int i = 0; i < array.size(); ++i) {
            // Each element is cast to JsonObject, so a non-object element throws
            // ClassCastException and ends the whole parse. parse always returns an Order, so every
            // element reaches the list.
            Order order = Order.parse((JsonObject) array.get(i));
            if (order != null) {
                result.add(order);
            }
        }

        return result;
    }


    /**
     * Always builds a new Order from obj.
     */
    public static Order parse(JsonObject obj) {
        return parse(obj, null);
    }

    /**
     * When order is non-null, its fields are updated in place and the same instance is returned,
     * so keys missing from obj keep their earlier values. obj must be non-null because containsKey
     * is called on it.
     */
    public static Order parse(JsonObject obj, Order order) {
        if (order == null) {
            order = new Order();
        }

        if (obj.containsKey("calendId")) {
            order.mCalenId = (int) obj.getNum("calendId");
        }

        // A "camerId" inside "camerInfo" is read later and overwrites this value. For example, 12
        // here and 15 inside gives 15.
        if (obj.containsKey("camerId")) {
            order.mCameraId = (int) obj.getNum("camerId");
        }

        if (obj.containsKey("userId")) {
            order.mUserId = (int) obj.getNum("userId");
        }


        if (obj.containsKey("createTime")) {
            // mCreateTime stores the order's creation time, taken from "createTime".
            order.mCreateTime = obj.getNum("createTime");
        }

        if (obj.containsKey("dateNum")) {
            order.mDatanum = (int) obj.getNum("dateNum");
        }

        if (obj.containsKey("orderId")) {
            // The number passes through int before String.valueOf, so 10023 becomes "10023" with
            // no decimal part.
            order.mOrderId = String.valueOf((int) obj.getNum("orderId"));
        }

        if (obj.containsKey("place")) {
            // String.valueOf turns a null result from getString into the text "null", whereas the
            // other string fields would stay null.
            order.mPlace = String.valueOf(obj.getString("place"));
        }

        if (obj.containsKey("price")) {
            // The price is kept as the number's text as sent, so 299 stays "299" and 299.9 stays
            // "299.9". The order list shows this text unchanged.
            order.mPrice = obj.getString("price");
        }

        if (obj.containsKey("serviceId")) {
            order.mServiceId = (int) obj.getNum("serviceId");
        }

        if (obj.containsKey("serviceName")) {
            order.mServiceName = obj.getString("serviceName");
        }

        if (obj.containsKey("status")) {
            order.mStatus = (int) obj.getNum("status");
        }

        if (obj.containsKey("timeNum")) {
            order.mTimeNum = (int) obj.getNum("timeNum");
        }

        if (obj.containsKey("updateTime")) {
            // Stored as a long with no cast, like mCreateTime.
            order.mUpdateTime = obj.getNum("updateTime");
        }

        if (obj.containsKey("userAddress")) {
            order.mUserAddress = obj.getString("userAddress");
        }

        if (obj.containsKey("userName")) {
            order.mUserName = obj.getString("userName");
        }

        if (obj.containsKey("userPhone")) {
            order.mUserPhone = obj.getString("userPhone");
        }

        if (obj.containsKey("camerInfo")) {
            // mHeadImage, mName, mImName, mOrderCount and mStar come only from this nested object;
            // when it is absent they keep their previous values.
            JsonObject value = obj.getJsonObject("camerInfo");
            if (value.containsKey("camerId")) {
                order.mCameraId = (int) value.getNum("camerId");
            }

            if (value.containsKey("headImg")) {
                order.mHeadImage = value.getString("headImg");
            }

            if (value.containsKey("name")) {
                order.mName = value.getString("name");
            }

            if (value.containsKey("orderCount")) {
                order.mOrderCount = (int) value.getNum("orderCount");
            }

            if (value.containsKey("imName")) {
                order.mImName = value.getString("imName");
            }

            if (value.containsKey("star")) {
                order.mStar = (int) value.getNum("star");
            }
        }

        return order;
    }

    @Override
    public String toString() {
        // Writes every field as name=value pairs in declaration order; null strings appear as
        // "null".
        return "Order [mUserId=" + mUserId + ", mOrderId=" + mOrderId + ", mCameraId=" + mCameraId + ", mHeadImage=" + mHeadImage + ", mImName=" + mImName + ", mName=" + mName + ", mOrderCount=" + mOrderCount + ", mStar=" + mStar + ", mCalenId=" + mCalenId
                + ", mCreateTime=" + mCreateTime + ", mDatanum=" + mDatanum + ", mPlace=" + mPlace + ", mServiceId=" + mServiceId + ", mServiceName=" + mServiceName + ", mStatus=" + mStatus + ", mTimeNum=" + mTimeNum + ", mUpdateTime=" + mUpdateTime
                + ", mUserAddress=" + mUserAddress + ", mUserName=" + mUserName + ", mUserPhone=" + mUserPhone + ", mPrice=" + mPrice + "]";
    }


}
