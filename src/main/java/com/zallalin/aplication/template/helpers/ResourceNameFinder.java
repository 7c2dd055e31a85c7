/*
 * Finds drawable resource names by reflecting over the public fields of R.drawable and matching
 * them by prefix.
 */
package com.zallalin.aplication.template.helpers;

import com.Hit.Me.R;

import java.lang.reflect.Field;
import java.util.ArrayList;

/**
 * Looks up asset field names by prefix
 */
public class ResourceNameFinder {

    public static int countNumberedFields(String prefix) {
        int resCount = 0;
        for (Field f :  R.drawable.class.getFields()) {
            // A name counts only if the character right after the prefix is a digit: prefix bg_
            // counts bg_1 but not bg_a.
            if (f.getName().startsWith(prefix) && Character.isDigit(f.getName().charAt(prefix.length())))
                resCount++;
        }
        return resCount;
    }

    public static ArrayList<String> getFieldNamesWithPrefix(String prefix) {
        ArrayList<String> fieldNames = new ArrayList<>();
        for (Field f : R.drawable.class.getFields()) {
            if (f.getName().startsWith(prefix))
                fieldNames.add(f.getName());
        }
        return fieldNames;
    }

}
