/*
 * Decodes step records received as raw bytes into Steps objects in two layouts. deserialize reads
 * fixed 6-byte records, each a little-endian 2-byte count and 4-byte timestamp, and stamps every
 * record with the phone's timezone. deserializeList walks a tagged stream with a small state
 * machine: control markers introduce a timezone string or a sync status, and those values carry
 * over to every later step record until replaced. Suspicious values are reported as analytics
 * events but never dropped.
 */
package com.samsung.heartwiseVcr.data.bluetooth.serializer;

import com.samsung.heartwiseVcr.data.constants.RnAnalyticsEventName;
import com.samsung.heartwiseVcr.data.model.steps.Steps;
import com.samsung.heartwiseVcr.utils.MobileAnalyticsUtil;
import com.samsung.heartwiseVcr.utils.logger.Logger;
import com.samsung.heartwiseVcr.utils.time.TimeUtil;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

public class StepsByteSerializer {

    // constant that identifies the timezone data in the step data stream
    private static final int TIMEZONE_CONTROL_VALUE = 0xffff;

    // constant that identifies the that the following data is the sync status
    private static final int SYNC_STATUS_CONTROL_VALUE = 0xfffe;

    /**
     * The input length must be a multiple of 6, because ByteBuffer throws BufferUnderflowException
     * if a short or int runs past the end.
     */
    public static List<Steps> deserialize(byte[] data) {
        ByteBuffer byteBuffer = ByteBuffer.wrap(data);
        byteBuffer.order(ByteOrder.LITTLE_ENDIAN);

        List<Steps> stepsList = new ArrayList<>();

        // Default to current timezone.
        String deviceTimezone = TimeUtil.getTimezoneId();

        int stepCount;
        int timestamp;

        // Each pass consumes exactly one record, so a 12-byte array yields two Steps.
        while (byteBuffer.hasRemaining()) {
            // The count is unsigned, as in the list parser.
            stepCount = byteBuffer.getShort() & 0xffff;
            timestamp = byteBuffer.getInt();

            Steps steps = new Steps();
            steps.setStepCount(stepCount);
            steps.setTimestamp(timestamp);
            steps.setTimezone(deviceTimezone);

            stepsList.add(steps);
        }

        return stepsList;
    }

    /**
     * Each step entry is a 2-byte count followed by a 4-byte timestamp. A count of 0xffff instead
     * means a timezone string follows, and 0xfffe means a sync status short follows.
     */
    public static List<Steps> deserializeList(byte[] data) {
        List<Steps> stepsList = new ArrayList<>();
        StepsParsingState parsingState = StepsParsingState.START;
        ByteData byteData = new ByteData(data);

        int tempInt;
        int stepCount = 0;
        int timestamp = 0;
        int previousStepCount = 0;
        int previousTimestamp = 0;

        // Records seen before any timezone or sync marker get an empty timezone and a server code
        // of 0.
        String deviceTimezone = "";
        short deviceSyncStatus = 0;

        // If the data ends right after a step count, the loop exits while in PARSING_STEPS, and no
        // record is added for that count.
        while (byteData.hasRemainingBytes()) {
            switch (parsingState) {
                case START:
                    tempInt = byteData.readUnsignedShort();
                    if (tempInt == TIMEZONE_CONTROL_VALUE) {
                        parsingState = StepsParsingState.PARSING_TIME_ZONE;
                        Logger.info("Parsing step data got TIMEZONE_CONTROL_VALUE");
                    } else if (tempInt == SYNC_STATUS_CONTROL_VALUE) {
                        Logger.info("Parsing step data got SYNC_STATUS_CONTROL_VALUE");
                        parsingState = StepsParsingState.PARSING_SYNC_STATE;
                    } else {
                        parsingState = StepsParsingState.PARSING_STEPS;
                        stepCount = tempInt;
                        Logger.info("Parsing step data got stepCount " + stepCount);

                        // Check if stepCount has wrong values
                        // stepCount cannot be negative
                        // Also, stepCount cannot change more than 10000 when timestamp aligned with hours
                        if (stepCount < 0 || (previousStepCount != 0 && Math.abs(stepCount - previousStepCount) > 10000)) {
                            // This only reports the jump; the record is still built. For example,
                            // previous 200 and current 10500 differ by 10300, which is more than
                            // 10000, so an event is sent. A previous value of 0 skips the check.
                            MobileAnalyticsUtil.sendEvent(RnAnalyticsEventName.ANALYTICS_CRITICAL_ERROR, "DataCorruption",
                                    "StepList has wrong stepCount " + stepCount + " previousStepCount " + previousStepCount);
                        }
                        // Updated only for real step counts, so marker entries do not reset the
                        // comparison base.
                        previousStepCount = stepCount;
                    }
                    break;

                case PARSING_SYNC_STATE:
                    // Applies as the server code of every later record until another 0xfffe marker
                    // arrives.
                    deviceSyncStatus = byteData.readShort();
                    parsingState = StepsParsingState.START;
                    Logger.info("Parsing step data got sync state " + deviceSyncStatus);
                    break;

                case PARSING_TIME_ZONE:
                    // Replaces the timezone for all following records, so one marker can cover a
                    // run of entries.
                    deviceTimezone = byteData.readString();
                    parsingState = StepsParsingState.START;
                    Logger.info("Parsing step data got timezone " + deviceTimezone);
                    break;

                case PARSING_STEPS:
                    // The timestamp is in seconds, since it is checked against nowInSeconds.
                    timestamp = byteData.readInt();

                    // Check if timestamp causes error
                    if (timestamp < 0 || timestamp > TimeUtil.nowInSeconds() + TimeUtil.TOO_LARGE_TIME_GAP) {
                        MobileAnalyticsUtil.sendEvent(RnAnalyticsEventName.ANALYTICS_CRITICAL_ERROR, "DataCorruption", "StepList has wrong timestamp " + timestamp);
                    }

                    // Check if timestamp changes more than 365 days
                    if (previousTimestamp != 0 && Math.abs(previousTimestamp - timestamp) > TimeUtil.SECONDS_IN_ONE_YEAR) {
                        MobileAnalyticsUtil.sendEvent(RnAnalyticsEventName.ANALYTICS_CRITICAL_ERROR, "DataCorruption", "StepList has strange timestamp " +
                                timestamp + " previousTimestamp " + previousTimestamp);
                    }

                    Steps steps = new Steps();
                    steps.setStepCount(stepCount);
                    steps.setTimestamp(timestamp);
                    steps.setTimezone(deviceTimezone);
                    // Steps are written only here, so every record pairs one count with the
                    // timestamp that directly follows it.
                    steps.setServerCode(deviceSyncStatus);

                    stepsList.add(steps);

                    // Returning to START makes the next two bytes be read as either a marker or a
                    // new count.
                    parsingState = StepsParsingState.START;
                    previousTimestamp = timestamp;

                    break;
                default:
                    Logger.error("deserializeList found unexpected state " + parsingState);
                    break;
            }
        }

        return stepsList;
    }

    private enum StepsParsingState {
        START,
        PARSING_TIME_ZONE,
        PARSING_SYNC_STATE,
        PARSING_STEPS
    }
}
