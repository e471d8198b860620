/*
 * Holds one phonebook entry for an account and renders it as a display name; the two initializers
 * differ in whether they set the key and in their argument order.
 */
package com.altadex.common.databases;

/** store phonebook entry data */
public class Phonebook
{
	public int     primaryKey;
    public int     accountId;
	public String  phoneNumber;
    public String  firstName;
    public String  lastName;

	public void initWithData(int primaryKey, int accountId, String firstName, String lastName, String phoneNumber)
	{
		this.primaryKey = primaryKey;
        this.accountId = accountId;
        this.firstName = firstName;
        this.lastName = lastName;
		this.phoneNumber = phoneNumber;
	}
    /**
     * Here firstName comes before accountId, unlike the keyed overload, and primaryKey is left as
     * it was.
     */
    public void initWithData(String firstName, int accountId, String lastName, String phoneNumber)
    {
        this.accountId = accountId;
        this.firstName = firstName;
        this.lastName = lastName;
        this.phoneNumber = phoneNumber;
    }
    @Override
    public String toString() {
        // A non-empty last name is joined with a space, so Ann and Lee give "Ann Lee"; an empty
        // last name yields just "Ann"; lastName must not be null.
        if(lastName.length()>0)return firstName + " " + lastName;
        return firstName;
    }
}
