/*
 * Classifies form fields for autofill and pushes chosen values into the current web page.
 * matchFieldType tests a field name against lazily built, case-insensitive regex rules and settles
 * ties between matching types with a fixed priority table. fillForm runs a JavaScript call in the
 * current WebView: fillSite for credentials and fillSelectedInput for everything else. The
 * remaining methods derive hosts from addresses and validate values by field type.
 */
package autofill;

import com.android.webviewlib.CustomWebView;
import com.prisario.browser.autofill.entity.AutoFillEntity;

import kotlin.jvm.internal.Intrinsics;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import kotlin.text.Regex;
import kotlin.text.StringsKt;

import app.search.WebViewManager;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.TuplesKt;

import kotlin.collections.MapsKt;

import okhttp3.HttpUrl;

public final class AutoFillHelper {
   public static final AutoFillHelper INSTANCE = new AutoFillHelper();
   /**
    * Both tables are built on first use through kotlin Lazy and then shared by every call.
    */
   private static final Lazy patternRules = LazyKt.lazy(AutoFillHelper::createPatternRules);
   private static final Lazy priorityRules = LazyKt.lazy(AutoFillHelper::createPriorityRules);

   private AutoFillHelper() {
   }

   private static final Map createPatternRules() {
      // Each pattern wraps its keywords in .* and must match the whole name, so any name
      // containing a keyword matches. For example, user_email matches both USERNAME and EMAIL.
      return MapsKt.mapOf(TuplesKt.to(FieldType.USERNAME, new Regex("(?i).*(username|uname|user|login|account).*")), TuplesKt.to(FieldType.PASSWORD, new Regex("(?i).*(password|pwd|pass).*")), TuplesKt.to(FieldType.CREDIT_CARD_NUMBER, new Regex("(?i).*(card|credit|cc|payment|cvv|expiry|expiration).*(number|num|no).*")), TuplesKt.to(FieldType.CREDIT_CARD_NAME, new Regex("(?i).*(card|credit|cc|payment|cvv|expiry|expiration).*(name|fullname|displayname).*")), TuplesKt.to(FieldType.NAME, new Regex("(?i).*(name|fullname|firstname|lastname|displayname).*")), TuplesKt.to(FieldType.LASTNAME, new Regex("(?i).*(lname|surname|family-name|last_name|lastname).*")), TuplesKt.to(FieldType.PHONE, new Regex("(?i).*(phone|telephone|mobile|mob|tel|contact|cell).*")), TuplesKt.to(FieldType.EMAIL, new Regex("(?i).*(email|e-mail|mail).*")), TuplesKt.to(FieldType.ADDRESS, new Regex("(?i).*(address|addr|street|city|state|zip|postal|province|country).*")), TuplesKt.to(FieldType.COMPANY, new Regex("(?i).*(company|employer|organization|org|work).*")));
   }

   private static final Map createPriorityRules() {
      // Lower numbers win. For example, user_email resolves to USERNAME (2) over EMAIL (3), and
      // card_name matches CREDIT_CARD_NAME (5) and NAME (6) and resolves to CREDIT_CARD_NAME.
      return MapsKt.mapOf(TuplesKt.to(FieldType.PASSWORD, 1), TuplesKt.to(FieldType.USERNAME, 2), TuplesKt.to(FieldType.EMAIL, 3), TuplesKt.to(FieldType.LASTNAME, 4), TuplesKt.to(FieldType.CREDIT_CARD_NAME, 5), TuplesKt.to(FieldType.NAME, 6), TuplesKt.to(FieldType.PHONE, 7), TuplesKt.to(FieldType.CREDIT_CARD_NUMBER, 8), TuplesKt.to(FieldType.ADDRESS, 9), TuplesKt.to(FieldType.COMPANY, 10));
   }

   private final Map<FieldType, Regex> getPatternRules() {
      return (Map)patternRules.getValue();
   }

   private final Map<FieldType, Integer> getPriorityRules() {
      return (Map)priorityRules.getValue();
   }

   // Escapes a value for use inside a single-quoted JavaScript string literal.
   private static String escapeJs(String value) {
      if (value == null) {
         return null;
      }
      // Backslashes are doubled first so that the backslashes added for quotes and line breaks are
      // not escaped again; for example, it's becomes it\'s.
      return value.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
   }

   public final void fillForm(AutoFillEntity data) {
      Intrinsics.checkNotNullParameter(data, "data");
      CustomWebView webView;
      // USERNAME and PASSWORD values go to window.fillSite with both title and text; every other
      // type goes to window.fillSelectedInput with the text only. Nothing runs when there is no
      // current WebView.
      if (data.getFieldType() != FieldType.USERNAME && data.getFieldType() != FieldType.PASSWORD) {
         webView = WebViewManager.getInstance().getCurrentWebViewView();
         if (webView != null) {
            webView.runScript("window.fillSelectedInput('" + escapeJs(data.getFillText()) + "');");
         }
      } else {
         webView = WebViewManager.getInstance().getCurrentWebViewView();
         if (webView != null) {
            webView.runScript("window.fillSite('" + escapeJs(data.getFillTitle()) + "','" + escapeJs(data.getFillText()) + "');");
         }
      }

   }

   /**
    * Returns null when no rule matches the field name.
    */
   public final FieldType matchFieldType(String fieldName) {
      Intrinsics.checkNotNullParameter(fieldName, "fieldName");
      Set<Map.Entry<FieldType, Regex>> rules = this.getPatternRules().entrySet();
      Collection<Map.Entry<FieldType, Regex>> matches = new ArrayList<>();

      for(Map.Entry<FieldType, Regex> rule : rules) {
         if (rule.getValue().matches(fieldName)) {
            matches.add(rule);
         }
      }

      // Among all matching rules, the one with the lowest priority number wins.
      Iterator<Map.Entry<FieldType, Regex>> iterator = matches.iterator();
      Map.Entry<FieldType, Regex> best;
      if (!iterator.hasNext()) {
         best = null;
      } else {
         best = iterator.next();
         if (iterator.hasNext()) {
            // The first match sets the starting minimum, and a later match replaces it only with a
            // strictly smaller number. Equal priorities therefore keep the earlier match in the
            // map's iteration order.
            Integer bestPriority = INSTANCE.getPriorityRules().get(best.getKey());
            int minPriority = bestPriority != null ? bestPriority : Integer.MAX_VALUE;

            do {
               Map.Entry<FieldType, Regex> candidate = iterator.next();
               Integer candidatePriority = INSTANCE.getPriorityRules().get(candidate.getKey());
               int priority = candidatePriority != null ? candidatePriority : Integer.MAX_VALUE;
               if (minPriority > priority) {
                  best = candidate;
                  minPriority = priority;
               }
            } while(iterator.hasNext());
         }
      }

      return best != null ? best.getKey() : null;
   }

   public final String toDomain(String address) {
      if (address == null) {
         return null;
      } else {
         String withProtocol = !StringsKt.startsWith(address, "http://", false) && !StringsKt.startsWith(address, "https://", false)
            ? "https://" + address
            : address;
         HttpUrl httpUrl = HttpUrl.Companion.parse(withProtocol);
         return httpUrl != null ? httpUrl.host() : null;
      }
   }

   public final String extractHostFromUrl(String url) {
      Intrinsics.checkNotNullParameter(url, "url");

      try {
         String host = (new URI(url)).getHost();
         if (host == null) {
            return (new Regex("^\\w+://([^/]+).*$")).replace(url, "$1");
         }
         return host;
      } catch (Exception e) {
         return (new Regex("^\\w+://([^/]+).*$")).replace(url, "$1");
      }
   }

   /**
    * Emails need characters, an @ and at least one character after it. Phones need 10 to 15 digits
    * with an optional leading +. Card numbers need 13 to 19 digits once whitespace is removed, so
    * 1234 5678 9012 3456 passes as 16 digits. Other types only need a non-empty value.
    */
   public final boolean isValidValue(FieldType fieldType, String value) {
      Intrinsics.checkNotNullParameter(fieldType, "<this>");
      Intrinsics.checkNotNullParameter(value, "value");
      boolean valid;
      switch (fieldType) {
         case EMAIL:
            return (new Regex("^[A-Za-z0-9+_.-]+@(.+)$")).matches(value);
         case PHONE:
            return (new Regex("^[+]?[0-9]{10,15}$")).matches(value);
         case CREDIT_CARD_NUMBER:
            valid = (new Regex("^[0-9]{13,19}$")).matches((new Regex("\\s")).replace(value, ""));
            break;
         default:
            valid = value.length() > 0;
      }

      return valid;
   }

   public static enum FieldType {
      USERNAME,
      PASSWORD,
      CREDIT_CARD_NUMBER,
      CREDIT_CARD_NAME,
      NAME,
      LASTNAME,
      PHONE,
      EMAIL,
      ADDRESS,
      COMPANY;

      private static final kotlin.enums.EnumEntries entries = kotlin.enums.EnumEntriesKt.enumEntries(values());
   }
}
