package com.peltetra.framework;

/**
 * The game's role, as handed to a user plugin.
 */
public class GameUserInfo {
    public String roleId = "";
    public String roleName = "";
    public String roleLevel = "";
    public String serverId = "";
}
