/*
 * Holds process-wide age, gender and consent. Age and gender are also passed to the VeltaNex SDK;
 * consent is only stored here. The defaults, age 0 and gender OTHER, are left out of event
 * payloads.
 */
package jp.tjkapp.adfurikunsdk.moviereward;

import com.veltanex.sdk.VeltaNex;

/**
 * Static, process-wide user attributes. Setters also forward each value to VeltaNex.
 */
class UserAttributes {
    private static AdfurikunSdk.Gender gender = AdfurikunSdk.Gender.OTHER;
    private static int age;
    private static boolean hasConsent = false;

    protected static void setGender(AdfurikunSdk.Gender gender) {
        VeltaNex.setUserAttribute("gender", gender.ordinal());
        UserAttributes.gender = gender;
    }

    protected static AdfurikunSdk.Gender getGender() {
        return gender;
    }

    protected static void setAge(int age) {
        // A negative age is ignored and not forwarded, so the previous age remains.
        if (0 <= age) {
            VeltaNex.setUserAttribute("age", age);
            UserAttributes.age = age;
        }
    }

    protected static boolean hasConsent() {
        return hasConsent;
    }

    protected static void setConsent(boolean hasConsent) {
        UserAttributes.hasConsent = hasConsent;
    }

    protected static int getAge() {
        return UserAttributes.age;
    }
}
