/*
 * Stores and reads Grapher rows keyed by grapher_id. getGrapher builds a full graph: the grapher's
 * albums, each carrying its photos, and its comments. insertOrUpdate reuses the id of a stored row
 * with the same grapher_id before saveorupdate.
 */
package com.mirotra.qzuser.data.dao;

import com.mirotra.android.core.db.orm.query.Delete;
import com.mirotra.android.core.db.orm.query.Select;
import com.mirotra.qzuser.data.model.Grapher;

public class GrapherDAO {

    public static final int DEFAULT_SIZE = 1;
    public static final int DEFAULT_OFFSET = 0;

    public static final String ORDER_BY_GRAPHER_ID = "grapher_id desc";
    public static final String ORDER_BY = "id desc";

    public static void insertOrUpdate(Grapher eInfo) {
        if (eInfo != null) {
            // This lookup loads albums, photos and comments as well, although only the stored id
            // is needed.
            Grapher temp = getGrapher(eInfo.getGrapher_id());
            if (temp != null) {
                eInfo.setId(temp.getId());
            }
            eInfo.saveorupdate();
        }
    }

    public static Grapher getGrapher(int grapher_id) {


        Grapher grapher = new Select()
                .from(Grapher.class)
                .where("grapher_id = ?", grapher_id)
                .executeSingle();

        if (grapher != null) {
            // AlbumDAO fills each album's photos too, so this one call can issue many queries.
            grapher.setAlbumList(AlbumDAO.getAlbumList(grapher_id));
            grapher.setCommentList(CommentDAO.getCommentListByGrapherId(grapher_id));
        }

        return grapher;
    }

    public static void delGrapherByGrapherId(Integer grapher_id) {
        // Deletes only grapher rows; albums and comments stored under this grapher_id stay in
        // their tables.
        new Delete().from(Grapher.class).where("grapher_id = ?", grapher_id).execute();
    }

    public static void delAllGrapher() {
        new Delete().from(Grapher.class).execute();
    }
}
