/*
 * Holds one login profile: a title and mode, the home server address, port, login name and
 * password, the SIP server settings, and flags for reload on startup, selection and default. Both
 * initializers copy every field they take, and only the first also sets primaryKey.
 */
package com.altadex.common.databases;

/** store profile data */
public class ProfileData
{
    public int primaryKey;
    public int mode;
	public String title;
	public String loginName;
    public String password;
    public String serverIP;
    /**
     * Port and SIP port stay 0, and every flag stays false, until an initializer runs.
     */
    public int port = 0;
    public boolean isReloadOnStartup = false;
    public boolean isSelected = false;
    public boolean isDefault = false;
    public String sipServer;
    public String sipUser;
    public String sipPwd;
    public int sipPort = 0;
    public boolean useSip = false;

    public void initWithData(int primaryKey, int mode, String title, String loginName, String password, String serverIP, int port,
                             boolean isReloadOnStartup, boolean isSelected, boolean isDefault, String sipServer, String sipUser,
                             String sipPwd, int sipPort, boolean useSip) {
        this.primaryKey = primaryKey;
        this.mode = mode;
        this.title = title;
        this.loginName = loginName;
        this.password = password;
        this.serverIP = serverIP;
        this.port = port;
        this.isReloadOnStartup = isReloadOnStartup;
        this.isSelected = isSelected;
        this.isDefault = isDefault;
        this.sipServer = sipServer;
        this.sipUser = sipUser;
        this.sipPwd = sipPwd;
        this.sipPort = sipPort;
        this.useSip = useSip;
	}

    /**
     * Same as the keyed initializer, except primaryKey keeps its earlier value (0 on a fresh
     * object), so the argument list starts at mode.
     */
    public void initWithData(int mode, String title, String loginName, String password, String serverIP, int port,
                             boolean isReloadOnStartup, boolean isSelected, boolean isDefault, String sipServer, String sipUser,
                             String sipPwd, int sipPort, boolean useSip) {
        this.mode = mode;
        this.title = title;
        this.loginName = loginName;
        this.password = password;
        this.serverIP = serverIP;
        this.port = port;
        this.isReloadOnStartup = isReloadOnStartup;
        this.isSelected = isSelected;
        this.isDefault = isDefault;
        this.sipServer = sipServer;
        this.sipUser = sipUser;
        this.sipPwd = sipPwd;
        this.sipPort = sipPort;
        this.useSip = useSip;
    }
}
