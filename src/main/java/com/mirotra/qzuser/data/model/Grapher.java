/*
 * Builds or refreshes a photographer record from server JSON, where fields may sit at the top
 * level, inside a nested info object, or in both. parse finds the id first and reuses the record
 * GrapherDAO returns for it. It then lays top-level values over that record, lays info values over
 * those, fills in a default constellation, parses the nested albums and comments, and saves the
 * grapher through GrapherDAO last. Album.parseList and Comment.parseList store their own items
 * along the way, so one call can write albums, comments and the grapher.
 */
package com.mirotra.qzuser.data.model;

import android.text.TextUtils;

import com.mirotra.android.core.db.orm.Model;
import com.mirotra.android.core.db.orm.annotation.Column;
import com.mirotra.qzuser.R;
import com.mirotra.qzuser.base.MirotraApplication;
import com.mirotra.qzuser.data.dao.GrapherDAO;
import com.mirotra.qzuser.network.json.JsonArray;
import com.mirotra.qzuser.network.json.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class Grapher extends Model {

    /**
     * This is the same string as the grapher_id column name.
     */
    public static final String GRAPHER_ID = "grapher_id";
    private static final long serialVersionUID = 8486468191142247749L;
    @Column(value = "grapher_id", unique = true, notNull = true)
    private int grapher_id;
    @Column(value = "grapher_name")
    private String grapher_name;
    @Column(value = "grapher_head_url")
    private String grapher_head_url;
    @Column(value = "grapher_order_count")
    private int grapher_order_count;
    @Column(value = "grapher_star")
    private float grapher_star;
    @Column(value = "grapher_sex")
    private int grapher_sex;
    @Column(value = "grapher_certification")
    private String grapher_certification;
    @Column(value = "grapher_constellation")
    private String grapher_constellation;
    @Column(value = "grapher_introduction")
    private String grapher_introduction;
    @Column(value = "grapher_school")
    private String grapher_school;
    /**
     * The five offer_ flags come from numeric JSON values: any value above 0 is true, and 0 or a
     * negative value is false.
     */
    @Column(value = "offer_clothing")
    private boolean offer_clothing;
    @Column(value = "offer_makeup")
    private boolean offer_makeup;
    @Column(value = "offer_pickup")
    private boolean offer_pickup;
    @Column(value = "offer_place")
    private boolean offer_place;
    @Column(value = "offer_travel")
    private boolean offer_travel;
    @Column(value = "comment_count")
    private int comment_count;

    private List<Album> mAlbumList;
    private List<Comment> mCommentList;

    public int getGrapher_id() {
        return grapher_id;
    }

    public String getGrapher_name() {
        return grapher_name;
    }

    public String getGrapher_head_url() {
        return grapher_head_url;
    }

    public int getGrapher_order_count() {
        return grapher_order_count;
    }

    public float getGrapher_star() {
        return grapher_star;
    }

    public int getGrapher_sex() {
        return grapher_sex;
    }

    public String getGrapher_certification() {
        return grapher_certification;
    }

    public String getGrapher_constellation() {
        return grapher_constellation;
    }

    public String getGrapher_introduction() {
        return grapher_introduction;
    }

    public String getGrapher_school() {
        return grapher_school;
    }

    public boolean isOffer_clothing() {
        return offer_clothing;
    }

    public boolean isOffer_makeup() {
        return offer_makeup;
    }

    public boolean isOffer_pickup() {
        return offer_pickup;
    }

    public boolean isOffer_place() {
        return offer_place;
    }

    public boolean isOffer_travel() {
        return offer_travel;
    }

    public int getComment_count() {
        return comment_count;
    }

    public void setAlbumList(List<Album> albumList) {
        this.mAlbumList = albumList;
    }

    public List<Album> getAlbumList() {
        return mAlbumList;
    }

    public void setCommentList(List<Comment> commentList) {
        this.mCommentList = commentList;
    }

    public List<Comment> getCommentList() {
        return mCommentList;
    }

    public static List<Grapher> parseList(JsonArray array) {
        List<Grapher> grapherList = new ArrayList<>();
        for (int i = 0; i < array.size(); i++) {
            Grapher g = Grapher.parse((JsonObject) array.get(i));
            if (g != null) {
                grapherList.add(g);
            }
        }
        return grapherList;
    }

    /**
     * Returns null when no camerId is found at either level. Otherwise it returns the grapher it
     * has just saved.
     */
    public static Grapher parse(JsonObject obj) {
        Grapher g;
        Integer camerId = null;
        if (obj.containsKey("camerId")) {
            camerId = (int) obj.getNum("camerId");
        }
        // info.camerId, when present, overrides the top-level one. For example, a top-level 7 with
        // an info value of 9 gives id 9.
        if (obj.containsKey("info")) {
            JsonObject info = obj.getJsonObject("info");
            if (info.containsKey("camerId")) {
                camerId = (int) info.getNum("camerId");
            }
        }
        if (camerId == null) return null;

        // When the lookup returns a grapher, it is updated in place, so keys absent from this JSON
        // keep their earlier values instead of being reset. A null result means a fresh Grapher
        // that holds only the id.
        g = GrapherDAO.getGrapher(camerId);
        if (g == null) {
            g = new Grapher();
            g.grapher_id = camerId;
        }

        if (obj.containsKey("name")) {
            g.grapher_name = obj.getString("name");
        }
        if (obj.containsKey("headImg")) {
            g.grapher_head_url = obj.getString("headImg");
        }
        if (obj.containsKey("orderCount")) {
            g.grapher_order_count = (int) obj.getNum("orderCount");
        }
        if (obj.containsKey("star")) {
            g.grapher_star = (float) obj.getNumDouble("star");
        }

        if (obj.containsKey("certification")) {
            g.grapher_certification = obj.getString("certification");
        }
        if (obj.containsKey("introduction")) {
            g.grapher_introduction = obj.getString("introduction");
        }
        if (obj.containsKey("offerClothing")) {
            // Numbers become flags by the > 0 test, so 1 gives true and 0 gives false.
            g.offer_clothing = obj.getNum("offerClothing") > 0;
        }
        if (obj.containsKey("offerMakeup")) {
            g.offer_makeup = obj.getNum("offerMakeup") > 0;
        }
        if (obj.containsKey("offerPickup")) {
            g.offer_pickup = obj.getNum("offerPickup") > 0;
        }
        if (obj.containsKey("offerPlace")) {
            g.offer_place = obj.getNum("offerPlace") > 0;
        }
        if (obj.containsKey("offerTravel")) {
            g.offer_travel = obj.getNum("offerTravel") > 0;
        }

        if (obj.containsKey("commentCount")) {
            g.comment_count = (int) obj.getNum("commentCount");
        }
        if (obj.containsKey("sex")) {
            g.grapher_sex = (int) obj.getNum("sex");
        }
        if (obj.containsKey("school")) {
            g.grapher_school = obj.getString("school");
        }

        // info is read after the top-level keys, so a key present in both places ends with the
        // info value. For example, a name in info wins over a top-level name.
        if (obj.containsKey("info")) {
            JsonObject info = obj.getJsonObject("info");

            if (info.containsKey("certification")) {
                g.grapher_certification = info.getString("certification");
            }
            // constellation is read only from info. No top-level key is checked for it.
            if (info.containsKey("constellation")) {
                g.grapher_constellation = info.getString("constellation");
            }
            if (info.containsKey("headImg")) {
                g.grapher_head_url = info.getString("headImg");
            }
            if (info.containsKey("introduction")) {
                g.grapher_introduction = info.getString("introduction");
            }
            if (info.containsKey("orderCount")) {
                g.grapher_order_count = (int) info.getNum("orderCount");
            }

            if (info.containsKey("offerClothing")) {
                g.offer_clothing = info.getNum("offerClothing") > 0;
            }
            if (info.containsKey("offerMakeup")) {
                g.offer_makeup = info.getNum("offerMakeup") > 0;
            }
            if (info.containsKey("offerPickup")) {
                g.offer_pickup = info.getNum("offerPickup") > 0;
            }
            if (info.containsKey("offerPlace")) {
                g.offer_place = info.getNum("offerPlace") > 0;
            }
            if (info.containsKey("offerTravel")) {
                g.offer_travel = info.getNum("offerTravel") > 0;
            }

            if (info.containsKey("sex")) {
                g.grapher_sex = (int) info.getNum("sex");
            }
            if (info.containsKey("star")) {
                g.grapher_star = (float) info.getNumDouble("star");
            }
            if (info.containsKey("school")) {
                g.grapher_school = info.getString("school");
            }
            if (info.containsKey("name")) {
                g.grapher_name = info.getString("name");
            }
        }

        // This runs after both passes. TextUtils.isEmpty is true for null or an empty string, so a
        // grapher with no constellation anywhere, including on a reused record, gets the localized
        // default string resource.
        if (TextUtils.isEmpty(g.grapher_constellation)) {
            g.grapher_constellation = MirotraApplication.getInstance().getString(R.string.grapher_constellation_default);
        }

        // The lists are replaced only when their key is present. Otherwise a reused grapher keeps
        // whatever lists the returned object already held.
        if (obj.containsKey("albumList")) {
            JsonArray albumArray = obj.getJsonArray("albumList");
            g.mAlbumList = Album.parseList(albumArray);
        }
        if (obj.containsKey("commentList")) {
            JsonArray commentArray = obj.getJsonArray("commentList");
            g.mCommentList = Comment.parseList(commentArray);
        }

        // The grapher is saved last, after its nested albums and comments were stored by their own
        // parsers, so the grapher row holds the merged and defaulted values.
        GrapherDAO.insertOrUpdate(g);
        return g;
    }

}
