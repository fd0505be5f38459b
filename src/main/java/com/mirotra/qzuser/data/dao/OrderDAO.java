/*
 * Persists Orderr rows keyed by a string order_id and builds unsaved orders from a Servicee.
 * getOrderr attaches the order's grapher, loaded through GrapherDAO with its albums, photos and
 * comments. insertOrUpdate looks up a stored order with the same order_id and copies its id across
 * before saveorupdate.
 */
package com.mirotra.qzuser.data.dao;

import com.mirotra.android.core.db.orm.query.Delete;
import com.mirotra.android.core.db.orm.query.Select;
import com.mirotra.qzuser.base.UserInfo;
import com.mirotra.qzuser.data.model.Grapher;
import com.mirotra.qzuser.data.model.Orderr;
import com.mirotra.qzuser.data.model.Servicee;

public class OrderDAO {

    public static final int DEFAULT_SIZE = 1;
    public static final int DEFAULT_OFFSET = 0;

    public static final String ORDER_BY_ORDER_ID = "order_id desc";
    public static final String ORDER_BY = "id desc";

    public static void insertOrUpdate(Orderr eInfo) {
        if (eInfo != null) {
            // Through getOrderr this lookup also loads the grapher graph.
            Orderr temp = getOrderr(eInfo.getOrder_id());
            if (temp != null) {
                eInfo.setId(temp.getId());
            }
            eInfo.saveorupdate();
        }
    }

    /**
     * Returns null for a null service. The order lives only in memory until passed to
     * insertOrUpdate.
     */
    public static Orderr createOrderNotSave(Servicee service) {

        Orderr order = null;

        if (service != null) {
            order = new Orderr();
            // order_id is filled from the current user's id taken from the UserInfo singleton.
            order.setOrder_id(UserInfo.getInstance().getUser_id());
            order.setService_id(service.getService_id());
            order.setService_name(service.getService_name());
            // Only id, service id, name and price are copied from the service; the grapher and
            // other fields stay unset.
            order.setPrice(service.getPrice());
        }

        return order;
    }

    /**
     * order_id is a string key here. When the order is found and its grapher is stored, that
     * grapher is attached, together with its albums and comments.
     */
    public static Orderr getOrderr(String order_id) {

        Orderr order = new Select()
                .from(Orderr.class)
                .where("order_id = ?", order_id)
                .executeSingle();

        if (order != null) {
            Grapher grapher = GrapherDAO.getGrapher(order.getGrapher_id());
            // An order whose grapher is not stored keeps whatever grapher it already had.
            if (grapher != null) {
                order.setGrapher(grapher);
            }
        }

        return order;
    }

    public static void delOrderByOrderId(Integer order_id) {
        new Delete().from(Orderr.class).where("order_id = ?", order_id).execute();
    }

    public static void delAllOrder() {
        new Delete().from(Orderr.class).execute();
    }
}
