package com.selnolin.yiteli.util;

import com.selnolin.yiteli.domin.AddressM;

import java.util.Comparator;

/**
 * Orders addresses by their sort letter, alphabetically, with the "#" group (names that do not
 * start with a letter) after all letters.
 */
public class PinyinComparator implements Comparator<AddressM.AddressInfo> {

    @Override
    public int compare(AddressM.AddressInfo o1, AddressM.AddressInfo o2) {
        String l1 = o1.getSortLetters();
        String l2 = o2.getSortLetters();
        // Equal letters tie, two "#" included, so each group sorts as one block.
        if (l1.equals(l2)) {
            return 0;
        }
        // "#" sorts after every letter.
        if (l1.equals("#")) {
            return 1;
        }
        if (l2.equals("#")) {
            return -1;
        }
        // Plain string order, so "B" comes before "a".
        return l1.compareTo(l2);
    }
}
