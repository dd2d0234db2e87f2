package com.elretra.manager.parentmodule.response;

/**
 * The page address of an event-6 app, asked of the server first.
 */
public class HomeThreeModel {
    private String url;

    public String getUrl() {
        return url;
    }
}
