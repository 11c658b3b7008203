/*
 * Holds two fixed lists of category names, filled at class load. The getters hand back the same
 * ArrayList instances every time, so a change made through one caller is seen by every other
 * reader.
 */
package app.feature.core.config;

import java.util.ArrayList;

import kotlin.collections.CollectionsKt;

import org.jetbrains.annotations.NotNull;

public final class CategoryLists {

    /**
     * 所有分类。存放的是类目英文名
     */
    @NotNull
    public static final ArrayList<String> allCategories;

    @NotNull
    public static final CategoryLists instance = new CategoryLists();

    @NotNull
    public static final ArrayList<String> categoriesWithoutNetwork;

    @NotNull
    public final ArrayList<String> getCategoriesWithoutNetwork() {
        return categoriesWithoutNetwork;
    }

    @NotNull
    public final ArrayList<String> getAllCategories() {
        return allCategories;
    }

    static {
        // Twelve names, with "network" at index 0.
        allCategories = CollectionsKt.arrayListOf(
                "network",
                "security",
                "speedtest",
                "device",
                "cool",
                "wechat",
                "clean",
                "video",
                "speed",
                "battery",
                "virus",
                "camera"
        );
        // This is allCategories minus "network": the same eleven remaining names in the same
        // order. Adding or removing a category means editing both lists.
        categoriesWithoutNetwork = CollectionsKt.arrayListOf(
                "security",
                "speedtest",
                "device",
                "cool",
                "wechat",
                "clean",
                "video",
                "speed",
                "battery",
                "virus",
                "camera"
        );
    }

}
