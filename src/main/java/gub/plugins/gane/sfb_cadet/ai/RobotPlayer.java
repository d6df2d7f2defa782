/*
 * Decides, for one computer-controlled ship, whether each weapon slot should fire and which
 * movement to make, using state that a caller pushes in through the setters. The caller first
 * sizes the per-weapon arrays with setOrigionalNumberOfWeapons. Each impulse it then updates
 * range, turn, impulse, facing, locations and weapon flags before asking shouldFirePhasers,
 * shouldFireTorpedo, shouldLaunchPlasma, shouldLaunchDrone or moveChoice. Most firing checks share
 * a spacing rule: a slot must have last fired on an earlier turn, and at least a quarter of a
 * turn's impulses must have passed since then. moveChoice compares the shield facing the target,
 * derived from the hex angle between current and target, with the shield picked from the six
 * strengths, and turns or slips to close the gap.
 */
package gub.plugins.gane.sfb_cadet.ai;

import pd.pfranz.map.BoardLocation;
import pd.pfranz.util.HexMapUtil;

public class RobotPlayer {



/**
 * Largest impulse range at which shouldLaunchDrone allows a launch; it is compared directly with
 * currentImpRange.
 */
private final int DRONE_RANGE = 30;

/**
 * Six shield strengths, indexed 0 to 5 like the values desiredShieldFacing returns; unlike the
 * per-weapon arrays, this one is allocated here and never resized.
 */
private int[] shieldStrength = new int[6];
/**
 * The per-weapon arrays stay null until setOrigionalNumberOfWeapons allocates them, so any indexed
 * accessor called before that throws NullPointerException.
 */
private int[] lastImpFired;
private int[] lastTurnFired;
private boolean[] isArmed;
private boolean[] inArc;
private boolean[] inRange;
private boolean[] overloaded;
/**
 * Type strings are matched exactly and case-sensitively by the range and firing tests, for example
 * P1, Photon, R or Drone; a null entry throws when a test calls compareTo on it.
 */
private String[] weaponType;
private String currentArc;
private String currentFacing;
private boolean canCloak;
private boolean shouldCloak;
private boolean turnModeFulfiled;
private boolean sideSlipFulfilled;
private boolean canHET;
private boolean usedHETBonus;
private int origionalNumberOfWeapons;

/**
 * Impulses per turn; the firing spacing is a quarter of this, computed with integer division,
 * which gives 8 with the default 32.
 */
private int numberOfImpulses = 32;

private int previousImpRange;
private int currentImpRange = 46;
private int numberOfImpulsesAtSameRange;

private int turnmode;
private int turn;
private int impulse;

private BoardLocation current;
private BoardLocation target;

/**
 * A facing's position in this string is its index for the 60-degree arithmetic in baseArc and
 * currentFacingShield.
 */
static final String facings = "ABCDEF";



public RobotPlayer(){
    
    // currentImpRange starts at 46, so this call leaves previousImpRange at 46 and currentImpRange
    // at 45.
    setCurrentImpRange(45);
    setImpulse(32);
    setTurn(0);
    // Both movement flags start true, so the first moveChoice can turn or slip before any caller
    // updates them.
    setTurnModeFulfiled(true);
    setSideSlipFulfilled(true);
    
}


//********************************
// Weapons Firing Section

public boolean shouldFirePhasers(int index){
    
    // Elapsed impulses are (turn - lastTurnFired) * numberOfImpulses + impulse - lastImpFired.
    // With 32 impulses, a shot on turn 2 impulse 28 allows a shot on turn 3 impulse 4, since 32 +
    // 4 - 28 = 8, which equals 32/4. The first branch fires at primary range with no further
    // condition. The second, at secondary range, also needs the range to have held for 3 impulses
    // or to have grown since the last update.
    if (isPrimaryPhaserRange(getWeaponType(index)) && isArmed(index) && isInArc(index) && (getLastTurnFired(index) < getTurn()) && (((getTurn() - getLastTurnFired(index)) * getNumberOfImpulses() + getImpulse() - getLastImpFired(index)) >= getNumberOfImpulses()/4) )
        return true;
    else if (isSecondaryPhaserRange(getWeaponType(index)) && isArmed(index) && isInArc(index) && ((getNumberOfImpulsesAtSameRange()>=3) || (getCurrentImpRange() > getPreviousImpRange())) && (getLastTurnFired(index) < getTurn()) && (((getTurn() - getLastTurnFired(index)) * getNumberOfImpulses() + getImpulse() - getLastImpFired(index)) >= getNumberOfImpulses()/4) )
        return true;
    else
        return false;
    
}

public boolean shouldFireTorpedo(int index){
    
    // An overloaded slot fires only at range 8 or less, whatever its type; otherwise the range
    // from getTorpedoRange applies. Both branches also need the range unchanged for at least 2
    // impulses or larger than before, plus the same spacing as the phasers.
    if (isOverloaded(index) && getCurrentImpRange() <= 8 && isArmed(index) && isInArc(index) && ((getNumberOfImpulsesAtSameRange()>=2) || (getCurrentImpRange() > getPreviousImpRange())) && (getLastTurnFired(index) < getTurn()) && (((getTurn() - getLastTurnFired(index)) * getNumberOfImpulses() + getImpulse() - getLastImpFired(index)) >= getNumberOfImpulses()/4) )
        return true;
    else if (getTorpedoRange(getWeaponType(index)) >= getCurrentImpRange() && !(isOverloaded(index)) && isArmed(index) && isInArc(index) && ((getNumberOfImpulsesAtSameRange()>=2) || (getCurrentImpRange() > getPreviousImpRange())) && (getLastTurnFired(index) < getTurn())  && (((getTurn() - getLastTurnFired(index)) * getNumberOfImpulses() + getImpulse() - getLastImpFired(index)) >= getNumberOfImpulses()/4) )
        return true;
    else
        return false;
    
}

public boolean shouldLaunchPlasma(int index){
    
    // Unlike the other firing checks there is no quarter-turn spacing here; the only timing
    // condition is that the slot last fired on an earlier turn.
    if (isInPlasmaRange(getWeaponType(index)) && isInArc(index) && isArmed(index) && (getLastTurnFired(index) < getTurn()))
        return true;
    else
        return false;
    
}

public boolean shouldLaunchDrone(int index){
    
    
    // There is no arc test here: a slot launches at range DRONE_RANGE or less when it is armed,
    // typed exactly Drone, and spaced like the phasers.
    if ((getCurrentImpRange() <= DRONE_RANGE) && isArmed(index) && (getWeaponType(index).compareTo("Drone") == 0) && (getLastTurnFired(index) < getTurn()) && (((getTurn() - getLastTurnFired(index)) * getNumberOfImpulses() + getImpulse() - getLastImpFired(index)) >= getNumberOfImpulses()/4) )
        return true;
    else
        return false;
}


//********************************
//Evasive Maneuvers Section

public int desiredShieldFacing(){
    
    // Candidates are tried in the order 5, 1, 0, 2, 4, with 3 as the fallback; each must reach two
    // thirds of some shields and one third of others. For strengths 12, 10, 4, 4, 4, 6 at indexes
    // 0 to 5, shield 5 fails since 6 < 0.667 * 12. Shield 1 then passes with 10 >= 8.0, 10 >= 1.33
    // and 10 >= 4.0, so 1 is returned. Equal strengths return 5. The first comparison in the tests
    // for 0, 2 and 4 is strict.
    if  (getShieldStrength(5) >= 0.667 * getShieldStrength(0) && getShieldStrength(5) >= 0.667 * getShieldStrength(1) && getShieldStrength(5) >= 0.333 * getShieldStrength(2) && getShieldStrength(5) >= 0.333 * getShieldStrength(3) && getShieldStrength(5) >= 0.333 * getShieldStrength(4))
        return 5;
    else if (getShieldStrength(1) >= 0.667 * getShieldStrength(0) && getShieldStrength(1) >= 0.333 * getShieldStrength(2) && getShieldStrength(1) >= 0.333 * getShieldStrength(3) && getShieldStrength(1) >= 0.333 * getShieldStrength(4) && getShieldStrength(1) >= 0.667 * getShieldStrength(5))
        return 1;
    else if (getShieldStrength(0) > 0.667 * getShieldStrength(1) && getShieldStrength(0) >= 0.333 * getShieldStrength(2) && getShieldStrength(0) >= 0.333 * getShieldStrength(3) && getShieldStrength(0) >= 0.333 * getShieldStrength(4) && getShieldStrength(0) >= 0.667 * getShieldStrength(5))
        return 0;
    else if (getShieldStrength(2) > 0.667 * getShieldStrength(0) && getShieldStrength(2) >= 0.667 * getShieldStrength(1) && getShieldStrength(2) >= 0.333 * getShieldStrength(3) && getShieldStrength(2) >= 0.667 * getShieldStrength(4) && getShieldStrength(2) >= 0.667 * getShieldStrength(5))
        return 2;
    else if (getShieldStrength(4) > 0.667 * getShieldStrength(0) && getShieldStrength(4) >= 0.667 * getShieldStrength(1) && getShieldStrength(4) >= 0.667 * getShieldStrength(2) && getShieldStrength(4) >= 0.333 * getShieldStrength(3) && getShieldStrength(4) >= 0.667 * getShieldStrength(5))
        return 4;
    else
        return 3;
    
}


public static int convertFacingtoInt (String facing){
    // Returns -1 when the string is not found in facings, and callers use the result without
    // checking it.
    return facings.indexOf(facing);
    
}

public double baseFacingShield(){
    
    // An exact multiple of 60 gives a half value between two shields, so 60 gives 0.5. An angle
    // strictly between two multiples gives a whole shield, so 90 gives 0. Both current and target
    // must be set before this runs.
    int angle = HexMapUtil.getAngle(current,target);

    switch(angle){
        case 0:
            return 1.5;
        case 60:
            return 0.5;
        case 120:
            return 5.5;
        case 180:
            return 4.5;
        case 240:
            return 3.5;
        case 300:
            return 2.5;
        case 360:
            return 1.5;
        default:
            if (angle > 60 && angle < 120)
                return 0;
            if (angle > 120 && angle < 180)
                return 5;
            if (angle > 180 && angle < 240)
                return 4;
            if (angle > 240 && angle < 300)
                return 3;
            if (angle > 300 && angle < 360)
                return 2;
            if (angle > 0 && angle < 60)
                return 1;
            }
    // Reached only for angles that neither the cases nor the range tests cover, such as negative
    // angles or angles above 360, and it gives the same 1.5 as angle 0.
    return 1.5;
        
    }


public String baseArc(){
    
    int adjustedFacing = 0;
    String arc = "";
    int angle = HexMapUtil.getAngle(current,target);    
    // Each facing step adds 60 degrees: with facing C (index 2) and angle 100, adjustedFacing
    // becomes 220, which falls in LR.
    adjustedFacing = 60 * (convertFacingtoInt(getCurrentFacing()));
        // Prints the raw angle and the facing offset to standard output on every call.
        System.out.println("Angle =" + angle + "\nAdjusted Angle = " + adjustedFacing);
    adjustedFacing = angle + adjustedFacing;

    // One wrap in each direction is enough for angles 0 to 360 and facings A to F: the largest sum
    // is 360 + 300 = 660, which becomes 300.
    if (adjustedFacing < 0)
        adjustedFacing = adjustedFacing + 360;
    if (adjustedFacing > 360)
        adjustedFacing = adjustedFacing - 360;    
    // The arc bounds overlap at their edges, so exactly 30 yields R;RF;, while 270 yields only RR;
    // because the LR test excludes it.
    if(adjustedFacing <= 30 || adjustedFacing >= 330)
        arc = arc + "R;";
    if(adjustedFacing >= 30 && adjustedFacing <= 90)
        arc = arc + "RF;";
    if(adjustedFacing >= 90 && adjustedFacing <= 150)
        arc = arc + "LF;";        
    if(adjustedFacing >= 150 && adjustedFacing <= 210)
        arc = arc + "L;";
    if(adjustedFacing >= 210 && adjustedFacing < 270)
        arc = arc + "LR;";
    if(adjustedFacing >= 270 && adjustedFacing <= 330)
        arc = arc + "RR;";  
    
    return arc;

}

public double currentFacingShield(){
    
    double adjustedShield = 0;
    double baseShield = 0;

    // The shield offset runs opposite to the facing index. With facing C and angle 60, base 0.5
    // gives 0.5 - 2 = -1.5, which wraps to 4.5.
    adjustedShield = -1 * (convertFacingtoInt(getCurrentFacing()));
    baseShield = baseFacingShield();        
    adjustedShield = adjustedShield + baseShield;
    
    // An exact 0 is raised to 6 and then lowered back to 0, so the result lies from 0 up to but
    // not including 6.
    if (adjustedShield <= 0.0)
        adjustedShield = adjustedShield + 6.0;
    if (adjustedShield >= 6.0)
        adjustedShield = adjustedShield - 6.0;

    return adjustedShield;
    
}

public String moveChoice(){
 
    
    // When the angle is an exact multiple of 60, currentFacingShield returns a half value. Such a
    // value never equals the whole number from desiredShieldFacing, and never differs from it by
    // exactly 3.
    if(currentFacingShield() == desiredShieldFacing())
        return "Forward";

    if((Math.abs(currentFacingShield() - desiredShieldFacing()) == 3.0)){
        // With the desired shield directly opposite, the 180 move is chosen when allowed.
        // Otherwise a turn, or failing that a side slip, picks its direction at random, going
        // right when Math.random() exceeds 0.49.
        if (isAllowedHET())
            return "180";
        else if (isTurnModeFulfiled()){
            if ((Math.random() > 0.49))
                return "Right";
            else
                return "Left";
        }else if(isSideSlipFulfilled()){
            if ((Math.random() > 0.49))
                return "Slip Right";
            else
                return "Slip Left";
        }else
            return "Forward";
    }
    
    // Differences between -3 and 0 end here; the later tests handle differences below -3,
    // between 0 and 3, and above 3.
    if((currentFacingShield() - desiredShieldFacing()) > -3.0 && (currentFacingShield() - desiredShieldFacing()) < 0.0){
        // Each branch tries a turn, then a side slip, and moves forward when neither flag is set;
        // only the direction differs between branches.
        if(isTurnModeFulfiled())
            return "Right";
        else if(isSideSlipFulfilled())
            return "Slip Right";
        else
            return "Forward";
    }else if((currentFacingShield() - desiredShieldFacing()) < -3.0){
        // A difference below -3 wraps the other way round, so the direction flips: current 0.5
        // against desired 5 gives -4.5, hence Left.
        if(isTurnModeFulfiled())
            return "Left";
        else if(isSideSlipFulfilled())
            return "Slip Left";
        else
            return "Forward";
    }else if((currentFacingShield() - desiredShieldFacing()) < 3.0){
        // For current 4 against desired 2 the difference is 2, giving Left.
        if(isTurnModeFulfiled())
            return "Left";
        else if(isSideSlipFulfilled())
            return "Slip Left";
        else
            return "Forward";
    }else if((currentFacingShield() - desiredShieldFacing()) > 3.0){
        // For current 5.5 against desired 0 the difference is 5.5, so the direction flips to
        // Right.
        if(isTurnModeFulfiled())
            return "Right";
        else if(isSideSlipFulfilled())
            return "Slip Right";
        else
            return "Forward";
    }
    
    
    return "Forward";
}

/**
 * This methods determines if the ship should go into evasive maneuvers given the current situation.
 * 
 * @return false
 */
public boolean shouldEvade() {
    return false;
    
}

public boolean defensivePhaserFire(){
    
return false;    
    
}



//*********************************
// Calculation Methods



public boolean isInPlasmaRange(String plasmaType) {
    
    // Each branch requires both the listed plasma type and its range limit.
    if(plasmaType.compareTo("R")==0 && getCurrentImpRange() <= 20){
        return true;
    }else if(plasmaType.compareTo("S")==0 && getCurrentImpRange() <= 15){
        return true;
    }else if(plasmaType.compareTo("G")==0 && getCurrentImpRange() <= 12){
        return true;
    }else if(plasmaType.compareTo("F")==0 && getCurrentImpRange() <= 9){
        return true;
    }else 
        return false;
    
}

public int getTorpedoRange(String torpedoType){
    
    // DISR and Hellbore share range 15.
    if (torpedoType.compareTo("Photon") == 0)
        return 12;
    else if (torpedoType.compareTo("DISR") == 0)
        return 15;
    else if (torpedoType.compareTo("Fusion") == 0)
        return 10;
    else if (torpedoType.compareTo("Hellbore") == 0)
        return 15;
    else if (torpedoType.compareTo("PPD") == 0)
        return 25;
    
    // Any other string, including a differently cased name, gets -1, which fails against any range
    // of zero or more.
    return -1;
}

public boolean isPrimaryPhaserRange(String phaserType){
    
    // Primary range is the short band in which shouldFirePhasers fires without extra conditions: 5
    // for P1, 3 for P2 and 2 for P3.
    if (phaserType.compareTo("P1") == 0 && getCurrentImpRange() <= 5)
        return true;
    else if (phaserType.compareTo("P2") == 0 && getCurrentImpRange() <= 3)
        return true;
    else if (phaserType.compareTo("P3") == 0 && getCurrentImpRange() <= 2)
        return true;
    else
        return false;
    
}

public boolean isSecondaryPhaserRange(String phaserType){

    // Secondary range contains primary range, so a P1 at range 4 passes both tests and fires
    // through the first branch of shouldFirePhasers.
    if (( phaserType.compareTo("P1") == 0 ||  phaserType.compareTo("P2") == 0) && getCurrentImpRange() <= 15)
        return true;
    else if (phaserType.compareTo("P3") == 0 && getCurrentImpRange() <= 3)
        return true;
    else
        return false;
    
}


//********************************
//Getter and Setter Section

public int getCurrentImpRange() {
    return currentImpRange;
}

public void setCurrentImpRange(int currentImpRange) {
    // Each update shifts the old value into previousImpRange, so the firing tests compare against
    // the value from the previous call.
    setPreviousImpRange(this.currentImpRange);
    this.currentImpRange = currentImpRange;
}

public int getNumberOfImpulsesAtSameRange() {
    return numberOfImpulsesAtSameRange;
}

public void setNumberOfImpulsesAtSameRange() {
    // Call this after setCurrentImpRange in the same update: ranges 10 then 10 add one to the
    // count, while 10 then 9 reset it to 1. Calling it twice without a range change counts twice.
    if (getCurrentImpRange() == previousImpRange)
        this.numberOfImpulsesAtSameRange++;
    else
        this.numberOfImpulsesAtSameRange = 1;
}

public int getPreviousImpRange() {
    return previousImpRange;
}

public void setPreviousImpRange(int previousImpRange) {
    this.previousImpRange = previousImpRange;
}

public boolean isSideSlipFulfilled() {
    return sideSlipFulfilled;
}

public void setSideSlipFulfilled(boolean sideSlipFulfilled) {
    this.sideSlipFulfilled = sideSlipFulfilled;
}

public boolean isTurnModeFulfiled() {
    return turnModeFulfiled;
}

public void setTurnModeFulfiled(boolean turnModeFulfiled) {
    this.turnModeFulfiled = turnModeFulfiled;
}

public int getTurnmode() {
    return turnmode;
}

public void setTurnmode(int turnmode) {
    this.turnmode = turnmode;
}

/**
 * The per-weapon arrays are indexed by weapon slot and sized by setOrigionalNumberOfWeapons. Every
 * accessor that takes an index throws if the index is outside the array bounds.
 */
public boolean isInArc(int index) {
    return inArc[index];
}

public void setInArc(boolean inArc, int index) {
    this.inArc[index] = inArc;
}

public boolean isInRange(int index) {
    return inRange[index];
}

public void setInRange(boolean inRange, int index) {
    this.inRange[index] = inRange;
}

public boolean isCanCloak() {
    return canCloak;
}

public void setCanCloak(boolean canCloak) {
    this.canCloak = canCloak;
}

public boolean isArmed(int index) {
    return isArmed[index];
}

public void setArmed(boolean isArmed, int index) {
    this.isArmed[index] = isArmed;
}

public int getShieldStrength(int index) {
    return shieldStrength[index];
}

/**
 * Index is the shield position 0 to 5 read by desiredShieldFacing; any other index throws.
 */
public void setShieldStrength(int shieldStrength, int index) {
    this.shieldStrength[index] = shieldStrength;
}

public boolean isShouldCloak() {
    return shouldCloak;
}

public void setShouldCloak(boolean shouldCloak) {
    this.shouldCloak = shouldCloak;
}

public String getWeaponType(int index) {
    return weaponType[index];
}

public void setWeaponType(String weaponType, int index) {
    this.weaponType[index] = weaponType;
}

public int getImpulse() {
    return impulse;
}

public void setImpulse(int impulse) {
    this.impulse = impulse;
}

public int getLastImpFired(int index) {
    return lastImpFired[index];
}

/**
 * Record each shot's impulse and turn through this setter and setLastTurnFired; otherwise the
 * spacing test keeps measuring from the older shot.
 */
public void setLastImpFired(int lastImpFired, int index) {
    this.lastImpFired[index] = lastImpFired;
}

public int getLastTurnFired(int index) {
    return lastTurnFired[index];
}

public void setLastTurnFired(int lastTurnFired, int index) {
    this.lastTurnFired[index] = lastTurnFired;
}

public int getTurn() {
    return turn;
}

public void setTurn(int turn) {
    this.turn = turn;
}

public int getNumberOfImpulses() {
    return numberOfImpulses;
}

/**
 * Changing this changes the spacing threshold, numberOfImpulses / 4 with integer division, so a
 * value of 30 gives 7.
 */
public void setNumberOfImpulses(int numberOfImpulses) {
    this.numberOfImpulses = numberOfImpulses;
}

public boolean isOverloaded(int index) {
    return overloaded[index];
}

public void setOverloaded(boolean isOverloaded, int index) {
    this.overloaded[index] = isOverloaded;
}

public String getCurrentFacing() {
    return currentFacing;
}

/**
 * Expected to be one letter from facings; baseArc and currentFacingShield convert it on each call.
 */
public void setCurrentFacing(String currentFacing) {
    this.currentFacing = currentFacing;
}

public String getCurrentArc() {
    return currentArc;
}

/**
 * The value is only stored here; baseArc builds its arc string without reading or writing this
 * field.
 */
public void setCurrentArc(String currentArc) {
    this.currentArc = currentArc;
}

public int getOrigionalNumberOfWeapons(){
    return origionalNumberOfWeapons;
}
public void setOrigionalNumberOfWeapons(int origionalNumberOfWeapons){
    this.origionalNumberOfWeapons = origionalNumberOfWeapons;
    // Allocates fresh arrays, so a second call discards every recorded type, flag and firing time;
    // new entries start as 0, false or null.
    lastImpFired = new int[origionalNumberOfWeapons];
    lastTurnFired = new int[origionalNumberOfWeapons];
    isArmed = new boolean[origionalNumberOfWeapons];
    inArc = new boolean[origionalNumberOfWeapons];
    inRange = new boolean[origionalNumberOfWeapons];
    overloaded = new boolean[origionalNumberOfWeapons];
    weaponType = new String[origionalNumberOfWeapons];
}

public boolean isAllowedHET(){
    // moveChoice reads this flag to allow the 180 move; the usedHETBonus flag is stored, but no
    // decision method here reads it.
    return canHET;
}

public void setAllowedHET(boolean canHET){
    this.canHET = canHET;
}

public boolean hasUsedHETBonus(){
    return usedHETBonus;
}

public void setUsedHETBonus(boolean usedHETBonus){
    this.usedHETBonus = usedHETBonus;
}



public BoardLocation getCurrent() {
    return current;
}

public void setCurrent(BoardLocation loc) {
    // baseArc, baseFacingShield, currentFacingShield and moveChoice pass current and target to
    // HexMapUtil.getAngle, so both must be set before those methods are called.
    this.current = loc;
}

public BoardLocation getTarget() {
    return target;
}

public void setTarget(BoardLocation loc) {
        this.target = loc;
}
}
