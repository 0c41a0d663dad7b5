package campus.android.bildungscentrum.de.ocmobil.sync.helper.data;

import campus.android.bildungscentrum.de.ocmobil.component.list.entry.MessageEntry;

import java.util.ArrayList;
import java.util.Set;

/**
 * Extra data for message tasks, such as a client timestamp, ids to delete
 * and ids to mark as read.
 */

public class MessageExtraData {
	/**
	 * Fields are public and may each be null; the constructor applies no defaults.
	 */
	public String timeStamp;
	public Boolean getInboxOnly;
	public Set<Long> deletedIds;
	public Set<Long> readIds;
	public ArrayList<MessageEntry> messages;
	public Boolean noReceiversNeeded;

	/**
	 * Note the argument order: the two Boolean flags come last, unlike the field order.
	 */
	public MessageExtraData(String timeStamp, Set<Long> deletedIds, Set<Long> readIds,
			ArrayList<MessageEntry> messages, Boolean getInboxOnly,
			Boolean noReceiversNeeded) {
		this.timeStamp = timeStamp;
		this.deletedIds = deletedIds;
		this.readIds = readIds;
		this.messages = messages;
		this.getInboxOnly = getInboxOnly;
		this.noReceiversNeeded = noReceiversNeeded;
	}
}
