/*
 * Orders Bundles by their float distance entry, smallest first; a Bundle without that key counts
 * as 0, as Bundle.getFloat returns by default.
 */
package com.prirarix.indoorsdk.algorithm.entity;

import android.os.Bundle;

import java.util.Comparator;

public class ComparatorList implements Comparator<Bundle>
{

    @Override
    public int compare(Bundle lhs, Bundle rhs)
    {
        float Level0 = lhs.getFloat("distance");
        float Level1 = rhs.getFloat("distance");
        return Float.compare(Level0, Level1);
    }

}
