package com.example.android.trivialdrivesample.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the inventory of Google's in-app billing sample helper (no registry serves it): the
 * SKUs and purchases a query returned. The billing stand-in only hands out empty inventories, so
 * nothing is ever owned.
 */
public class Inventory {
    private final List<String> mSkus = new ArrayList<String>();
    private final Map<String, Purchase> mPurchaseMap = new HashMap<String, Purchase>();

    public boolean hasPurchase(String sku) { return mPurchaseMap.containsKey(sku); }

    public Collection<String> getSkuCollection() { return mSkus; }

    /** Merges another query's SKUs and purchases into this one. */
    public void addInventory(Inventory inventory) {
        mSkus.addAll(inventory.mSkus);
        mPurchaseMap.putAll(inventory.mPurchaseMap);
    }
}
