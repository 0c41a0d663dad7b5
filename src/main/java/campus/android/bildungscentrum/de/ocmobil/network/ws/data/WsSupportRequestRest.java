package campus.android.bildungscentrum.de.ocmobil.network.ws.data;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * The Class WsSupportRequestRest.
 * 
 * 
 */
public class WsSupportRequestRest implements Serializable {

	/** The objectid. */
	private Long objectid;

	/** The subject. */
	private String subject;

	/** The message. */
	private String message;

	/** The attachments. */
	private List<WsAttachmentRest> attachments;

	/** The assl. */
	private boolean assl;

	/** The sent. */
	private Date sent;

	/**
	 * Gets the objectid.
	 * 
	 * @return the objectid
	 */
	public Long getObjectid() {
		return objectid;
	}

	/**
	 * Sets the objectid.
	 * 
	 * @param objectid
	 *            the new objectid
	 */
	public void setObjectid(Long objectid) {
		this.objectid = objectid;
	}

	/**
	 * Gets the subject.
	 * 
	 * @return the subject
	 */
	public String getSubject() {
		return subject;
	}

	/**
	 * Sets the subject.
	 * 
	 * @param subject
	 *            the new subject
	 */
	public void setSubject(String subject) {
		this.subject = subject;
	}

	/**
	 * Gets the message.
	 * 
	 * @return the message
	 */
	public String getMessage() {
		return message;
	}

	/**
	 * Sets the message.
	 * 
	 * @param message
	 *            the new message
	 */
	public void setMessage(String message) {
		this.message = message;
	}

	/**
	 * Gets the attachments.
	 * 
	 * @return the attachments
	 */
	public List<WsAttachmentRest> getAttachments() {
		return attachments;
	}

	/**
	 * Sets the attachments.
	 * 
	 * @param attachments
	 *            the new attachments
	 */
	public void setAttachments(List<WsAttachmentRest> attachments) {
		this.attachments = attachments;
	}

	/**
	 * Checks if is assl.
	 * 
	 * @return true, if is assl
	 */
	public boolean isAssl() {
		return assl;
	}

	/**
	 * Sets the assl.
	 * 
	 * @param assl
	 *            the new assl
	 */
	public void setAssl(boolean assl) {
		this.assl = assl;
	}

	/**
	 * Gets the sent.
	 * 
	 * @return the sent
	 */
	public Date getSent() {
		return sent;
	}

	/**
	 * Sets the sent.
	 * 
	 * @param sent
	 *            the new sent
	 */
	public void setSent(Date sent) {
		this.sent = sent;
	}
}
