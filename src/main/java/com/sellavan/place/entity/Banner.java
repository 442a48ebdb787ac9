/*
 * Plain data holder for a banner: a type, a banner string, creation time, an integer key and a
 * title, each with a getter and setter. The no-argument constructor lets it be created first and
 * filled field by field.
 */
package com.sellavan.place.entity;

public class Banner extends Entity{
    private int bannerType;
    private String banner;
    private String createTime;
    private int bannerKey;
    private String title;

    public Banner() {
    }

    public void setBannerType(int bannerType) {
        this.bannerType = bannerType;
    }

    public void setBanner(String banner) {
        this.banner = banner;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setBannerKey(int bannerKey) {
        this.bannerKey = bannerKey;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getBannerType() {
        return bannerType;
    }

    public String getBanner() {
        return banner;
    }

    public String getCreateTime() {
        return createTime;
    }

    public int getBannerKey() {
        return bannerKey;
    }

    public String getTitle() {
        return title;
    }
}
