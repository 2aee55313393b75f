/*
 * One state of the keyword trie, with a depth, a transition table to its children, a fail link and
 * a set of outputs. KeywordSearcher builds the trie through walkOrCreate, then sets the fail links
 * and merges outputs along them before any search.
 */
package com.calteto.pro.utils.keywordsearch;

import java.util.HashSet;
import java.util.Set;

class  SearchNode {
    public SearchNode(int depth){
        this.depth = depth;

        // Nodes up to depth 3 get a 256-slot array for direct lookup; deeper nodes use a list that
        // grows with their children.
        if(depth > 3){
            this.transitions = new ListTransitions();
        }else{
            this.transitions = new ArrayTransitions();
        }

        this.failLink = null;
        // Outputs are a HashSet, so adding an equal data object twice keeps one copy.
        this.outputs = new HashSet();
    }

    public SearchNode getOrCreateChild(byte transition){
        SearchNode node;
        if(transitions.get(transition) != null){
            node = transitions.get(transition);
        } else {
            node = new SearchNode(depth+1);
            transitions.put(transition, node);
        }

        return node;
    }

    /**
     * Follows the bytes from this node, creating any missing child, and returns the node for the
     * last byte; an empty array returns this node.
     */
    public SearchNode walkOrCreate(byte[] s){
        SearchNode node = this;
        for(int pos = 0; pos < s.length; pos++){
            if(node.transitions.get(s[pos]) != null){
                node = node.transitions.get(s[pos]);
            } else {
                node = node.getOrCreateChild(s[pos]);
            }
        }
        return node;
    }

    public SearchNode getChild(byte transition){
        return transitions.get(transition);
    }

    public void setChild(byte transition, SearchNode node){
        transitions.put(transition, node);
    }

    public byte[] childKeys(){
        return transitions.keys();
    }

    public SearchNode getFailLink(){
        return failLink;
    }

    public void setFailLink(SearchNode node){
        failLink = node;
    }

    public void addOutput(Object o){
        outputs.add(o);
    }

    public Set getOutputs(){
        return outputs;
    }

    private int depth;
    private TransitionTable transitions;
    private SearchNode failLink;
    private Set outputs;

}
