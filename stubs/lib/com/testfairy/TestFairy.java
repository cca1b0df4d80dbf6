// Stand-in for the TestFairy SDK (com.testfairy.TestFairy): no session service here, so every call does nothing.
package com.testfairy;

import android.content.Context;

public class TestFairy {

    public static void begin(Context context, String appToken) {
    }

    public static void disableFeedbackForm() {
    }

    public static void setUserId(String userId) {
    }
}
