/*
 * Reaches the WebView provider's support-library glue through reflection, and converts user-agent
 * client hints between androidx UserAgentMetadata and the map form used across the boundary.
 * getFactory loads the glue's reflection class with the provider's class loader, taken from
 * getWebViewClassLoader, and calls its static factory method. cast then wraps the
 * InvocationHandlers it returns in boundary interfaces. fromMap and toMap convert in opposite
 * directions and rely on the same key constants.
 */
package app.files;

import android.os.Build;
import android.webkit.WebView;

import androidx.webkit.UserAgentMetadata;

import org.chromium.support_lib_boundary.util.BoundaryInterfaceReflectionUtil;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The few pieces of the WebView support-library glue that androidx.webkit keeps package-private:
 * reaching the WebView provider's factory, casting its objects to boundary interfaces, and the
 * map form of the user-agent client hints that the boundary interfaces pass around.
 */
public final class BoundaryHelper {
    /**
     * fromMap and toMap share these keys, so a renamed key must change in both and still match the
     * strings the WebView side uses.
     */
    private static final String BRAND_VERSION_LIST = "BRAND_VERSION_LIST";
    private static final String FULL_VERSION = "FULL_VERSION";
    private static final String PLATFORM = "PLATFORM";
    private static final String PLATFORM_VERSION = "PLATFORM_VERSION";
    private static final String ARCHITECTURE = "ARCHITECTURE";
    private static final String MODEL = "MODEL";
    private static final String MOBILE = "MOBILE";
    private static final String BITNESS = "BITNESS";
    private static final String WOW64 = "WOW64";
    private static final String FORM_FACTORS = "FORM_FACTORS";

    private BoundaryHelper() {
    }

    /**
     * Wraps a glue object (an InvocationHandler) in the given boundary interface.
     */
    public static <T> T cast(Class<T> type, Object handler) {
        // The handler must really be an InvocationHandler; any other object throws
        // ClassCastException at this cast.
        return BoundaryInterfaceReflectionUtil.castToSuppLibClass(type, (InvocationHandler) handler);
    }

    /**
     * The WebView provider's support-library factory, an InvocationHandler for
     * WebViewProviderFactoryBoundaryInterface.
     */
    public static Object getFactory() throws Exception {
        // The glue class lives in the WebView package, not in the app, so it has to be loaded with
        // the provider's loader; passing false skips its static initializers.
        Class<?> glue = Class.forName("org.chromium.support_lib_glue.SupportLibReflectionUtil", false, getWebViewClassLoader());
        Method create = glue.getDeclaredMethod("createWebViewProviderFactory");
        // The receiver is null because the method is static; the returned object is the factory's
        // InvocationHandler.
        return create.invoke(null);
    }

    private static ClassLoader getWebViewClassLoader() throws Exception {
        // From Android P the provider's class loader is available through public API.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return WebView.getWebViewClassLoader();
        }
        // Before P, the hidden WebViewFactory.getProvider is called through reflection, which
        // needs setAccessible; the provider object's class was loaded by the WebView package's
        // loader.
        Method getProvider = Class.forName("android.webkit.WebViewFactory").getDeclaredMethod("getProvider");
        getProvider.setAccessible(true);
        return getProvider.invoke(null).getClass().getClassLoader();
    }

    /**
     * Reads the client hints from the map the WebView hands out.
     */
    public static UserAgentMetadata fromMap(Map<String, Object> map) {
        UserAgentMetadata.Builder builder = new UserAgentMetadata.Builder();
        Object brands = map.get(BRAND_VERSION_LIST);
        // Only a String[][] is read, and each inner array must hold at least brand, major version
        // and full version, or the indexing below throws.
        if (brands instanceof String[][]) {
            List<UserAgentMetadata.BrandVersion> list = new ArrayList<>();
            for (String[] brand : (String[][]) brands) {
                list.add(new UserAgentMetadata.BrandVersion.Builder().setBrand(brand[0])
                        .setMajorVersion(brand[1]).setFullVersion(brand[2]).build());
            }
            builder.setBrandVersionList(list);
        }
        // Each field is copied only when present with the expected type, so a missing or null key
        // leaves the builder's default in place.
        if (map.get(FULL_VERSION) instanceof String) builder.setFullVersion((String) map.get(FULL_VERSION));
        if (map.get(PLATFORM) instanceof String) builder.setPlatform((String) map.get(PLATFORM));
        if (map.get(PLATFORM_VERSION) instanceof String) builder.setPlatformVersion((String) map.get(PLATFORM_VERSION));
        if (map.get(ARCHITECTURE) instanceof String) builder.setArchitecture((String) map.get(ARCHITECTURE));
        if (map.get(MODEL) instanceof String) builder.setModel((String) map.get(MODEL));
        if (map.get(MOBILE) instanceof Boolean) builder.setMobile((Boolean) map.get(MOBILE));
        if (map.get(BITNESS) instanceof Integer) builder.setBitness((Integer) map.get(BITNESS));
        if (map.get(WOW64) instanceof Boolean) builder.setWow64((Boolean) map.get(WOW64));
        // The String[] is turned into a list with Arrays.asList, the form the builder accepts.
        if (map.get(FORM_FACTORS) instanceof String[]) builder.setFormFactors(Arrays.asList((String[]) map.get(FORM_FACTORS)));
        return builder.build();
    }

    /**
     * The map form the WebView takes back. Form factors are written only when there are some.
     */
    public static Map<String, Object> toMap(UserAgentMetadata metadata) {
        Map<String, Object> map = new HashMap<>();
        List<UserAgentMetadata.BrandVersion> brands = metadata.getBrandVersionList();
        // This stays null when there are no brands, but the key is still put below, with a null
        // value.
        String[][] brandArray = null;
        if (brands != null && !brands.isEmpty()) {
            // Two brands, for example, give a 2 by 3 array in the order brand, major, full, the
            // order fromMap reads.
            brandArray = new String[brands.size()][3];
            for (int i = 0; i < brands.size(); i++) {
                brandArray[i][0] = brands.get(i).getBrand();
                brandArray[i][1] = brands.get(i).getMajorVersion();
                brandArray[i][2] = brands.get(i).getFullVersion();
            }
        }
        map.put(BRAND_VERSION_LIST, brandArray);
        map.put(FULL_VERSION, metadata.getFullVersion());
        map.put(PLATFORM, metadata.getPlatform());
        map.put(PLATFORM_VERSION, metadata.getPlatformVersion());
        map.put(ARCHITECTURE, metadata.getArchitecture());
        map.put(MODEL, metadata.getModel());
        // isMobile and isWow64 are autoboxed to Boolean and getBitness to Integer, which matches
        // the instanceof checks in fromMap.
        map.put(MOBILE, metadata.isMobile());
        map.put(BITNESS, metadata.getBitness());
        map.put(WOW64, metadata.isWow64());
        List<String> formFactors = metadata.getFormFactors();
        if (formFactors != null && !formFactors.isEmpty()) {
            map.put(FORM_FACTORS, formFactors.toArray(new String[0]));
        }
        return map;
    }
}
