/*
 * Builds the user, game and configuration DAOs once and hands out these same instances through its
 * getters.
 */
package com.torlevel.assistant.dao;

import android.content.Context;

/**
 * 统一管理各个 DAO，整个应用共用一份（App.daoManager）
 */
public class DaoManager {
    private UserDao userDao;
    private GameDao gameDao;
    private ConfigurationsDao configurationsDao;

    public DaoManager(Context context) {
        // The DAOs get the application context, so they hold no activity, however long this
        // manager lives.
        Context appContext = context.getApplicationContext();
        userDao = new UserDao(appContext);
        gameDao = new GameDao(appContext);
        configurationsDao = new ConfigurationsDao(appContext);
    }

    public UserDao getUserDao() {
        return userDao;
    }

    public GameDao getGameDao() {
        return gameDao;
    }

    public ConfigurationsDao getConfigurationsDao() {
        return configurationsDao;
    }
}
