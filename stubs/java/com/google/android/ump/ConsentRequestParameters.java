package com.google.android.ump;

/**
 * Stand-in for the User Messaging Platform's ConsentRequestParameters, built through its Builder.
 * The stand-in asks no server, so the parameters carry nothing.
 */
public final class ConsentRequestParameters {

    private ConsentRequestParameters() {
    }

    public static final class Builder {

        /**
         * The flag is ignored here; the real one is sent with the consent request.
         */
        public Builder setTagForUnderAgeOfConsent(boolean tagForUnderAgeOfConsent) {
            return this;
        }

        public ConsentRequestParameters build() {
            return new ConsentRequestParameters();
        }
    }
}
