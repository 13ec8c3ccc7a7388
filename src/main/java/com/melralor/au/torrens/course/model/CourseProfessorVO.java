/*
 * A plain Serializable record of one lecturer: name, email, type and userIdBB. Each is text, set
 * and returned as given, with no checks.
 */
package com.melralor.au.torrens.course.model;

import java.io.Serializable;

/**
 * A lecturer of a subject.
 */
public class CourseProfessorVO implements Serializable {
    /**
     * A fixed version id keeps earlier serialized copies readable across compatible changes.
     */
    private static final long serialVersionUID = 1L;
    private String name;
    private String email;
    private String type;
    private String userIdBB;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUserIdBB() {
        return userIdBB;
    }

    public void setUserIdBB(String userIdBB) {
        this.userIdBB = userIdBB;
    }
}
