/*
 * Names symptom codes 0 to 7, and converts a list of codes to a bitmask in which code n sets bit
 * n-1, and back again.
 */
package com.samsung.heartwiseVcr.data.model.exercise;

import java.util.ArrayList;
import java.util.List;

public enum Symptom {

    NONE(0),
    CHEST_PAIN(1),
    UNUSUAL_BREATHING(2),
    DIZZINESS(3),
    LEG_CRAMPS(4),
    NAUSEA(5),
    IRREGULAR_HEARTBEATS(6),
    UNUSUAL_FATIGUE(7);

    private final int mSymptom;

    Symptom(int symptom) {
        mSymptom = symptom;
    }

    public int getValue() {
        return mSymptom;
    }

    /**
     * NONE is skipped, so [0] gives 0 and [1,3] gives 1|4 = 5. A repeated code sets its bit only
     * once, and a null element throws on unboxing.
     */
    public static int toBitmask(List<Integer> symptoms) {
        int bitmask = 0;
        for (Integer symptom : symptoms) {
            if (symptom == NONE.getValue()) {
                continue;
            }
            bitmask |= (1 << (symptom - 1));
        }
        return bitmask;
    }

    /**
     * Zero returns [0] for NONE. Otherwise each set bit i adds code i+1, checking one bit per enum
     * constant, so 5 returns [1,3].
     */
    public static List<Integer> fromBitmask(int bitmask) {
        List<Integer> symptoms = new ArrayList<>();
        if (bitmask == 0) {
            symptoms.add(NONE.getValue());
        } else {
            Symptom[] symptomArr = Symptom.values();
            for (int i = 0; i < symptomArr.length; i++) {
                boolean isSet = (bitmask & (1 << i)) != 0;
                if (isSet) {
                    symptoms.add(i + 1);
                }
            }
        }
        return symptoms;
    }
}
