/*
 * Gives each controller subclass a lazily opened private SharedPreferences file whose name is the
 * value returned by getControllerName.
 */
package com.Valrerel.Carry_O.controller;

import android.app.Activity;
import android.content.SharedPreferences;

import com.Valrerel.Carry_O.Expand.ApplicationEx;

/**
 * 作为综合应用的各种Controller
 * */
public abstract class BaseController {

    private String className = getClass().getName();

    private SharedPreferences preferences;

    /**
     * Opened on first use, so getControllerName must return the same value for the life of the
     * object, and subclasses must not rely on it during field initialisation order.
     */
    public SharedPreferences getPreferences() {
        if (preferences == null) {
            preferences = ApplicationEx.getAppContext().getSharedPreferences(getControllerName(), Activity.MODE_PRIVATE);
        }
        return preferences;
    }

    /**
     * 作为SharedPreference的命名空间
     * */
    public abstract String getControllerName();
}
