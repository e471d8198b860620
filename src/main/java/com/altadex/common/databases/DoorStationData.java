/*
 * Holds one door station row for an account, with a primary key, a SIP id and a display name, set
 * by one of two initializers.
 */
package com.altadex.common.databases;

/** store door station data */
public class DoorStationData
{
	public int     primaryKey;
    public int accountId;
    public String sipId;
    public String name;

    public void initWithData(int primaryKey, int accountId, String sipId, String name)
	{
		this.primaryKey = primaryKey;
        this.sipId = sipId;
        this.accountId = accountId;
        this.name = name;
	}

    /**
     * Takes the account id first and leaves primaryKey unchanged, which is 0 on a new object.
     */
    public void initWithData(int accountId, String sipId, String name)
    {
        this.sipId = sipId;
        this.accountId = accountId;
        this.name = name;
    }
}
