/*
 * Account profile fields with two helpers: getName picks a display name, and toString prints every
 * field.
 */
package com.melsavio.filemanager.cloud.cloud360.model;

import android.text.TextUtils;

public class User {

    public String nickName;
    public String userName;
    public String last_login_time;
    public String status;
    public String qid;
    public String sex;
    public String image_url;
    public Long max_file_size;
    public Long last_login_ip;
    public Long used_size;
    public Long count_node;
    public Long total_size;
    public Long init_size;
    public Long login_count;
    public int ver;
    public int level;
    public int is_paymember;
    public int is_certified_user;

    /**
     * Checks nickName, then userName, then qid prefixed with U, and returns the first non-empty
     * one. qid 123 with no names gives U123; if none of the three is set, the result is the empty
     * string.
     */
    public String getName() {
        if (!TextUtils.isEmpty(nickName)) return nickName;
        else if (!TextUtils.isEmpty(userName)) {
            return userName;
        } else if (!TextUtils.isEmpty(qid)) {
            return "U" + qid;
        }
        return "";
    }

    @Override
    public String toString() {
        return "{" +
                "nickName='" + nickName + '\'' +
                ", userName='" + userName + '\'' +
                ", last_login_time='" + last_login_time + '\'' +
                ", status='" + status + '\'' +
                ", qid='" + qid + '\'' +
                ", sex='" + sex + '\'' +
                ", image_url='" + image_url + '\'' +
                ", max_file_size=" + max_file_size +
                ", last_login_ip=" + last_login_ip +
                ", used_size=" + used_size +
                ", count_node=" + count_node +
                ", total_size=" + total_size +
                ", init_size=" + init_size +
                ", login_count=" + login_count +
                ", ver=" + ver +
                ", level=" + level +
                ", is_paymember=" + is_paymember +
                ", is_certified_user=" + is_certified_user +
                '}';
    }
}
