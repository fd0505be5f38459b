/*
 * Turns one album JSON object, or an array of them, into Album models, and writes each parsed
 * album to the database through AlbumDAO as part of parsing. parse sets only the fields whose keys
 * are present and leaves Java defaults for the rest. It also attaches the album's photos, built by
 * Photo.parseList. The photo list is kept in memory beside the mapped columns, and getCover takes
 * the cover from its first entry.
 */
package com.mirotra.qzuser.data.model;

import com.mirotra.android.core.db.orm.Model;
import com.mirotra.android.core.db.orm.annotation.Column;
import com.mirotra.qzuser.data.dao.AlbumDAO;
import com.mirotra.qzuser.network.json.JsonArray;
import com.mirotra.qzuser.network.json.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class Album extends Model {
    public static final String TAG = "album";
    private static final long serialVersionUID = -8051035728733717722L;
    @Column(value = "album_id", unique = true, notNull = true)
    private int album_id;
    @Column(value = "album_name")
    private String album_name;
    @Column(value = "grapher_id")
    private int grapher_id;
    @Column(value = "grapher_name")
    private String grapher_name;
    @Column(value = "grapher_head_url")
    private String grapher_head_url;
    @Column(value = "album_description")
    private String album_description;
    @Column(value = "album_place")
    private String album_place;
    @Column(value = "album_tag")
    private String album_tag;
    @Column(value = "album_creat_time")
    private long album_creat_time;
    @Column(value = "album_update_time")
    private long album_update_time;

    private List<Photo> photoList;

    public int getAlbum_id() {
        return album_id;
    }

    public String getAlbum_name() {
        return album_name;
    }

    public int getGrapher_id() {
        return grapher_id;
    }

    public String getGrapher_name() {
        return grapher_name;
    }

    public String getGrapher_head_url() {
        return grapher_head_url;
    }

    public String getAlbum_description() {
        return album_description;
    }

    public String getAlbum_place() {
        return album_place;
    }

    public String getAlbum_tag() {
        return album_tag;
    }

    public long getAlbum_creat_time() {
        return album_creat_time;
    }

    public long getAlbum_update_time() {
        return album_update_time;
    }

    public void setPhotoList(List<Photo> photoList) {
        this.photoList = photoList;
    }

    public List<Photo> getPhotoList() {
        return photoList;
    }

    /**
     * Uses the first photo's URL as the cover. It returns null when no list was set or the list is
     * empty, for example for an album parsed without picList.
     */
    public String getCover() {
        if (photoList == null || photoList.isEmpty()) return null;
        return photoList.get(0).getPhoto_url();
    }

    /**
     * Each element must be a JsonObject, or the cast throws. Elements without albumId come back
     * null from parse and are dropped, so the result can be shorter than the array, and an empty
     * array gives an empty list.
     */
    public static List<Album> parseList(JsonArray array) {
        List<Album> albumList = new ArrayList<>();
        for (int i = 0; i < array.size(); i++) {
            Album a = Album.parse((JsonObject) array.get(i));
            if (a != null) {
                albumList.add(a);
            }
        }
        return albumList;
    }

    public static Album parse(JsonObject obj) {
        Album a;
        // albumId is the only required key. Without it, nothing is built or stored and null is
        // returned.
        if (obj.containsKey("albumId")) {
            a = new Album();
            // getNum's result is narrowed to int here, while the two time fields below take it
            // unchanged as long.
            a.album_id = (int) obj.getNum("albumId");
            if (obj.containsKey("albumName")) {
                // Carriage returns and line feeds are removed from the name, so "Spring", a
                // newline and "Trip" become "SpringTrip".
                a.album_name = obj.getString("albumName").replace("\n", "").replace("\r", "");
            }
            if (obj.containsKey("camerId")) {
                a.grapher_id = (int) obj.getNum("camerId");
            }
            if (obj.containsKey("camerName")) {
                a.grapher_name = obj.getString("camerName");
            }
            if (obj.containsKey("camerHeadImg")) {
                a.grapher_head_url = obj.getString("camerHeadImg");
            }
            if (obj.containsKey("description")) {
                a.album_description = obj.getString("description");
            }
            if (obj.containsKey("place")) {
                a.album_place = obj.getString("place");
            }
            if (obj.containsKey("tag")) {
                a.album_tag = obj.getString("tag");
            }
            if (obj.containsKey("createTime")) {
                a.album_creat_time = obj.getNum("createTime");
            }
            if (obj.containsKey("updateTime")) {
                a.album_update_time = obj.getNum("updateTime");
            }
            if (obj.containsKey("picList")) {
                a.photoList = Photo.parseList(obj.getJsonArray("picList"));
            }
            // The album is stored only after every field, including photoList, is filled, so each
            // successful parse persists the album exactly as it is returned.
            AlbumDAO.insertOrUpdate(a);
        } else {
            a = null;
        }
        return a;
    }

}
