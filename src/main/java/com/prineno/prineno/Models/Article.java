/*
 * Holds one article: id, title, body, like and comment counts, and two cover images.
 * setArticleType marks it as CARD_ARTICLE through the inherited setModelType.
 */
package com.prineno.prineno.Models;

import com.prineno.prineno.Utilities.Constants;

/**
 * Filled by Gson from the articles feed, so the field names are the JSON keys.
 */
public class Article extends UniversalModel {

    private String _id;
    private String title;
    private String body;
    /**
     * Counts stay strings as received and must be parsed before any arithmetic. Only the two
     * counts have setters.
     */
    private String numberOfLikes;
    private String numberOfComments;
    private Trip.Cover coverMobile;
    private Trip.Cover coverMini;

    public String get_id() {
        return _id;
    }

    public String getTitle() {
        return title;
    }

    public String getBody() {
        return body;
    }

    public String getNumberOfLikes() {
        return numberOfLikes;
    }

    public void setNumberOfLikes(String numberOfLikes) {
        this.numberOfLikes = numberOfLikes;
    }

    public String getNumberOfComments() {
        return numberOfComments;
    }

    public void setNumberOfComments(String numberOfComments) {
        this.numberOfComments = numberOfComments;
    }

    public Trip.Cover getCoverMobile() {
        return coverMobile;
    }

    public Trip.Cover getCoverMini() {
        return coverMini;
    }

    public void setArticleType() {
        setModelType(Constants.CARD_ARTICLE);
    }
}
