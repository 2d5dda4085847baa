/*
 * Holds a quiz payload's display data as plain strings, with Spanish variants of the title and tag
 * line stored beside the default ones. Every accessor is a plain get/set pair except the image
 * getter, which expands a bare image identifier into a full URL on the binaries endpoint.
 */
package com.alviria.topfanz.engage.quiz;

import com.alviria.topfanz.C;

public class Payload {

    private String title;
    private String title_es;
    private String tag_line;
    private String tag_line_es;
    private String price;
    private String image_list;
    private String credits_factor;



    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle_es() {
        return title_es;
    }

    public void setTitle_es(String title_es) {
        this.title_es = title_es;
    }

    public String getTag_line() {
        return tag_line;
    }

    public void setTag_line(String tag_line) {
        this.tag_line = tag_line;
    }

    public String getTag_line_es() {
        return tag_line_es;
    }

    public void setTag_line_es(String tag_line_es) {
        this.tag_line_es = tag_line_es;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getImage_list() {
        // Null and values that start with "http" pass through unchanged. Anything else, for
        // example "abc.png", becomes C.ALVIRIA_BINARIES_ENDPOINT +
        // "/api/v1/binaries/images/abc.png". The field keeps the raw value and the prefix is added
        // on each read.
        return image_list != null && !image_list.startsWith("http") ? C.ALVIRIA_BINARIES_ENDPOINT + "/api/v1/binaries/images/" + image_list : image_list;
    }

    public void setImage_list(String image_list) {
        this.image_list = image_list;
    }

    public String getCredits_factor() {
        return credits_factor;
    }

    public void setCredits_factor(String credits_factor) {
        this.credits_factor = credits_factor;
    }

}
