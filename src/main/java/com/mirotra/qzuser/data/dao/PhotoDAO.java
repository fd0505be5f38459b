/*
 * Stores Photo rows keyed by the string photo_hash, and lists them by album_id. AlbumDAO relies on
 * getPhotoList to attach photos to albums. insertOrUpdate copies the stored row's id onto an
 * incoming photo with the same hash before saveorupdate.
 */
package com.mirotra.qzuser.data.dao;

import com.mirotra.android.core.db.orm.query.Delete;
import com.mirotra.android.core.db.orm.query.Select;
import com.mirotra.qzuser.data.model.Photo;

import java.util.List;

public class PhotoDAO {

    public static final int DEFAULT_SIZE = 1;
    public static final int DEFAULT_OFFSET = 0;

    public static final String ORDER_BY_PHOTO_ID = "photo_id desc";
    public static final String ORDER_BY = "id desc";

    public static void insertOrUpdate(Photo eInfo) {
        if (eInfo != null) {
            // Photos are matched by hash, not by a numeric id.
            Photo temp = getPhoto(eInfo.getPhoto_hash());
            if (temp != null) {
                eInfo.setId(temp.getId());
            }
            eInfo.saveorupdate();
        }
    }

    public static Photo getPhoto(String photo_hash) {

        return new Select()
                .from(Photo.class)
                .where("photo_hash = ?", photo_hash)
                .executeSingle();
    }

    /**
     * Returns every photo stored under the album_id; AlbumDAO calls it once per album it loads.
     */
    public static List<Photo> getPhotoList(int album_id) {

        return new Select()
                .from(Photo.class)
                .where("album_id = ?", album_id)
                .execute();
    }

    public static void delPhotoByPhotoHash(Integer photo_hash) {
        new Delete().from(Photo.class).where("photo_hash = ?", photo_hash).execute();
    }

    public static void delAllPhoto() {
        new Delete().from(Photo.class).execute();
    }
}
