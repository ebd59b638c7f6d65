/*
 * Sorts scan results by signal level, strongest first; for example, -40 comes before -70.
 */
package com.prirarix.indoorsdk.algorithm.entity;

import android.net.wifi.ScanResult;

import java.util.Comparator;

public class ComparatorWifi implements Comparator<ScanResult>
{

    @Override
    public int compare(ScanResult lhs, ScanResult rhs)
    {
        int Level0 = lhs.level;
        int Level1 = rhs.level;
        return Level1 - Level0;
    }

}
