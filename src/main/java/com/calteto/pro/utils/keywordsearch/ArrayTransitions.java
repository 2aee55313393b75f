/*
 * Fixed 256-slot transition table indexed by unsigned byte value, so get and put take constant
 * time and an unset key reads as null.
 */
package com.calteto.pro.utils.keywordsearch;

class ArrayTransitions implements TransitionTable {
    private SearchNode[] table;

    public ArrayTransitions(){
        table = new SearchNode[256];
        for(int i=0; i<table.length; i++){
            table[i] = null;
        }
    }

    public SearchNode get(byte key){
        // The mask maps negative bytes to slots 128 to 255, for example -1 to 255.
        return table[key & 0xFF];
    }

    public void put(byte key, SearchNode node){
        table[key & 0xFF] = node;
    }

    /**
     * Counts first to size the array, then lists the keys in ascending unsigned order.
     */
    public byte[] keys(){
        int count = 0;
        for(int i=0; i<table.length; i++)
            if(table[i] != null)
                count++;

        byte[] keys = new byte[count];
        int pos = 0;
        for(int i=0; i<table.length; i++)
            if(table[i] != null){
                keys[pos] = (byte)i;
                pos++;
            }

        return keys;
    }
}
