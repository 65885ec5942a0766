package de.brilaro.cewe.applib.core.analytics.firebaseremote;

/** Push topics that the user may subscribe to. */
public enum FirebaseNewsletterTopic {
   COMMERCIAL("commercial");

   private final String mTopic;

   FirebaseNewsletterTopic(final String topic) {
      mTopic = topic;
   }

   public String getTopic() {
      return mTopic;
   }
}
