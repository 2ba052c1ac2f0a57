package com.prineno.prineno.Utilities;

import com.prineno.prineno.Models.User;

/**
 * Who may change what: only the signed-in user edits what is theirs.
 */
public class PermissionRules {

    public static boolean canEdit(String userId) {
        return userId != null && userId.equals(User.getInstance().get_id());
    }
}
