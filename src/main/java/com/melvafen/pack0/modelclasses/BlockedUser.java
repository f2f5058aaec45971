/*
 * Stores one blocked user as an ORMLite row whose key is built from the target type and the user
 * id.
 */
package com.melvafen.pack0.modelclasses;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable
public class BlockedUser {
	
	@DatabaseField(id = true)
	public String strUniqueId;
	
	/**
	 * Builds the key by string concatenation: type "A" and id 7 give "A7", and a null type gives
	 * "null7". Returns this so the call can be chained after construction.
	 */
	public BlockedUser processBlockedUser() {
		strUniqueId = blockedtotype + blockeduserid;
		return this;
	}
	
	
	@DatabaseField
	public String blockedanonymousname, blockedtotype, blockedusername;
	
	@DatabaseField public int blockeduserid;

	/**
	 * Leaves strUniqueId null, so processBlockedUser must run before the object is saved.
	 */
	public BlockedUser(String blockedanonymousname, String blockedtotype,
			int blockeduserid, String blockedusername) {
		super();
		this.blockedanonymousname = blockedanonymousname;
		this.blockedtotype = blockedtotype;
		this.blockeduserid = blockeduserid;
		this.blockedusername = blockedusername;
	}
	
/**
 * ORMLite needs a no-argument constructor to build instances when it reads rows.
 */
public BlockedUser() {
	}
	
	
}
