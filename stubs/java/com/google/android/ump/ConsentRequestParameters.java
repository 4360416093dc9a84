// Stand-in for the consent SDK (User Messaging Platform, com.google.android.ump, not served): the
// parameters of a consent update.
package com.google.android.ump;

public class ConsentRequestParameters {

    public static class Builder {
        public ConsentRequestParameters build() {
            return new ConsentRequestParameters();
        }
    }
}
