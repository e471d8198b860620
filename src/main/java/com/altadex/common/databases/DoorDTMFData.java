/*
 * Holds the DTMF string stored for one door and account, along with its primary key; two
 * initializers set the values and toString returns the DTMF text.
 */
package com.altadex.common.databases;

/** store door DTMF data */
public class DoorDTMFData
{
    public int     primaryKey;
    public int accountId;
    public int doorId;
    public String dtmf;

    /**
     * Variant without a key: primaryKey keeps its earlier value, which is 0 on a new object.
     */
    public void initWithData(int doorId, int accountId, String dtmf)
    {
        this.doorId = doorId;
        this.accountId = accountId;
        this.dtmf = dtmf;
    }
    public void initWithData(int primaryKey, int doorId, int accountId, String dtmf)
    {
        this.primaryKey = primaryKey;
        this.doorId = doorId;
        this.accountId = accountId;
        this.dtmf = dtmf;
    }
    @Override
    public String toString() {
        return String.format(dtmf);
    }
}
