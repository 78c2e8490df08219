// Stand-in for the AWS SDK's Regions (com.amazonaws.regions, aws-android-sdk-core, not served
// here): the regions the code names.
package com.amazonaws.regions;

public enum Regions {
    US_EAST_1
}
