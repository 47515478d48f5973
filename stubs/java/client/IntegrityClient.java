// Stand-in for a Play Integrity internal: the client type of a global that nothing sets.
package client;

public interface IntegrityClient {
}
