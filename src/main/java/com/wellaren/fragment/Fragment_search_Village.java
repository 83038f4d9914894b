/*
 * Keeps the whole search page behaviour with the op value "village".
 */
package com.wellaren.fragment;

/**
 * Search page of villages.
 */
public class Fragment_search_Village extends Fragment_search_All {

    @Override
    String setOPValue() {
        return "village";
    }
}
