/*
 * Memberless abstract class that implements only the raw Comparable interface.
 */
package j2;

public abstract class i implements Comparable {
}
