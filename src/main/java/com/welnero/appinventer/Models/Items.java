/*
 * Holds one list entry with a title, image, slug, link and integer type. It has no setters, so
 * only the five-argument constructor gives it values, and an instance made with the empty
 * constructor keeps null strings and type 0.
 */
package com.welnero.appinventer.Models;

public class Items {

    private String title, img, slug, link;
    private int type;


    public String getImg() {
        return img;
    }

    public String getLink() {
        return link;
    }

    public String getSlug() {
        return slug;
    }

    public String getTitle() {
        return title;
    }

    public int getType() {
        return type;
    }


    public Items() {
    }

    public Items(String title, String img, String slug, String link, int type) {
        this.title = title;
        this.img = img;
        this.slug = slug;
        this.link = link;
        this.type = type;
    }


}
