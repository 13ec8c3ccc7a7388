/*
 * A plain Serializable pair: a subject file's display name and its URL.
 */
package com.melralor.au.torrens.file.model;

import java.io.Serializable;

/**
 * A file of a subject.
 */
public class FileVO implements Serializable {
    private static final long serialVersionUID = 1L;
    private String name;
    /**
     * The URL is stored as given; nothing here checks or resolves it.
     */
    private String url;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
