// Stand-in for the AWS SDK's Region: a region named by its id, e.g. "eu-west-1".
package com.amazonaws.regions;

public class Region {

    private final String mName;

    private Region(String name) {
        mName = name;
    }

    public static Region getRegion(String regionName) {
        return new Region(regionName);
    }
}
