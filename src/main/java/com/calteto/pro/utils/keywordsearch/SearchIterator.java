/*
 * Keeps the next match ready: hasNext checks it, and next returns it after finding the following
 * match from that match's node and position.
 */
package com.calteto.pro.utils.keywordsearch;

import java.util.Iterator;
import java.util.NoSuchElementException;

class SearchIterator implements Iterator {

    SearchIterator(KeywordSearcher searcher, SearchState nextState){
        this.searcher = searcher;
        this.nextState = nextState;
    }

    public boolean hasNext(){
        return nextState != null;
    }

    public Object next(){
        if(!hasNext()) throw new NoSuchElementException();
        SearchState ret = nextState;
        nextState = searcher.findNextMatch(nextState);
        return ret;
    }

    public void remove(){
        // Matches cannot be removed.
        throw new UnsupportedOperationException();
    }

    private KeywordSearcher searcher;
    private SearchState nextState;



}
