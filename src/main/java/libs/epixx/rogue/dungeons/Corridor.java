package libs.epixx.rogue.dungeons;

/**
 * Describes a corridor connecting the parts of the map together.
 */

public class Corridor
{
   public Location entry; // entrance to the corridor
   public Location exit;  // exit from the corridor
   
   /**
    * Corridor constructor.
    */
   
   public Corridor(int x1, int y1, int x2, int y2)
   {
      entry = new Location(x1, y1);
      exit  = new Location(x2, y2);
   }
   
   /**
    * Corridor.toString() - Returns a descriptive name of the corridor.
    */
   
   public String toString()
   {
      return("Corridor [entry=" + entry + ", exit=" + exit + "]");
   }
   
   /**
    * Corridor.getDistance() - Returns the distance between entry and exit points.
    */
   
   public double getDistance()
   {
      double dx = Math.abs(exit.x - entry.x);
      double dy = Math.abs(exit.y - entry.y);
      
      return(Math.sqrt(dx * dx + dy * dy));
   }
}
