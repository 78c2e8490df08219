/*
 * Memberless abstract class implementing both Collection and u2.a_2.
 */
package j2;

import java.util.Collection;

public abstract class j implements Collection, u2.a_2 {
}
