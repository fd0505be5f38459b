/*
 * Saves, reads and deletes User rows keyed by user_id. insertOrUpdate looks up the stored row with
 * the same user_id and copies its id across before saveorupdate.
 */
package com.mirotra.qzuser.data.dao;

import com.mirotra.android.core.db.orm.query.Delete;
import com.mirotra.android.core.db.orm.query.Select;
import com.mirotra.qzuser.data.model.User;

public class UserDAO {

    public static final int DEFAULT_SIZE = 1;
    public static final int DEFAULT_OFFSET = 0;

    public static final String ORDER_BY_USER_ID = "user_id desc";
    public static final String ORDER_BY = "id desc";

    public static void insertOrUpdate(User eInfo) {
        if (eInfo != null) {
            User temp = getUser(eInfo.getUser_id());
            if (temp != null) {
                // The stored row's id lets the save target the row already holding this user_id.
                eInfo.setId(temp.getId());
            }
            eInfo.saveorupdate();
        }
    }

    public static User getUser(int user_id) {

        // Returns the single row with this user_id, or null when none exists.
        return new Select()
                .from(User.class)
                .where("user_id = ?", user_id)
                .executeSingle();
    }

    public static void delUserByUserId(Integer user_id) {
        new Delete().from(User.class).where("user_id = ?", user_id).execute();
    }

    public static void delAllUser() {
        new Delete().from(User.class).execute();
    }
}
