/*
 * Keeps the whole search page behaviour with the op value "subway".
 */
package com.wellaren.fragment;

/**
 * Search page of subway stations.
 */
public class Fragment_search_Metro extends Fragment_search_All {

    @Override
    String setOPValue() {
        return "subway";
    }
}
