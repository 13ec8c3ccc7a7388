/*
 * Groups contacts of one kind: the header's type and cell id plus the ItemsVO entries listed under
 * it.
 */
package com.melralor.au.torrens.contactus.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A group of contacts.
 */
public class HeaderVO implements Serializable {
    private static final long serialVersionUID = 1L;
    private String type;
    private String cellId;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getCellId() {
        return cellId;
    }

    public void setCellId(String cellId) {
        this.cellId = cellId;
    }

    /**
     * Starts as an empty list, so the getter returns a list until setItemsVOList replaces it. The
     * getter hands out this same list, so items added by a caller land in the header.
     */
    private List<ItemsVO> itemsVOList = new ArrayList<>();

    public List<ItemsVO> getItemsVOList() {
        return itemsVOList;
    }

    public void setItemsVOList(List<ItemsVO> itemsVOList) {
        this.itemsVOList = itemsVOList;
    }
}
