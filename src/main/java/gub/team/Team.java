package gub.team;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * This class holds player information.  This information can be used by who
 * is using the UI to filter what is shown.
 */
public class Team implements Serializable {
  String name;       // Name of team
  ArrayList players; // List of players

  public Team(String name) { this.name=name; } // Constructs team with name

  /** Returns name of team */
  public String getName() { return name; }

  /** Adds a user (callsign) to the team */
  public void addPlayer(String callsign) {
    // The list is created lazily, so a new team holds no list until its first player is added.
    if(players==null) players=new ArrayList();
    // Duplicate callsigns are ignored, so each callsign appears at most once.
    if(!players.contains(callsign)) players.add(callsign);
  }

  /** Removes a user (callsign) from the team */
  public void removePlayer(String callsign) {
    if(players==null) return;
    players.remove(callsign);
  }

  /** Returns true if user (callsign) is on the team */
  public boolean isPlayer(String callsign) {
    // A team that never had a player added reports false for any callsign.
    if(players==null) return(false);
    return(players.contains(callsign));
  }

  /** Tests if the object "obj" is equivalent to the current team by name */
  public boolean equals(Object obj) {
    try {
      Team other=(Team)obj;
      // Two teams with null names count as equal; any non-Team or null argument ends in the catch
      // and gives false.
      if(name==null && other.getName()==null) return(true);
      if(name==null) return(false);
      return(name.equals(other.getName()));
    } catch(Throwable t) { return(false); }
  }
}
