package autofill;

import com.android.webviewlib.CustomWebView;
import com.prisario.browser.autofill.entity.AutoFillEntity;

import gb.k_2;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import nb.g_2;
import nb.h_2;

import app.search.WebViewManager;

import ta.e_2;
import ta.f_2;
import ta.n_2;

import ua.c0_2;

import yb.u_2;

/**
 * Maps form field names to a FieldType and pushes saved values into the current web view through
 * page-side script functions.
 */
public final class AutoFillHelper {
   public static final AutoFillHelper INSTANCE = new AutoFillHelper();
   private static final e_2 patternRules = f_2.a(AutoFillHelper::createPatternRules);
   private static final e_2 priorityRules = f_2.a(AutoFillHelper::createPriorityRules);

   private AutoFillHelper() {
   }

   /**
    * Every FieldType has a rule. One field name can satisfy several rules, so matchFieldType uses
    * the priority table to choose between them.
    */
   private static final Map createPatternRules() {
      return c0_2.e(n_2.a(FieldType.USERNAME, new g_2("(?i).*(username|uname|user|login|account).*")), n_2.a(FieldType.PASSWORD, new g_2("(?i).*(password|pwd|pass).*")), n_2.a(FieldType.CREDIT_CARD_NUMBER, new g_2("(?i).*(card|credit|cc|payment|cvv|expiry|expiration).*(number|num|no).*")), n_2.a(FieldType.CREDIT_CARD_NAME, new g_2("(?i).*(card|credit|cc|payment|cvv|expiry|expiration).*(name|fullname|displayname).*")), n_2.a(FieldType.NAME, new g_2("(?i).*(name|fullname|firstname|lastname|displayname).*")), n_2.a(FieldType.LASTNAME, new g_2("(?i).*(lname|surname|family-name|last_name|lastname).*")), n_2.a(FieldType.PHONE, new g_2("(?i).*(phone|telephone|mobile|mob|tel|contact|cell).*")), n_2.a(FieldType.EMAIL, new g_2("(?i).*(email|e-mail|mail).*")), n_2.a(FieldType.ADDRESS, new g_2("(?i).*(address|addr|street|city|state|zip|postal|province|country).*")), n_2.a(FieldType.COMPANY, new g_2("(?i).*(company|employer|organization|org|work).*")));
   }

   /**
    * Lower number wins. PASSWORD beats USERNAME, so a field accepted by both LASTNAME and NAME
    * rules resolves to LASTNAME. CREDIT_CARD_NAME likewise beats NAME.
    */
   private static final Map createPriorityRules() {
      return c0_2.e(n_2.a(FieldType.PASSWORD, 1), n_2.a(FieldType.USERNAME, 2), n_2.a(FieldType.EMAIL, 3), n_2.a(FieldType.LASTNAME, 4), n_2.a(FieldType.CREDIT_CARD_NAME, 5), n_2.a(FieldType.NAME, 6), n_2.a(FieldType.PHONE, 7), n_2.a(FieldType.CREDIT_CARD_NUMBER, 8), n_2.a(FieldType.ADDRESS, 9), n_2.a(FieldType.COMPANY, 10));
   }

   private final Map<FieldType, g_2> getPatternRules() {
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
      // Backslashes are escaped first. Doing it later would double the backslashes added before
      // quotes, e.g. it's must become it\'s, not it\\'s.
      return value.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
   }

   /**
    * Does nothing when there is no current web view. USERNAME and PASSWORD pass title and text to
    * fillSite; every other type passes only the text to fillSelectedInput.
    */
   public final void fillForm(AutoFillEntity data) {
      k_2.e(data, "data");
      CustomWebView webView;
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
    * Returns null when no rule accepts fieldName. A type absent from the priority table ranks as
    * Integer.MAX_VALUE. On equal priority the match seen first is kept, because only a strictly
    * lower number replaces it.
    */
   public final FieldType matchFieldType(String fieldName) {
      k_2.e(fieldName, "fieldName");
      Set<Map.Entry<FieldType, g_2>> rules = this.getPatternRules().entrySet();
      Collection<Map.Entry<FieldType, g_2>> matches = new ArrayList<>();

      for(Map.Entry<FieldType, g_2> rule : rules) {
         if (rule.getValue().a(fieldName)) {
            matches.add(rule);
         }
      }

      // Among all matching rules, the one with the lowest priority number wins.
      Iterator<Map.Entry<FieldType, g_2>> iterator = matches.iterator();
      Map.Entry<FieldType, g_2> best;
      if (!iterator.hasNext()) {
         best = null;
      } else {
         best = iterator.next();
         if (iterator.hasNext()) {
            Integer bestPriority = INSTANCE.getPriorityRules().get(best.getKey());
            int minPriority = bestPriority != null ? bestPriority : Integer.MAX_VALUE;

            do {
               Map.Entry<FieldType, g_2> candidate = iterator.next();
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
         String withProtocol = !h_2.E(address, "http://", false, 2, null) && !h_2.E(address, "https://", false, 2, null)
            ? "https://" + address
            : address;
         u_2 httpUrl = u_2.l.f(withProtocol);
         return httpUrl != null ? httpUrl.q() : null;
      }
   }

   public final String extractHostFromUrl(String url) {
      k_2.e(url, "url");

      try {
         String host = (new URI(url)).getHost();
         if (host == null) {
            return (new g_2("^\\w+://([^/]+).*$")).b(url, "$1");
         }
         return host;
      } catch (Exception e) {
         return (new g_2("^\\w+://([^/]+).*$")).b(url, "$1");
      }
   }

   /**
    * Types without a dedicated case only need a non-empty value.
    */
   public final boolean isValidValue(FieldType fieldType, String value) {
      k_2.e(fieldType, "<this>");
      k_2.e(value, "value");
      boolean valid;
      switch (fieldType) {
         case EMAIL:
            return (new g_2("^[A-Za-z0-9+_.-]+@(.+)$")).a(value);
         case PHONE:
            return (new g_2("^[+]?[0-9]{10,15}$")).a(value);
         case CREDIT_CARD_NUMBER:
            valid = (new g_2("^[0-9]{13,19}$")).a((new g_2("\\s")).b(value, ""));
            break;
         default:
            valid = value.length() > 0;
      }

      return valid;
   }

   /**
    * Declaration order carries no ranking; match precedence lives only in createPriorityRules.
    */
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
