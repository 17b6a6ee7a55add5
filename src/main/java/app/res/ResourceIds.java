/*
 * Four fixed integer resource identifiers, exposed as public constants.
 */
package app.res;

public abstract class ResourceIds {
   public static final int firstId = 2131099736;
   public static final int secondId = 2131099753;
   public static final int thirdId = 2131099754;
   public static final int fourthId = 2131099840;
}
