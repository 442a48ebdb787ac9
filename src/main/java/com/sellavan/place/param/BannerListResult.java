/*
 * Reply whose data object carries the banner list; getData and getBannerList return the stored
 * fields as they are, possibly null.
 */
package com.sellavan.place.param;

import com.sellavan.place.entity.Banner;

import java.util.List;

/**
 * The banners of the discover page.
 */
public class BannerListResult extends SimpleResult {
    private DataEntity data;

    public DataEntity getData() {
        return data;
    }

    public class DataEntity {
        private List<Banner> bannerList;

        public List<Banner> getBannerList() {
            return bannerList;
        }
    }
}
