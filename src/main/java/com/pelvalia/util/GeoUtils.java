/*
 * Static helpers for distances and parcels: formatting meters in the unit system held in
 * unitSystem (METRIC unless changed), putting that text into a template, shifting a coordinate by
 * meters, a local-zone time, a range check and one-byte booleans.
 */
package com.pelvalia.util;

import android.os.Parcel;
import android.text.format.Time;

import java.util.Calendar;
import java.util.TimeZone;

public class GeoUtils {
   private static final String TAG = LogUtil.getTag(GeoUtils.class);
   public static UnitSystem unitSystem;

   /**
    * METRIC examples: 450 gives "450m"; 2345 gives "2.3km" (2345 / 1000 = 2, 2345 / 100 % 10 = 3,
    * truncated rather than rounded); 12345 gives "12km".
    */
   public static String formatDistance(int meters) {
      StringBuilder sb;
      if(unitSystem == UnitSystem.METRIC) {
         if(meters < 1000) {
            sb = new StringBuilder();
            sb.append(meters).append("m");
            return sb.toString();
         } else if(meters < 10000) {
            sb = new StringBuilder();
            sb.append(meters / 1000).append(".").append(meters / 100 % 10).append("km");
            return sb.toString();
         } else {
            return meters / 1000 + "km";
         }
      } else {
         // US examples: 100 m is 0.062 mi, which is below 0.1, so 0.062 × 5280 gives "328ft"; 500
         // m gives mi = 31 and "0.31mi"; 5000 m is 3.107 mi, which gives "3.1mi".
         float miles = (float)meters / 1609.344F;
         if((double)miles < 0.1D) {
            return (int)(miles * 5280.0F) + "ft";
         } else {
            int mi;
            StringBuilder sb1;
            if(miles < 1.0F) {
               mi = (int)(miles * 100.0F);
               sb1 = new StringBuilder();
               sb1.append(mi / 100).append(".").append(mi % 100).append("mi");
               return sb1.toString();
            } else if(miles < 10.0F) {
               mi = (int)(miles * 10.0F);
               sb1 = new StringBuilder();
               sb1.append(mi / 10).append(".").append(mi % 10).append("mi");
               return sb1.toString();
            } else {
               return (int)miles + "mi";
            }
         }
      }
   }

   public static long getFixedTimeMillis() {
      Time time = getTimeInLocalZone();
      time.set(0L);
      time.year = 2009;
      time.month = 7;
      time.monthDay = 6;
      time.normalize(true);
      return time.toMillis(true);
   }

   public static Time getTimeInLocalZone() {
      TimeZone localTimeZone = Calendar.getInstance().getTimeZone();
      return new Time(localTimeZone.getID());
   }

   public static CharSequence insertDistance(String text, int distance) {
      return text == null?"":text.replace("%distance%", "" + formatDistance(distance));
   }

   public static float offsetLatitude(float latitude, float offsetMeters) {
      // 57.2957... is 180/π, so offsetMeters / 6378137 is treated as radians and turned into
      // degrees; 1000 m adds about 0.00898°.
      return (float)((double)latitude + 57.29577951308232D * (double)(offsetMeters / 6378137.0F));
   }

   public static float offsetLongitude(float latitude, float longitude, float offsetMeters) {
      // Dividing by cos(latitude) widens the step toward the poles; at latitude 60 the same 1000 m
      // adds about 0.018°.
      return (float)((double)longitude + 57.29577951308232D * (double)(offsetMeters / 6378137.0F) / Math.cos(Math.toRadians((double)latitude)));
   }

   public static boolean isValidRange(int lo, int hi) {
      // True only when hi >= lo and lo >= 0, so (0, 0) passes while (3, 2) and (-1, 5) fail.
      return hi - lo < 0?false:lo >= 0;
   }

   public static void writeBoolean(Parcel out, boolean b) {
      byte bool = (byte)(b?1:0);
      out.writeByte(bool);
   }

   public static boolean readBoolean(Parcel parcel) {
      // Any positive byte reads as true, and reads must follow the same order as the writeBoolean
      // calls.
      return parcel.readByte() > 0;
   }

   static {
      unitSystem = UnitSystem.METRIC;
   }
}
