/*
 * Transition table kept as a singly linked list with new entries pushed at the head, so get walks
 * the list and memory grows only with the keys actually set.
 */
package com.calteto.pro.utils.keywordsearch;

class ListTransitions implements TransitionTable {
    private ListEntry head;

    public ListTransitions(){
        head = null;
    }

    public SearchNode get(byte key){
        for(ListEntry e = head; e != null; e = e.next)
            if(e.key == key)
                return e.node;
        return null;
    }

    public void put(byte key, SearchNode node){
        // Put never replaces: a repeated key adds another entry, get finds that newer one first,
        // and keys then returns both.
        head = new ListEntry(key, node, head);
    }

    public byte[] keys(){
        int count = 0;
        for(ListEntry e= head; e != null; e=e.next)
            count++;

        byte[] retkey = new byte[count];
        int pos = 0;
        // Keys come out newest first.
        for(ListEntry e= head; e != null; e=e.next){
            retkey[pos] = e.key;
            pos++;
        }

        return retkey;
    }

    private static class ListEntry {
        byte key;
        SearchNode node;
        ListEntry next;

        public ListEntry(byte key, SearchNode node, ListEntry next){
            this.key = key;
            this.node = node;
            this.next = next;
        }
    }

}
