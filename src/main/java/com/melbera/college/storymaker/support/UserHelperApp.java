/*
 * Reads and writes three user settings in SharedPreferencesHelper's shared file. Each getter
 * supplies its own default when nothing has been stored yet.
 */
package com.melbera.college.storymaker.support;

/**
 * The user's subscription, its price and the rating state, kept in the preferences. A user who has
 * bought nothing is "basic".
 */
public class UserHelperApp {
    private static final String KEY_SUBSCRIPTION = "subscription";
    private static final String KEY_PRICE = "subscriptionPrice";
    private static final String KEY_RATING_DONE = "ratingDone";

    public static String getSubscription() {
        return SharedPreferencesHelper.getInstance().getString(KEY_SUBSCRIPTION, "basic");
    }

    public static void setSubscription(String subscription) {
        SharedPreferencesHelper.getInstance().setString(KEY_SUBSCRIPTION, subscription);
    }

    public static String getPrice() {
        return SharedPreferencesHelper.getInstance().getString(KEY_PRICE, "");
    }

    public static void setPrice(String price) {
        SharedPreferencesHelper.getInstance().setString(KEY_PRICE, price);
    }

    /**
     * Stored as an int; only 1 reads as done, so a 0 or a missing key both mean not done.
     */
    public static boolean isRatingDone() {
        return SharedPreferencesHelper.getInstance().getInt(KEY_RATING_DONE, 0) == 1;
    }

    public static void setRatingDone(boolean ratingDone) {
        // true is written as 1 and false as 0, the only values isRatingDone tells apart.
        SharedPreferencesHelper.getInstance().setInt(KEY_RATING_DONE, ratingDone ? 1 : 0);
    }
}
