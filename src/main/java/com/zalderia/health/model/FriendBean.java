/*
 * Pending friend requests as parsed from a server reply: each entry gives the requesting user's
 * id, names and head image.
 */
package com.zalderia.health.model;

import java.util.List;

/**
 * Reply of /smartam/friend/applylist (pending friend requests).
 */
public class FriendBean {
    public List<DataBean> data;

    public static class DataBean {
        public int userId;
        public String friendName;
        public String nickName;
        public String headImg;
    }
}
