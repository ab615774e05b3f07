package com.zalnorex.android.views.graphs;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The bar a value is drawn on: its own bucket, else the nearest smaller one, else an end bucket.
 */
public class BarGraphArrayTest {

    @Test
    public void indexOfAKeyIsItsBucketOrTheNearestSmallerOne() {
        BarGraphArray array = new BarGraphArray(0);
        for (int key : new int[] {60, 80, 100}) {
            array.put(key, new BarGraphItem(String.valueOf(key), 0));
        }
        assertEquals(1, array.getIndex(80));
        // 90 has no bucket of its own, so it goes to 80, the nearest smaller key, at index 1.
        assertEquals(1, array.getIndex(90));
        // Above every key the value goes to the last bar, and below every key to the first.
        assertEquals(2, array.getIndex(250));
        assertEquals(0, array.getIndex(10));
    }
}
