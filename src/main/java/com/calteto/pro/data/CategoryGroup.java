/*
 * Pairs a group title with its categories, keeping the very list passed in, so later changes to
 * that list show through getCategories.
 */
package com.calteto.pro.data;

import java.util.List;

/**
 * A named group of categories; not stored.
 */
public class CategoryGroup {

    private String name;
    private List<Category> categories;

    public CategoryGroup(String name, List<Category> categories) {
        this.name = name;
        this.categories = categories;
    }

    public String getName() {
        return name;
    }

    public List<Category> getCategories() {
        return categories;
    }
}
