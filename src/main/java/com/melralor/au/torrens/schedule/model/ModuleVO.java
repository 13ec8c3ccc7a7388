/*
 * Plain serializable bean holding a time-slot row's cell id and display name, both null until set.
 */
package com.melralor.au.torrens.schedule.model;

import java.io.Serializable;

/**
 * A time-slot row of the timetable grid.
 */
public class ModuleVO implements Serializable {
    private static final long serialVersionUID = 1L;
    private String cellId;
    private String name;

    public String getCellId() {
        return cellId;
    }

    public void setCellId(String cellId) {
        this.cellId = cellId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
