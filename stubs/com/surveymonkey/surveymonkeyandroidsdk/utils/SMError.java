// Stand-in for the SurveyMonkey SDK (SMError): why a survey could not be taken.
package com.surveymonkey.surveymonkeyandroidsdk.utils;

public class SMError {
    /** The survey service could not be reached (4 is among the failures the app ends as cancelled). */
    public static final int ERROR_CODE_NO_CONNECTION = 4;

    public final int errorCode;
    private final String description;

    public SMError(int errorCode, String description) {
        this.errorCode = errorCode;
        this.description = description;
    }

    public String getDescription() {
        return description;
    }
}
