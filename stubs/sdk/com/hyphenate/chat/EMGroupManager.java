/*
 * Stand-in for the Easemob (hyphenate) IM SDK (com.hyphenate.chat): the groups of the current user,
 * kept in memory. With no cloud nothing adds groups, so fetching from the "server" (which needs a
 * logged-in user) gives the local list back unchanged.
 */
package com.hyphenate.chat;

import com.hyphenate.exceptions.HyphenateException;

import java.util.ArrayList;
import java.util.List;

public class EMGroupManager {
    private final List<EMGroup> groups = new ArrayList<EMGroup>();

    public List<EMGroup> getAllGroups() {
        return groups;
    }

    public List<EMGroup> getJoinedGroupsFromServer() throws HyphenateException {
        if (!EMClient.getInstance().isLoggedInBefore()) {
            throw new HyphenateException("User is not logged in");
        }
        return groups;
    }
}
