package com.melbera.college.storymaker.model;

/**
 * One template category of the story server: its id and its name.
 */
public class CategoryListModel {
    private int id;
    private String category_name;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getCategory_name() {
        return category_name;
    }

    public void setCategory_name(String category_name) {
        this.category_name = category_name;
    }
}
