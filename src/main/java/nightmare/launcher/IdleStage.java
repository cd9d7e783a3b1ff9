/*
 * An empty final Stage subclass that declares no members of its own.
 */
package nightmare.launcher;

public final class IdleStage extends Stage {}
