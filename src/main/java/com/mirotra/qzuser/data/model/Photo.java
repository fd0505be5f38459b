/*
 * Maps one picture to a stored row keyed by its hash. parse builds a Photo from JSON, rejects
 * entries without picHash and writes each accepted photo through PhotoDAO. parseList applies parse
 * to every array element and keeps only the non-null results.
 */
package com.mirotra.qzuser.data.model;

import com.mirotra.android.core.db.orm.Model;
import com.mirotra.android.core.db.orm.annotation.Column;
import com.mirotra.qzuser.data.dao.PhotoDAO;
import com.mirotra.qzuser.network.json.JsonArray;
import com.mirotra.qzuser.network.json.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class Photo extends Model {

    private static final long serialVersionUID = -8765286914132991890L;

    @Column(notNull = true, unique = true, value = "photo_hash")
    private String photo_hash;

    @Column("album_id")
    private int album_id;

    @Column("photo_index")
    private int photo_index;

    @Column("photo_url")
    private String photo_url;

    public String getPhoto_hash() {
        return photo_hash;
    }

    public int getAlbum_id() {
        return album_id;
    }

    public int getPhoto_index() {
        return photo_index;
    }

    public String getPhoto_url() {
        return photo_url;
    }

    public static List<Photo> parseList(final JsonArray array) {
        final List<Photo> result = new ArrayList<Photo>();

        for (int i = 0; i < array.size(); i++) {

            // Each element must be a JsonObject; entries that parse rejects are left out of the
            // result.
            final JsonObject object = (JsonObject) array.get(i);
            final Photo photo = parse(object);
            if (photo != null) {
                result.add(photo);
            }
        }

        return result;
    }

    public static Photo parse(final JsonObject obj) {

        final Photo photo = new Photo();

        // picHash fills the unique, non-null key, so without it the entry is rejected before
        // anything is stored.
        if (obj.containsKey("picHash")) {
            photo.photo_hash = obj.getString("picHash");
        } else {
            return null;
        }

        if (obj.containsKey("albumId")) {
            // The remaining keys are optional and keep default values (0 or null) when absent.
            photo.album_id = (int) obj.getNum("albumId");
        }

        if (obj.containsKey("picIndex")) {
            photo.photo_index = (int) obj.getNum("picIndex");
        }

        if (obj.containsKey("url")) {
            photo.photo_url = obj.getString("url");
        }

        // Persisted before returning, so a repeated hash updates the existing row.
        PhotoDAO.insertOrUpdate(photo);
        return photo;
    }

}
