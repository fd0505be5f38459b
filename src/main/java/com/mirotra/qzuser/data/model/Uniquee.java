/*
 * Turns JSON service entries into stored Uniquee rows, each holding a name, description, album id
 * and index under one service. parseList walks a JsonArray and passes each element to parse. parse
 * copies whichever optional keys are present and rejects entries whose index or service id is
 * negative. For the rest it derives the composite key and writes the entry through
 * UniqueDAO.insertOrUpdate before returning it. The parsed Album is kept only in memory on the
 * object.
 */
package com.mirotra.qzuser.data.model;

import android.util.Log;

import com.mirotra.android.core.db.orm.Model;
import com.mirotra.android.core.db.orm.annotation.Column;
import com.mirotra.qzuser.data.dao.UniqueDAO;
import com.mirotra.qzuser.network.json.JsonArray;
import com.mirotra.qzuser.network.json.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 服务 包含：介绍、相册等信息
 */
public class Uniquee extends Model {

    private static final long serialVersionUID = 4112830524561922990L;

    /**
     * Composite key built by getId from service_id and unique_index, so service 7 with index 2
     * gives "7-2"; the column is declared non-null and unique.
     */
    @Column(value = "unique_id", notNull = true, unique = true)
    private String uniquee_id;//id为：service_id + "-" + unique_index

    @Column("service_id")
    private int service_id;

    @Column("unique_name")
    private String unique_name;

    @Column("album_id")
    private int album_id;

    @Column("unique_desc")
    private String unique_desc;

    @Column("unique_index")
    private int unique_index;

    private Album mAlbum;

    //===============getter/setter==============

    public String getUniquee_id() {
        return uniquee_id;
    }

    public int getService_id() {
        return service_id;
    }

    public String getUnique_name() {
        return unique_name;
    }

    public int getAlbum_id() {
        return album_id;
    }

    public String getUnique_desc() {
        return unique_desc;
    }

    public int getUnique_index() {
        return unique_index;
    }
    
    public void setAlbum(Album album){
    	this.mAlbum = album;
    }
    
    public Album getAlbum(){
    	return this.mAlbum;
    }

    /**
     * 解析列表
     */
    public static List<Uniquee> parseList(int service_id, JsonArray array) {
        List<Uniquee> serviceList = new ArrayList<Uniquee>();
        for (int i = 0; i < array.size(); i++) {
            Log.d("Uniquee-parseList","Uniquee parseList "+array.get(i));
            // Each element is cast to JsonObject, so a non-object element throws
            // ClassCastException; null results from parse are skipped, so the list can be shorter
            // than the array.
            Uniquee uniquee = parse(service_id,(JsonObject) array.get(i));
            if (uniquee != null) serviceList.add(uniquee);
        }
        return serviceList;
    }

    /**
     * 解析单个
     */
    public static Uniquee parse(int service_id, JsonObject obj) {
        Uniquee uniquee = new Uniquee();

        if (obj.containsKey("name")) {
            uniquee.unique_name = obj.getString("name");
        }

        // Keys that are absent leave the Java defaults, 0 for the numbers and null for the
        // strings.
        if (obj.containsKey("albumId")) {
            uniquee.album_id = (int) obj.getNum("albumId");
        }

        if (obj.containsKey("desc")) {
            uniquee.unique_desc = obj.getString("desc");
        }

        if (obj.containsKey("index")) {
            uniquee.unique_index = (int) obj.getNum("index");
        }
        if (obj.containsKey("album")) {
            uniquee.mAlbum = Album.parse(obj.getJsonObject("album"));
        }

        //校验数据
        if (uniquee.unique_index < 0  || service_id < 0) uniquee = null;

        else {
            uniquee.service_id = service_id;
            // Assigned after service_id so that the key is built from the stored value.
            uniquee.uniquee_id = getId(uniquee.service_id, uniquee.unique_index);

            //插入或者更新数据
            UniqueDAO.insertOrUpdate(uniquee);
        }
        return uniquee;
    }

    /**
     * 获取model的唯一id，即id为：service_id+"-"+unique_index
     */
    private static String getId(int service_id, int unique_index) {
        return String.valueOf(service_id) + "-" + String.valueOf(unique_index);
    }
}
