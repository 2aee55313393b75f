/*
 * First-in first-out queue of nodes built from two lists: add appends to pending, and when ready
 * is empty, next refills it with pending reversed and then takes from ready's end.
 */
package com.calteto.pro.utils.keywordsearch;

import java.util.ArrayList;

class NodeQueue {
    public NodeQueue(){
        ready = new ArrayList();
        pending = new ArrayList();
    }

    public void add(SearchNode node){
        pending.add(node);
    }

    public boolean isEmpty(){
        return ready.isEmpty() && pending.isEmpty();
    }

    /**
     * Adding A, B, C makes ready hold C, B, A, so next returns A and then B; an empty queue
     * throws.
     */
    public SearchNode next(){
        if(isEmpty()) throw new IllegalStateException();
        if(ready.isEmpty()){
            // make ready list reverse of pending
            for(int i=pending.size()-1; i>=0; i--){
                ready.add(pending.remove(i));
            }

            assert pending.isEmpty();
            assert !ready.isEmpty();
        }

        // take last element from ready
        return (SearchNode)ready.remove(ready.size()-1);
    }

    ArrayList ready, pending;

}
