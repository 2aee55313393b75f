/*
 * Holds a category's id, name and parent id as given; Main2 keys its playlist lookup by getId and
 * searches by getName.
 */
package com.calteto.pro.data;

/**
 * A browsable category; not stored.
 */
public class Category {

    private Long id;
    private String name;
    private Long parentId;

    public Category(Long id, String name, Long parentId) {
        this.id = id;
        this.name = name;
        this.parentId = parentId;
    }

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
