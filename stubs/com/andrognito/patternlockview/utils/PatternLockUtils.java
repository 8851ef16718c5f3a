/* Replacement for the pattern lock view library (not served): a 3x3 grid that records the dots a finger passes over. */
package com.andrognito.patternlockview.utils;

import com.andrognito.patternlockview.PatternLockView;

import java.util.List;

public final class PatternLockUtils {
    private PatternLockUtils() {}

    /** The dots' ids in the order drawn, e.g. "0125" for the top row and then the right dot of the middle row. */
    public static String patternToString(PatternLockView view, List<PatternLockView.Dot> pattern) {
        StringBuilder key = new StringBuilder();
        for (PatternLockView.Dot dot : pattern) key.append(dot.getId());
        return key.toString();
    }
}
