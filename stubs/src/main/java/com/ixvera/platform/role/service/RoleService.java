/* Stand-in for the platform's RoleService: each user's roles, kept in memory by user ID. */
package com.ixvera.platform.role.service;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import com.ixvera.platform.role.domain.Role;

public class RoleService {

	private final Map<String, Set<Role>> userRoles = new HashMap<String, Set<Role>>();

	public void addUserRole(String userId, Role role) {
		Set<Role> roles = userRoles.get(userId);
		if (roles == null) {
			roles = new LinkedHashSet<Role>();
			userRoles.put(userId, roles);
		}
		roles.add(role);
	}

	/** 用户的角色，没有时为空集合 */
	public Set<Role> getRoleByUserId(String userId) {
		Set<Role> roles = userRoles.get(userId);
		return roles == null ? new LinkedHashSet<Role>() : new LinkedHashSet<Role>(roles);
	}
}
