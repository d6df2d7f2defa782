/*
 * Holds a ship's speed plot for a 32-impulse turn as an ordered list of speed breaks. Each break
 * gives a speed that holds from its starting impulse until the next break starts, and the last
 * break runs to impulse 32. Breaks come from add, which cuts off later breaks and appends so
 * starts stay ascending, or from parsing the comma-separated text that toString writes. getSpeed
 * finds the speed in force at an impulse, and the move-counting methods and costOfChanges combine
 * it with SFBPlugin.doesSpeedMoveThisImpulse to count moves and price a change to another plot.
 */
package gub.plugins.game.sfb;

import gub.plugins.game.sfb.exceptions.InvalidSpeedChangeException;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import pd.pfranz.util.StringSplitter;

public class SpeedPlot {
    /**
     * Kept in ascending startingImpulse order by add; getSpeed and the end-impulse logic in
     * numOfMoves and toString depend on that order.
     */
    ArrayList vec = new ArrayList();
    
    public SpeedPlot() { }
    
    public SpeedPlot(String str) {
        processString(str);
    }
    
    public List getSpeedBreaks() {
        // Returns the live list, so changes made by the caller alter this plot.
        return vec;
    }
    
    public void add(int speed, int startingImpulse) {
        
        // The first break always starts at impulse 1, so getSpeed covers every impulse from the
        // start of the turn.
        if(vec.size()==0) startingImpulse = 1;
        
        // search from the start for a starting impulse not before
        // the starting impulse we are adding at.  If found
        // remove it and everything after it
        for(int i=0; i<vec.size(); ) {
            SpeedImpulse si = (SpeedImpulse)vec.get(i);
            if(si.startingImpulse<startingImpulse) {
                i++;
                continue;
            }
            
            // Drops this break and every later one; for example, breaks at 1, 9 and 17 with an add
            // at impulse 9 leave only the break at 1.
            while(vec.size()!=i)
                vec.remove(i);
            
            break;
        }
        
        // if the very last one in our list has the same speed the 
        // don't add
        if(vec.size()>0) {
            SpeedImpulse si = (SpeedImpulse)vec.get(vec.size()-1);
            // A break with the same speed as the one already in force would change nothing, so it
            // is skipped; with a single break at speed 10, add(10, 9) leaves the plot unchanged.
            if(si.speed==speed) return;
        }    
        
        vec.add(new SpeedImpulse(speed,startingImpulse));
    }
    
    public int getSpeed(int impulse) {
        int speed = 0;
        
        // -1 marks an empty plot, while 0 is returned for an impulse before the first break.
        if(vec.size()==0) return -1;
        
        for(int i=0; i<vec.size(); i++) {
            SpeedImpulse si = (SpeedImpulse)vec.get(i);
            if(si.startingImpulse > impulse)
                return speed;
            speed = si.speed;
        }
        
        return speed;
    }
    
    public int numOfMoves() {
        int numOfMoves = 0;
        
        for(int i=0; i<vec.size(); i++) {
            SpeedImpulse si = (SpeedImpulse)vec.get(i);
            // A break runs to one impulse before the next break's start, or to 32 for the last
            // break.
            int end=32;
            if(i+1<vec.size())
                end = ((SpeedImpulse)vec.get(i+1)).startingImpulse-1;
            
            for(int imp=si.startingImpulse; imp<=end; imp++) {
                if(SFBPlugin.doesSpeedMoveThisImpulse(si.speed,imp))
                    numOfMoves++;
            }    
        }
        
        return numOfMoves;
    }
    
    public int numOfMovesForSpeed(int startingAt, int speed) {
        int numOfMoves = 0;
        // Counts from startingAt through impulse 32 at one constant speed; a startingAt above 32
        // gives 0.
        int end=32;
        for(int imp=startingAt; imp<=end; imp++) {
            if(SFBPlugin.doesSpeedMoveThisImpulse(speed,imp))
                numOfMoves++;
        }    
        
        return numOfMoves;
    }
    
    public int costOfChanges(SpeedPlot changeTo, int startingAt) throws InvalidSpeedChangeException {
        int maxSpeed = 0;
         int numOfMovesFrom = 0;
         int numOfMovesTo   = 0;
         
         // Changes are allowed only from impulse 4 through 28.
         if(startingAt<4)
             throw new InvalidSpeedChangeException("No speed changes before impulse 4");
         if(startingAt>28)
             throw new InvalidSpeedChangeException("No speed changes after impulse 28");
                 
         int maxSpeedCost = 0;
         
         for(int imp=startingAt;imp<=32;imp++) {
             // changeTo may not drop below this plot's speed at any impulse from startingAt on.
             if(getSpeed(imp)>changeTo.getSpeed(imp))
                 throw new InvalidSpeedChangeException("Un-plotted speed decerlarions are illegal");
             
             if(SFBPlugin.doesSpeedMoveThisImpulse(getSpeed(imp),imp))
                     numOfMovesFrom++;
             if(SFBPlugin.doesSpeedMoveThisImpulse(changeTo.getSpeed(imp),imp))
                 numOfMovesTo++;
             // maxSpeed is the highest speed changeTo has reached so far, so maxSpeedCost counts
             // moves as if the ship held that peak speed.
             maxSpeed=Math.max(maxSpeed,changeTo.getSpeed(imp));
             if(SFBPlugin.doesSpeedMoveThisImpulse(maxSpeed,imp))
                 maxSpeedCost++;
         }
         
         // the cost of the changes is defined as the lessor of the 
         // cost to change the number of impulses moves previously plot
         // or upto the cost of the max speed
         int cost = (numOfMovesTo-numOfMovesFrom);
         int limit = maxSpeedCost-numOfMovesFrom;
         
         cost*=2;     // it costs twice as much to increase the number of moves
         
         // if no changes then it always cost something to change
         if(cost<=0) cost = 1;
         
         // Worked example: 5 old moves, 8 new moves and 9 moves at peak speed give cost (8-5)*2 =
         // 6 and limit 9-5 = 4, so 4 is returned; a limit of 0 or less returns 1.
         if(limit<=0) return 1;
         
         if(limit<cost)
             return limit;
         return cost;
    }
    
    protected void processString(String str) {
        if(str==null) return;
        // Parts use the start-end=speed form that toString writes; a part that fails to parse is
        // still added, with its speed and starting impulse left at 0.
        Vector parts = StringSplitter.splitString(str,",");
        for(int i=0; i<parts.size(); i++) {
            vec.add(new SpeedImpulse((String)parts.elementAt(i)));
        }
    }
    
  public String toString() {
        StringBuffer buf = new StringBuffer();
        for(int i=0; i<vec.size(); i++) {
            SpeedImpulse si = (SpeedImpulse)vec.get(i);
            int end = 32;
            // For example, breaks at 1 (speed 10) and 9 (speed 20) print as 1-8=10,9-32=20.
            if(i+1<vec.size()) end = ((SpeedImpulse)vec.get(i+1)).startingImpulse-1;
            buf.append(si.startingImpulse);
            buf.append("-");
            buf.append(end);
            buf.append("=");
            buf.append(si.speed);
            if(i+1<vec.size()) buf.append(",");
        }
      
        return buf.toString();
    }  
   
  public static class SpeedImpulse {
    public int speed;
        public int startingImpulse;
    
        public SpeedImpulse(int sp, int imp) {
            speed = sp;
            startingImpulse = imp;
        }
        
        public SpeedImpulse(String str) {
            processString(str);
        }
        
        public void processString(String str) {
            if(str==null) return;
        
            // determine the speed, it follows an = sign
            int index = str.indexOf('=');
            if(index==-1) return;
            
            int speed;
            try {
                 speed = Integer.valueOf(str.substring(index+1));
            } catch (Throwable t){ return; }   
        
            // determine the starting impulse
            index = str.indexOf('-');
            // The starting impulse is the text before the first '-'; the end impulse between '-'
            // and '=' is ignored, because the next break's start defines it.
            if(index<=0) return;
            int imp;
            try {
                 imp = Integer.valueOf(str.substring(0,index));
            } catch (Throwable t){ return; }   
        
            // Both fields are set only after both numbers parse, so a string that fails either
            // parse leaves them unchanged.
            this.speed = speed;
            this.startingImpulse = imp;
        }
  }    
}
