// Stand-in for the AWS SDK's ClientConfiguration (com.amazonaws, aws-android-sdk-core, not served
// here): only its type is used.
package com.amazonaws;

public class ClientConfiguration {
}
