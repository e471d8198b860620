/*
 * Holds one camera row tied to a door and an account: a primary key, the owning account and door
 * ids, a stream address and a display name, set by one of two initializers.
 */
package com.altadex.common.databases;

/** store door camera data */
public class DoorCameraData
{
	public int     primaryKey;
    public int accountId;
    public int doorId;
    public String url;
    public String name;

    public void initWithData(int primaryKey, int doorId, int accountId, String url, String name)
	{
		this.primaryKey = primaryKey;
        this.doorId = doorId;
        this.accountId = accountId;
        this.url = url;
        this.name = name;
	}

    /**
     * Variant without a key: primaryKey keeps its earlier value, which is 0 on a new object.
     */
    public void initWithData(int doorId, int accountId, String url, String name)
    {
        this.doorId = doorId;
        this.accountId = accountId;
        this.url = url;
        this.name = name;
    }

    @Override
    public String toString() {
        // Joins name and url with " | " between them, so a name of Front gives "Front | " followed
        // by the url.
        return String.format("%s | %s", name, url);
    }
}
