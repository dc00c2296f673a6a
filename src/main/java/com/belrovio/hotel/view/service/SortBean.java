/*
 * Mirrors the catalogue JSON. There are no setters or constructors, so the fields are filled only
 * by reflective parsing and their names must match the JSON keys. An absent key leaves its field
 * null, and so does an absent list.
 */
package com.belrovio.hotel.view.service;

import java.util.ArrayList;
import java.util.List;

/**
 * The "more services" catalogue, parsed by Gson from
 * {"sortList":[{"name":..,"detailList":[{"name":..,"imgSrc":..,"countable":"0|1"}]}]}.
 */
public class SortBean {
    private ArrayList<Sort> sortList;

    public ArrayList<Sort> getSortList() {
        return sortList;
    }

    public static class Sort {
        private String name;
        private List<Detail> detailList;

        public String getName() {
            return name;
        }

        public List<Detail> getDetailList() {
            return detailList;
        }

        public static class Detail {
            private String name;
            private String imgSrc;
            // "1" 可计数（可选数量），否则 "0"
            private String countable;

            public String getName() {
                return name;
            }

            public String getImgSrc() {
                return imgSrc;
            }

            public String getCountable() {
                return countable;
            }
        }
    }
}
