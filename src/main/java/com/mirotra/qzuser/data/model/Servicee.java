/*
 * Stores one service as a row keyed by service_id and keeps its products, comments and unique
 * items as in-memory lists beside it. parse requires serviceId, reads optional top-level fields
 * and a nested serviceBase object, and parses each nested list using the service's id. It then
 * writes the service through ServiceDAO. A static table maps some service ids to a special
 * starting price, and Orderr.isSpecial consults it. setAvaliable_dates writes the whole service
 * back to storage as soon as it is called.
 */
package com.mirotra.qzuser.data.model;

import android.util.Pair;
import android.util.SparseArray;

import com.mirotra.android.core.db.orm.Model;
import com.mirotra.android.core.db.orm.annotation.Column;
import com.mirotra.qzuser.data.dao.ServiceDAO;
import com.mirotra.qzuser.network.json.JsonObject;

import java.util.List;

public class Servicee extends Model {

    private static final long serialVersionUID = 5285730233553023695L;

    public static final String TAG = "SERVICEE";
    public static final String AVALIABLE_DATES = "avaliable_dates";
    public static final String SERVICE_ID = "service_id";
    /**
     * Keyed by service id; get returns null for ids that are not in the table.
     */
    private static final SparseArray<Pair<Integer, String>> SPECIAL_PRICE_ARRAY  = new SparseArray<Pair<Integer, String>>();

    static {
        // Only service 100 is mapped, to the number 320 and a label string.
        SPECIAL_PRICE_ARRAY.put(100, new Pair<Integer, String>(320, "元/人起"));
    }

    @Column(notNull = true, unique = true, value = "service_id")
    private int service_id;

    @Column("service_name")
    private String service_name;

    @Column("clothing_type")
    private String clothing_type;

    @Column("fit_user")
    private String fit_user;

    @Column("keep_time")
    private String keep_time;

    @Column("picture")
    private String picture;

    @Column("place")
    private String place;

    @Column("price")
    private float price;


    private List<Product> mProductList;
    private List<Comment> mCommentList;
    private List<Uniquee> mUniqueList;
    @Column("avaliable_dates")
    private String avaliable_dates;

    public int getService_id() {
        return service_id;
    }

    public String getService_name() {
        return service_name;
    }

    public String getClothing_type() {
        return clothing_type;
    }

    public String getFit_user() {
        return fit_user;
    }

    public String getKeep_time() {
        return keep_time;
    }

    public String getPicture() {
        return picture;
    }

    public String getPlace() {
        return place;
    }

    public float getPrice() {
        return price;
    }

    public void setProductList(List<Product> productList) {
        this.mProductList = productList;
    }

    public List<Product> getProductList(){
        return  mProductList;
    }

    public void setCommentList(List<Comment> commentList){
        this.mCommentList = commentList;
    }

    public List<Comment> getCommentList(){
        return mCommentList;
    }

    public void setUniqueList(List<Uniquee> uniqueList){
        this.mUniqueList = uniqueList;
    }

    public List<Uniquee> getUniqueList(){
        return  mUniqueList;
    }
    public String getProductNames(){
        StringBuffer sb = new StringBuffer();
        // Requires mProductList to be set. Names are joined with "/", and then the trailing slash
        // is removed: products A and B give "A/B/" and then "A/B"; an empty list gives "".
        for (int i=0; i<mProductList.size(); i++) {
            sb.append(mProductList.get(i).getProduct_name());
            sb.append("/");
        }
        return sb.length() > 0 ? sb.deleteCharAt(sb.length() - 1).toString() : "";
    }

    public String getProductPic(int index){
        // An index at or past the end of the list returns null; the index must not be negative,
        // because List.get would throw.
        return index >= mProductList.size() ? null : mProductList.get(index).getProduct_img_url();
    }

    public String getAvaliable_dates() {
        return avaliable_dates;
    }

    public void setAvaliable_dates(final String avaliable_dates) {
        this.avaliable_dates = avaliable_dates;
        // Every call also writes the whole service through ServiceDAO.insertOrUpdate, so changing
        // the dates is stored immediately.
        ServiceDAO.insertOrUpdate(this);
    }

    public static Pair<Integer, String> getSpecialPricePair(final int service_id) {
        return SPECIAL_PRICE_ARRAY.get(service_id);
    }

    public static Servicee parse(final JsonObject obj) {

        final Servicee service = new Servicee();

        // All reads happen inside this branch; without serviceId, null is returned and nothing is
        // stored.
        if (obj.containsKey("serviceId")) {
            service.service_id = (int) obj.getNum("serviceId");

            if (obj.containsKey("name")) {
                service.service_name = obj.getString("name");
            }

            if (obj.containsKey("price")) {
                service.price = (float) obj.getNumDouble("price");
            }

            // Clothing type, fitting user, duration, picture and place come from the nested
            // serviceBase object, not from the top level.
            if (obj.containsKey("serviceBase")) {

                final JsonObject sb = obj.getJsonObject("serviceBase");

                if (sb.containsKey("clothingType")) {
                    service.clothing_type = sb.getString("clothingType");
                }

                if (sb.containsKey("fitUser")) {
                    service.fit_user = sb.getString("fitUser");
                }

                if (sb.containsKey("keepTime")) {
                    service.keep_time = sb.getString("keepTime");
                }

                if (sb.containsKey("picture")) {
                    service.picture = sb.getString("picture");
                }

                if (sb.containsKey("place")) {
                    service.place = sb.getString("place");
                }
            }

            if (obj.containsKey("productList")) {
                // Products receive this service's id, so each product id becomes
                // "<serviceId>-<index>", and Product.parseList stores each product as it goes.
                service.mProductList = Product.parseList(service.service_id, obj.getJsonArray("productList"));
            }

            if(obj.containsKey("commentList")){
                service.mCommentList= Comment.parseList(obj.getJsonArray("commentList"));
            }

            if(obj.containsKey("uniqueList"))
                service.mUniqueList = Uniquee.parseList(service.service_id, obj.getJsonArray("uniqueList"));




            // Stored after the nested lists are parsed; only the @Column fields reach the row.
            ServiceDAO.insertOrUpdate(service);
            return service;
        } else {
            return null;
        }
    }

}
