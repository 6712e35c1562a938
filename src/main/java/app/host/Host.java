/*
 * Declares the Host interface, which has no members of its own.
 */
package app.host;

public interface Host {
}
