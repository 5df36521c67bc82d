/*
 * Carries a user name and a role list. The one-argument constructor starts with an empty,
 * modifiable list, while the other makes an immutable copy so the caller's later changes do not
 * show through.
 */
package com.oracle.pic.kiev;

import com.google.common.collect.ImmutableList;

import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

public class UserDescription {
    final String userName;
    final List<String> userRoles;

    public UserDescription(String userName) {
        this.userName = userName;

        this.userRoles = new LinkedList<>();
    }

    public UserDescription(String userName, List<String> userRoles) {
        this.userName = userName;

        this.userRoles = ImmutableList.copyOf(userRoles);
    }

    public String getUserName() {
        return userName;
    }

    public Collection<String> getUserRoles() {
        return userRoles;
    }
}
