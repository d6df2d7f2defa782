package gub.board.eventlog;

/**
 * Thrown when an event log entry is changed or removed with a key that does not match its lock.
 */
public class WrongLockKey extends Exception {
}
