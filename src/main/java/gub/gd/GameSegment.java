/*
 * Describes a named game segment as a numeric range with start, end and step, optionally with
 * nested sub-segments. The name-only constructor marks a single instance by setting start and end
 * to -1 and step to 0.
 */
package gub.gd;

public class GameSegment
{
  private String name;
  private long startNum;
  private long endNum;
  private long incNum;
  private GameSegment[] subSegments;

  public GameSegment (String name, long start, long end, long inc, GameSegment[] segments)
  {
    this.name = name;
    startNum = start; endNum = end;
    incNum = inc;
    subSegments = segments;
  }
  public GameSegment (String name, long start, long end, long inc)
  {
    this (name, start, end, inc, null);
  }
  public GameSegment (String name, long start, long end)
  {
    this (name, start, end, 1);
  }
  public GameSegment (String name)
  {
    this (name, -1, -1, 0);
  }

  /**
   * True for the name-only constructor's -1/-1 marker, but also for a range built as (name, -1,
   * -1).
   */
  public boolean singleInstance ()
  {
    return (startNum == -1L && endNum == -1L);
  }

  public long getStart ()
  {
    return startNum;
  }
  public long getEnd ()
  {
    return endNum;
  }
  public long getIncrement ()
  {
    return incNum;
  }

  public GameSegment[] getSubSegments ()
  {
    return subSegments;
  }

  public class GameSegmentPosition
  {
    private long current;
    private long arrayPos;
  }
}
