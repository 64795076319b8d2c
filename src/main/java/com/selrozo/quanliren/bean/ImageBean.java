/*
 * Serializable holder for one image: its path, list position, an id, a defaults flag and an
 * optional width/height pair. Each constructor sets only its own arguments, so every other field
 * keeps its Java default.
 */
package com.selrozo.quanliren.bean;

import java.io.Serializable;

public class ImageBean implements Serializable {

    public ImageBean(int position, String path, int[] wh) {
        this.position = position;
        this.imgpath = path;
        this.wh = wh;
    }

    public ImageBean(int position, String path) {
        this.position = position;
        this.imgpath = path;
    }

    public ImageBean() {
    }

    public ImageBean(String img) {
        this.imgpath = img;
    }

    public int imgid;
    public int position;
    public String imgpath;
    public boolean defaults ;
    // 0宽 1 高
    public int[] wh;

    public ImageBean(boolean defaults) {
        this.defaults = defaults;
    }
}
