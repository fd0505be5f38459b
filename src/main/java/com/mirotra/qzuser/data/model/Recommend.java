/*
 * Holds recommendation entries as stored rows keyed by an int recommendation id. parse copies the
 * optional fields from a JSON object into a new Recommend and writes it through RecommendDAO. An
 * entry without recomId is rejected before anything is stored. parseList applies parse to each
 * array element and keeps only the non-null results in array order.
 */
package com.mirotra.qzuser.data.model;

import com.mirotra.android.core.db.orm.Model;
import com.mirotra.android.core.db.orm.annotation.Column;
import com.mirotra.qzuser.data.dao.RecommendDAO;
import com.mirotra.qzuser.network.json.JsonArray;
import com.mirotra.qzuser.network.json.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class Recommend extends Model {

    private static final long serialVersionUID = 1820711635133485225L;

    /**
     * Unlike the other models here, the unique key is an int rather than a String.
     */
    @Column(notNull = true, unique = true, value = "recommend_id")
    private int recommend_id;

    @Column("recommand_index")
    private int recommand_index;

    @Column("service_id")
    private int service_id;

    @Column("service_name")
    private String service_name;

    @Column("service_desc")
    private String service_desc;

    /**
     * Price stays as the text of priceDesc, not a number, so it can be shown as-is but not used in
     * arithmetic.
     */
    @Column("service_price")
    private String service_price;

    @Column("recommend_img_url")
    private String recommend_img_url;

    @Column("recommend_type")
    private int recommend_type;

    public int getRecommend_id() {
        return recommend_id;
    }

    public int getRecommand_index() {
        return recommand_index;
    }

    public int getService_id() {
        return service_id;
    }

    public String getService_name() {
        return service_name;
    }

    public String getService_desc() {
        return service_desc;
    }

    public String getService_price() {
        return service_price;
    }

    public String getRecommend_img_url() {
        return recommend_img_url;
    }

    public int getRecommend_type() {
        return recommend_type;
    }

    public static List<Recommend> parseList(final JsonArray array) {
        final List<Recommend> result = new ArrayList<Recommend>();

        for (int i = 0; i < array.size(); i++) {

            // Each element is cast to JsonObject; rejected entries are skipped, so result indexes
            // may not match array indexes.
            final JsonObject object = (JsonObject) array.get(i);
            final Recommend recommend = parse(object);
            if (recommend != null) {
                result.add(recommend);
            }

        }

        return result;
    }

    public static final int NET_REQUEST_TYPE_V3 = 3;


    // Keys read: recomId, recomIndex, standardId, name, serviceDesc, priceDesc, imgUrl, type
    public static Recommend parse(final JsonObject obj) {

        final Recommend recommend = new Recommend();

        // recomId fills the unique key; without it, null is returned and nothing is written.
        if (obj.containsKey("recomId")) {
            recommend.recommend_id = (int) obj.getNum("recomId");
        } else {
            return null;
        }

        if (obj.containsKey("recomIndex")) {
            recommend.recommand_index = (int) obj.getNum("recomIndex");
        }

        if (obj.containsKey("standardId")) {
            // The service id arrives under the standardId key.
            recommend.service_id = (int) obj.getNum("standardId");
        }

        if (obj.containsKey("name")) {
            recommend.service_name = obj.getString("name");
        }

        if (obj.containsKey("serviceDesc")) {
            recommend.service_desc = obj.getString("serviceDesc");
        }

        if (obj.containsKey("priceDesc")) {
            recommend.service_price = obj.getString("priceDesc");
        }

        if (obj.containsKey("imgUrl")) {
            recommend.recommend_img_url = obj.getString("imgUrl");
        }

        if (obj.containsKey("type")) {
            // Keys that are missing leave their fields at defaults: 0 for ints and null for
            // strings.
            recommend.recommend_type = (int)obj.getNum("type");
        }

        // Persisted on every successful parse, so a repeated recomId updates its existing row.
        RecommendDAO.insertOrUpdate(recommend);
        return recommend;
    }


}
