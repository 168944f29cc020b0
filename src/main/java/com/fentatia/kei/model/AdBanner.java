/*
 * Plain holder of a banner's title, URL and description strings. Each field is null until its
 * setter runs, and nothing checks the values.
 */
package com.fentatia.kei.model;

public class AdBanner {
    private String title, url, description;

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

}
