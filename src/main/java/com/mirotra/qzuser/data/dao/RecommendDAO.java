/*
 * Saves, reads and deletes Recommend rows keyed by recommend_id. insertOrUpdate copies the id of a
 * stored row with the same recommend_id before saveorupdate, so the save targets that row.
 */
package com.mirotra.qzuser.data.dao;

import com.mirotra.android.core.db.orm.query.Delete;
import com.mirotra.android.core.db.orm.query.Select;
import com.mirotra.qzuser.data.model.Recommend;

public class RecommendDAO {

    public static final int DEFAULT_SIZE = 1;
    public static final int DEFAULT_OFFSET = 0;

    public static final String ORDER_BY_RECOMMEND_ID = "recommend_id desc";
    public static final String ORDER_BY = "id desc";

    public static void insertOrUpdate(Recommend eInfo) {
        if (eInfo != null) {
            Recommend temp = getRecommend(eInfo.getRecommend_id());
            if (temp != null) {
                eInfo.setId(temp.getId());
            }
            eInfo.saveorupdate();
        }
    }

    public static Recommend getRecommend(int recommend_id) {

        // Returns the single row with this recommend_id, or null when none exists.
        return new Select()
                .from(Recommend.class)
                .where("recommend_id = ?", recommend_id)
                .executeSingle();
    }

    public static void delRecommendByRecommendId(Integer recommend_id) {
        new Delete().from(Recommend.class).where("recommend_id = ?", recommend_id).execute();
    }

    public static void delAllRecommend() {
        // Clears the whole recommend table.
        new Delete().from(Recommend.class).execute();
    }
}
