/*
 * Groups the three home-page answers into one Serializable object, so the whole page can be stored
 * and restored as a unit. Each part is set once in the constructor, and any part is null if the
 * caller passed null.
 */
package com.elretra.manager.commonmodule.response;

import java.io.Serializable;

/**
 * The whole home page: adverts, app groups and notices, cached per child.
 */
public class HomePageModel implements Serializable {
    private HomePageAdvertModel homePageAdvertModel;
    private HomePageAppModel homePageAppModel;
    private HomePageMesModel homePageMesModel;

    public HomePageModel(HomePageAdvertModel homePageAdvertModel, HomePageAppModel homePageAppModel, HomePageMesModel homePageMesModel) {
        this.homePageAdvertModel = homePageAdvertModel;
        this.homePageAppModel = homePageAppModel;
        this.homePageMesModel = homePageMesModel;
    }

    public HomePageAdvertModel getHomePageAdvertModel() {
        return homePageAdvertModel;
    }

    public HomePageAppModel getHomePageAppModel() {
        return homePageAppModel;
    }

    public HomePageMesModel getHomePageMesModel() {
        return homePageMesModel;
    }
}
