package com.melralor.appcore.utils;

/**
 * An item that GroupedListCreator can turn into header rows: a clone carries the header's level.
 */
public interface Groupable extends Cloneable {
    Object clone() throws CloneNotSupportedException;

    void setLevel(int level);

    int getLevel();
}
