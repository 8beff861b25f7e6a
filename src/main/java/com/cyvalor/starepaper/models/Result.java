/*
 * Copies the id and name from a search ResultItem into a pair that has no setters and is read
 * through getters.
 */
package com.cyvalor.starepaper.models;

import com.cyvalor.starepaper.models.search.ResultItem;

public class Result {

    private String name;
    private String id;

    /**
     * A null resultItem throws NullPointerException here.
     */
    public Result(ResultItem resultItem) {
        this.id = resultItem.getId();
        this.name = resultItem.getName();
    }

    public String getName() {
        return name;
    }

    public String getId() {
        return id;
    }

}
