package com.melralor.appcore.utils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class GroupedListCreator {

    /**
     * Flattens originalList into a display list where header clones precede items. Each method
     * name is one grouping level, 0 for the first. Only consecutive items with equal keys share a
     * header, so the input should already be sorted by those keys. Empty methodNames yields a
     * plain copy of the items.
     */
    public static <T extends Groupable> List<T> getGroupedList(List<T> originalList, String[] methodNames) {
        List<T> groupedListCourses = new ArrayList<>();

        if (originalList.size() == 0 || originalList.isEmpty()) {
            return new ArrayList<>();
        }

        // declaring the keys list
        List<String> headingKeysList = new ArrayList<>();

        // declaring the list of objects type dynamic
        List<Object> objectsList = new ArrayList<>();
        // adding the first item of the list as a header for every level
        int level = 0;
        // Seeds one header per level from the first item only (see the break), so the first item
        // never triggers headers in the main loop.
        for (String item : methodNames) {
            for (T object : originalList) {
                String name = getMethodResult(object, item);
                headingKeysList.add(name);
                Object clone = null;
                try {
                    clone = object.clone();
                    ((Groupable) clone).setLevel(level);
                } catch (CloneNotSupportedException e) {
                    e.printStackTrace();
                }
                objectsList.add(clone);
                level++;
                break;
            }
        }
        // iterating the original list
        for (T object : originalList) {
            // iterating one by one for every heading.
            for (int i = 0; i < methodNames.length; i++) {
                String name = getMethodResult(object, methodNames[i]);
                // checking whether it is the duplicate.
                if (!headingKeysList.get(i).equalsIgnoreCase(name)) {
                    // Once a level changes, every deeper level restarts too, so headers are
                    // emitted from level i down. Example: with {"getYear","getTerm"}, items
                    // A(2020,Fall) and B(2020,Spring) give A@0, A@1, A, B@1, B.
                    for (int j = i; j < methodNames.length; j++) {
                        Object obj = null;
                        try {
                            obj = object.clone();
                            ((Groupable) obj).setLevel(j);
                        } catch (CloneNotSupportedException e) {
                            e.printStackTrace();
                        }
                        // if it is unique, then adding it to the list as a header at particular level.
                        objectsList.add(obj);
                        // Updating the deeper keys here stops the outer i loop from emitting them
                        // again for this item.
                        headingKeysList.set(j, getMethodResult(object, methodNames[j]));
                    }
                }
            }
            // The item itself is added uncloned and keeps whatever level it already had.
            objectsList.add(object);
        }
        // finally we have clones of child object with their levels, and headers with their levels, all are having the appropriate space.
        for (Object groupableObject : objectsList) {
            // we are adding everything in one list.
            groupedListCourses.add((T) groupableObject);
        }

        return groupedListCourses;

    }

    /**
     * Calls a public no-argument getter by name and casts its result to String. Any failure
     * (missing method, non-String result) yields "".
     */
    private static <T> String getMethodResult(T object, String methodName) {
        String result = "";
        try {
            Method method = object.getClass().getMethod(methodName);
            Object o = (Object) method.invoke(object);
            result = (String) o;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

}
