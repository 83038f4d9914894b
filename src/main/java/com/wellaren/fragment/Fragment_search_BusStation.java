/*
 * Keeps the whole search page behaviour with the op value "station".
 */
package com.wellaren.fragment;

/**
 * Search page of bus stations.
 */
public class Fragment_search_BusStation extends Fragment_search_All {

    @Override
    String setOPValue() {
        return "station";
    }
}
