/*
 * Holds one user's profile as a Model whose annotated fields map to user_* columns, with user_id
 * as the required unique key. The class exposes only getters and assigns no field itself.
 */
package com.mirotra.qzuser.data.model;

import com.mirotra.android.core.db.orm.Model;
import com.mirotra.android.core.db.orm.annotation.Column;

/**
 * 用户
 */
public class User extends Model {

    /**
     * Fixed so that serialized User objects stay compatible when the class changes.
     */
    private static final long serialVersionUID = -7584452596116297898L;

    /**
     * Declared non-null and unique, so each user_id maps to at most one row.
     */
    @Column(value = "user_id", notNull = true, unique = true)
    private int user_id;

    @Column("user_name")
    private String user_name;//用户名

    @Column("user_head_url")
    private String user_head_url;//头像

    /**
     * Stored as a plain int; this class gives no meaning to its values.
     */
    @Column("user_sex")
    private int user_sex;//性别

    @Column("user_phone")
    private String user_phone;//电话

    @Column("user_school")
    private String user_school;//学校

    @Column("user_introduction")
    private String user_introduction;//简介

    @Column("user_birthday")
    private String user_birthday;//生日

    @Column("user_address")
    private String user_address;//地址

    //==============getter/setter===================

    public int getUser_id() {
        return user_id;
    }

    public String getUser_name() {
        return user_name;
    }

    public String getUser_head_url() {
        return user_head_url;
    }

    public int getUser_sex() {
        return user_sex;
    }

    public String getUser_phone() {
        return user_phone;
    }

    public String getUser_school() {
        return user_school;
    }

    public String getUser_introduction() {
        return user_introduction;
    }

    public String getUser_birthday() {
        return user_birthday;
    }

    public String getUser_address() {
        return user_address;
    }


}
