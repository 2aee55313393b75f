package com.calteto.pro.utils.keywordsearch;

import java.util.Iterator;

/**
 * Aho–Corasick matcher over bytes. Add every keyword, call prepare() once, then search. Adding
 * after prepare, or searching before it, throws IllegalStateException.
 */
public class KeywordSearcher {
    /**
     * Constructs an empty keyword searcher. Keywords can be
     * added using {@link #addKeyword(byte[], Object)}. Once all
     * desired keywords have been added, this object should be prepared
     * using {@link #prepare()}.
     */
    public KeywordSearcher() {
        root = new SearchNode(0);
        prepared = false;
    }

    /**
     * Adds a keyword to the keyword searcher. After all keywords have
     * been added, call {@link #prepare()}.
     *
     * @param keyword keyword (encoded as ASCII) to add.
     * @param data data associated with the keywords, this data is output
     * if a matching keyword is found by {@link #search(byte[])}.
     */
    public void addKeyword(byte[] keyword, Object data){
        if(prepared)
            throw new IllegalStateException("can't add keywords after prepare() is called");
        SearchNode node = root.walkOrCreate(keyword);
        node.addOutput(data);
    }

    /**
     * Prepares the keywordsearcher. This method must be called after
     * adding all patterns to the keywordsearcher but before {@link #search(byte[])}
     * method is called.
     */
    public void prepare(){
        buildFailLinks();
        prepared = true;
    }

    /**
     * Searches the specified string for any keywords.
     *
     * @param s String to search, all characters must
     * be ASCII encoded (in other words, characters 0-255).
     * @return an iterator of matches. The iterator returns
     * SearchState objects.
     */
    public Iterator search(byte[] s){
        return new SearchIterator(this, startSearch(s));
    }


    private SearchNode root;
    private boolean prepared;

    /**
     * Breadth-first order guarantees that every shallower node already has its fail link when a
     * deeper node follows that chain.
     */
    private void buildFailLinks(){
        NodeQueue queue = new NodeQueue();

        // level one, direct children of root
        for(int i=0; i<256; i++)
            if(root.getChild((byte)i) != null){
                root.getChild((byte)i).setFailLink(root);
                queue.add(root.getChild((byte)i));
            }

        // Must run after the level-one loop, which would otherwise queue root's self-loops as
        // children. It must also run before the loop below, so every fail-link walk ends at root,
        // which now has a child for every byte.
        fillRootTransitions();

        while(!queue.isEmpty()){
            SearchNode node = queue.next();

            byte[] keys = node.childKeys();
            for(int i=0; i<keys.length; i++){
                byte key = keys[i];
                SearchNode child = node.getChild(key);
                queue.add(child);
                SearchNode searchFailNode = node.getFailLink();
                while(searchFailNode.getChild(key) == null)
                    searchFailNode = searchFailNode.getFailLink();
                child.setFailLink(searchFailNode.getChild(key));
                // Inherits the fail target's keywords, so a node for "she" also reports "he".
                child.getOutputs().addAll(searchFailNode.getChild(key).getOutputs());
            }
        }
    }

    private void fillRootTransitions(){
        for(int i=0; i<256; i++)
            if(root.getChild((byte)i) == null)
                root.setChild((byte)i, root);
    }

    /**
     * Starts a search over the given bytes and returns the state
     * of the first match, or null if there is none.
     */
    SearchState startSearch(byte[] s){

        if (!prepared)
            throw new IllegalStateException("can't start search until prepare()");

        SearchState state = new SearchState(root, s, 0);
        return findNextMatch(state);
    }

    /**
     * Resumes from the node and position of the previous state. The returned position is one past
     * the byte that completed a match: "abc" in "xabc" gives 4. Returns null when the text ends
     * without a match.
     */
    SearchState findNextMatch(SearchState state){
        byte[] s = state.text;
        SearchNode node = state.node;

        // nonrecursive version
        for(int i=state.position; i<s.length; i++)
        {
            byte key = s[i];
            // traverse failure links until fitting node found
            while(node.getChild(key) == null)
                node = node.getFailLink();

            node = node.getChild(key);

            // One state is returned per end position, even when several keywords end there; all of
            // them are in the node's outputs.
            if (node.getOutputs().size() > 0){
                return new SearchState(node, s, i+1);
            }
        }
        return null;
    }
}
