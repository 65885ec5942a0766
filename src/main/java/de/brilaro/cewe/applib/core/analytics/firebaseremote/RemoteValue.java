/*
 * Lower-case strings that RemoteSetting defaults use and that UtilFirebaseRemoteConfig.isSetting
 * compares without regard to case.
 */
package de.brilaro.cewe.applib.core.analytics.firebaseremote;

/** Values of the remote switches. */
public enum RemoteValue {
   TRUE("true"),
   FALSE("false");

   private final String mValue;

   RemoteValue(final String value) {
      mValue = value;
   }

   public String getValue() {
      return mValue;
   }
}
