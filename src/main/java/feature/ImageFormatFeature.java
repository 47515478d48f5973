/*
 * Camera feature of type IMAGE_FORMAT with the fixed format code 1. toString prints that code by
 * name, so an instance prints "ImageFormatFeature(imageCaptureOutputFormat=JPEG_R)".
 */
package feature;

import camera.Feature;

public final class ImageFormatFeature extends Feature {
   public final int format = 1;
   public final FeatureType type;

   public ImageFormatFeature() {
      this.type = FeatureType.IMAGE_FORMAT;
   }

   @Override
   public final FeatureType getType() {
      return this.type;
   }

   @Override
   public final String toString() {
      StringBuilder builder = new StringBuilder("ImageFormatFeature(imageCaptureOutputFormat=");
      String name;
      // Code 0 prints JPEG and code 1 prints JPEG_R. Any other code, for example 7, prints
      // UNDEFINED(7).
      if (this.format != 0) {
         if (this.format != 1) {
            StringBuilder undefined = new StringBuilder("UNDEFINED(");
            undefined.append(this.format);
            undefined.append(')');
            name = undefined.toString();
         } else {
            name = "JPEG_R";
         }
      } else {
         name = "JPEG";
      }

      builder.append(name);
      builder.append(')');
      return builder.toString();
   }
}
