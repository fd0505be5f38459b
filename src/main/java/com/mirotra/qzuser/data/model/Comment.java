/*
 * Parses review JSON into Comment models, either one object at a time or a whole array, and saves
 * each parsed review through CommentDAO before returning it. A review is recognised by its
 * orderId, which also becomes its unique comment_id. The other keys are optional and leave Java
 * defaults, 0 or null, when they are missing. The getters are read-only, so parse is where the
 * values are set.
 */
package com.mirotra.qzuser.data.model;

import android.util.Log;

import com.mirotra.android.core.db.orm.Model;
import com.mirotra.android.core.db.orm.annotation.Column;
import com.mirotra.qzuser.data.dao.CommentDAO;
import com.mirotra.qzuser.network.json.JsonArray;
import com.mirotra.qzuser.network.json.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class Comment extends Model {
    private static final long serialVersionUID = 846820648351767609L;

    /**
     * parse fills this unique key from orderId, so the key is unique per order id.
     */
    @Column(value = "comment_id", unique = true, notNull = true)
    private int comment_id;
    @Column(value = "create_time")
    private long create_time;
    @Column(value = "grapher_id")
    private int grapher_id;
    @Column(value = "service_id")
    private int service_id;
    @Column(value = "order_id")
    private  int order_id;
    @Column(value = "content")
    private String content;
    @Column(value = "star")
    private int star;
    @Column(value = "user_id")
    private int user_id;
    @Column(value = "user_name")
    private String user_name;
    @Column(value = "user_head_url")
    private String user_head_url;

    public int getComment_id() {
        return comment_id;
    }

    public long getCreate_time() {
        return create_time;
    }

    public int getGrapher_id() {
        return grapher_id;
    }

    public int getService_id() {
        return service_id;
    }

    public int getOrder_id() {
        return order_id;
    }

    public String getContent() {
        return content;
    }

    public int getStar() {
        return star;
    }

    public int getUser_id() {
        return user_id;
    }

    public String getUser_name() {
        return user_name;
    }

    public String getUser_head_url() {
        return user_head_url;
    }

    public static List<Comment> parseList(JsonArray array) {
        // Logs the whole incoming array at debug level before any element is parsed.
        Log.d("Comment","Comment " + array);
        List<Comment> commentList = new ArrayList<>();
        // A non-object element makes the cast throw. Elements without orderId come back null and
        // are skipped, so an empty array yields an empty list.
        for (int i = 0; i < array.size(); i++) {
            Comment c = Comment.parse((JsonObject) array.get(i));
            if (c != null) {
                commentList.add(c);
            }
        }
        return commentList;
    }

    public static Comment parse(JsonObject obj) {
        Comment c;
        // orderId is the only required key. Without it, no Comment is built or stored and null is
        // returned.
        if (obj.containsKey("orderId")) {
            c = new Comment();
            c.order_id = (int) obj.getNum("orderId");
            // Copying the order id into comment_id gives the stored row its unique key. No
            // separate comment id is read from the JSON.
            c.comment_id=c.order_id;
            if (obj.containsKey("createTime")) {
                c.create_time = obj.getNum("createTime");
            }
            if (obj.containsKey("camerId")) {
                c.grapher_id = (int) obj.getNum("camerId");
            }
            if (obj.containsKey("serviceId")) {
                c.service_id = (int) obj.getNum("serviceId");
            }
            if (obj.containsKey("star")) {
                c.star = (int) obj.getNum("star");
            }
            if (obj.containsKey("content")) {
                c.content = obj.getString("content");
            }
            if (obj.containsKey("userId")) {
                c.user_id = (int) obj.getNum("userId");
            }
            if (obj.containsKey("userName")) {
                c.user_name = obj.getString("userName");
            }
            if (obj.containsKey("userHeadImg")) {
                c.user_head_url = obj.getString("userHeadImg");
            }
            // The comment is saved after all optional keys are applied, so the stored row matches
            // the returned object.
            CommentDAO.insertOrUpdate(c);
        } else {
            c = null;
        }
        return c;
    }
}
