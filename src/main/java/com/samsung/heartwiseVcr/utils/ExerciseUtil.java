/*
 * Converts between exercise activity names and the numeric codes held by ActivityType, and turns a
 * symptom list into a bitmask through Symptom. The name lookup ignores case and returns -1 for a
 * name it does not know. The code lookup falls back to "OTHERS" for any unmatched code.
 */
package com.samsung.heartwiseVcr.utils;

import com.samsung.heartwiseVcr.data.model.exercise.ActivityType;
import com.samsung.heartwiseVcr.data.model.exercise.Symptom;

import java.util.List;

public class ExerciseUtil {
    /*
    If exercise type is 'walking', value for exercise type code is '1001'.
    If exercise type is 'jogging', value for exercise type code is '1002'.
    If exercise type is 'cycling', value for exercise type code is '11007'
    */

    public static int getActivityTypeFromName(String activityTypeName) {
        // The literal is the receiver of equalsIgnoreCase, so a null name matches nothing and
        // falls through to -1.
        if ("WALKING".equalsIgnoreCase(activityTypeName)) {
            return ActivityType.WALKING.getActivityType();
        } else if ("JOGGING".equalsIgnoreCase(activityTypeName)) {
            return ActivityType.JOGGING.getActivityType();
        } else if ("CYCLING".equalsIgnoreCase(activityTypeName)) {
            return ActivityType.CYCLING.getActivityType();
        } else if ("TREADMILL".equalsIgnoreCase(activityTypeName)) {
            return ActivityType.TREADMILL.getActivityType();
        } else if ("6MWT".equalsIgnoreCase(activityTypeName)) {
            return ActivityType.WALK_TEST_FOR_6_MINS.getActivityType();
        } else if ("OTHERS".equalsIgnoreCase(activityTypeName)) {
            return ActivityType.OTHERS.getActivityType();
        }
        return -1;
    }

    /**
     * The list-to-bitmask conversion is done entirely by Symptom.toBitmask.
     */
    public static int getSymptomBitmaskFromIntegerList(List<Integer> symptomIntegerList) {
        return Symptom.toBitmask(symptomIntegerList);
    }

    /**
     * Reverse of the name lookup. OTHERS' own code and any unknown code map to "OTHERS". For
     * example, an unknown name gives -1, and -1 comes back as "OTHERS".
     */
    public static String getActivityTypeName(int activityCode) {
        if (activityCode == ActivityType.WALKING.getActivityType()) {
            return "WALKING";
        }

        if (activityCode == ActivityType.JOGGING.getActivityType()) {
            return "JOGGING";
        }

        if (activityCode == ActivityType.CYCLING.getActivityType()) {
            return "CYCLING";
        }

        if (activityCode == ActivityType.TREADMILL.getActivityType()) {
            return "TREADMILL";
        }

        if (activityCode == ActivityType.WALK_TEST_FOR_6_MINS.getActivityType()) {
            return "6MWT";
        }

        return "OTHERS";
    }
}
