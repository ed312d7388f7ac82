/*
 * Plain mutable holder for the player's role, passed to the statistics plugins' game payment and
 * game event reports; the setters store values unchecked.
 */
package cc.sylerel.framework.bean;

/**
 * The player's game role.
 */
public class AkRoleParam {
    private String roleId;
    private String roleName;
    /**
     * Stays 0 until set.
     */
    private int roleLevel;

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public int getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(int roleLevel) {
        this.roleLevel = roleLevel;
    }
}
