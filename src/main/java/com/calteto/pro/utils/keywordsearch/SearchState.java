/*
 * Match result: the node reached, the scanned text, and the resume position just past the match.
 */
package com.calteto.pro.utils.keywordsearch;

public class SearchState {
    SearchState(SearchNode node, byte[] text, int position){
        this.node = node;
        this.text = text;
        this.position = position;
    }
    SearchNode node;
    byte[] text;
    int position;
}
