// Stand-in for Firebase Messaging's Store: no member of it is called.
package store;

public class MessagingStore {
}
