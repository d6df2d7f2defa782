// Stand-in for the pd.random library's ServerConnectionException, written from its callers in
// gub.*: the die roller could not be reached (the SecureRandom stand-in never throws it).
package pd.random;

public class ServerConnectionException extends Exception {
}
