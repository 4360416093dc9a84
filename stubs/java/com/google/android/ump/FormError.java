// Stand-in for the consent SDK (User Messaging Platform, com.google.android.ump, not served): the
// error a consent step reports. The stand-in never fails, so it never makes one.
package com.google.android.ump;

public class FormError {
}
