/*
 * Response for an update check whose data payload carries a url, a new version string and a
 * description, each set and read through plain accessors.
 */
package com.sellavan.place.param;

/**
 * 检测升级结果
 */
public class CheckUpdateResult extends SimpleResult {
    private DataEntity data;

    public void setData(DataEntity data) {
        this.data = data;
    }

    public DataEntity getData() {
        return data;
    }

    /**
     * Static nested, so it can be built without a CheckUpdateResult instance; every field is null
     * until its setter runs.
     */
    public static class DataEntity {
        private String url;
        private String newversion;
        private String desc;

        public void setUrl(String url) {
            this.url = url;
        }

        public void setNewversion(String newversion) {
            this.newversion = newversion;
        }

        public void setDesc(String desc) {
            this.desc = desc;
        }

        public String getUrl() {
            return url;
        }

        public String getNewversion() {
            return newversion;
        }

        public String getDesc() {
            return desc;
        }
    }
}
