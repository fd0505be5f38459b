/*
 * Stores Servicee rows keyed by service_id. getServicee builds the full service: its products, its
 * comments, and its unique entries, each with its album and that album's photos. insertOrUpdate
 * reuses the id of a stored service with the same service_id before saveorupdate.
 */
package com.mirotra.qzuser.data.dao;

import com.mirotra.android.core.db.orm.query.Delete;
import com.mirotra.android.core.db.orm.query.Select;
import com.mirotra.qzuser.data.model.Comment;
import com.mirotra.qzuser.data.model.Product;
import com.mirotra.qzuser.data.model.Servicee;
import com.mirotra.qzuser.data.model.Uniquee;

import java.util.List;

public class ServiceDAO {

    public static final int DEFAULT_SIZE = 1;
    public static final int DEFAULT_OFFSET = 0;

    public static final String ORDER_BY_SERVICE_ID = "service_id desc";
    public static final String ORDER_BY = "id desc";

    public static void insertOrUpdate(Servicee eInfo) {
        if (eInfo != null) {
            // This lookup also runs the product, comment and unique queries, although only the
            // stored id is used.
            Servicee temp = getServicee(eInfo.getService_id());
            if (temp != null) {
                eInfo.setId(temp.getId());
            }
            eInfo.saveorupdate();
        }
    }

    public static Servicee getServicee(int service_id) {

        Servicee service = new Select()
                .from(Servicee.class)
                .where("service_id = ?", service_id)
                .executeSingle();

        // Related lists are attached only when the service itself is found; otherwise null is
        // returned.
        if (service != null) {
            List<Product> productList = ProductDAO.getProductList(service_id);
            service.setProductList(productList);

            List<Comment> commentList = CommentDAO.getCommentList(service_id);
            service.setCommentList(commentList);

            // UniqueDAO loads an album and its photos for every entry, making this the heaviest of
            // the three loads.
            List<Uniquee> uniqueList = UniqueDAO.getUniqueeList(service_id);
            service.setUniqueList(uniqueList);
        }

        return service;
    }

    public static void delServiceByServiceId(Integer service_id) {
        new Delete().from(Servicee.class).where("service_id = ?", service_id).execute();
    }

    public static void delAllService() {
        new Delete().from(Servicee.class).execute();
    }
}
