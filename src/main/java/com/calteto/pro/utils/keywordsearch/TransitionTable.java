/*
 * Maps a byte to a child node; keys lists the bytes that are set.
 */
package com.calteto.pro.utils.keywordsearch;

interface TransitionTable {
    SearchNode get(byte key);
    void put(byte key, SearchNode node);
    byte[] keys();

}
