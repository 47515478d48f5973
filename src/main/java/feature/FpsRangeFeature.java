/*
 * Camera feature of type FPS_RANGE with fixed minimum and maximum frame rates, which toString
 * prints.
 */
package feature;

import android.util.Range;

import camera.Feature;

public final class FpsRangeFeature extends Feature {
   /**
    * Separate from minFps and maxFps; toString prints those two fields, not this range.
    */
   public static final Range DEFAULT_RANGE = new Range(30, 30);
   public final int maxFps = 60;
   public final int minFps = 60;
   public final FeatureType type;

   public FpsRangeFeature() {
      this.type = FeatureType.FPS_RANGE;
   }

   @Override
   public final FeatureType getType() {
      return this.type;
   }

   @Override
   public final String toString() {
      StringBuilder builder = new StringBuilder("FpsRangeFeature(minFps=");
      builder.append(this.minFps);
      builder.append(", maxFps=");
      builder.append(this.maxFps);
      builder.append(')');
      return builder.toString();
   }
}
