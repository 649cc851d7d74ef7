/*
 * Pairs an id with an image path; the only constructor requires both.
 */
package com.velneria.box.model;

public class RecommentObj {
    public String id;//推荐二维码id
    public String imgpath;//推荐二维码路径

    public RecommentObj(String id, String imgpath) {
        this.id = id;
        this.imgpath = imgpath;
    }
}
