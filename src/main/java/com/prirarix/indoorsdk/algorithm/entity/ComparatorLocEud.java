/*
 * Sorts grids by ascending Eudis, treating values less than 0.000001 apart as equal.
 */
package com.prirarix.indoorsdk.algorithm.entity;

import com.prirarix.indoormap.stuff.Grid;

import java.util.Comparator;

public class ComparatorLocEud implements Comparator<Grid>
{
    @Override
    public int compare(Grid lhs, Grid rhs)
    {
        return Math.abs(rhs.Eudis - lhs.Eudis) < 0.000001 ? 0 : (lhs.Eudis > rhs.Eudis) ? 1 : -1;
    }
}
