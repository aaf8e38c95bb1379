package com.lormeto.catholichymn.model;

/**
 * One news item: a child of the vaticannews node, mapped by the database through the no-arg
 * constructor and the setters.
 */
public class Blog {

    private String date;
    private String title;
    private String description;
    private String link;
    private String image;

    public Blog() {
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }
}
