/*
 * Stores Uniquee rows keyed by the string unique_id, and lists them by service_id for ServiceDAO.
 * Each listed entry gets its Album, with photos, through AlbumDAO. insertOrUpdate looks up the
 * stored entry with the same unique_id and copies its id onto the incoming object before
 * saveorupdate.
 */
package com.mirotra.qzuser.data.dao;

import com.mirotra.android.core.db.orm.query.Delete;
import com.mirotra.android.core.db.orm.query.Select;
import com.mirotra.qzuser.data.model.Album;
import com.mirotra.qzuser.data.model.Uniquee;

import java.util.List;

public class UniqueDAO {

    public static final int DEFAULT_SIZE = 1;
    public static final int DEFAULT_OFFSET = 0;

    public static final String ORDER_BY_UNIQUE_ID = "unique_id desc";
    public static final String ORDER_BY = "id desc";

    public static void insertOrUpdate(Uniquee eInfo) {
        if (eInfo != null) {
            Uniquee temp = getUniquee(eInfo.getUniquee_id());
            if (temp != null) {
                Album album = AlbumDAO.getAlbum(temp.getAlbum_id());
                temp.setAlbum(album);
                // The incoming object takes the stored row's id, so the save goes to that row.
                eInfo.setId(temp.getId());
            }
            eInfo.saveorupdate();
        }
    }

    /**
     * Returns the row with this unique_id, without loading its album.
     */
    public static Uniquee getUniquee(String unique_id) {

        return new Select()
                .from(Uniquee.class)
                .where("unique_id = ?", unique_id)
                .executeSingle();
    }

    public static List<Uniquee> getUniqueeList(int service_id) {
        List<Uniquee> list = new Select()
                .from(Uniquee.class)
                .where("service_id = ?", service_id)
                .execute();

        // Lists entries with their albums attached, unlike getUniquee.
        initAlbums(list);

        return list;
    }

    /**
     * Each entry costs one album query plus one photo query, and an entry whose album is not
     * stored gets a null album.
     */
    private static void initAlbums(List<Uniquee> list) {
        for (int i = 0; i < list.size(); i++) {
            Uniquee uniquee = list.get(i);
            Album album = AlbumDAO.getAlbum(uniquee.getAlbum_id());
            uniquee.setAlbum(album);
        }
    }

    public static void delUniqueByUniqueId(Integer unique_id) {
        new Delete().from(Uniquee.class).where("unique_id = ?", unique_id).execute();
    }

    public static void delAllUnique() {
        new Delete().from(Uniquee.class).execute();
    }
}
