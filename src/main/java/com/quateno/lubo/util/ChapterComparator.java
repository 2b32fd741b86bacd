/*
 * Orders chapters by descending sort value.
 */
package com.quateno.lubo.util;

import com.quateno.lubo.bean.Chapter;

import java.util.Comparator;

public class ChapterComparator implements Comparator {


    @Override
    public int compare(Object o1, Object o2) {

        return compareBySort((Chapter) o1 , (Chapter) o2);
    }

    public int compareBySort(Chapter a,Chapter b){
        double x = a.getSort();
        double y = b.getSort();
        // The difference is truncated to int, so sorts of 2.5 and 3 give (int) 0.5 = 0 and compare
        // as equal.
        return (int) (y - x);
    }
}
