/*
 * Stores and reads Comment rows keyed by comment_id, and lists them by grapher_id or by
 * service_id. insertOrUpdate looks up the row with the same comment_id and copies its id onto the
 * incoming object before saveorupdate. Deletes work by comment_id or clear the whole table.
 */
package com.mirotra.qzuser.data.dao;

import com.mirotra.android.core.db.orm.query.Delete;
import com.mirotra.android.core.db.orm.query.Select;
import com.mirotra.qzuser.data.model.Comment;

import java.util.List;

public class CommentDAO {

    public static final int DEFAULT_SIZE = 1;
    public static final int DEFAULT_OFFSET = 0;

    public static final String ORDER_BY_COMMENT_ID = "comment_id desc";
    public static final String ORDER_BY = "id desc";

    public static void insertOrUpdate(Comment eInfo) {
        if (eInfo != null) {
            // A null result means no row has this comment_id, so the object keeps its own id.
            Comment temp = getComment(eInfo.getComment_id());
            if (temp != null) {
                eInfo.setId(temp.getId());
            }
            eInfo.saveorupdate();
        }
    }

    public static Comment getComment(int comment_id) {

        // Gives the single matching row, or null when none matches.
        return new Select()
                .from(Comment.class)
                .where("comment_id = ?", comment_id)
                .executeSingle();
    }

    /**
     * Used by GrapherDAO.getGrapher to fill a grapher's comment list.
     */
    public static List<Comment> getCommentListByGrapherId(int grapher_id) {

        return new Select()
                .from(Comment.class)
                .where("grapher_id = ?", grapher_id)
                .execute();
    }

    /**
     * Used by ServiceDAO.getServicee to fill a service's comment list.
     */
    public static List<Comment> getCommentList(int service_id) {

        return new Select()
                .from(Comment.class)
                .where("service_id = ?", service_id)
                .execute();
    }

    public static void delCommentByCommentId(Integer comment_id) {
        new Delete().from(Comment.class).where("comment_id = ?", comment_id).execute();
    }

    public static void delAllComment() {
        new Delete().from(Comment.class).execute();
    }
}
