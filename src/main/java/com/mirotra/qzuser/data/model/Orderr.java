/*
 * Holds one order as a stored row, filled either from server JSON or from an older Order object.
 * parse(JsonObject, Orderr) merges whichever keys are present into a given or new instance and
 * then writes it through OrderDAO.insertOrUpdate. parseList runs that merge over an array and
 * drops entries that have no id. getPrice derives a net amount by loading the coupon named by
 * coupon_id. The Grapher object is kept only in memory, and setGrapher copies its id and name into
 * stored columns.
 */
package com.mirotra.qzuser.data.model;

import android.text.TextUtils;

import com.mirotra.android.core.db.orm.Model;
import com.mirotra.android.core.db.orm.annotation.Column;
import com.mirotra.qzuser.data.dao.CouponDAO;
import com.mirotra.qzuser.data.dao.OrderDAO;
import com.mirotra.qzuser.network.json.JsonArray;
import com.mirotra.qzuser.network.json.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class Orderr extends Model {

    private static final long serialVersionUID = 7324838144713820405L;
    public static final String TAG = "order";
    public static final String NEW_TAG = "order_new";
    public static final String CHANNEL_ALIPAY = "alipay";

    /**
     * Kept as text even though JSON parsing reads it as a number, so an orderId of 1024 is stored
     * as "1024".
     */
    @Column(notNull = true, unique = true, value = "order_id")
    private String order_id;

    public String getGrapher_name() {
        return grapher_name;
    }

    public void setGrapher_name(final String grapher_name) {
        this.grapher_name = grapher_name;
    }

    @Column("grapher_name")
    private String grapher_name;

    public String getService_name() {
        return service_name;
    }

    public void setService_name(final String service_name) {
        this.service_name = service_name;
    }

    @Column("service_name")
    private String service_name;

    @Column("coupon_id")
    private int coupon_id;

    @Column("grapher_id")
    private int grapher_id;

    @Column("calendar_id")
    private int calendar_id;

    @Column("owner_id")
    private int owner_id;

    @Column("owner_name")
    private String owner_name;

    @Column("owner_phone")
    private String owner_phone;

    @Column("owner_address")
    private String owner_address;

    @Column("service_id")
    private int service_id;

    @Column("order_status")
    private int order_status;

    @Column("date_num")
    private String date_num;

    @Column("time_num")
    private int time_num;

    @Column("coordinate")
    private String coordinate;

    @Column("price")
    private float price;

    @Column("real_price")
    private float real_price;

    @Column("deposit")
    private float deposit;

    /**
     * Although the name suggests text, this is a float read from the numeric prePayDesc key.
     */
    @Column("deposit_desc")
    private float deposit_desc;

    @Column("tail")
    private float tail;

    @Column("place")
    private String place;

    @Column("order_tag")
    private String order_tag;

    @Column("description")
    private String description;

    @Column("create_time")
    private long create_time;

    @Column("update_time")
    private long update_time;

    /**
     * Status codes are plain ints held in order_status, and their values do not follow declaration
     * order: STATUS_NEW (40) lies between STATUS_DEPOSIT (10) and STATUS_PRE_PAYED (70) but is
     * declared after STATUS_CONFIRMED (100).
     */
    public static final int STATUS_REQUEST_CANCELED_BY_USER = 1;
    public static final int STATUS_REQUEST_CANCELED_BY_GRAPHER = 2;

    public static final int STATUS_CANCEL_CONFIRMED_BY_USER = 3;
    public static final int STATUS_CANCEL_CONFIRMED_BY_GRAPHER = 4;

    public static final int STATUS_CANCELED_BY_TIME = 5;

    public static final int STATUS_DEPOSIT = 10;
    public static final int STATUS_CONFIRMED = 100;
    public static final int STATUS_NEW = 40;

    public static final int STATUS_PRE_PAYED = 70; // 已付费
    public static final int STATUS_PAYED_ALL = 140;

    public static final int STATUS_SHOOTED = 130; // 已经拍摄
    public static final int STATUS_RETOUCHMED = 160; //已经修图
    public static final int STATUS_DELIVERED = 190; //已经发送美片张数
    public static final int STATUS_COMMENTED = 220; // 已经评论过

    public String getOrder_id() {
        return order_id;
    }

    public int getOwner_id() {
        return owner_id;
    }

    public String getOwner_name() {
        return owner_name;
    }

    public void setOwner_name(final String owner_name) {
        this.owner_name = owner_name;
    }

    public String getOwner_phone() {
        return owner_phone;
    }

    public void setOwner_phone(final String owner_phone) {
        this.owner_phone = owner_phone;
    }

    public String getOwner_address() {
        // Null becomes "" here, and the same happens in getDate_num and getPlace; getOwner_name
        // and getOwner_phone pass null through unchanged.
        return owner_address == null ? "" : owner_address;
    }

    public void setOwner_address(final String owner_address) {
        this.owner_address = owner_address;
    }

    public int getService_id() {
        return service_id;
    }

    public int getOrder_status() {
        return order_status;
    }

    public int getCalendar_id() {
        return calendar_id;
    }

    public int getGrapher_id() {
        return grapher_id;
    }

    public String getDate_num() {
        return date_num == null ? "" : date_num;
    }

    public int getTime_num() {
        return time_num;
    }

    public String getCoordinate() {
        return coordinate;
    }

    public boolean isSpecial() {
        // True only when service_id has an entry in Servicee's special price table; that table
        // maps only service 100.
        return Servicee.getSpecialPricePair(service_id) != null;
    }

    public float getPrice() {
        // Subtracts the coupon's price from the stored price without changing the field, e.g.
        // price 300 with a 50 coupon returns 250; the coupon is looked up again through CouponDAO
        // on each call.
        final Coupon coupon = getCoupon();
        return coupon != null ? price - coupon.getPrice() : price;
    }

    public float getReal_price() {
        return real_price;
    }

    public float getDeposit() {
        return deposit;
    }

    public float getDeposit_desc() {
        return deposit_desc;
    }

    public float getTail() {
        return tail;
    }

    public String getPlace() {
        return place == null ? "" : place;
    }

    public String getOrder_tag() {
        return order_tag;
    }

    public String getDescription() {
        return description;
    }

    public long getCreate_time() {
        return create_time;
    }



    public long getUpdate_time() {
        return update_time;
    }

    public void setService_id(final int service_id) {
        this.service_id = service_id;
    }

    public void setOrder_id(final String order_id) {
        this.order_id = order_id;
    }

    public void setOwner_id(final int owner_id) {
        this.owner_id = owner_id;
    }

    public void setOrder_status(final int order_status) {
        this.order_status = order_status;
    }

    public void setCalendar_id(final int calendar_id) {
        this.calendar_id = calendar_id;
    }

    public void setGrapher_id(final int grapher_id) {
        this.grapher_id = grapher_id;
    }

    public void setDate_num(final String date_num) {
        this.date_num = date_num;
    }

    public void setTime_num(final int time_num) {
        this.time_num = time_num;
    }

    public void setCoordinate(final String coordinate) {
        this.coordinate = coordinate;
    }

    public void setPrice(final float price) {
        this.price = price;
    }

    public void setPlace(final String place) {
        this.place = place;
    }

    public void setOrder_tag(final String order_tag) {
        this.order_tag = order_tag;
    }

    public void setDescription(final String description) {
        this.description = description;
    }

    public void setCreate_time(final long create_time) {
        this.create_time = create_time;
    }

    public void setUpdate_time(final long update_time) {
        this.update_time = update_time;
    }

    public int getCoupon_id() {
        return coupon_id;
    }

    public void setCoupon_id(final int coupon_id) {
        this.coupon_id = coupon_id;
    }

    public Coupon getCoupon() {
        // A coupon_id of 0 or less means no coupon: no lookup is made and null is returned, so
        // getPrice returns the raw price.
        return coupon_id > 0 ? CouponDAO.getCoupon(coupon_id) : null;
    }

    public Grapher getGrapher() {
        return grapher;
    }

    public void setGrapher(Grapher grapher) {
        this.grapher = grapher;
        // The id and name are copied into stored columns so they persist, since the Grapher object
        // itself is not stored.
        grapher_id = grapher.getGrapher_id();
        grapher_name = grapher.getGrapher_name();
    }

    private Grapher grapher;

    public static List<Orderr> parseList(final JsonArray array) {
        final List<Orderr> result = new ArrayList<Orderr>();

        // Each element is cast to JsonObject and parsed and stored; entries that parse rejects
        // come back as null and are skipped, so the list can be shorter than the array.
        for (int i = 0; i < array.size(); i++) {

            final JsonObject object = (JsonObject) array.get(i);
            final Orderr orderr = parse(object);
            if (orderr != null) {
                result.add(orderr);
            }
        }

        return result;
    }

    public static Orderr parse(final JsonObject obj) {
        // Always starts from a new instance, so an object without orderId yields null.
        return parse(obj, null);
    }

    /**
     * Copies an order of the older Order list into a new Orderr, which is not stored. Fields that
     * Order lacks keep their defaults until the order is parsed from the server.
     */
    public static Orderr parse(final Order order) {
        final Orderr orderr = new Orderr();
        orderr.order_id = order.getmOrderId();
        orderr.owner_id = order.getmUserId();
        orderr.owner_name = order.getmUserName();
        orderr.owner_phone = order.getmUserPhone();
        orderr.owner_address = order.getmUserAddress();
        orderr.service_id = order.getmServiceId();
        orderr.service_name = order.getmServiceName();
        orderr.order_status = order.getmStatus();
        orderr.calendar_id = order.getmCalenId();
        orderr.grapher_id = order.getmCameraId();
        orderr.grapher_name = order.getmName();
        // The date number is converted with String.valueOf, the same form the JSON path uses for
        // dateNum.
        orderr.date_num = String.valueOf(order.getmDatanum());
        orderr.time_num = order.getmTimeNum();
        orderr.place = order.getmPlace();
        // A null or empty price string becomes 0; any other text goes through Float.parseFloat,
        // which throws NumberFormatException if the text is not numeric.
        orderr.price = TextUtils.isEmpty(order.getmPrice()) ? 0 : Float.parseFloat(order.getmPrice());
        orderr.create_time = order.getmCreateTime();
        orderr.update_time = order.getmUpdateTime();
        return orderr;
    }

    /**
     * Only keys present in obj overwrite fields, so absent keys keep the target's earlier values;
     * this lets a partial payload refresh an existing order.
     */
    public static Orderr parse(final JsonObject obj, Orderr orderr) {

        if (orderr == null) {
            orderr = new Orderr();
        }

        if (obj.containsKey("orderId")) {
            orderr.order_id = String.valueOf(obj.getNum("orderId"));
        } else {
            // Without orderId the target must already carry an id; a new instance has none, so
            // null is returned and nothing is stored.
            if (TextUtils.isEmpty(orderr.order_id)) {
                return null;
            }
        }

        if (obj.containsKey("userId")) {
            orderr.owner_id = (int) obj.getNum("userId");
        }

        if (obj.containsKey("userName")) {
            orderr.owner_name = obj.getString("userName");
        }

        if (obj.containsKey("userPhone")) {
            orderr.owner_phone = obj.getString("userPhone");
        }

        if (obj.containsKey("userAddress")) {
            orderr.owner_address = obj.getString("userAddress");
        }

        if (obj.containsKey("status")) {
            orderr.order_status = (int) obj.getNum("status");
        }

        if (obj.containsKey("calendId")) {
            orderr.calendar_id = (int) obj.getNum("calendId");
        }

        if (obj.containsKey("camerId")) {
            orderr.grapher_id = (int) obj.getNum("camerId");
        }

        if (obj.containsKey("dateNum")) {
            orderr.date_num = String.valueOf(obj.getNum("dateNum"));
        }

        if (obj.containsKey("timeNum")) {
            orderr.time_num = (int) obj.getNum("timeNum");
        }

        if (obj.containsKey("coordinate")) {
            orderr.coordinate = obj.getString("coordinate");
        }

        if (obj.containsKey("price")) {
            // Money amounts are read as doubles and narrowed to float.
            orderr.price = (float)obj.getNumDouble("price");
        }

        if (obj.containsKey("realPrice")) {
            orderr.real_price = (float)obj.getNumDouble("realPrice");
        }

        if (obj.containsKey("prePayMoney")) {
            orderr.deposit = (float) obj.getNumDouble("prePayMoney");
        }

        if (obj.containsKey("prePayDesc")) {
            orderr.deposit_desc = (float)obj.getNumDouble("prePayDesc");
        }

        if (obj.containsKey("remainMoney")) {
            orderr.tail = (float)obj.getNumDouble("remainMoney");
        }

        if (obj.containsKey("place")) {
            orderr.place = obj.getString("place");
        }

        if (obj.containsKey("orderTag")) {
            orderr.order_tag = obj.getString("orderTag");
        }

        if (obj.containsKey("description")) {
            orderr.description = obj.getString("description");
        }

        if (obj.containsKey("createTime")) {
            orderr.create_time = obj.getNum("createTime");
        }

        if (obj.containsKey("updateTime")) {
            orderr.update_time = obj.getNum("updateTime");
        }

        if (obj.containsKey("serviceName")) {
            orderr.service_name = obj.getString("serviceName");
        }

        // These two keys are read after userName and userPhone, so when both forms are present the
        // snake_case value wins.
        if (obj.containsKey("owner_name")) {
            orderr.owner_name = obj.getString("owner_name");
        }

        if (obj.containsKey("owner_phone")) {
            orderr.owner_phone = obj.getString("owner_phone");
        }

        if (obj.containsKey("couponId")) {
            orderr.coupon_id = (int)obj.getNum("couponId");
        }

        if (obj.containsKey("camerInfo")) {
            // Applied after camerId, so the id from the nested camerInfo object replaces the
            // camerId value through setGrapher.
            orderr.setGrapher(Grapher.parse(obj.getJsonObject("camerInfo")));
        }

        if (obj.containsKey("serviceId")) {
            orderr.service_id = (int)obj.getNum("serviceId");
        }

        if (obj.containsKey("updateTime")) {
            orderr.update_time = obj.getNum("updateTime");
        }

        // Each accepted order is written through OrderDAO.insertOrUpdate, keyed by order_id,
        // before it is returned; this applies both when obj is merged into a passed-in order and
        // when a new one is created.
        OrderDAO.insertOrUpdate(orderr);
        return orderr;
    }

}
