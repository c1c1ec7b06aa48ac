/*
 * Holds one dropbox message: an int id, a trial id, DeviceDetails and a string-to-string content
 * map. Two nested converters use Gson to turn the DeviceDetails and the content map into JSON
 * strings and back. Each converter method builds a fresh Gson per call and checks for null input
 * before using it.
 */
package com.samsung.heartwiseVcr.data.model.dropbox;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Map;

public class DropboxElement
{
    // region Fields

    private int id;

    private String trialId;

    private DeviceDetails deviceDetails;

    /**
     * Stays null until setContent is called. ContentConverter passes null through unchanged in
     * both directions.
     */
    private Map<String, String> content = null;

    // endregion - Fields


    // region Getters and Setters

    public int getId()
    {
        return id;
    }

    /**
     * The parameter is named messageId, but it is stored as this element's id.
     */
    public void setId(int messageId)
    {
        this.id = messageId;
    }

    public String getTrialId()
    {
        return trialId;
    }

    public void setTrialId(String trialId)
    {
        this.trialId = trialId;
    }

    public DeviceDetails getDeviceDetails()
    {
        return deviceDetails;
    }

    public void setDeviceDetails(DeviceDetails deviceDetails)
    {
        this.deviceDetails = deviceDetails;
    }

    public Map<String, String> getContent()
    {
        return content;
    }

    public void setContent(Map<String, String> content)
    {
        this.content = content;
    }

    // endregion - Getters and Setters


    // region Nested classes

    public static class DeviceDetailsConverter
    {
        public String stringFromDeviceDetails(DeviceDetails deviceDetails)
        {
            // A null DeviceDetails gives null here, but the reverse method turns null into a new
            // empty DeviceDetails. So a null value does not survive a round trip through this
            // converter.
            if(deviceDetails == null)
            {
                return null;
            }

            Gson gson = new Gson();
            return gson.toJson(deviceDetails);
        }

        public DeviceDetails DeviceDetailsFromString(String deviceDetailsString)
        {
            if(deviceDetailsString == null)
            {
                return new DeviceDetails();
            }

            Gson gson = new Gson();
            Type deviceDetailsType = new TypeToken<DeviceDetails>(){}.getType();
            return gson.fromJson(deviceDetailsString, deviceDetailsType);
        }
    }

    public static class ContentConverter
    {
        public String stringFromContent(Map content)
        {
            if(content == null)
            {
                return null;
            }

            Gson gson = new Gson();
            return gson.toJson(content);
        }

        public Map<String, String> contentFromString(String contentString)
        {
            if(contentString == null)
            {
                return null;
            }

            Gson gson = new Gson();
            // The anonymous TypeToken subclass keeps the Map<String, String> generic type that
            // erasure would otherwise drop, so Gson builds string keys and values. For example,
            // the JSON {"a":"b"} becomes a one-entry map from a to b.
            Type mapType = new TypeToken<Map<String, String>>(){}.getType();
            return gson.fromJson(contentString, mapType);
        }
    }

    // endregion - Nested classes
}
