/*
 * Stores the products of a service as rows whose id is built from the owning service id and the
 * product's index. The service id comes from the caller, not from the JSON. parse fills the
 * optional fields, rejects negative ids or indexes and writes each accepted product through
 * ProductDAO. parseList applies parse to every element and keeps the accepted ones.
 */
package com.mirotra.qzuser.data.model;

import com.mirotra.android.core.db.orm.Model;
import com.mirotra.android.core.db.orm.annotation.Column;
import com.mirotra.qzuser.data.dao.ProductDAO;
import com.mirotra.qzuser.network.json.JsonArray;
import com.mirotra.qzuser.network.json.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class Product extends Model {

    private static final long serialVersionUID = 5111539857389011647L;

    public static final String TAG = "product";

    @Column(notNull = true, unique = true, value = "product_id")
    private String product_id;

    @Column("service_id")
    private int service_id;

    @Column("product_name")
    private String product_name;

    @Column("product_desc")
    private String product_desc;

    @Column("product_index")
    private int product_index;

    @Column("product_img_url")
    private String product_img_url;

    @Column("product_big_url")
    private String product_big_url;


    public String getProduct_id() {
        return product_id;
    }

    public int getService_id() {
        return service_id;
    }

    public String getProduct_name() {
        return product_name;
    }

    public String getProduct_desc() {
        return product_desc;
    }

    public int getProduct_index() {
        return product_index;
    }

    public String getProduct_img_url() {
        return product_img_url;
    }

    public String get_big_url(){
        return product_big_url;
    }
    /**
     * The same service_id is passed to every entry because the product objects do not carry it
     * themselves.
     */
    public static List<Product> parseList(final int service_id, final JsonArray array) {
        final List<Product> result = new ArrayList<Product>();

        for (int i = 0; i < array.size(); i++) {

            final JsonObject object = (JsonObject) array.get(i);
            final Product product = parse(service_id, object);
            if (product != null) {
                result.add(product);
            }

        }

        return result;
    }

    public static Product parse(final int service_id, final JsonObject obj) {

        final Product product = new Product();

        if (obj.containsKey("name")) {
            product.product_name = obj.getString("name");
        }

        if (obj.containsKey("desc")) {
            product.product_desc = obj.getString("desc");
        }

        if (obj.containsKey("index")) {
            // When index is absent, product_index stays 0.
            product.product_index = (int) obj.getNum("index");
        }

        if (obj.containsKey("imgUrl")) {
            product.product_img_url = obj.getString("imgUrl");
        }

        if (obj.containsKey("bigImgUrl")) {
            product.product_big_url = obj.getString("bigImgUrl");
        }

        // A negative index or service id rejects the entry before it is stored. Because the id
        // depends only on the service and the index, two entries with the same index get the same
        // id, and the later insertOrUpdate replaces the earlier row.
        if (product.product_index < 0 ||  service_id < 0) {
            return null;
        }

        product.service_id = service_id;
        product.product_id = getId(product.service_id, product.product_index);
        ProductDAO.insertOrUpdate(product);
        return product;
    }

    private static String getId(final int service_id, final int index) {
        // For example, service 12 and index 3 give "12-3".
        return String.valueOf(service_id) + "-" + String.valueOf(index);
    }

}
