/*
 * Serializable bean for one social-link row that is also Groupable. It keeps the web url, an app
 * url and the app's package name side by side as text, and level gives the row kind.
 */
package com.melralor.au.torrens.social.model;

import com.melralor.appcore.utils.Groupable;
import java.io.Serializable;

/**
 * A social-network link, or a college header row (level 0 header, 1 link).
 */
public class SocialVO implements Serializable, Groupable {
    private static final long serialVersionUID = 1L;
    private String icon;
    private String name;
    private String college;
    private String url;
    private String appUrl;
    private String packageNameApp;
    /**
     * Defaults to 0, the header level, until setLevel is called.
     */
    private int level;

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCollege() {
        return college;
    }

    public void setCollege(String college) {
        this.college = college;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getAppUrl() {
        return appUrl;
    }

    public void setAppUrl(String appUrl) {
        this.appUrl = appUrl;
    }

    public String getPackageNameApp() {
        return packageNameApp;
    }

    public void setPackageNameApp(String packageNameApp) {
        this.packageNameApp = packageNameApp;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
