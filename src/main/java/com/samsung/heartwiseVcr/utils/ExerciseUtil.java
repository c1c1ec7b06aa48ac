package com.samsung.heartwiseVcr.utils;

import com.samsung.heartwiseVcr.data.model.exercise.Symptom;

import java.util.List;

public class ExerciseUtil {
    /*
    If exercise type is 'walking', value for exercise type code is '1001'.
    If exercise type is 'jogging', value for exercise type code is '1002'.
    If exercise type is 'cycling', value for exercise type code is '11007'
    */

    public static int getActivityTypeFromName(String activityTypeName) {
        // Matching ignores case. A null or unknown name returns -1.
        if ("WALKING".equalsIgnoreCase(activityTypeName)) {
            return 1001;
        } else if ("JOGGING".equalsIgnoreCase(activityTypeName)) {
            return 1002;
        } else if ("CYCLING".equalsIgnoreCase(activityTypeName)) {
            return 11007;
        } else if ("TREADMILL".equalsIgnoreCase(activityTypeName)) {
            return 15005;
        } else if ("6MWT".equalsIgnoreCase(activityTypeName)) {
            return 600001;
        } else if ("OTHERS".equalsIgnoreCase(activityTypeName)) {
            // "OTHERS" maps to 0, which is separate from -1 for names that are not recognised.
            return 0;
        }
        return -1;
    }

    public static int getSymptomBitmaskFromIntegerList(List<Integer> symptomIntegerList) {
        return Symptom.toBitmask(symptomIntegerList);
    }

    /**
     * This is not an exact inverse of getActivityTypeFromName. 0, -1 and any unlisted code all
     * come back as "OTHERS".
     */
    public static String getActivityTypeName(int activityCode) {
        if (activityCode == 1001) {
            return "WALKING";
        }

        if (activityCode == 1002) {
            return "JOGGING";
        }

        if (activityCode == 11007) {
            return "CYCLING";
        }

        if (activityCode == 15005) {
            return "TREADMILL";
        }

        if (activityCode == 600001) {
            return "6MWT";
        }

        return "OTHERS";
    }
}
