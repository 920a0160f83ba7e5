/*
 * Holds a user's total distance over their rents.
 */
package pl.cysavo.pda.android.alttaxishared.data;

public class UserRentsStatistics
{
    public double TotalDistance;
}
