/*
 * An abstract base with no members, extended by every stage class in this package.
 */
package nightmare.launcher;

public abstract class Stage {}
