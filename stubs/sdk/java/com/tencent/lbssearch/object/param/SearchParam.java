// Stand-in for the Tencent search SDK's SearchParam (not the SDK): a keyword search in a city.
package com.tencent.lbssearch.object.param;

public class SearchParam {
    private final String keyword;
    private final Region region;

    public SearchParam(String keyword, Region region) {
        this.keyword = keyword;
        this.region = region;
    }

    public String getKeyword() {
        return keyword;
    }

    public Region getRegion() {
        return region;
    }

    public static class Region {
        private final String city;
        private boolean autoExtend = true;

        public Region(String city) {
            this.city = city;
        }

        public Region autoExtend(boolean autoExtend) {
            this.autoExtend = autoExtend;
            return this;
        }

        public String getCity() {
            return city;
        }
    }
}
