/*
 * Holds shared definition arrays. forId indexes definitions directly and returns null until that
 * static array has been set.
 */
package nightmare.launcher;

public class CacheDefinition {
   public static CacheDefinition[] definitions;
   public int index;
   public Node model;
   public int flags;
   public int[] modelIds;
   public int[] colours;
   public int[] textureIds;
   public int[] sizes;
   public static boolean[] membershipFlags;

   public static CacheDefinition forId(int id) {
      if (definitions == null) {
         return null;
      } else {
         return definitions[id];
      }
   }

   /**
    * The value -1 is the marker for no id.
    */
   public static boolean isNone(int id) {
      return id == -1;
   }

}
