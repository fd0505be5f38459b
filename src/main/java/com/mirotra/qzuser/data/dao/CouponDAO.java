/*
 * Saves Coupon rows matched by coupon_id, and reads either one coupon or all of them.
 */
package com.mirotra.qzuser.data.dao;

import com.mirotra.android.core.db.orm.query.Select;
import com.mirotra.qzuser.data.model.Coupon;

import java.util.List;

public class CouponDAO {

    public static void insertOrUpdate(Coupon eInfo) {
        if (eInfo != null) {
            // When a row with the same coupon_id exists, its id is copied onto the incoming object
            // so the save targets that row.
            Coupon temp = getCoupon(eInfo.getCouponId());
            if (temp != null) {
                eInfo.setId(temp.getId());
            }
            eInfo.saveorupdate();
        }
    }

    public static Coupon getCoupon(int couponId) {

        return new Select()
                .from(Coupon.class)
                .where("coupon_id = ?", couponId)
                .executeSingle();
    }

    public static List<Coupon> getCouponList() {

        // No filter or order is applied, so every stored coupon is returned.
        return new Select()
                .from(Coupon.class)
                .execute();
    }
}
