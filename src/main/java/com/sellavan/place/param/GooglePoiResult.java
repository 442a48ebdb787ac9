/*
 * Response carrying one page of places: data lists them and nextPageToken is stored beside it,
 * both set and read through plain accessors.
 */
package com.sellavan.place.param;

import java.util.List;

public class GooglePoiResult extends SimpleResult {
    private List<GooglePoi> data;
    /**
     * Kept with the list so a single result carries both a page and the marker for the one after
     * it; nothing here checks its value.
     */
    private String nextPageToken;

    public void setNextPageToken(String nextPageToken) {
        this.nextPageToken = nextPageToken;
    }

    public void setData(List<GooglePoi> data) {
        this.data = data;
    }

    public String getNextPageToken() {
        return nextPageToken;
    }

    public List<GooglePoi> getData() {
        return data;
    }

    /**
     * One place: location is a single string rather than separate coordinates, placeId is a string
     * identifier, and every field is null until its setter runs.
     */
    public static class GooglePoi {
        private String location;
        private String name;
        private String type;
        private String vicinity;
        private String placeId;

        public void setVicinity(String vicinity) {
            this.vicinity = vicinity;
        }

        public void setLocation(String location) {
            this.location = location;
        }

        public void setType(String type) {
            this.type = type;
        }

        public void setPlaceId(String placeId) {
            this.placeId = placeId;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getVicinity() {
            return vicinity;
        }

        public String getLocation() {
            return location;
        }

        public String getType() {
            return type;
        }

        public String getPlaceId() {
            return placeId;
        }

        public String getName() {
            return name;
        }
    }
}
