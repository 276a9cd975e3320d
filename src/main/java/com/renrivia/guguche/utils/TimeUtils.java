package com.renrivia.guguche.utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TimeUtils {

    /**
     * Orders year keys (such as "2016") newest first. Keys are compared as strings, which for
     * four-digit years is the numeric order. Returns a new list.
     */
    public static List<String> orderInTime(List<String> years) {
        List<String> ordered = new ArrayList<>(years);
        Collections.sort(ordered, Collections.<String>reverseOrder());
        return ordered;
    }
}
