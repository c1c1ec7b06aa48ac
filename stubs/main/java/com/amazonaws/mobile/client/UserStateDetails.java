// Stand-in for the AWS Mobile SDK's UserStateDetails: the sign-in state handed to the initialize callback.
package com.amazonaws.mobile.client;

public class UserStateDetails {

    UserStateDetails() {
    }
}
