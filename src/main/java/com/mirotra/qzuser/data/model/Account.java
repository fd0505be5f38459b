/*
 * Holds the signed-in user's profile, session credentials and messaging login as an ORM model
 * whose fields map to database columns through the @Column annotations. Callers set values through
 * the setters and read them through the matching getters, and nothing in the class validates or
 * parses input. Every string field starts as an empty string and every int as 0, so the getters of
 * a fresh Account return no null until a setter stores one.
 */
package com.mirotra.qzuser.data.model;

import com.mirotra.android.core.db.orm.Model;
import com.mirotra.android.core.db.orm.annotation.Column;

public class Account extends Model {
    /**
     * status, gender and role are stored as plain ints with no named constants in this class, and
     * 0 is their value until a setter runs.
     */
    @Column(value = "status")
    private int status = 0;
    @Column(value = "gender")
    private int gender = 0;
    @Column(value = "role")
    private int role = 0;

    @Column(value = "phone_no")
    private String phone_no = "";
    @Column(value = "weibo_access_token")
    private String weibo_access_token = "";
    @Column(value = "session_key")
    private String session_key = "";

    @Column(value = "secret_key")
    private String secret_key = "";
    @Column(value = "head_url")
    private String head_url = "";
    @Column(value = "user_name")
    private String user_name = "";
    /**
     * This is the only column marked both unique and notNull, so among stored accounts it is the
     * value that identifies a row.
     */
    @Column(value = "user_id", unique = true, notNull = true)
    private String user_id = "";
    @Column(value = "im_name")
    private String im_name = "";
    @Column(value = "im_secret")
    private String im_secret = "";


    @Override
    public String toString() {
        // Concatenates the field values into one brace-wrapped string in a fixed order that starts
        // with user_id. It reads the fields directly, so the output reflects the current setter
        // state.
        StringBuilder result = new StringBuilder();
        result.append("Account Info{");
        result.append("user_id='").append(user_id).append('\'');
        result.append(", user_name='").append(user_name).append('\'');
        result.append(", head_url='").append(head_url).append('\'');
        result.append(", secret_key='").append(session_key).append('\'');
        result.append(", weibo_access_token='").append(weibo_access_token).append('\'');
        result.append(", role='").append(role).append('\'');
        result.append(", phone_no='").append(phone_no).append('\'');
        result.append(", gender='").append(gender).append('\'');
        result.append(", status=").append(status).append('\'');
        result.append(", im_name=").append(im_name).append('\'');
        result.append(", im_secret=").append(im_secret).append('}');
        return result.toString();
    }

    @Override
    public Account clone() {
        // Relies on Object.clone, which copies each field into a new Account. The String fields
        // are shared, but Strings cannot be changed. If super.clone throws
        // CloneNotSupportedException, the stack trace is printed and null is returned, so a caller
        // can get null instead of an exception.
        Account o = null;
        try {
            o = (Account) super.clone();

        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return o;
    }

    public String getIm_name() {
        return im_name;
    }

    public void setIm_Name(String im_name) {
        this.im_name = im_name;
    }

    public  String getIm_secret() {
        return im_secret;
    }

    public void setIm_secret(String im_secret) {
        this.im_secret = im_secret;
    }

    public String getUserId() {
        return user_id;
    }

    public void setUserId(String user_id) {
        this.user_id = user_id;
    }

    public String getPhone() {
        return phone_no;
    }

    public void setPhone(String phone_no) {
        this.phone_no = phone_no;
    }

    public String getWeiboToken() {
        return weibo_access_token;
    }

    public void setWeiboToken(String weibo_access_token) {
        this.weibo_access_token = weibo_access_token;
    }

    public String getSessionKey() {
        return session_key;
    }

    public void setSessionKey(String session_key) {
        this.session_key = session_key;
    }

    public String getSecretKey() {
        return secret_key;
    }

    public void setSecretKey(String secret_key) {
        this.secret_key = secret_key;
    }

    public String getHeadUrl() {
        return head_url;
    }

    public void setHeadUrl(String head_url) {
        this.head_url = head_url;
    }

    public String getUserName() {
        return user_name;
    }

    public void setUserName(String user_name) {
        this.user_name = user_name;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public int getRole() {
        return role;
    }

    public void setRole(int role) {
        this.role = role;
    }



}
