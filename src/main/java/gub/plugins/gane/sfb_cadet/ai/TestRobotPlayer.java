/*
 * Prints expected-versus-actual lines for RobotPlayer's shield and arc calculations, so a person
 * checks the results by reading the console rather than through assertions. Every case follows one
 * pattern: set a target BoardLocation, set the current BoardLocation (and in the later tests a
 * facing letter) on a RobotPlayer, call one calculation method, and print the result beside a
 * hand-written expected value. The main method runs the three test methods in a fixed order, and
 * each builds its own RobotPlayer, so no state carries from one test method to the next. Shield
 * results are shifted by 1.0 before printing, while arc results are printed as returned.
 */
package gub.plugins.gane.sfb_cadet.ai;

import pd.pfranz.map.BoardLocation;

/*---------------------------------------------------------------------
 * Test the static AI things
 *---------------------------------------------------------------------*/
public class TestRobotPlayer {

    /**
     * Walks targets around rings of increasing and decreasing distance from a fixed current
     * location at (21,15), checking baseFacingShield at each stop; rings are announced by the
     * "Range N complete" lines, and each ring's cases sit before its announcement line. No facing
     * is set here, so these cases depend only on the two locations.
     */
    public void testBaseShields() {
        // One RobotPlayer is reused for every case in this method; only the target and current
        // locations change between cases.
        RobotPlayer rp = new RobotPlayer();
        // First stop of the range 4 ring; its expected 6.5 matches the last stop of the range 2
        // ring at (20,13), both lying toward lower column and lower row from (21,15).
        rp.setTarget(new BoardLocation(19, 12));
        // The current location is set again before every call even though it never changes in this
        // method, so each case names both of its inputs and can be moved or removed without
        // relying on the case before it.
        rp.setCurrent(new BoardLocation(21, 15));

        // The parentheses force numeric addition before string concatenation: if baseFacingShield
        // returns 5.5 this prints 6.5, whereas without them Java would append "1.0" and then "5.5"
        // as text, giving "1.05.5". The expected values are therefore written one higher than the
        // method's raw result.
        System.out.println("Expected Shield = 6.5, Actual Shield = " +
                            (1.0 + rp.baseFacingShield()));

        // Next stop on the range 4 ring; from here the targets move step by step around (21,15),
        // and the expected value climbs from 1 through 6 before returning near the start point.
        rp.setTarget(new BoardLocation(20, 11));
        rp.setCurrent(new BoardLocation(21, 15));

        System.out.println("Expected Shield = 1, Actual Shield = " +
                            (1.0 + rp.baseFacingShield()));

        // Directly along the same column at lower row, four rows from (21,15); the expected shield
        // here is 1, the same value the range 5, 3 and 2 rings expect for their point on this
        // line.
        rp.setTarget(new BoardLocation(21, 11));
        rp.setCurrent(new BoardLocation(21, 15));
        System.out.println("Expected Shield = 1, Actual Shield = " +
                            (1.0 + rp.baseFacingShield()));


        rp.setTarget(new BoardLocation(22, 11));
        rp.setCurrent(new BoardLocation(21, 15));
        System.out.println("Expected Shield = 1, Actual Shield = " +
                            (1.0 + rp.baseFacingShield()));


        // Half values such as 1.5 appear between whole-numbered runs on this ring, so the
        // expectation changes gradually as the target moves between the straight lines through
        // (21,15).
        rp.setTarget(new BoardLocation(23, 12));
        rp.setCurrent(new BoardLocation(21, 15));
        System.out.println("Expected Shield = 1.5, Actual Shield = " +
                            (1.0 + rp.baseFacingShield()));


        rp.setTarget(new BoardLocation(24, 12));
        rp.setCurrent(new BoardLocation(21, 15));
        System.out.println("Expected Shield = 2, Actual Shield = " +
                            (1.0 + rp.baseFacingShield()));


        rp.setTarget(new BoardLocation(25, 13));
        rp.setCurrent(new BoardLocation(21, 15));
        System.out.println("Expected Shield = 2, Actual Shield = " +
                            (1.0 + rp.baseFacingShield()));


        rp.setTarget(new BoardLocation(25, 14));
        rp.setCurrent(new BoardLocation(21, 15));
        System.out.println("Expected Shield = 2, Actual Shield = " +
                            (1.0 + rp.baseFacingShield()));


        // Same row as (21,15), four columns higher; expected 2.5 here, while the range 5 point
        // (26,15) and range 3 point (24,15) on this line expect a whole 3.
        rp.setTarget(new BoardLocation(25, 15));
        rp.setCurrent(new BoardLocation(21, 15));
        System.out.println("Expected Shield = 2.5, Actual Shield = " +
                            (1.0 + rp.baseFacingShield()));


        rp.setTarget(new BoardLocation(25, 16));
        rp.setCurrent(new BoardLocation(21, 15));
        System.out.println("Expected Shield = 3, Actual Shield = " +
                            (1.0 + rp.baseFacingShield()));


        rp.setTarget(new BoardLocation(25, 17));
        rp.setCurrent(new BoardLocation(21, 15));
        System.out.println("Expected Shield = 3, Actual Shield = " +
                            (1.0 + rp.baseFacingShield()));


        rp.setTarget(new BoardLocation(24, 17));
        rp.setCurrent(new BoardLocation(21, 15));
        System.out.println("Expected Shield = 3, Actual Shield = " +
                            (1.0 + rp.baseFacingShield()));


        rp.setTarget(new BoardLocation(23, 18));
        rp.setCurrent(new BoardLocation(21, 15));
        System.out.println("Expected Shield = 3.5, Actual Shield = " +
                            (1.0 + rp.baseFacingShield()));



        rp.setTarget(new BoardLocation(22, 18));
        rp.setCurrent(new BoardLocation(21, 15));
        System.out.println("Expected Shield = 4, Actual Shield = " +
                            (1.0 + rp.baseFacingShield()));


        // Same column, four rows higher than the current location; this is the opposite point to
        // (21,11) and the expected value is 4, as on the other rings.
        rp.setTarget(new BoardLocation(21, 19));
        rp.setCurrent(new BoardLocation(21, 15));
        System.out.println("Expected Shield = 4, Actual Shield = " +
                            (1.0 + rp.baseFacingShield()));

        rp.setTarget(new BoardLocation(20, 18));
        rp.setCurrent(new BoardLocation(21, 15));
        System.out.println("Expected Shield = 4, Actual Shield = " +
                            (1.0 +rp.baseFacingShield()));

        rp.setTarget(new BoardLocation(19, 18));
        rp.setCurrent(new BoardLocation(21, 15));
        System.out.println("Expected Shield = 4.5, Actual Shield = " +
                            (1.0 +rp.baseFacingShield()));



        rp.setTarget(new BoardLocation(18, 17));
        rp.setCurrent(new BoardLocation(21, 15));
        System.out.println("Expected Shield = 5, Actual Shield = " +
                            (1.0 +rp.baseFacingShield()));

        rp.setTarget(new BoardLocation(17, 17));
        rp.setCurrent(new BoardLocation(21, 15));
        System.out.println("Expected Shield = 5, Actual Shield = " +
                            (1.0 +rp.baseFacingShield()));

        rp.setTarget(new BoardLocation(17, 16));
        rp.setCurrent(new BoardLocation(21, 15));
        System.out.println("Expected Shield = 5, Actual Shield = " +
                            (1.0 +rp.baseFacingShield()));

        // Same row, four columns lower; expected 5.5, while the neighbouring rings expect a whole
        // 5 at (16,15) and (18,15).
        rp.setTarget(new BoardLocation(17, 15));
        rp.setCurrent(new BoardLocation(21, 15));
        System.out.println("Expected Shield = 5.5, Actual Shield = " +
                            (1.0 +rp.baseFacingShield()));

        rp.setTarget(new BoardLocation(17, 14));
        rp.setCurrent(new BoardLocation(21, 15));
        System.out.println("Expected Shield = 6, Actual Shield = " +
                            (1.0 +rp.baseFacingShield()));

        rp.setTarget(new BoardLocation(17, 13));
        rp.setCurrent(new BoardLocation(21, 15));
        System.out.println("Expected Shield = 6, Actual Shield = " +
                            (1.0 +rp.baseFacingShield()));


        // Last range 4 stop, just before (19,12) where this ring began; its expected 6 closes the
        // loop back toward the 6.5 start.
        rp.setTarget(new BoardLocation(18, 12));
        rp.setCurrent(new BoardLocation(21, 15));

        System.out.println("Expected Shield = 6, Actual Shield = " +
                            (1.0 +rp.baseFacingShield()));
        // The trailing newline leaves a blank line in the output between rings so each block of
        // results can be read as a group.
        System.out.println("Range 4 complete\n");



        // Start of the range 5 ring, one row further out than the first range 4 stop; every
        // expected value on this ring is a whole number.
        rp.setTarget(new BoardLocation(19, 11));
        rp.setCurrent(new BoardLocation(21, 15));

        System.out.println("Expected Shield = 1, Actual Shield = " +
                            (1.0 +rp.baseFacingShield()));


        rp.setTarget(new BoardLocation(20, 10));
        rp.setCurrent(new BoardLocation(21, 15));

        System.out.println("Expected Shield = 1, Actual Shield = " +
                            (1.0 +rp.baseFacingShield()));



        rp.setTarget(new BoardLocation(21, 10));
        rp.setCurrent(new BoardLocation(21, 15));

        System.out.println("Expected Shield = 1, Actual Shield = " +
                            (1.0 +rp.baseFacingShield()));


        rp.setTarget(new BoardLocation(22, 10));
        rp.setCurrent(new BoardLocation(21, 15));

        System.out.println("Expected Shield = 1, Actual Shield = " +
                            (1.0 +rp.baseFacingShield()));


        rp.setTarget(new BoardLocation(23, 11));
        rp.setCurrent(new BoardLocation(21, 15));

        System.out.println("Expected Shield = 1, Actual Shield = " +
                            (1.0 +rp.baseFacingShield()));



        rp.setTarget(new BoardLocation(24, 11));
        rp.setCurrent(new BoardLocation(21, 15));

        System.out.println("Expected Shield = 2, Actual Shield = " +
                            (1.0 +rp.baseFacingShield()));



        rp.setTarget(new BoardLocation(25, 12));
        rp.setCurrent(new BoardLocation(21, 15));

        System.out.println("Expected Shield = 2, Actual Shield = " +
                            (1.0 +rp.baseFacingShield()));



        // Five columns higher and three rows lower than (21,15); the ring keeps expecting 2 until
        // the target reaches the same row at (26,15).
        rp.setTarget(new BoardLocation(26, 12));
        rp.setCurrent(new BoardLocation(21, 15));

        System.out.println("Expected Shield = 2, Actual Shield = " +
                            (1.0 +rp.baseFacingShield()));


        rp.setTarget(new BoardLocation(26, 13));
        rp.setCurrent(new BoardLocation(21, 15));

        System.out.println("Expected Shield = 2, Actual Shield = " +
                            (1.0 +rp.baseFacingShield()));


        rp.setTarget(new BoardLocation(26, 14));
        rp.setCurrent(new BoardLocation(21, 15));

        System.out.println("Expected Shield = 2, Actual Shield = " +
                            (1.0 +rp.baseFacingShield()));


        // Same row, five columns higher; the expectation steps from 2 to 3 here rather than
        // passing through a half value as the range 4 ring does.
        rp.setTarget(new BoardLocation(26, 15));
        rp.setCurrent(new BoardLocation(21, 15));

        System.out.println("Expected Shield = 3, Actual Shield = " +
                            (1.0 +rp.baseFacingShield()));


        rp.setTarget(new BoardLocation(26, 16));
        rp.setCurrent(new BoardLocation(21, 15));

        System.out.println("Expected Shield = 3, Actual Shield = " +
                            (1.0 +rp.baseFacingShield()));


        rp.setTarget(new BoardLocation(26, 17));
        rp.setCurrent(new BoardLocation(21, 15));

        System.out.println("Expected Shield = 3, Actual Shield = " +
                            (1.0 +rp.baseFacingShield()));


        rp.setTarget(new BoardLocation(25, 18));
        rp.setCurrent(new BoardLocation(21, 15));

        System.out.println("Expected Shield = 3, Actual Shield = " +
                            (1.0 +rp.baseFacingShield()));


        rp.setTarget(new BoardLocation(24, 18));
        rp.setCurrent(new BoardLocation(21, 15));

        System.out.println("Expected Shield = 3, Actual Shield = " +
                            (1.0 +rp.baseFacingShield()));


        rp.setTarget(new BoardLocation(23, 19));
        rp.setCurrent(new BoardLocation(21, 15));

        System.out.println("Expected Shield = 4, Actual Shield = " +
                            (1.0 +rp.baseFacingShield()));



        rp.setTarget(new BoardLocation(22, 19));
        rp.setCurrent(new BoardLocation(21, 15));

        System.out.println("Expected Shield = 4, Actual Shield = " +
                            (1.0 +rp.baseFacingShield()));


        rp.setTarget(new BoardLocation(21, 20));
        rp.setCurrent(new BoardLocation(21, 15));

        System.out.println("Expected Shield = 4, Actual Shield = " +
                            (1.0 +rp.baseFacingShield()));


        rp.setTarget(new BoardLocation(20, 19));
        rp.setCurrent(new BoardLocation(21, 15));

        System.out.println("Expected Shield = 4, Actual Shield = " +
                            (1.0 +rp.baseFacingShield()));


        rp.setTarget(new BoardLocation(19, 19));
        rp.setCurrent(new BoardLocation(21, 15));

        System.out.println("Expected Shield = 4, Actual Shield = " +
                            (1.0 +rp.baseFacingShield()));


        rp.setTarget(new BoardLocation(18, 18));
        rp.setCurrent(new BoardLocation(21, 15));

        System.out.println("Expected Shield = 5, Actual Shield = " +
                            (1.0 +rp.baseFacingShield()));


        rp.setTarget(new BoardLocation(17, 18));
        rp.setCurrent(new BoardLocation(21, 15));

        System.out.println("Expected Shield = 5, Actual Shield = " +
                            (1.0 +rp.baseFacingShield()));


        rp.setTarget(new BoardLocation(16, 17));
        rp.setCurrent(new BoardLocation(21, 15));

        System.out.println("Expected Shield = 5, Actual Shield = " +
                            (1.0 +rp.baseFacingShield()));


        rp.setTarget(new BoardLocation(16, 16));
        rp.setCurrent(new BoardLocation(21, 15));

        System.out.println("Expected Shield = 5, Actual Shield = " +
                            (1.0 +rp.baseFacingShield()));


        // Same row, five columns lower; expected 5, and the next stop one row lower switches to 6.
        rp.setTarget(new BoardLocation(16, 15));
        rp.setCurrent(new BoardLocation(21, 15));

        System.out.println("Expected Shield = 5, Actual Shield = " +
                            (1.0 +rp.baseFacingShield()));


        rp.setTarget(new BoardLocation(16, 14));
        rp.setCurrent(new BoardLocation(21, 15));

        System.out.println("Expected Shield = 6, Actual Shield = " +
                            (1.0 +rp.baseFacingShield()));


        rp.setTarget(new BoardLocation(16, 13));
        rp.setCurrent(new BoardLocation(21, 15));

        System.out.println("Expected Shield = 6, Actual Shield = " +
                            (1.0 +rp.baseFacingShield()));


        rp.setTarget(new BoardLocation(16, 12));
        rp.setCurrent(new BoardLocation(21, 15));

        System.out.println("Expected Shield = 6, Actual Shield = " +
                            (1.0 +rp.baseFacingShield()));


        rp.setTarget(new BoardLocation(17, 12));
        rp.setCurrent(new BoardLocation(21, 15));

        System.out.println("Expected Shield = 6, Actual Shield = " +
                            (1.0 +rp.baseFacingShield()));


        rp.setTarget(new BoardLocation(18, 11));
        rp.setCurrent(new BoardLocation(21, 15));

        System.out.println("Expected Shield = 6, Actual Shield = " +
                            (1.0 +rp.baseFacingShield()));
        // Range 5 ends at (18,11), adjacent to its start (19,11) at expected 1, so the ring closes
        // with the jump from 6 back to 1.
        System.out.println("Range 5 complete\n");



        // Start of the range 3 ring, three rows from (21,15) at most; like range 5 its expected
        // values are whole numbers only.
        rp.setTarget(new BoardLocation(20, 12));
        rp.setCurrent(new BoardLocation(21, 15));

        System.out.println("Expected Shield = 1, Actual Shield = " +
                            (1.0 +rp.baseFacingShield()));

        rp.setTarget(new BoardLocation(21, 12));
        rp.setCurrent(new BoardLocation(21, 15));

        System.out.println("Expected Shield = 1, Actual Shield = " +
                            (1.0 +rp.baseFacingShield()));

        rp.setTarget(new BoardLocation(22, 12));
        rp.setCurrent(new BoardLocation(21, 15));

        System.out.println("Expected Shield = 1, Actual Shield = " +
                            (1.0 +rp.baseFacingShield()));

        rp.setTarget(new BoardLocation(23, 13));
        rp.setCurrent(new BoardLocation(21, 15));

        System.out.println("Expected Shield = 2, Actual Shield = " +
                            (1.0 +rp.baseFacingShield()));

        rp.setTarget(new BoardLocation(24, 13));
        rp.setCurrent(new BoardLocation(21, 15));

        System.out.println("Expected Shield = 2, Actual Shield = " +
                            (1.0 +rp.baseFacingShield()));

        rp.setTarget(new BoardLocation(24, 14));
        rp.setCurrent(new BoardLocation(21, 15));

        System.out.println("Expected Shield = 2, Actual Shield = " +
                            (1.0 +rp.baseFacingShield()));

        // Same row, three columns higher; expected 3, matching the range 5 point on this line and
        // differing from the 2.5 expected at ranges 4 and 2.
        rp.setTarget(new BoardLocation(24, 15));
        rp.setCurrent(new BoardLocation(21, 15));

        System.out.println("Expected Shield = 3, Actual Shield = " +
                            (1.0 +rp.baseFacingShield()));

        rp.setTarget(new BoardLocation(24, 16));
        rp.setCurrent(new BoardLocation(21, 15));

        System.out.println("Expected Shield = 3, Actual Shield = " +
                            (1.0 +rp.baseFacingShield()));

        rp.setTarget(new BoardLocation(23, 17));
        rp.setCurrent(new BoardLocation(21, 15));

        System.out.println("Expected Shield = 3, Actual Shield = " +
                            (1.0 +rp.baseFacingShield()));

        rp.setTarget(new BoardLocation(22, 17));
        rp.setCurrent(new BoardLocation(21, 15));

        System.out.println("Expected Shield = 4, Actual Shield = " +
                            (1.0 +rp.baseFacingShield()));

        rp.setTarget(new BoardLocation(21, 18));
        rp.setCurrent(new BoardLocation(21, 15));

        System.out.println("Expected Shield = 4, Actual Shield = " +
                            (1.0 +rp.baseFacingShield()));

        rp.setTarget(new BoardLocation(20, 17));
        rp.setCurrent(new BoardLocation(21, 15));

        System.out.println("Expected Shield = 4, Actual Shield = " +
                            (1.0 +rp.baseFacingShield()));

        rp.setTarget(new BoardLocation(19, 17));
        rp.setCurrent(new BoardLocation(21, 15));

        System.out.println("Expected Shield = 5, Actual Shield = " +
                            (1.0 +rp.baseFacingShield()));

        rp.setTarget(new BoardLocation(18, 16));
        rp.setCurrent(new BoardLocation(21, 15));

        System.out.println("Expected Shield = 5, Actual Shield = " +
                            (1.0 +rp.baseFacingShield()));


        rp.setTarget(new BoardLocation(18, 15));
        rp.setCurrent(new BoardLocation(21, 15));

        System.out.println("Expected Shield = 5, Actual Shield = " +
                            (1.0 +rp.baseFacingShield()));

        rp.setTarget(new BoardLocation(18, 14));
        rp.setCurrent(new BoardLocation(21, 15));

        System.out.println("Expected Shield = 6, Actual Shield = " +
                            (1.0 +rp.baseFacingShield()));

        rp.setTarget(new BoardLocation(18, 13));
        rp.setCurrent(new BoardLocation(21, 15));

        System.out.println("Expected Shield = 6, Actual Shield = " +
                            (1.0 +rp.baseFacingShield()));

        rp.setTarget(new BoardLocation(19, 13));
        rp.setCurrent(new BoardLocation(21, 15));

        System.out.println("Expected Shield = 6, Actual Shield = " +
                            (1.0 +rp.baseFacingShield()));

        // The range 2 ring begins right after this line, with no blank separator before it because
        // this label ends with the newline only.
        System.out.println("Range 3 complete\n");
        // Two rows straight along the column toward lower row; expected 1 like the matching points
        // on every other ring.
        rp.setTarget(new BoardLocation(21, 13));
        rp.setCurrent(new BoardLocation(21, 15));
        System.out.println("Expected Shield = 1, Actual Shield = " +
                            (1.0 +rp.baseFacingShield()));

        // On this close ring almost every step changes the expected value by 0.5, since fewer
        // cells lie between the straight lines through (21,15).
        rp.setTarget(new BoardLocation(22, 13));
        rp.setCurrent(new BoardLocation(21, 15));
        System.out.println("Expected Shield = 1.5, Actual Shield = " +
                            (1.0 +rp.baseFacingShield()));

        rp.setTarget(new BoardLocation(23, 14));
        rp.setCurrent(new BoardLocation(21, 15));
        System.out.println("Expected Shield = 2, Actual Shield = " +
                            (1.0 +rp.baseFacingShield()));

        rp.setTarget(new BoardLocation(23, 15));
        rp.setCurrent(new BoardLocation(21, 15));
        System.out.println("Expected Shield = 2.5, Actual Shield = " +
                            (1.0 +rp.baseFacingShield()));

        rp.setTarget(new BoardLocation(23, 16));
        rp.setCurrent(new BoardLocation(21, 15));
        System.out.println("Expected Shield = 3, Actual Shield = " +
                            (1.0 +rp.baseFacingShield()));

        rp.setTarget(new BoardLocation(22, 16));
        rp.setCurrent(new BoardLocation(21, 15));
        System.out.println("Expected Shield = 3.5, Actual Shield = " +
                            (1.0 +rp.baseFacingShield()));

        rp.setTarget(new BoardLocation(21, 17));
        rp.setCurrent(new BoardLocation(21, 15));
        System.out.println("Expected Shield = 4, Actual Shield = " +
                            (1.0 +rp.baseFacingShield()));

        rp.setTarget(new BoardLocation(20, 16));
        rp.setCurrent(new BoardLocation(21, 15));
        System.out.println("Expected Shield = 4.5, Actual Shield = " +
                            (1.0 +rp.baseFacingShield()));

        rp.setTarget(new BoardLocation(19, 16));
        rp.setCurrent(new BoardLocation(21, 15));
        System.out.println("Expected Shield = 5, Actual Shield = " +
                            (1.0 +rp.baseFacingShield()));

        // Same row, two columns lower; expected 5.5, between the 5 at (19,16) and the 6 at
        // (19,14).
        rp.setTarget(new BoardLocation(19, 15));
        rp.setCurrent(new BoardLocation(21, 15));
        System.out.println("Expected Shield = 5.5, Actual Shield = " +
                            (1.0 +rp.baseFacingShield()));

        rp.setTarget(new BoardLocation(19, 14));
        rp.setCurrent(new BoardLocation(21, 15));
        System.out.println("Expected Shield = 6, Actual Shield = " +
                            (1.0 +rp.baseFacingShield()));

        // Last range 2 stop; expected 6.5 equals the first range 4 stop at (19,12), which lies
        // along the same direction from (21,15).
        rp.setTarget(new BoardLocation(20, 13));
        rp.setCurrent(new BoardLocation(21, 15));
        System.out.println("Expected Shield = 6.5, Actual Shield = " +
                            (1.0 +rp.baseFacingShield()));

        // Unlike the other ring labels, this one has no trailing newline, so the next result
        // follows without a blank line.
        System.out.println("Range 2 complete");


        // A far target outside all four rings, eight columns higher and twelve rows lower, to
        // check that a long distance still gives a value in the same 1 to 6.5 scale; expected 1.5.
        rp.setTarget(new BoardLocation(29, 3));
        rp.setCurrent(new BoardLocation(21, 15));
        System.out.println("Expected Shield = 1.5, Actual Shield = " +
                            (1.0 +rp.baseFacingShield()));

    }

    /**
     * Repeats the location setup with a facing letter set first, and checks currentFacingShield
     * instead of baseFacingShield, so the same two locations can be compared under different
     * facings.
     */
    public void testFacingShields() {
        // A fresh RobotPlayer, so nothing set by testBaseShields is present here; the facing must
        // be set before the first call.
        RobotPlayer rp = new RobotPlayer();
        // The facing is given as a one-letter string; each case sets it again, so a case's
        // expected value depends only on the facing, target and current shown with it.
        rp.setCurrentFacing("B");
        rp.setTarget(new BoardLocation(22, 13));
        rp.setCurrent(new BoardLocation(21, 15));
        System.out.println("\nFacing B");
        // With facing B and target (22,13), the expected 6.5 differs from the 1.5 that
        // testBaseShields expects for the same two locations, showing that this calculation brings
        // the facing into the result.
        System.out.println("Expected Shield = 6.5, Actual Shield = " +
                            (1.0 + rp.currentFacingShield()));

        // Same facing, but the far target (2,5); expected 5.
        rp.setCurrentFacing("B");
        rp.setTarget(new BoardLocation(2, 5));
        rp.setCurrent(new BoardLocation(21, 15));
        System.out.println("\nFacing B");
        System.out.println("Expected Shield = 5, Actual Shield = " +
                            (1.0 + rp.currentFacingShield()));

        // Facing F with the same far target and current location expects 1, so only the facing
        // differs from the previous case.
        rp.setCurrentFacing("F");
        rp.setTarget(new BoardLocation(2, 5));
        rp.setCurrent(new BoardLocation(21, 15));
        System.out.println("\nFacing F");
        System.out.println("Expected Shield = 1, Actual Shield = " +
                            (1.0 + rp.currentFacingShield()));

        // Facing E with the same locations expects 2; the three far-target cases together give 5,
        // 1 and 2 for facings B, F and E.
        rp.setCurrentFacing("E");
        rp.setTarget(new BoardLocation(2, 5));
        rp.setCurrent(new BoardLocation(21, 15));
        System.out.println("\nFacing E");
        System.out.println("Expected Shield = 2, Actual Shield = " +
                            (1.0 + rp.currentFacingShield()));
    }

    /**
     * Runs the same four facing and location cases as testFacingShields, but prints baseArc
     * directly with no 1.0 offset.
     */
    public void testArcs() {
        // Another fresh RobotPlayer, so the facing left at "E" by testFacingShields does not carry
        // over.
        RobotPlayer rp = new RobotPlayer();
        rp.setCurrentFacing("B");
        rp.setTarget(new BoardLocation(22, 13));
        rp.setCurrent(new BoardLocation(21, 15));
        System.out.println("\nFacing B");
        // The printed expected labels are the same shield figures used in testFacingShields, while
        // the value shown is baseArc's raw return, so the two numbers on each line come from
        // different scales unless baseArc happens to match.
        System.out.println("Expected Shield = 6.5, Actual Shield = " +
                           rp.baseArc());

        // Same inputs as the second facing case: facing B, target (2,5), current (21,15).
        rp.setCurrentFacing("B");
        rp.setTarget(new BoardLocation(2, 5));
        rp.setCurrent(new BoardLocation(21, 15));
        System.out.println("\nFacing B");
        System.out.println("Expected Shield = 5, Actual Shield = " +
                           rp.baseArc());

        // Facing F with the far target, matching the third facing case.
        rp.setCurrentFacing("F");
        rp.setTarget(new BoardLocation(2, 5));
        rp.setCurrent(new BoardLocation(21, 15));
        System.out.println("\nFacing F");
        System.out.println("Expected Shield = 1, Actual Shield = " +
                           rp.baseArc());

        // Facing E with the far target, matching the last facing case.
        rp.setCurrentFacing("E");
        rp.setTarget(new BoardLocation(2, 5));
        rp.setCurrent(new BoardLocation(21, 15));
        System.out.println("\nFacing E");
        System.out.println("Expected Shield = 2, Actual Shield = " +
                           rp.baseArc());
     }

    /**
     * Entry point when the class is run on its own; all checks happen through printed lines, and
     * no exit status reports pass or fail.
     */
    public static void main(String argv[]) {
        // test facing afterwards
        TestRobotPlayer trp = new TestRobotPlayer();

        // Runs first and prints the four rings and the far target in the order they appear in
        // testBaseShields.
        trp.testBaseShields();
        // Prints each facing case after a blank line and a "Facing" header line so the four
        // results stand apart from the ring output.
        trp.testFacingShields();
        // Runs last and repeats the facing cases against baseArc; because each test builds its own
        // RobotPlayer, the three calls could be reordered without changing any printed value.
        trp.testArcs();
    }
}
