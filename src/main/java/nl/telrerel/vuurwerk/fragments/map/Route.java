/*
 * Plain holder for one route's text values, filled by MapTraffic.parseRoute.
 */
package nl.telrerel.vuurwerk.fragments.map;

public class Route
{

   public String  id;
   public String  name;
   public String  description;
   public int     timeUpdated;
   /** TraveltimeNormal in minutes **/
   public String  travelTimeNormal;
   public String  travelTimeDelay;
   public String  destination;

}
