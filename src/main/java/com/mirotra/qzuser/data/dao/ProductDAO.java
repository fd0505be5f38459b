/*
 * Stores Product rows keyed by the string product_id, and lists them by service_id. ServiceDAO
 * relies on the list to fill a service's products. insertOrUpdate reuses the id of a stored row
 * with the same product_id before calling saveorupdate.
 */
package com.mirotra.qzuser.data.dao;

import com.mirotra.android.core.db.orm.query.Delete;
import com.mirotra.android.core.db.orm.query.Select;
import com.mirotra.qzuser.data.model.Product;

import java.util.List;

public class ProductDAO {

    public static final int DEFAULT_SIZE = 1;
    public static final int DEFAULT_OFFSET = 0;

    public static final String ORDER_BY_PRODUCT_ID = "product_id desc";
    public static final String ORDER_BY = "id desc";

    public static void insertOrUpdate(Product eInfo) {
        if (eInfo != null) {
            // A match supplies its id, so the save targets the row already holding this
            // product_id.
            Product temp = getProduct(eInfo.getProduct_id());
            if (temp != null) {
                eInfo.setId(temp.getId());
            }
            eInfo.saveorupdate();
        }
    }

    public static Product getProduct(String product_id) {

        return new Select()
                .from(Product.class)
                .where("product_id = ?", product_id)
                .executeSingle();
    }

    /**
     * Returns all products stored under the service_id, in the order the ORM gives.
     */
    public static List<Product> getProductList(int service_id) {

        return new Select()
                .from(Product.class)
                .where("service_id = ?", service_id)
                .execute();
    }

    public static void delProductByProductId(Integer product_id) {
        new Delete().from(Product.class).where("product_id = ?", product_id).execute();
    }

    public static void delAllProduct() {
        new Delete().from(Product.class).execute();
    }
}
