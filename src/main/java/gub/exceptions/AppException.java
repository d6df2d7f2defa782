/*
 * Checked exception that can hold an underlying throwable in its own field, and appends that
 * throwable's trace after a "Caused By:" line whenever its stack trace is printed.
 */
package gub.exceptions;

import java.io.PrintStream;
import java.io.PrintWriter;

public class AppException
    extends Exception {
  private Throwable causedBy = null;

  public AppException() {
  }

  public AppException(String s) {
    super(s);
  }

  public AppException(String s, Throwable t) {
    super(s);
    // The cause is not passed to Exception, so only this field, getCausedBy and the print
    // overrides see it.
    causedBy = t;
  }

  public void printStackTrace(PrintStream s) {
    super.printStackTrace(s);
    if (causedBy != null) {
      s.println("Caused By: ");
      causedBy.printStackTrace(s);
    }
  }

  public void printStackTrace(PrintWriter s) {
    super.printStackTrace(s);
    if (causedBy != null) {
      s.println("Caused By: ");
      causedBy.printStackTrace(s);
    }
  }

  public Throwable getCausedBy() {
    return causedBy;
  }
  
  static final long serialVersionUID = -3587571853166765237L;
}
