/*
 * Static getters return fixed strings for the provider's domain, contact and social links, the
 * home page, and the display names of the import formats, so callers never hold these literals
 * themselves.
 */
package org.tordefen.dhc.commons;

public abstract class AppConstants {
    public static String getProviderDomain() {
        return "dhc.vendor.example";
    }

    public static String getTwitterId() {
        return "vendor";
    }

    public static String getSupportEmail() {
        return "support@vendor.example";
    }

    public static String getTwitterUrl() {
        return"https://twitter.com/vendor";
    }

    public static String getGPlusPageUrl() {
        return"https://plus.google.com/000000000000000000000/posts";
    }

    public static String getHomepageUrl() {
        return"http://vendor.example/products/dhc?utm_source=DHC";
    }

    public static String getSystinetName() {
        return"HP Systinet";
    }

    public static String getSwaggerName() {
        return"Swagger";
    }

    public static String getHarName() {
        return"HAR";
    }

}
