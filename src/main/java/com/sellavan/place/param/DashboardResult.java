/*
 * Response for a dashboard screen: data wraps a dashboardInfo entity holding counts and place-name
 * lists, so values are reached through getData().getDashboardInfo(), with setters and getters at
 * each level.
 */
package com.sellavan.place.param;

import java.util.List;

public class DashboardResult extends SimpleResult {
  private DataEntity data;

  public void setData(DataEntity data) {
    this.data = data;
  }

  public DataEntity getData() {
    return data;
  }

  /**
   * Static nested, so it can be created without a DashboardResult instance; dashboardInfo stays
   * null until set, so either step of the chain may return null.
   */
  public static class DataEntity {
    private DashboardInfoEntity dashboardInfo;

    public void setDashboardInfo(DashboardInfoEntity dashboardInfo) {
      this.dashboardInfo = dashboardInfo;
    }

    public DashboardInfoEntity getDashboardInfo() {
      return dashboardInfo;
    }

    /**
     * Distance and both numbers are strings, not numeric types, so callers parse them before any
     * arithmetic; each list is null until its setter runs.
     */
    public static class DashboardInfoEntity {
      private String distance;
      private String poiNumber;
      private String postNumber;
      private List<String> cityList;
      /**
       * Held apart from provinceList; nothing here ties the two lists together or checks that
       * their lengths match.
       */
      private List<String> provinceShortList;
      private List<String> countryList;
      private List<String> provinceList;

      public void setDistance(String distance) {
        this.distance = distance;
      }

      public void setPoiNumber(String poiNumber) {
        this.poiNumber = poiNumber;
      }

      public void setPostNumber(String postNumber) {
        this.postNumber = postNumber;
      }

      public void setCityList(List<String> cityList) {
        this.cityList = cityList;
      }

      public void setProvinceShortList(List<String> provinceShortList) {
        this.provinceShortList = provinceShortList;
      }

      public void setCountryList(List<String> countryList) {
        this.countryList = countryList;
      }

      public void setProvinceList(List<String> provinceList) {
        this.provinceList = provinceList;
      }

      public String getDistance() {
        return distance;
      }

      public String getPoiNumber() {
        return poiNumber;
      }

      public String getPostNumber() {
        return postNumber;
      }

      public List<String> getCityList() {
        return cityList;
      }

      public List<String> getProvinceShortList() {
        return provinceShortList;
      }

      public List<String> getCountryList() {
        return countryList;
      }

      public List<String> getProvinceList() {
        return provinceList;
      }
    }
  }
}
