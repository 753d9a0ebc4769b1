/*
 * Singleton holding the device's country and language, filled from telephony and locale in
 * initialize and refined by geocoder results through setCountryFromAddress. It turns that state
 * into query parameters for API URLs, and resolves a JSON list of parameter names into URL or form
 * parameters. initialize must run before getInstance.
 */
package com.pelvalia.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Address;
import android.net.Uri;
import android.net.Uri.Builder;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import com.pelvalia.localytics.LocalyticsHelper;
import com.pelvalia.player.PlayerConfig;
import com.pelvalia.util.location.GeocoderListener;
import com.pelvalia.util.location.LocationProvider;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;

public class RequestParams implements GeocoderListener {
   private static final String TAG = LogUtil.getTag(RequestParams.class);
   public String countryCode;
   public boolean simCountryDetected;
   public String countryName;
   public String networkCountryCode;
   public String language;
   private final LocationProvider locationProvider;
   private final SharedPreferences prefs;
   /**
    * Created by the first initialize call and never reset, so later calls keep the first context's
    * preferences and location provider.
    */
   private static RequestParams instance = null;

   private RequestParams(Context context, LocationProvider locationProvider) {
      this.countryCode = "intl";
      this.simCountryDetected = false;
      this.countryName = null;
      this.networkCountryCode = null;
      this.language = null;
      this.locationProvider = locationProvider;
      // Registering here lets later geocoder results reach setCountryFromAddress on this instance.
      this.locationProvider.getAddressResolver().addListener(this);
      this.prefs = PreferenceManager.getDefaultSharedPreferences(context);
   }

   public static RequestParams getInstance() {
      if(instance == null) {
         throw new IllegalStateException("Please call " + RequestParams.class + ".initialize(context,locationProvider) before using getInstance()");
      } else {
         return instance;
      }
   }

   public static RequestParams initialize(Context context, LocationProvider locationProvider) {
      if(instance == null) {
         instance = new RequestParams(context, locationProvider);
      }

      // Runs on every call, not only the first, so a repeat call refreshes country and language.
      instance.detectCountry(context);
      return instance;
   }

   @Override
   public void setCountryFromAddress(Address address) {
      String adrCountry = address.getCountryCode();
      // Example: the SIM gave "DE" and the address says "FR". networkCountryCode and countryName
      // take the address values while countryCode stays "DE"; with no SIM country, countryCode
      // also becomes "FR". A repeat of the same code only fills a countryName that is still null.
      if(this.networkCountryCode == null || !this.networkCountryCode.equals(adrCountry)) {
         this.networkCountryCode = adrCountry;
         if(!this.simCountryDetected) {
            this.countryCode = adrCountry;
         }

         this.countryName = address.getCountryName();
      }

      if(this.countryName == null) {
         this.countryName = address.getCountryName();
      }

   }

   public Uri getAboutUri() {
      Builder builder = (new Builder()).scheme("http").authority(PlayerConfig.getInstance().getApiHost()).path("/resources/documents/aboutlayar");
      this.appendParams(builder);
      return builder.build();
   }

   public void appendParams(Builder builder) {
      this.appendParams(builder, false);
   }

   public void appendParams(Builder builder, boolean preferSavedCountryCode) {
      Iterator iterator = this.buildParams(preferSavedCountryCode).iterator();

      while(iterator.hasNext()) {
         NameValuePair param = (NameValuePair)iterator.next();
         builder.appendQueryParameter(param.getName(), param.getValue());
      }

   }

   /**
    * phoneId, version, countryCode and lang are always added; localCountryCode and token only when
    * known. Calling detectLanguage here means a locale change since the last request is picked up
    * and passed on to AppServices.
    */
   private ArrayList buildParams(boolean preferSavedCountryCode) {
      ArrayList params = new ArrayList();
      params.add(new BasicNameValuePair("phoneId", this.getPhoneId()));
      params.add(new BasicNameValuePair("version", "8.4"));
      params.add(new BasicNameValuePair("countryCode", this.getCountryCode(preferSavedCountryCode)));
      params.add(new BasicNameValuePair("lang", this.detectLanguage()));
      if(this.networkCountryCode != null) {
         params.add(new BasicNameValuePair("localCountryCode", this.networkCountryCode));
      }

      String loginToken = AppServices.requireInstance().getPreferences().getString("settings.user.logintoken", null);
      if(loginToken != null) {
         params.add(new BasicNameValuePair("token", loginToken));
      }

      return params;
   }

   public String getCountryCode(boolean preferSavedCountryCode) {
      if(preferSavedCountryCode) {
         // A code saved under "prefs.location.countrycode" wins when preferred; otherwise, or when
         // none is saved, the detected code is used.
         String result = this.prefs.getString("prefs.location.countrycode", null);
         return result != null?result:this.countryCode;
      } else {
         return this.countryCode;
      }
   }

   public String getPhoneId() {
      return LocalyticsHelper.getSessionKey();
   }

   public String buildUrl(String url, String paramsList) {
      Map params = this.parseParams(paramsList);
      Builder builder = new Builder();
      Iterator iterator = params.entrySet().iterator();

      while(iterator.hasNext()) {
         java.util.Map.Entry entry = (java.util.Map.Entry)iterator.next();
         builder.appendQueryParameter((String)entry.getKey(), (String)entry.getValue());
      }

      return this.appendQuery(url, builder);
   }

   /**
    * Null, empty or malformed JSON gives an empty map. Names with no resolved value are dropped,
    * repeated names keep one entry, and a JSON error part-way through keeps the entries added so
    * far.
    */
   public Map parseParams(String JSONParamList) {
      HashMap params = new HashMap();

      try {
         if(JSONParamList != null && !"".equals(JSONParamList)) {
            JSONArray paramsArray = new JSONArray(JSONParamList);
            int paramsCount = paramsArray.length();
            if(paramsCount == 0) {
               return params;
            }

            for(int i = 0; i < paramsCount; ++i) {
               String paramName = paramsArray.getString(i);
               if(paramName != null) {
                  String paramValue = this.resolveParam(paramName);
                  if(paramValue != null) {
                     params.put(paramName, paramValue);
                  }
               }
            }
         }
      } catch (JSONException e) {
         ;
      }

      return params;
   }

   public HttpPost addFormParams(HttpPost post, String JSONParams) {
      try {
         Map params = this.parseParams(JSONParams);
         // With no resolved parameters, or on an encoding failure, the post comes back unchanged.
         if(params.size() > 0) {
            ArrayList form = new ArrayList();
            Iterator iterator = params.entrySet().iterator();

            while(iterator.hasNext()) {
               java.util.Map.Entry param = (java.util.Map.Entry)iterator.next();
               form.add(new BasicNameValuePair((String)param.getKey(), (String)param.getValue()));
            }

            post.setEntity(new UrlEncodedFormEntity(form));
         }
      } catch (UnsupportedEncodingException ex) {
         ;
      }

      return post;
   }

   private String appendQuery(String base, Builder builder) {
      // The builder carries only query parameters, so its string is "?" plus the query, or empty
      // when there are none.
      String query = builder.build().toString();
      String result = base;
      if(!"".equals(query)) {
         if(base.contains("?")) {
            char i = base.charAt(base.length() - 1);
            if(i != 63 && i != 38) {
               result = base + '&' + query.substring(1);
            } else {
               result = base + query.substring(1);
            }
         } else {
            result = base + query;
         }
      }

      return result;
   }

   private String resolveParam(String paramName) {
      if(paramName == null) {
         return null;
      } else if("lat".equals(paramName)) {
         // Location values come from the static current location and are null when none is known,
         // which drops the name in parseParams.
         return LocationProvider.getCurrentLocation() != null?Double.toString(LocationProvider.getCurrentLocation().getLatitude()):null;
      } else if("lon".equals(paramName)) {
         return LocationProvider.getCurrentLocation() != null?Double.toString(LocationProvider.getCurrentLocation().getLongitude()):null;
      } else if("alt".equals(paramName)) {
         return LocationProvider.getCurrentLocation() != null?Double.toString(LocationProvider.getCurrentLocation().getAltitude()):null;
      } else if("lang".equals(paramName)) {
         return this.language;
      } else if("countryCode".equals(paramName)) {
         return this.countryCode;
      } else if("localCountryCode".equals(paramName)) {
         return this.networkCountryCode;
      } else {
         // Same fixed version string as buildParams; any other name gives null.
         return "version".equals(paramName)?"8.4":null;
      }
   }

   private void detectCountry(Context context) {
      TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
      if(telephonyManager != null) {
         // A CDMA phone is taken as "US" and counted as a SIM country, and networkCountryCode is
         // left as it was.
         if(telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_CDMA) {
            this.countryCode = "US";
            this.simCountryDetected = true;
         } else {
            this.countryCode = telephonyManager.getSimCountryIso().toUpperCase();
            // An empty SIM ISO falls back to the locale's country with simCountryDetected false,
            // which lets geocoder results replace countryCode later.
            this.simCountryDetected = !TextUtils.isEmpty(this.countryCode);
            if(!this.simCountryDetected) {
               this.countryCode = Locale.getDefault().getCountry().toUpperCase();
            }

            this.networkCountryCode = telephonyManager.getNetworkCountryIso().toUpperCase();
            if(!TextUtils.isEmpty(this.networkCountryCode)) {
               this.networkCountryCode = this.networkCountryCode;
            } else {
               // An empty network ISO is stored as null, so buildParams omits localCountryCode.
               this.networkCountryCode = null;
            }
         }
      } else {
         this.countryCode = Locale.getDefault().getCountry().toUpperCase();
         this.simCountryDetected = false;
         this.networkCountryCode = null;
      }

      this.detectLanguage();
   }

   private synchronized String detectLanguage() {
      Locale currentLocale = Locale.getDefault();
      String newLanguage = currentLocale.getLanguage().toUpperCase();
      // Only the exact simplified-Chinese locale gets "ZH-CN"; any other Chinese locale, including
      // a bare "zh", gets "ZH-TW". de_DE gives "DE".
      if("ZH".equals(newLanguage)) {
         if(Locale.SIMPLIFIED_CHINESE.equals(currentLocale)) {
            newLanguage = newLanguage + "-CN";
         } else {
            newLanguage = newLanguage + "-TW";
         }
      }

      // AppServices is told only when the value changes, so repeated calls under the same locale
      // don't notify it.
      if(this.language == null || !newLanguage.equals(this.language)) {
         this.language = newLanguage;
         AppServices.requireInstance().setLanguage(newLanguage);
      }

      return this.language;
   }
}
