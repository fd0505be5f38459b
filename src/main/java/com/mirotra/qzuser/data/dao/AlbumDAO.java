/*
 * Stores and reads Album rows keyed by album_id. Each read also attaches the album's photos,
 * fetched from PhotoDAO. insertOrUpdate first looks up a row with the same album_id and copies its
 * id onto the incoming object, so saveorupdate targets that row.
 */
package com.mirotra.qzuser.data.dao;

import com.mirotra.android.core.db.orm.query.Delete;
import com.mirotra.android.core.db.orm.query.Select;
import com.mirotra.qzuser.data.model.Album;
import com.mirotra.qzuser.data.model.Photo;

import java.util.List;

public class AlbumDAO {

    public static final int DEFAULT_SIZE = 1;
    public static final int DEFAULT_OFFSET = 0;

    public static final String ORDER_BY_ALBUM_ID = "album_id desc";
    public static final String ORDER_BY = "id desc";

    public static void insertOrUpdate(Album eInfo) {
        if (eInfo != null) {
            // This lookup also loads the stored album's photos, although only its id is used here.
            Album temp = getAlbum(eInfo.getAlbum_id());
            if (temp != null) {
                // Reuses the stored row's id, so the save goes to the row already holding this
                // album_id.
                eInfo.setId(temp.getId());
            }
            eInfo.saveorupdate();
        }
    }

    public static List<Album> getAlbumList(int grapher_id) {
        List<Album> list = new Select()
                .from(Album.class)
                .where("grapher_id = ?", grapher_id)
                .execute();

        // Runs one photo query per album, so a grapher with 5 albums costs 6 queries in total.
        for (int i = 0; i < list.size(); i++) {
            Album album = list.get(i);
            if (album != null) {
                List<Photo> photoList = PhotoDAO.getPhotoList(album.getAlbum_id());
                album.setPhotoList(photoList);
            }
        }

        return list;
    }

    public static Album getAlbum(int album_id) {
        Album album = new Select()
                .from(Album.class)
                .where("album_id = ?", album_id)
                .executeSingle();

        // When no album matches, null is returned and no photo query runs.
        if (album != null) {
            List<Photo> list = PhotoDAO.getPhotoList(album_id);
            album.setPhotoList(list);
        }

        return album;
    }

    public static void delAlbumByAlbumId(Integer album_id) {
        new Delete().from(Album.class).where("album_id = ?", album_id).execute();
    }

    public static void delAllAlbum() {
        new Delete().from(Album.class).execute();
    }
}
