// Stand-in for Play Integrity's verdict opt-out settings of a standard token request: the code
// compares and prints them only.
package verdict;

public final class OptOutSettings {
}
