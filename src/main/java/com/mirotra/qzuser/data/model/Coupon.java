/*
 * Models a user's coupon, maps its fields to database columns, and parses server JSON into
 * coupons, saving each one through CouponDAO while parsing. Type and status arrive as ints and are
 * named by the TYPE_ and STATUS_ constants. parse requires couponId and sets the other fields only
 * when their keys exist. Besides plain getters and setters, getDaysLeft works out the days
 * remaining from expiredTime and the current clock.
 */
package com.mirotra.qzuser.data.model;

import com.mirotra.android.core.db.orm.Model;
import com.mirotra.android.core.db.orm.annotation.Column;
import com.mirotra.qzuser.data.dao.CouponDAO;
import com.mirotra.qzuser.network.json.JsonArray;
import com.mirotra.qzuser.network.json.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class Coupon extends Model {
    private static final long serialVersionUID = 6273702386215484377L;

    public static final String TAG = "coupon";

    /**
     * These are the values for the type field. parse stores whatever int arrives without checking
     * it against these constants.
     */
    public static final int TYPE_REGIST = 1;
    public static final int TYPE_INVITE_RECV = 2;
    public static final int TYPE_INVITE_SEND = 3;
    public static final int TYPE_ACTIVITY_SEND = 4;
    public static final int TYPE_ACTIVITY_RECV = 5;

    //状态：1-未激活；5-已激活；10-已过期；15-已使用
    public static final int STATUS_DEFAULT = 0;
    /**
     * The server statuses are 1, 5, 10 and 15. STATUS_DEFAULT, 0, is the value the int field holds
     * before anything is assigned.
     */
    public static final int STATUS_INACTIVE = 1;
    public static final int STATUS_ACTIVE = 5;
    public static final int STATUS_OVERTIME = 10;
    public static final int STATUS_USED = 15;

    /**
     * couponId is the unique, notNull column that identifies a stored coupon. parse always sets
     * it, since a missing couponId yields no coupon.
     */
    @Column(value = "coupon_id", unique = true, notNull = true)
    private int couponId;
    @Column(value = "user_id")
    private int userId;
    @Column(value = "relate_id")
    private int relateId;
    @Column(value = "type")
    private int type;
    @Column(value = "type_name")
    private String typeName;
    @Column(value = "status")
    private int status;
    @Column(value = "price")
    private float price;
    @Column(value = "phone")
    private String phone;
    /**
     * The three time fields are longs taken straight from getNum. getDaysLeft compares expiredTime
     * with System.currentTimeMillis, so there it is treated as epoch milliseconds.
     */
    @Column(value = "active_time")
    private long activeTime;
    @Column(value = "expired_time")
    private long expiredTime;
    @Column(value = "create_time")
    private long createTime;
    @Column(value = "use_desc")
    private String useDesc;

    public int getCouponId() {
        return couponId;
    }

    public void setCouponId(int couponId) {
        this.couponId = couponId;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getRelateId() {
        return relateId;
    }

    public void setRelateId(int relateId) {
        this.relateId = relateId;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public float getPrice() {
        return price;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public long getActiveTime() {
        return activeTime;
    }

    public void setActiveTime(long activeTime) {
        this.activeTime = activeTime;
    }

    public long getExpiredTime() {
        return expiredTime;
    }

    public void setExpiredTime(long expiredTime) {
        this.expiredTime = expiredTime;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public String getTypeName() {
        return typeName;
    }

    /**
     * Gives whole days from now until expiredTime, truncated toward zero. For example, 36 hours
     * ahead gives 1, 12 hours past gives 0, and 36 hours past gives -1. An expiredTime left at 0
     * yields a large negative count.
     */
    public long getDaysLeft() {
        long diff = this.expiredTime - System.currentTimeMillis();
        return TimeUnit.MILLISECONDS.toDays(diff);
    }

    public String getUseDesc() {
        return useDesc;
    }

    public static List<Coupon> parseList(JsonArray array) {
        List<Coupon> couponList = new ArrayList<>();
        // A non-object element makes the cast throw. Elements without couponId are dropped, so the
        // list can be shorter than the array.
        for (int i = 0; i < array.size(); i++) {
            Coupon c = Coupon.parse((JsonObject) array.get(i));
            if (c != null) {
                couponList.add(c);
            }
        }
        return couponList;
    }

    public static Coupon parse(JsonObject obj) {
        Coupon coupon;
        // couponId is the only required key. Without it, nothing is stored and null is returned.
        if (obj.containsKey("couponId")) {
            coupon = new Coupon();
            coupon.couponId = (int) obj.getNum("couponId");
            if (obj.containsKey("userId")) {
                coupon.userId = (int) obj.getNum("userId");
            }
            if (obj.containsKey("type")) {
                coupon.type = (int) obj.getNum("type");
            }
            if (obj.containsKey("typeName")) {
                coupon.typeName = obj.getString("typeName");
            }
            if (obj.containsKey("relateId")) {
                coupon.relateId = (int) obj.getNum("relateId");
            }
            if (obj.containsKey("status")) {
                // Without a status key, status stays 0, which matches STATUS_DEFAULT rather than
                // any of the server statuses 1, 5, 10 or 15.
                coupon.status = (int) obj.getNum("status");
            }
            if (obj.containsKey("price")) {
                // The price is read as a double and narrowed to float, so a value such as 9.9 is
                // kept as the nearest float.
                coupon.price = (float) obj.getNumDouble("price");
            }
            if (obj.containsKey("phone")) {
                coupon.phone = obj.getString("phone");
            }
            if (obj.containsKey("activeTime")) {
                coupon.activeTime = obj.getNum("activeTime");
            }
            if (obj.containsKey("expiredTime")) {
                coupon.expiredTime = obj.getNum("expiredTime");
            }
            if (obj.containsKey("createTime")) {
                coupon.createTime = obj.getNum("createTime");
            }
            if (obj.containsKey("useDesc")) {
                coupon.useDesc = obj.getString("useDesc");
            }
            // The coupon is saved once every present key has been applied, and then the same
            // object is returned.
            CouponDAO.insertOrUpdate(coupon);
        } else {
            coupon = null;
        }
        return coupon;
    }

}
