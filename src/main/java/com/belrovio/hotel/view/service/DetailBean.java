/*
 * Holds one row of the detail list as mutable data. Only name comes through the constructor; every
 * other field starts null, title starts false, and each is filled by its setter.
 */
package com.belrovio.hotel.view.service;

/**
 * One row of the detail grid: either a sort's title row or one of its items. tag is the sort
 * index.
 */
public class DetailBean {
    private String name;
    /**
     * The adapter uses this flag to choose the row's view type.
     */
    private boolean title;
    /**
     * Item rows need their sort's titleName too, because the pinned header reads it from whichever
     * row is first visible.
     */
    private String titleName;
    /**
     * A non-null tag must be a decimal integer, because the header parses it with Integer.parseInt
     * when it reports a sort change.
     */
    private String tag;
    private String imgSrc;
    private String countable;

    public DetailBean(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public boolean isTitle() {
        return title;
    }

    public void setTitle(boolean title) {
        this.title = title;
    }

    public String getTitleName() {
        return titleName;
    }

    public void setTitleName(String titleName) {
        this.titleName = titleName;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getImgSrc() {
        return imgSrc;
    }

    public void setImgSrc(String imgSrc) {
        this.imgSrc = imgSrc;
    }

    public String getCountable() {
        return countable;
    }

    public void setCountable(String countable) {
        this.countable = countable;
    }
}
