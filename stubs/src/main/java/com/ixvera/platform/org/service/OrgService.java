/* Stand-in for the platform's OrgService: the org tree, kept in memory by ID. */
package com.ixvera.platform.org.service;

import java.util.HashMap;
import java.util.Map;

import com.ixvera.platform.org.domain.Org;

public class OrgService {

	private final Map<String, Org> orgs = new HashMap<String, Org>();

	public void addOrg(Org org) {
		orgs.put(org.getId(), org);
	}

	/** 从该机构起向上找第一个行政区划机构，没有时为 null */
	public Org getPreAdminArea(String orgId) {
		Org org = orgs.get(orgId);
		while (org != null) {
			if ("1".equals(org.getIsAdminArea())) {
				return org;
			}
			org = orgs.get(org.getParentId());
		}
		return null;
	}
}
